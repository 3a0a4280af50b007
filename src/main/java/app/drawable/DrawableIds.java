/*
 * Declares 605 named int constants, one per field, whose values run without gaps from 2131230726
 * to 2131231330 in the order the fields are declared. There are no methods and no changing state.
 * Callers read a value by field name. Because each field is a static final int with a literal
 * initializer, the Java compiler copies that number into every class that reads it. Fields that
 * share a name prefix, such as abc_, button_, icon_ and tour_, are declared side by side, so each
 * of those families fills one unbroken block of values.
 */
package app.drawable;

/**
 * The class is final, so it cannot be extended. It declares no constructor, so Java supplies a
 * public no-argument one; an instance could be created but would hold nothing of its own, and
 * fields are reached through the class name. Each field is a compile-time constant, so it may
 * serve as a case label in a switch. A class compiled against this file keeps the copied number
 * even after a value here changes, until that class is itself recompiled.
 */
public final class DrawableIds {
    /**
     * This is the lowest value in the class. Every field after it is exactly one more than the
     * field declared before it, so a field's value equals 2131230726 plus its zero-based position
     * in the list. This field is position 0, and the next field is 2131230727 at position 1. The
     * rule holds only while fields are added and removed with every value below renumbered, and no
     * two fields are given the same number.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

    public static final int abc_action_bar_item_background_material = 2131230727;

    public static final int abc_btn_borderless_material = 2131230728;

    public static final int abc_btn_check_material = 2131230729;

    /**
     * The digits at the end of these two names do not follow the values. The _000 field is
     * 2131230730 and the _015 field is 2131230731, a step of one, not fifteen. Numbers inside a
     * name have no arithmetic link to the id, so each field has to be chosen by name rather than
     * computed from its suffix.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

    public static final int abc_btn_colored_material = 2131230732;

    public static final int abc_btn_default_mtrl_shape = 2131230733;

    public static final int abc_btn_radio_material = 2131230734;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

    /**
     * This follows the same pattern as the check and radio pairs above. The suffixes _00001 and
     * _00012 differ by eleven, yet their values, 2131230737 and 2131230738, differ by one.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

    public static final int abc_cab_background_internal_bg = 2131230739;

    public static final int abc_cab_background_top_material = 2131230740;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

    public static final int abc_control_background_material = 2131230742;

    public static final int abc_dialog_material_background = 2131230743;

    public static final int abc_edit_text_material = 2131230744;

    public static final int abc_ic_ab_back_material = 2131230745;

    public static final int abc_ic_ab_back_mtrl_am_alpha = 2131230746;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;

    public static final int abc_ic_clear_material = 2131230748;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;

    public static final int abc_ic_go_search_api_material = 2131230750;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;

    public static final int abc_ic_menu_overflow_material = 2131230753;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;

    public static final int abc_ic_search_api_material = 2131230757;

    /**
     * The three size variants of this name take three consecutive values: 2131230758, 2131230759
     * and 2131230760. The half variants that follow continue at 2131230761. The size exists only
     * in the name text, so picking a size at run time means choosing among these fields, not
     * adding an offset based on the size number.
     */
    public static final int abc_ic_star_black_16dp = 2131230758;

    public static final int abc_ic_star_black_36dp = 2131230759;

    public static final int abc_ic_star_black_48dp = 2131230760;

    public static final int abc_ic_star_half_black_16dp = 2131230761;

    public static final int abc_ic_star_half_black_36dp = 2131230762;

    public static final int abc_ic_star_half_black_48dp = 2131230763;

    public static final int abc_ic_voice_search_api_material = 2131230764;

    public static final int abc_item_background_holo_dark = 2131230765;

    public static final int abc_item_background_holo_light = 2131230766;

    public static final int abc_list_divider_material = 2131230767;

    public static final int abc_list_divider_mtrl_alpha = 2131230768;

    public static final int abc_list_focused_holo = 2131230769;

    public static final int abc_list_longpressed_holo = 2131230770;

    public static final int abc_list_pressed_holo_dark = 2131230771;

    public static final int abc_list_pressed_holo_light = 2131230772;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;

    public static final int abc_list_selector_background_transition_holo_light = 2131230774;

    public static final int abc_list_selector_disabled_holo_dark = 2131230775;

    public static final int abc_list_selector_disabled_holo_light = 2131230776;

    public static final int abc_list_selector_holo_dark = 2131230777;

    public static final int abc_list_selector_holo_light = 2131230778;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;

    public static final int abc_popup_background_mtrl_mult = 2131230780;

    public static final int abc_ratingbar_indicator_material = 2131230781;

    public static final int abc_ratingbar_material = 2131230782;

    public static final int abc_ratingbar_small_material = 2131230783;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;

    public static final int abc_seekbar_thumb_material = 2131230789;

    public static final int abc_seekbar_tick_mark_material = 2131230790;

    public static final int abc_seekbar_track_material = 2131230791;

    public static final int abc_spinner_mtrl_am_alpha = 2131230792;

    public static final int abc_spinner_textfield_background_material = 2131230793;

    public static final int abc_switch_thumb_material = 2131230794;

    public static final int abc_switch_track_mtrl_alpha = 2131230795;

    public static final int abc_tab_indicator_material = 2131230796;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;

    public static final int abc_text_cursor_material = 2131230798;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;

    public static final int abc_textfield_default_mtrl_alpha = 2131230806;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;

    public static final int abc_textfield_search_material = 2131230809;

    /**
     * This is the last of the 85 fields whose names begin with abc_, spanning 2131230726 to
     * 2131230810 inclusive. 2131230810 minus 2131230726 is 84, plus one for the first field, gives
     * 85. The next value, 2131230811, already belongs to alert_dialog_background. A new abc_ field
     * placed here would therefore mean renumbering every field below, to keep the run unbroken and
     * every value distinct.
     */
    public static final int abc_vector_test = 2131230810;

    /**
     * This is the first field outside the abc_ block. Its value simply continues the count at
     * 2131230811, so moving from one prefix to the next leaves no gap in the numbers.
     */
    public static final int alert_dialog_background = 2131230811;

    public static final int amu_bubble_mask = 2131230812;

    public static final int amu_bubble_shadow = 2131230813;

    public static final int articles_list_retry_button_background = 2131230814;

    public static final int avd_hide_password = 2131230815;

    public static final int avd_show_password = 2131230816;

    /**
     * The agent and visitor variants sit at 2131230817 and 2131230818. These two fields differ
     * only by that word, but they have separate values, so a comparison against one never matches
     * the other.
     */
    public static final int bg_chat_bubble_agent = 2131230817;

    public static final int bg_chat_bubble_visitor = 2131230818;

    public static final int bg_chat_widget = 2131230819;

    public static final int bg_picasso_placeholder = 2131230820;

    /**
     * The nine brand_ fields, 2131230821 through 2131230829, share suffixes with common_ fields
     * further down. The distance between matching pairs is not fixed, though. From
     * brand_action_bar_item_selector to common_action_bar_item_selector it is 172 (2131230993
     * minus 2131230821), while from brand_nav_back to common_nav_back it is 190 (2131231013 minus
     * 2131230823). Switching a view between the two families needs an explicit choice of field for
     * each pair, not one added constant.
     */
    public static final int brand_action_bar_item_selector = 2131230821;

    public static final int brand_list = 2131230822;

    public static final int brand_nav_back = 2131230823;

    public static final int brand_password_strength_good = 2131230824;

    public static final int brand_password_strength_strong = 2131230825;

    public static final int brand_password_strength_weak = 2131230826;

    public static final int brand_progressbar = 2131230827;

    public static final int brand_table = 2131230828;

    public static final int brand_table_row = 2131230829;

    public static final int btn_chat_attachment = 2131230830;

    public static final int btn_chat_send = 2131230831;

    /**
     * The btn_check_ family holds eleven fields, 2131230832 to 2131230842, while the btn_radio_
     * family below holds ten. Only this family has a variant without the _light ending,
     * btn_check_off_holo at 2131230835. As a result, the position of a state in one family does
     * not carry over to the other: check "on, disabled, focused" is 2131230838, six past its first
     * field, while radio "on, disabled, focused" is 2131230848, five past its first field.
     */
    public static final int btn_check_off_disabled_focused_holo_light = 2131230832;

    public static final int btn_check_off_disabled_holo_light = 2131230833;

    public static final int btn_check_off_focused_holo_light = 2131230834;

    public static final int btn_check_off_holo = 2131230835;

    public static final int btn_check_off_holo_light = 2131230836;

    public static final int btn_check_off_pressed_holo_light = 2131230837;

    public static final int btn_check_on_disabled_focused_holo_light = 2131230838;

    public static final int btn_check_on_disabled_holo_light = 2131230839;

    public static final int btn_check_on_focused_holo_light = 2131230840;

    public static final int btn_check_on_holo_light = 2131230841;

    public static final int btn_check_on_pressed_holo_light = 2131230842;

    public static final int btn_radio_off_disabled_focused_holo_light = 2131230843;

    public static final int btn_radio_off_disabled_holo_light = 2131230844;

    public static final int btn_radio_off_focused_holo_light = 2131230845;

    public static final int btn_radio_off_holo_light = 2131230846;

    public static final int btn_radio_off_pressed_holo_light = 2131230847;

    public static final int btn_radio_on_disabled_focused_holo_light = 2131230848;

    public static final int btn_radio_on_disabled_holo_light = 2131230849;

    public static final int btn_radio_on_focused_holo_light = 2131230850;

    public static final int btn_radio_on_holo_light = 2131230851;

    public static final int btn_radio_on_pressed_holo_light = 2131230852;

    public static final int btn_thumb_down_radio_button = 2131230853;

    public static final int btn_thumb_up_radio_button = 2131230854;

    /**
     * The btn_toggle_ family spans 2131230855 to 2131230865, eleven fields in all. Its first
     * field, btn_toggle_holo_light, has no on or off word, and the ten state variants follow it in
     * name order.
     */
    public static final int btn_toggle_holo_light = 2131230855;

    public static final int btn_toggle_off_disabled_focused_holo_light = 2131230856;

    public static final int btn_toggle_off_disabled_holo_light = 2131230857;

    public static final int btn_toggle_off_focused_holo_light = 2131230858;

    public static final int btn_toggle_off_normal_holo_light = 2131230859;

    public static final int btn_toggle_off_pressed_holo_light = 2131230860;

    public static final int btn_toggle_on_disabled_focused_holo_light = 2131230861;

    public static final int btn_toggle_on_disabled_holo_light = 2131230862;

    public static final int btn_toggle_on_focused_holo_light = 2131230863;

    public static final int btn_toggle_on_normal_holo_light = 2131230864;

    public static final int btn_toggle_on_pressed_holo_light = 2131230865;

    /**
     * This field starts the 91-field button_ block, which runs from 2131230866 through
     * button_ternary_blue_selector at 2131230956. Many bases here appear with _normal and
     * _selected companions right after them. For example, button_common_danger is 2131230892, its
     * _normal is 2131230893 and its _selected is 2131230894. That adjacency comes only from name
     * order; it is not a rule that code could use to step from a base to a variant.
     */
    public static final int button_background = 2131230866;

    public static final int button_background_important = 2131230867;

    public static final int button_background_second_selector = 2131230868;

    public static final int button_background_selected = 2131230869;

    public static final int button_background_selector = 2131230870;

    public static final int button_background_transparent = 2131230871;

    public static final int button_border_light = 2131230872;

    public static final int button_border_light_selected = 2131230873;

    public static final int button_border_light_selector = 2131230874;

    public static final int button_border_secondary = 2131230875;

    public static final int button_border_secondary_selected = 2131230876;

    public static final int button_border_secondary_selector = 2131230877;

    public static final int button_brand_facebook_highlighted = 2131230878;

    public static final int button_brand_facebook_normal = 2131230879;

    public static final int button_brand_google_highlighted = 2131230880;

    public static final int button_brand_google_normal = 2131230881;

    public static final int button_brand_primary = 2131230882;

    public static final int button_brand_primary_normal = 2131230883;

    public static final int button_brand_primary_selected = 2131230884;

    public static final int button_brand_secondary = 2131230885;

    public static final int button_brand_secondary_normal = 2131230886;

    public static final int button_brand_secondary_outline = 2131230887;

    public static final int button_brand_secondary_outline_normal = 2131230888;

    public static final int button_brand_secondary_outline_selected = 2131230889;

    public static final int button_brand_secondary_selected = 2131230890;

    public static final int button_close = 2131230891;

    public static final int button_common_danger = 2131230892;

    public static final int button_common_danger_normal = 2131230893;

    public static final int button_common_danger_selected = 2131230894;

    public static final int button_common_neutral = 2131230895;

    public static final int button_common_neutral_normal = 2131230896;

    public static final int button_common_neutral_selected = 2131230897;

    public static final int button_common_primary = 2131230898;

    public static final int button_common_primary_normal = 2131230899;

    public static final int button_common_primary_outline = 2131230900;

    public static final int button_common_primary_outline_normal = 2131230901;

    public static final int button_common_primary_outline_selected = 2131230902;

    public static final int button_common_primary_selected = 2131230903;

    public static final int button_common_secondary = 2131230904;

    public static final int button_common_secondary_normal = 2131230905;

    public static final int button_common_secondary_outline = 2131230906;

    public static final int button_common_secondary_outline_normal = 2131230907;

    public static final int button_common_secondary_outline_selected = 2131230908;

    public static final int button_common_secondary_selected = 2131230909;

    public static final int button_critical = 2131230910;

    public static final int button_critical_normal = 2131230911;

    public static final int button_critical_selected = 2131230912;

    public static final int button_facebook_selector = 2131230913;

    public static final int button_google_selector = 2131230914;

    /**
     * Compare the button_input_ pair here (2131230915 and 2131230916) with the icon_input_ fields
     * further down. icon_input_conceal is 2131231118 and icon_input_reveal is 2131231121, three
     * apart, because their _highlighted variant and icon_input_invalid fall between them. The two
     * families share words but not spacing.
     */
    public static final int button_input_conceal = 2131230915;

    public static final int button_input_reveal = 2131230916;

    public static final int button_list_alerts = 2131230917;

    public static final int button_list_delete = 2131230918;

    public static final int button_list_play = 2131230919;

    public static final int button_list_record_start = 2131230920;

    public static final int button_list_record_stop = 2131230921;

    public static final int button_list_settings = 2131230922;

    public static final int button_native_shop_common_primary_outline = 2131230923;

    public static final int button_native_shop_common_primary_outline_highlighted = 2131230924;

    public static final int button_native_shop_common_primary_outline_normal = 2131230925;

    public static final int button_native_shop_common_primary_outline_selected = 2131230926;

    public static final int button_neutral = 2131230927;

    public static final int button_neutral_normal = 2131230928;

    public static final int button_neutral_selected = 2131230929;

    /**
     * The button_player_ block has thirteen fields, 2131230930 to 2131230942. Its matching
     * icon_player_ fields are not at a fixed distance. button_player_play (2131230932) to
     * icon_player_play (2131231163) is 231, but button_player_pause (2131230931) to
     * icon_player_pause (2131231160) is 229, because the icon family adds _disabled and
     * _highlighted entries between its bases.
     */
    public static final int button_player_next_cam = 2131230930;

    public static final int button_player_pause = 2131230931;

    public static final int button_player_play = 2131230932;

    public static final int button_player_prev_cam = 2131230933;

    public static final int button_player_record = 2131230934;

    public static final int button_player_reload = 2131230935;

    public static final int button_player_share = 2131230936;

    public static final int button_player_talk_background = 2131230937;

    public static final int button_player_talk_background_normal = 2131230938;

    public static final int button_player_talk_background_selected = 2131230939;

    public static final int button_player_talk_icon = 2131230940;

    public static final int button_player_talk_progressbar = 2131230941;

    public static final int button_player_volume = 2131230942;

    public static final int button_primary_light = 2131230943;

    public static final int button_primary_light_normal = 2131230944;

    public static final int button_primary_light_selected = 2131230945;

    public static final int button_record_camera = 2131230946;

    public static final int button_record_flash = 2131230947;

    public static final int button_record_start = 2131230948;

    public static final int button_record_stop = 2131230949;

    public static final int button_secondary = 2131230950;

    public static final int button_secondary_selected = 2131230951;

    public static final int button_secondary_selector = 2131230952;

    public static final int button_status = 2131230953;

    public static final int button_ternary_blue = 2131230954;

    public static final int button_ternary_blue_selected = 2131230955;

    public static final int button_ternary_blue_selector = 2131230956;

    /**
     * The seven camera_activities_list_ fields and the seven clips_list_ fields below use the same
     * suffixes in the same order. Three fields sit between the two blocks:
     * categories_list_retry_button_background, checkbox_selector and circle. As a result, each
     * clips_list_ value is exactly ten higher than its counterpart: the header_background field is
     * 2131230958 here and 2131230968 there. Adding or removing a field between the blocks would
     * change that ten.
     */
    public static final int camera_activities_list_background = 2131230957;

    public static final int camera_activities_list_header_background = 2131230958;

    public static final int camera_activities_list_header_selector = 2131230959;

    public static final int camera_activities_list_inner_subview_background = 2131230960;

    public static final int camera_activities_list_inner_subview_selector = 2131230961;

    public static final int camera_activities_list_outer_subview_background = 2131230962;

    public static final int camera_activities_list_outer_subview_selector = 2131230963;

    public static final int categories_list_retry_button_background = 2131230964;

    public static final int checkbox_selector = 2131230965;

    public static final int circle = 2131230966;

    public static final int clips_list_background = 2131230967;

    public static final int clips_list_header_background = 2131230968;

    public static final int clips_list_header_selector = 2131230969;

    public static final int clips_list_inner_subview_background = 2131230970;

    public static final int clips_list_inner_subview_selector = 2131230971;

    public static final int clips_list_outer_subview_background = 2131230972;

    public static final int clips_list_outer_subview_selector = 2131230973;

    /**
     * This starts a block of 19 fields with the com_ prefix, from 2131230974 to 2131230992 (992
     * minus 974 plus one). Its tooltip_ members come as two sets of four, black then blue.
     * Matching members of the two sets are four apart, for example 2131230985 and 2131230989 for
     * the two _background fields.
     */
    public static final int com_facebook_auth_dialog_background = 2131230974;

    public static final int com_facebook_auth_dialog_cancel_background = 2131230975;

    public static final int com_facebook_auth_dialog_header_background = 2131230976;

    public static final int com_facebook_button_background = 2131230977;

    public static final int com_facebook_button_icon = 2131230978;

    public static final int com_facebook_button_like_background = 2131230979;

    public static final int com_facebook_button_like_icon_selected = 2131230980;

    public static final int com_facebook_close = 2131230981;

    public static final int com_facebook_favicon_blue = 2131230982;

    public static final int com_facebook_profile_picture_blank_portrait = 2131230983;

    public static final int com_facebook_profile_picture_blank_square = 2131230984;

    public static final int com_facebook_tooltip_black_background = 2131230985;

    public static final int com_facebook_tooltip_black_bottomnub = 2131230986;

    public static final int com_facebook_tooltip_black_topnub = 2131230987;

    public static final int com_facebook_tooltip_black_xout = 2131230988;

    public static final int com_facebook_tooltip_blue_background = 2131230989;

    public static final int com_facebook_tooltip_blue_bottomnub = 2131230990;

    public static final int com_facebook_tooltip_blue_topnub = 2131230991;

    public static final int com_facebook_tooltip_blue_xout = 2131230992;

    public static final int common_action_bar_item_selector = 2131230993;

    public static final int common_full_open_on_phone = 2131230994;

    /**
     * This starts the 18 sign-in button fields, 2131230995 through 2131231012. They form two sets
     * of nine, icon then text, with the same dark, disabled and light variants in the same order.
     * Each text field is nine above its icon counterpart: icon_dark is 2131230995 and text_dark is
     * 2131231004.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230995;

    public static final int common_google_signin_btn_icon_dark_focused = 2131230996;

    public static final int common_google_signin_btn_icon_dark_normal = 2131230997;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230998;

    public static final int common_google_signin_btn_icon_disabled = 2131230999;

    public static final int common_google_signin_btn_icon_light = 2131231000;

    public static final int common_google_signin_btn_icon_light_focused = 2131231001;

    public static final int common_google_signin_btn_icon_light_normal = 2131231002;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131231003;

    public static final int common_google_signin_btn_text_dark = 2131231004;

    public static final int common_google_signin_btn_text_dark_focused = 2131231005;

    public static final int common_google_signin_btn_text_dark_normal = 2131231006;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131231007;

    public static final int common_google_signin_btn_text_disabled = 2131231008;

    public static final int common_google_signin_btn_text_light = 2131231009;

    public static final int common_google_signin_btn_text_light_focused = 2131231010;

    public static final int common_google_signin_btn_text_light_normal = 2131231011;

    public static final int common_google_signin_btn_text_light_normal_background = 2131231012;

    public static final int common_nav_back = 2131231013;

    /**
     * These three values, 2131231014, 2131231015 and 2131231016, follow the alphabetical order
     * good, strong, weak. Comparing them numerically therefore does not rank strength: weak has
     * the highest id. Any mapping from a strength level to a field has to name each field.
     */
    public static final int common_password_strength_good = 2131231014;

    public static final int common_password_strength_strong = 2131231015;

    public static final int common_password_strength_weak = 2131231016;

    public static final int common_progressbar = 2131231017;

    public static final int common_table = 2131231018;

    public static final int common_table_row = 2131231019;

    public static final int contact_attachment_icon_dark = 2131231020;

    public static final int contact_attachment_icon_light = 2131231021;

    public static final int contact_send_icon_selector_dark = 2131231022;

    public static final int contact_send_icon_selector_light = 2131231023;

    public static final int design_bottom_navigation_item_background = 2131231024;

    public static final int design_fab_background = 2131231025;

    public static final int design_ic_visibility = 2131231026;

    public static final int design_ic_visibility_off = 2131231027;

    public static final int design_password_eye = 2131231028;

    public static final int design_snackbar_background = 2131231029;

    public static final int device_list_gradient = 2131231030;

    public static final int device_list_progress_bar = 2131231031;

    /**
     * The deviceconnection_ block has 17 fields, from 2131231032 to 2131231048. Its entries for
     * the _led_ colours interleave steady and _animated names in alphabetical order, so a colour's
     * steady field and its animated field are not always adjacent. For example,
     * deviceconnection_device_led_green is 2131231043, but green_red_animated sits two places
     * later at 2131231045.
     */
    public static final int deviceconnection_animated_wifi = 2131231032;

    public static final int deviceconnection_body = 2131231033;

    public static final int deviceconnection_device_ic_connect = 2131231034;

    public static final int deviceconnection_device_ic_failure = 2131231035;

    public static final int deviceconnection_device_ic_success = 2131231036;

    /**
     * These four fields are adjacent and ordered by their trailing digit, so each value equals
     * 2131231037 plus that digit. For example, the _wlan_2 field is 2131231037 plus 2, giving
     * 2131231039. Deriving one of them from a base and a level number stays correct only while the
     * four remain adjacent, in this order, with nothing inserted between them.
     */
    public static final int deviceconnection_device_ic_wlan_0 = 2131231037;

    public static final int deviceconnection_device_ic_wlan_1 = 2131231038;

    public static final int deviceconnection_device_ic_wlan_2 = 2131231039;

    public static final int deviceconnection_device_ic_wlan_3 = 2131231040;

    public static final int deviceconnection_device_led_blue = 2131231041;

    public static final int deviceconnection_device_led_blue_off_animated = 2131231042;

    public static final int deviceconnection_device_led_green = 2131231043;

    public static final int deviceconnection_device_led_green_off_animated = 2131231044;

    public static final int deviceconnection_device_led_green_red_animated = 2131231045;

    public static final int deviceconnection_device_led_off = 2131231046;

    public static final int deviceconnection_device_led_red = 2131231047;

    public static final int deviceconnection_qrcodedistance = 2131231048;

    public static final int devicesetting_geofence_map_center = 2131231049;

    public static final int devicesettings_geofence_map_radius_background = 2131231050;

    public static final int drawable_remove_attachment = 2131231051;

    public static final int filter_item_selector = 2131231052;

    public static final int googleg_disabled_color_18 = 2131231053;

    public static final int googleg_standard_color_18 = 2131231054;

    public static final int help_conversations_icon_dark = 2131231055;

    public static final int help_conversations_icon_light = 2131231056;

    public static final int help_separator = 2131231057;

    /**
     * This begins the 54 ic_ fields, 2131231058 through 2131231111. Light and dark variants of one
     * name usually come as an adjacent pair, dark first, because of alphabetical order. For
     * example, ic_add_dark is 2131231061 and ic_add_light is 2131231062.
     */
    public static final int ic_action_camera = 2131231058;

    public static final int ic_action_picture = 2131231059;

    public static final int ic_action_remove = 2131231060;

    public static final int ic_add_dark = 2131231061;

    public static final int ic_add_light = 2131231062;

    public static final int ic_attach_file_dark = 2131231063;

    public static final int ic_attach_file_light = 2131231064;

    public static final int ic_attachment_black_24dp = 2131231065;

    public static final int ic_attachment_white_24dp = 2131231066;

    public static final int ic_camera = 2131231067;

    public static final int ic_chat_attachment_pdf = 2131231068;

    public static final int ic_chat_attachment_ppt = 2131231069;

    public static final int ic_chat_attachment_txt = 2131231070;

    public static final int ic_chat_attachment_unknown = 2131231071;

    public static final int ic_chat_default_avatar = 2131231072;

    public static final int ic_chat_reply = 2131231073;

    public static final int ic_close_black_24dp = 2131231074;

    public static final int ic_close_white_24dp = 2131231075;

    public static final int ic_description_black_18dp = 2131231076;

    public static final int ic_description_white_18dp = 2131231077;

    public static final int ic_expand_more = 2131231078;

    public static final int ic_expand_more_black_24dp = 2131231079;

    public static final int ic_foreground_notification = 2131231080;

    public static final int ic_image = 2131231081;

    public static final int ic_launcher = 2131231082;

    public static final int ic_list_dark = 2131231083;

    public static final int ic_list_light = 2131231084;

    public static final int ic_mtrl_chip_checked_black = 2131231085;

    public static final int ic_mtrl_chip_checked_circle = 2131231086;

    public static final int ic_mtrl_chip_close_circle = 2131231087;

    public static final int ic_noagents_red = 2131231088;

    public static final int ic_notification = 2131231089;

    public static final int ic_notification_action_event = 2131231090;

    public static final int ic_notification_action_live = 2131231091;

    public static final int ic_notification_action_snooze = 2131231092;

    public static final int ic_questionnaire_radio = 2131231093;

    public static final int ic_reply_all_black_24dp = 2131231094;

    public static final int ic_search_api_holo_light = 2131231095;

    public static final int ic_send_black_24dp = 2131231096;

    public static final int ic_send_dark = 2131231097;

    public static final int ic_send_light = 2131231098;

    public static final int ic_send_white_24dp = 2131231099;

    /**
     * The thumb-down and thumb-up families each have five members in the same suffix order: plain,
     * _black, _checked, _unchecked, _white. The down set is 2131231100 to 2131231104 and the up
     * set is 2131231105 to 2131231109, so matching members are exactly five apart. For example,
     * ic_thumb_down_checked is 2131231102 and ic_thumb_up_checked is 2131231107.
     */
    public static final int ic_thumb_down = 2131231100;

    public static final int ic_thumb_down_black = 2131231101;

    public static final int ic_thumb_down_checked = 2131231102;

    public static final int ic_thumb_down_unchecked = 2131231103;

    public static final int ic_thumb_down_white = 2131231104;

    public static final int ic_thumb_up = 2131231105;

    public static final int ic_thumb_up_black = 2131231106;

    public static final int ic_thumb_up_checked = 2131231107;

    public static final int ic_thumb_up_unchecked = 2131231108;

    public static final int ic_thumb_up_white = 2131231109;

    public static final int ic_typing_dot_primary = 2131231110;

    public static final int ic_typing_dot_secondary = 2131231111;

    /**
     * This starts the 95 icon_ fields, which run from 2131231112 to icon_social_btn_google at
     * 2131231206. 1206 minus 1112 is 94, plus one for the first field, gives 95. It is the largest
     * single-prefix block in the class.
     */
    public static final int icon_2fa_shield = 2131231112;

    public static final int icon_2fa_tick = 2131231113;

    public static final int icon_btn_exit = 2131231114;

    public static final int icon_disclosure_light = 2131231115;

    public static final int icon_filter_motion = 2131231116;

    public static final int icon_filter_noise = 2131231117;

    public static final int icon_input_conceal = 2131231118;

    public static final int icon_input_conceal_highlighted = 2131231119;

    public static final int icon_input_invalid = 2131231120;

    public static final int icon_input_reveal = 2131231121;

    public static final int icon_input_reveal_highlighted = 2131231122;

    public static final int icon_input_valid = 2131231123;

    public static final int icon_list_alerts = 2131231124;

    public static final int icon_list_alerts_highlighted = 2131231125;

    public static final int icon_list_badge = 2131231126;

    public static final int icon_list_delete = 2131231127;

    public static final int icon_list_delete_highlighted = 2131231128;

    public static final int icon_list_motion = 2131231129;

    public static final int icon_list_noise = 2131231130;

    public static final int icon_list_play = 2131231131;

    public static final int icon_list_play_highlighted = 2131231132;

    public static final int icon_list_record_start = 2131231133;

    public static final int icon_list_record_start_disabled = 2131231134;

    public static final int icon_list_record_start_highlighted = 2131231135;

    public static final int icon_list_record_stop = 2131231136;

    public static final int icon_list_record_stop_highlighted = 2131231137;

    public static final int icon_list_settings = 2131231138;

    public static final int icon_list_settings_highlighted = 2131231139;

    public static final int icon_menu_about = 2131231140;

    public static final int icon_menu_account = 2131231141;

    public static final int icon_menu_alerts = 2131231142;

    public static final int icon_menu_cameras = 2131231143;

    public static final int icon_menu_clips = 2131231144;

    public static final int icon_menu_guide = 2131231145;

    public static final int icon_menu_install = 2131231146;

    public static final int icon_menu_install_ipcam = 2131231147;

    public static final int icon_menu_install_mobile = 2131231148;

    public static final int icon_menu_shop = 2131231149;

    public static final int icon_nav_alert = 2131231150;

    public static final int icon_nav_back = 2131231151;

    public static final int icon_nav_back_light = 2131231152;

    public static final int icon_nav_close = 2131231153;

    public static final int icon_nav_delete = 2131231154;

    public static final int icon_nav_filter = 2131231155;

    public static final int icon_nav_menu = 2131231156;

    public static final int icon_nav_settings = 2131231157;

    /**
     * The icon_player_ block holds 25 fields, 2131231158 to 2131231182. Its bases carry different
     * numbers of variants. icon_player_talk stands alone, icon_player_next_cam has one
     * _highlighted companion, icon_player_share has three, and the icon_player_volume names number
     * six because _down and _up are included. The gap from a base to its _highlighted variant is
     * therefore 1 for next_cam but 2 for pause (2131231160 to 2131231162).
     */
    public static final int icon_player_next_cam = 2131231158;

    public static final int icon_player_next_cam_highlighted = 2131231159;

    public static final int icon_player_pause = 2131231160;

    public static final int icon_player_pause_disabled = 2131231161;

    public static final int icon_player_pause_highlighted = 2131231162;

    public static final int icon_player_play = 2131231163;

    public static final int icon_player_play_disabled = 2131231164;

    public static final int icon_player_play_highlighted = 2131231165;

    public static final int icon_player_prev_cam = 2131231166;

    public static final int icon_player_prev_cam_highlighted = 2131231167;

    public static final int icon_player_record = 2131231168;

    public static final int icon_player_record_highlighted = 2131231169;

    public static final int icon_player_reload = 2131231170;

    public static final int icon_player_reload_highlighted = 2131231171;

    public static final int icon_player_share = 2131231172;

    public static final int icon_player_share_disabled = 2131231173;

    public static final int icon_player_share_highlighted = 2131231174;

    public static final int icon_player_share_selected = 2131231175;

    public static final int icon_player_talk = 2131231176;

    public static final int icon_player_volume = 2131231177;

    public static final int icon_player_volume_disabled = 2131231178;

    public static final int icon_player_volume_down = 2131231179;

    public static final int icon_player_volume_highlighted = 2131231180;

    public static final int icon_player_volume_selected = 2131231181;

    public static final int icon_player_volume_up = 2131231182;

    public static final int icon_radio = 2131231183;

    public static final int icon_radio_selected = 2131231184;

    public static final int icon_radio_selector = 2131231185;

    public static final int icon_record_camera = 2131231186;

    public static final int icon_record_camera_disabled = 2131231187;

    public static final int icon_record_camera_highlighted = 2131231188;

    public static final int icon_record_flash = 2131231189;

    public static final int icon_record_flash_disabled = 2131231190;

    public static final int icon_record_flash_highlighted = 2131231191;

    public static final int icon_record_flash_selected = 2131231192;

    public static final int icon_record_lock = 2131231193;

    public static final int icon_record_start = 2131231194;

    public static final int icon_record_start_disabled = 2131231195;

    public static final int icon_record_start_highlighted = 2131231196;

    public static final int icon_record_stop = 2131231197;

    public static final int icon_record_stop_disabled = 2131231198;

    public static final int icon_record_stop_highlighted = 2131231199;

    public static final int icon_shop_cloud = 2131231200;

    public static final int icon_shop_hd = 2131231201;

    public static final int icon_shop_plus = 2131231202;

    public static final int icon_shop_remove_ads = 2131231203;

    public static final int icon_shop_success = 2131231204;

    public static final int icon_social_btn_facebook = 2131231205;

    public static final int icon_social_btn_google = 2131231206;

    public static final int list_cell_background = 2131231207;

    /**
     * The four list_item_background_ fields (bottom, middle, single, top) are 2131231208 to
     * 2131231211. The list_item_brand_background_ fields that follow repeat the same suffixes at
     * 2131231212 to 2131231215, so each brand field is exactly four higher than its plain
     * counterpart.
     */
    public static final int list_item_background_bottom = 2131231208;

    public static final int list_item_background_middle = 2131231209;

    public static final int list_item_background_single = 2131231210;

    public static final int list_item_background_top = 2131231211;

    public static final int list_item_brand_background_bottom = 2131231212;

    public static final int list_item_brand_background_middle = 2131231213;

    public static final int list_item_brand_background_single = 2131231214;

    public static final int list_item_brand_background_top = 2131231215;

    public static final int list_placeholder_cloud = 2131231216;

    public static final int list_placeholder_ipcam = 2131231217;

    public static final int list_placeholder_mobilecam = 2131231218;

    public static final int list_placeholder_webcam = 2131231219;

    public static final int list_viewing_mode = 2131231220;

    /**
     * The seven logo_ fields run from 2131231221 to 2131231227. The three logo_startup names take
     * 2131231223, 2131231224 and 2131231225 in alphabetical order, so the plain name comes first,
     * then _animated, then _static.
     */
    public static final int logo_loading_indicator = 2131231221;

    public static final int logo_nodata = 2131231222;

    public static final int logo_startup = 2131231223;

    public static final int logo_startup_animated = 2131231224;

    public static final int logo_startup_static = 2131231225;

    public static final int logo_welcome = 2131231226;

    public static final int logo_welcome_background = 2131231227;

    public static final int menu_button = 2131231228;

    public static final int menu_cell_background = 2131231229;

    public static final int menu_cell_background_selected = 2131231230;

    public static final int menu_cell_spot_background = 2131231231;

    public static final int menu_cell_spot_background_selected = 2131231232;

    public static final int mtrl_snackbar_background = 2131231233;

    public static final int mtrl_tabs_default_indicator = 2131231234;

    public static final int native_shop_badge_background = 2131231235;

    public static final int navigation_empty_icon = 2131231236;

    /**
     * The eleven notification_ fields run from 2131231237 to 2131231247. The field after them,
     * notify_panel_notification_icon_bg at 2131231248, has a different prefix, so a prefix test
     * for notification_ excludes it even though its value continues the run.
     */
    public static final int notification_action_background = 2131231237;

    public static final int notification_bg = 2131231238;

    public static final int notification_bg_low = 2131231239;

    public static final int notification_bg_low_normal = 2131231240;

    public static final int notification_bg_low_pressed = 2131231241;

    public static final int notification_bg_normal = 2131231242;

    public static final int notification_bg_normal_pressed = 2131231243;

    public static final int notification_icon_background = 2131231244;

    public static final int notification_template_icon_bg = 2131231245;

    public static final int notification_template_icon_low_bg = 2131231246;

    public static final int notification_tile_bg = 2131231247;

    public static final int notify_panel_notification_icon_bg = 2131231248;

    public static final int outline_button = 2131231249;

    public static final int primary_selectable_button = 2131231250;

    public static final int radiobutton_selector = 2131231251;

    public static final int request_list_add_icon_dark = 2131231252;

    public static final int request_list_add_icon_light = 2131231253;

    public static final int request_list_retry_button_background = 2131231254;

    public static final int ring_background_zoom = 2131231255;

    public static final int rounded_corner_shape = 2131231256;

    public static final int rounded_corner_shape_selected = 2131231257;

    /**
     * The nine scrubber_ fields cover 2131231258 to 2131231266, with the five scrubber_control_
     * states first. They are separate from the abc_scrubber_ fields near the top of the class: a
     * shared word in two names says nothing about how close their values are.
     */
    public static final int scrubber_control_disabled_holo = 2131231258;

    public static final int scrubber_control_focused_holo = 2131231259;

    public static final int scrubber_control_normal_holo = 2131231260;

    public static final int scrubber_control_pressed_holo = 2131231261;

    public static final int scrubber_control_selector_holo = 2131231262;

    public static final int scrubber_primary_holo = 2131231263;

    public static final int scrubber_progress_horizontal_holo_light = 2131231264;

    public static final int scrubber_secondary_holo = 2131231265;

    public static final int scrubber_track_holo_light = 2131231266;

    public static final int sections_list_retry_button_background = 2131231267;

    public static final int table_deviceconnection_failure_hint = 2131231268;

    public static final int table_image_background = 2131231269;

    public static final int table_row_authentication = 2131231270;

    public static final int ternary_selectable_button = 2131231271;

    public static final int textfield_search_default_holo_light = 2131231272;

    public static final int textfield_search_selected_holo_light = 2131231273;

    public static final int textfield_searchview_holo_light = 2131231274;

    public static final int toast_mfa_background = 2131231275;

    public static final int toolbar_shadow = 2131231276;

    public static final int tooltip_frame_dark = 2131231277;

    public static final int tooltip_frame_light = 2131231278;

    /**
     * This starts the 31 tour_ fields, 2131231279 through 2131231309. Several subjects come as a
     * _background field followed by a _right field, so those two are adjacent. For example,
     * tour_kids_background is 2131231287 and tour_kids_right is 2131231288.
     */
    public static final int tour_column_background = 2131231279;

    public static final int tour_elderly_background = 2131231280;

    public static final int tour_elderly_right = 2131231281;

    public static final int tour_hint_background = 2131231282;

    public static final int tour_home_background = 2131231283;

    public static final int tour_home_left_mobilecam = 2131231284;

    public static final int tour_home_left_webcam = 2131231285;

    public static final int tour_home_right = 2131231286;

    public static final int tour_kids_background = 2131231287;

    public static final int tour_kids_right = 2131231288;

    public static final int tour_notifications = 2131231289;

    public static final int tour_pets_background = 2131231290;

    public static final int tour_pets_right = 2131231291;

    public static final int tour_protect = 2131231292;

    public static final int tour_securitycamera = 2131231293;

    public static final int tour_seelive = 2131231294;

    public static final int tour_shared_downstream_dark = 2131231295;

    public static final int tour_shared_ipcam = 2131231296;

    /**
     * This name breaks alphabetical order, since it sorts before tour_shared_ipcam yet follows it.
     * Its value, 2131231297, is still one more than the field above it. Values therefore follow
     * declaration order, not name order, and sorting the fields by name would break the one-step
     * rule unless the values were renumbered too.
     */
    public static final int tour_shared_evvoto_cloud_dark = 2131231297;

    public static final int tour_shared_upstream_dark = 2131231298;

    public static final int tour_surveillance_background = 2131231299;

    public static final int tour_surveillance_right = 2131231300;

    public static final int tour_system_cloud = 2131231301;

    public static final int tour_system_downstream = 2131231302;

    public static final int tour_system_hw_left = 2131231303;

    public static final int tour_system_hw_left_ipcam = 2131231304;

    public static final int tour_system_nhw2_left = 2131231305;

    public static final int tour_system_nhw_left = 2131231306;

    public static final int tour_system_right = 2131231307;

    public static final int tour_system_upstream = 2131231308;

    public static final int tour_title_background = 2131231309;

    public static final int unread_indicator = 2131231310;

    public static final int view_request_attachment_icon_dark = 2131231311;

    public static final int view_request_attachment_icon_light = 2131231312;

    public static final int view_request_send_icon_selector_dark = 2131231313;

    public static final int view_request_send_icon_selector_light = 2131231314;

    /**
     * The seven vote_ fields run from 2131231315 to 2131231321. The three shadow names come first,
     * then the four direction fields, with disabled before enabled in each direction.
     */
    public static final int vote_button_disabled_shadow = 2131231315;

    public static final int vote_button_enabled_shadow = 2131231316;

    public static final int vote_button_shadow_selector = 2131231317;

    public static final int vote_down_disabled = 2131231318;

    public static final int vote_down_enabled = 2131231319;

    public static final int vote_up_disabled = 2131231320;

    public static final int vote_up_enabled = 2131231321;

    /**
     * The double underscore is part of the Java identifier and must be written exactly as
     * declared; vpi_tab_background with a single underscore would not compile. This block of eight
     * fields spans 2131231322 to 2131231329.
     */
    public static final int vpi__tab_background = 2131231322;

    public static final int vpi__tab_indicator = 2131231323;

    public static final int vpi__tab_selected_focused_holo = 2131231324;

    public static final int vpi__tab_selected_holo = 2131231325;

    public static final int vpi__tab_selected_pressed_holo = 2131231326;

    public static final int vpi__tab_unselected_focused_holo = 2131231327;

    public static final int vpi__tab_unselected_holo = 2131231328;

    public static final int vpi__tab_unselected_pressed_holo = 2131231329;

    /**
     * This is the highest value in the class. 2131231330 minus 2131230726 is 604, so this is
     * position 604 and there are 605 fields in all. Subtracting 2131230726 from any field gives a
     * dense index from 0 to 604, which fits a 605-slot array. The value is still 16252317 below
     * Integer.MAX_VALUE, so adding fields at the end does not come close to int overflow.
     */
    public static final int zd_user_default_avatar = 2131231330;

}
