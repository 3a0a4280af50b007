package app.drawable;

public final class MenuIds {
    public static final int camera_activities = 2131558400;
    public static final int deviceconnection_menu = 2131558401;
    public static final int record_fragment_menu = 2131558402;
    public static final int timezones_menu = 2131558403;
    public static final int web_route_menu = 2131558404;
}
