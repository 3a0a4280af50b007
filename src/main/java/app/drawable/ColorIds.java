package app.drawable;

public final class ColorIds {
    public static final int base_device_status_offline_background = 2131099648;
    public static final int base_device_status_offline_text = 2131099649;
    public static final int base_device_status_ready_background = 2131099650;
    public static final int base_device_status_ready_text = 2131099651;
    public static final int base_device_status_recording_background = 2131099652;
    public static final int base_device_status_recording_text = 2131099653;
    public static final int base_search_placeholder = 2131099654;
    public static final int base_search_text = 2131099655;
    public static final int base_time_picker_divider = 2131099656;
    public static final int brand_password_strength_good_background = 2131099657;
    public static final int brand_password_strength_good_text = 2131099658;
    public static final int brand_password_strength_strong_background = 2131099659;
    public static final int brand_password_strength_strong_text = 2131099660;
    public static final int brand_password_strength_text = 2131099661;
    public static final int brand_password_strength_weak_background = 2131099662;
    public static final int brand_password_strength_weak_text = 2131099663;
    public static final int common_cell_background = 2131099664;
    public static final int common_password_strength_good_background = 2131099665;
    public static final int common_password_strength_good_text = 2131099666;
    public static final int common_password_strength_strong_background = 2131099667;
    public static final int common_password_strength_strong_text = 2131099668;
    public static final int common_password_strength_text = 2131099669;
    public static final int common_password_strength_weak_background = 2131099670;
    public static final int common_password_strength_weak_text = 2131099671;
    public static final int common_refresh_control_background = 2131099672;
    public static final int device_settings_geofence_location_radius = 2131099673;
    public static final int devices_description_shadowed_shadow = 2131099674;
    public static final int devices_description_shadowed_text = 2131099675;
    public static final int devices_description_text = 2131099676;
    public static final int player_status_bar_text_status = 2131099677;
    public static final int player_status_bar_text_status_error = 2131099678;
    public static final int recorder_status_bar_text_error = 2131099679;
    public static final int recorder_status_bar_text_status = 2131099680;
}
