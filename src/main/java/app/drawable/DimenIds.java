package app.drawable;

public final class DimenIds {
    public static final int bar_heights = 2131165184;
}
