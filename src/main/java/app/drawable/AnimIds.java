package app.drawable;

public final class AnimIds {
    public static final int fade_in = 2130837504;
    public static final int fade_out = 2130837505;
    public static final int slide_in_left = 2130837506;
    public static final int slide_in_right = 2130837507;
    public static final int slide_in_top = 2130837508;
    public static final int slide_out_left = 2130837509;
    public static final int slide_out_right = 2130837510;
    public static final int slide_out_top = 2130837511;
}
