package app.drawable;

public final class StyleIds {
    public static final int[] FontText = { 2130771968 };
    public static final int FontText_customStyle = 0;
}
