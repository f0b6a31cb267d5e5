/*
 * Holds hard-coded Android resource identifiers, grouped by resource kind into nested static
 * classes, so the rest of the program can name animations, colors, dimensions, strings, layouts,
 * view ids, drawables and styles through these constants. Each integer has to equal the id that
 * the resource build assigns to the same name. A literal that drifts from that id still compiles,
 * but at runtime it resolves to another resource or to none. Only one entry reads its value from
 * the generated R class rather than holding a literal. The styleable class pairs attribute arrays
 * with index constants that pick positions in them.
 */
package com.uc.woodpecker;

/**
 * Every member of this class is a static constant or a static nested holder class, so callers
 * reach values as ResourceIds.Kind.name and never need an instance.
 */
public final class ResourceIds {

    /**
     * anim resource ids.
     */
    public static final class Anim {

        /**
         * Animation resource ids, typically passed to an animation loader or a transition call. An
         * id from this group only means something to lookups for the animation type, so passing it
         * to a string, color or layout lookup fails or returns the wrong resource.
         */
        public final static int pecker_in_from_right = 2130772003;
        public final static int pecker_out_from_left = 2130772004;
        /**
         * Unlike its neighbours, this value comes from the generated R class at build time, so it
         * follows that class if resources are renumbered. The literal entries around it do not,
         * and must be edited by hand whenever the resource table changes.
         */
        public final static int pecker_icon_loading_rotate = com.elrinix.biubiu.R.anim.pecker_icon_loading_rotate; // was 2130772002: type 0x01 is attr under aapt
        /**
         * The two context-menu fade ids sit next to each other numerically, with the fade-in one
         * lower. The style ids Style.contextmenu and Style.contextmenu_anim are separate resources
         * with their own ids, not these.
         */
        public final static int pecker_contextmenu_fade_in = 2130772000;
        public final static int pecker_contextmenu_fade_out = 2130772001;
        /**
         * This value is lower than the pecker animation ids above it, even though it is declared
         * last. Declaration order in these classes says nothing about numeric order.
         */
        public final static int bugs_report_out_from_right = 2130771984;

    }

    /**
     * colors resource ids.
     */
    public static final class ColorRes {

        /**
         * Color resource ids, not ARGB color values. A caller must resolve them through the app
         * resources before painting. Using the int directly as a color would draw whatever color
         * those bits happen to encode.
         */
        public final static int titlebar_item_red_tip_color = 2131099921;
        public final static int defaultwindow_title_bg_color = 2131099787;
        public final static int defaultwindow_title_text_color = 2131099788;
        public final static int pecker_common_textcolor = 2131099884;

        /**
         * The material and notification color entries are kept beside the pecker-specific ones.
         * Every entry is a literal that must match the current build's table, whoever declares the
         * underlying resource.
         */
        public final static int pecker_transparent = 2131099891;
        public final static int ripple_material_light = 2131099909;
        public final static int primary_text_default_material_dark = 2131099898;

        public final static int notification_action_color_filter = 2131099881;
        public final static int notification_icon_bg_color = 2131099882;
        public final static int secondary_text_default_material_dark = 2131099911;
        public final static int secondary_text_default_material_light = 2131099912;

        public final static int notification_material_background_media_default_color = 2131099883;

        /**
         * Divider and hint colors for the pecker screens. Like every color here, each has to be
         * resolved through the resources before use.
         */
        public final static int pecker_divider_color = 2131099885;
        public final static int pecker_text_hint_color = 2131099889;

        /**
         * The ids in this block are not consecutive in declaration order. For example,
         * pecker_thumbview_container_bg_color (2131099890) lies between
         * pecker_seqlineview_shixian_bg_color (2131099888) and pecker_window_container_bg_color
         * (2131099892), so no id can be computed from a neighbour.
         */
        public final static int pecker_line_color = 2131099887;
        public final static int pecker_seqlineview_shixian_bg_color = 2131099888;
        public final static int pecker_window_container_bg_color = 2131099892;
        public final static int pecker_window_input_tips_text_color = 2131099893;
        public final static int pecker_thumbview_container_bg_color = 2131099890;

        /**
         * The two bugs_reportor colors are much lower numbers than the pecker colors around them.
         * The values only have to be exact, not grouped.
         */
        public final static int bugs_reportor_window_input_text_color = 2131099691;
        public final static int bugs_reportor_commit_btn_text = 2131099690;
        public final static int pecker_input_comment_edit_bg = 2131099886;

    }

    /**
     * dimen resource ids.
     */
    public static final class Dimen {

        /**
         * Dimension resource ids, not sizes. Resolving one through the resources gives a
         * density-scaled value, so the same id yields different pixel counts on different screens.
         * Never use the raw int as a length.
         */
        public final static int activity_horizontal_margin = 2131165259;
        public final static int activity_vertical_margin = 2131165260;

        /**
         * The red-tip radius and the title-bar icon size are adjacent ids (2131165478 and
         * 2131165479) but unrelated values. Adjacency of ids implies nothing about the dimensions
         * behind them.
         */
        public final static int title_action_red_tip_radius = 2131165478;
        public final static int title_bar_icon_size = 2131165479;

        public final static int defaultwindow_title_right_size = 2131165323;
        public final static int defaultwindow_title_text_size = 2131165324;
        public final static int common_18_text_size = 2131165316;
        public final static int common_button_text_size = 2131165317;

        public final static int compat_control_corner_material = 2131165322;

        /**
         * Notification template dimensions, with ids that sit in a narrow range. They go with the
         * notification layouts in Layout and the notification styles in Style.
         */
        public final static int notification_large_icon_height = 2131165402;
        public final static int notification_large_icon_width = 2131165403;
        public final static int notification_small_icon_size_as_large = 2131165409;
        public final static int notification_big_circle_margin = 2131165400;
        public final static int notification_content_margin_start = 2131165401;
        public final static int notification_right_icon_size = 2131165406;
        public final static int notification_action_text_size = 2131165399;
        public final static int notification_subtext_size = 2131165410;
        public final static int notification_action_icon_size = 2131165398;
        public final static int notification_small_icon_background_padding = 2131165408;
        public final static int notification_media_narrow_margin = 2131165405;

        /**
         * Title-bar padding ids come before the notification padding ids in this block, but their
         * numbers are higher. Keep each name paired with its exact value rather than relying on
         * position.
         */
        public final static int titlebar_title_text_padding = 2131165481;
        public final static int titlebar_action_item_padding = 2131165480;
        public final static int notification_right_side_padding_top = 2131165407;
        public final static int notification_top_pad_large_text = 2131165412;
        public final static int notification_top_pad = 2131165411;
        public final static int notification_main_column_padding_top = 2131165404;

        /**
         * Width and height are separate resources. pecker_window_icon_width is 2131165477 while
         * its height sibling is 2131165476, one lower, even though the height is declared after
         * it. Swapping the two would quietly draw the icon with transposed sizes.
         */
        public final static int pecker_window_icon_width = 2131165477;
        public final static int pecker_window_icon_height = 2131165476;
        /**
         * The thumbnail width, height and right padding run 2131165459, 2131165457, 2131165458,
         * again out of declaration order. Each size is read through its own id.
         */
        public final static int pecker_screenshot_thumbview_width = 2131165459;
        public final static int pecker_screenshot_thumbview_height = 2131165457;
        public final static int pecker_screenshot_thumbview_padding_right = 2131165458;
        public final static int pecker_screenshot_addthumbview_height = 2131165450;
        public final static int pecker_screenshot_addthumbview_width = 2131165451;

        /**
         * The four padding ids for the screenshot thumbnail container are declared in the order
         * top, bottom, left, right. Numerically the order is bottom (2131165453), left, right, top
         * (2131165456). A caller filling a padding call in left, top, right, bottom order must
         * match names, not positions.
         */
        public final static int pecker_screenshot_thumbcontainer_padding_top = 2131165456;
        public final static int pecker_screenshot_thumbcontainer_padding_bottom = 2131165453;
        public final static int pecker_screenshot_thumbcontainer_padding_left = 2131165454;
        public final static int pecker_screenshot_thumbcontainer_padding_right = 2131165455;
        public final static int pecker_screenshot_thumbcontainer_height = 2131165452;

        /**
         * A mix of pecker text sizes and compat button insets and paddings. Only the names tie
         * them to the views that read them.
         */
        public final static int pecker_common_textsize = 2131165422;
        public final static int compat_button_inset_horizontal_material = 2131165318;
        public final static int compat_button_inset_vertical_material = 2131165319;
        public final static int compat_button_padding_horizontal_material = 2131165320;
        public final static int compat_button_padding_vertical_material = 2131165321;

        /**
         * Title-bar sizes, margins and paddings. pecker_titlebar_interceptbtn_padding_horizonal
         * keeps its spelling, and any reference must use that exact name.
         */
        public final static int pecker_titlebar_height = 2131165471;
        public final static int pecker_titlebar_btn_height = 2131165469;
        public final static int pecker_titlebar_btn_width = 2131165470;
        public final static int pecker_title_textsize = 2131165468;
        public final static int pecker_title_text_margin = 2131165467;
        public final static int pecker_title_checkbox_margin = 2131165464;
        public final static int pecker_title_checkbox_padding = 2131165465;
        public final static int pecker_titlebar_interceptbtn_margin_left = 2131165472;
        public final static int pecker_titlebar_interceptbtn_padding_horizonal = 2131165473;
        public final static int pecker_titlebar_uploadbtn_margin_right = 2131165474;
        public final static int pecker_title_common_margin = 2131165466;

        /**
         * Dimensions for the window container, the intercept package rows, the switcher and the
         * sequence line view.
         */
        public final static int pecker_window_container_padding_bottom = 2131165475;
        public final static int pecker_intercept_package_text_size = 2131165445;
        public final static int pecker_intercept_package_margin_horizon = 2131165443;
        public final static int pecker_intercept_package_margin_vertical = 2131165444;
        public final static int pecker_intercept_package_height = 2131165442;
        public final static int pecker_switcher_margin_top = 2131165462;
        public final static int pecker_seqlineview_height = 2131165461;

        public final static int pecker_send_btn_height = 2131165460;

        /**
         * Function button sizes. The generic width and the logout, see-post and play widths each
         * have their own id, so changing one button's width leaves the others untouched.
         */
        public final static int pecker_functionbtn_height = 2131165430;
        public final static int pecker_functionbtn_width = 2131165436;
        public final static int pecker_functionbtn_logout_width = 2131165433;
        public final static int pecker_functionbtn_see_post_width = 2131165435;
        public final static int pecker_functionbtn_play_width = 2131165434;
        public final static int pecker_functionbtn_icon_margin_right = 2131165431;
        public final static int pecker_functionbtn_loading_icon_margin_right = 2131165432;
        /**
         * Container height and the four container paddings. The numeric order runs height, bottom,
         * left, right, top, which again differs from declaration order.
         */
        public final static int pecker_functionbtn_container_height = 2131165425;
        public final static int pecker_functionbtn_container_padding_top = 2131165429;
        public final static int pecker_functionbtn_container_padding_bottom = 2131165426;
        public final static int pecker_functionbtn_container_padding_left = 2131165427;
        public final static int pecker_functionbtn_container_padding_right = 2131165428;

        public final static int pecker_switcher_width = 2131165463;

        /**
         * Input container text size, paddings and height.
         */
        public final static int pecker_input_common_textsize = 2131165438;
        public final static int pecker_input_container_padding_top = 2131165441;
        public final static int pecker_input_container_padding_bottom = 2131165440;
        public final static int pecker_input_container_height = 2131165439;

        /**
         * Name-info container paddings. As with the thumbnail container, the numeric order is
         * bottom, left, right, top.
         */
        public final static int pecker_nameinfo_container_padding_top = 2131165449;
        public final static int pecker_nameinfo_container_padding_bottom = 2131165446;
        public final static int pecker_nameinfo_container_padding_left = 2131165447;
        public final static int pecker_nameinfo_container_padding_right = 2131165448;

        /**
         * Bug-info delete button, input view and text-count view dimensions. The delete button
         * height (2131165414) is lower than its margin and width ids, although it is declared
         * after them.
         */
        public final static int pecker_buginfo_delbtn_margin_top = 2131165415;
        public final static int pecker_buginfo_delbtn_width = 2131165416;
        public final static int pecker_buginfo_delbtn_height = 2131165414;
        public final static int pecker_buginfo_inputview_padding_bottom = 2131165419;
        public final static int pecker_buginfo_textnumview_height = 2131165420;
        public final static int pecker_buginfo_textview_margin_top = 2131165421;
        public final static int pecker_buginfo_inputview_margin_bottom = 2131165418;
        public final static int pecker_buginfo_inputview_height = 2131165417;

        /**
         * Shared sizes for image icons, the delete button and entrance items. These sit apart from
         * pecker_buginfo_delbtn_width, which is a different resource with a different value.
         */
        public final static int pecker_image_icon_size = 2131165437;
        public final static int pecker_delbtn_width = 2131165423;
        public final static int pecker_entrance_item_height = 2131165424;

    }

    /**
     * string resource ids.
     */
    public static final class StringRes {

        /**
         * String resource ids. Resolving one returns localized text for the current configuration.
         * Passing an id from another group to a string lookup fails the lookup.
         */
        public final static int cancel = 2131689527;

        public final static int alilang_uninstall = 2131689501;
        public final static int install_error = 2131689660;

        public final static int update_message = 2131689906;
        public final static int update_title = 2131689907;
        public final static int exit = 2131689623;

        /**
         * Error and permission message ids. Whether a string takes format arguments depends on the
         * resource text, not on anything recorded here.
         */
        public final static int no_permission = 2131689741;

        public final static int network_error = 2131689738;
        public final static int network_check = 2131689737;

        /**
         * A mixed run of status, hint and label strings. pecker_replenis and
         * pecker_replenishment_fill are distinct resources (2131689814 and 2131689815) despite the
         * shared prefix.
         */
        public final static int status_bar_notification_info_overflow = 2131689871;
        public final static int process_loading = 2131689842;
        public final static int pecker_tar_hint = 2131689834;
        public final static int pecker_replenis = 2131689814;
        public final static int pecker_sdcard_hint = 2131689819;
        public final static int pecker_switch_key = 2131689833;
        public final static int pecker_name_hint = 2131689805;
        public final static int pecker_network_type = 2131689807;
        public final static int pecker_model = 2131689803;
        public final static int pecker_os_build = 2131689808;
        public final static int pecker_uid_hint = 2131689837;
        public final static int pecker_bug = 2131689752;
        public final static int pecker_proposal = 2131689812;
        public final static int pecker_app_name = 2131689749;
        public final static int pecker_btn_help = 2131689751;
        public final static int pecker_toolbar_return = 2131689836;

        /**
         * Messages around filling in a report, committing and uploading. pecker_upload_fail_tip
         * (2131689839) and pecker_upload_success_tip (2131689841) are two ids apart, with
         * pecker_upload_file_confirm (2131689840) between them.
         */
        public final static int pecker_replenishment_fill = 2131689815;
        public final static int pecker_determined_not_to_fill = 2131689771;
        public final static int pecker_reset_success = 2131689816;
        public final static int pecker_close = 2131689762;
        public final static int pecker_commit_null_tips = 2131689764;
        public final static int pecker_upload_success_tip = 2131689841;
        public final static int pecker_title_on_uploading = 2131689835;
        public final static int pecker_send_btn_uploading = 2131689821;
        public final static int pecker_phone_null_tips = 2131689809;
        public final static int pecker_input_default_tips = 2131689786;
        public final static int pecker_input_textnum_max_tips = 2131689787;
        public final static int pecker_upload_fail_tip = 2131689839;

        /**
         * Labels for recording, committing, compressing, uploading and the flow-view toggle.
         * pecker_flowview_on is one higher than pecker_flowview_off, although it is declared
         * first.
         */
        public final static int pecker_stop = 2131689831;
        public final static int pecker_stop_record = 2131689832;
        public final static int pecker_see_post = 2131689820;
        public final static int pecker_commit = 2131689763;
        public final static int pecker_commiting = 2131689765;
        public final static int pecker_compresse_file = 2131689766;
        public final static int pecker_upload = 2131689838;
        public final static int pecker_upload_file_confirm = 2131689840;
        public final static int pecker_flowview_on = 2131689785;
        public final static int pecker_flowview_off = 2131689784;

        /**
         * StringRes.pecker_screenshot here is 2131689817, while DrawableRes.pecker_screenshot is
         * 2131231185. The same name in two classes gives two unrelated resources, so the nesting
         * class decides which kind of lookup is valid.
         */
        public final static int pecker_screenshot = 2131689817;
        public final static int pecker_del = 2131689769;
        public final static int pecker_start_record = 2131689830;
        public final static int pecker_record = 2131689813;

        /**
         * Playback tips and layout mode labels.
         */
        public final static int pecker_play_tips = 2131689811;
        public final static int pecker_play_over_tips = 2131689810;
        public final static int pecker_layout_pattern = 2131689797;
        public final static int pecker_layout_unknown = 2131689798;
        public final static int pecker_layout_adapt_screen = 2131689796;
        public final static int pecker_layout_zoom = 2131689799;

        /**
         * Setting, naming and country labels, plus a picture-chosen confirmation.
         */
        public final static int pecker_choose_pic_success = 2131689761;
        public final static int pecker_logout = 2131689800;
        public final static int pecker_setting = 2131689822;
        public final static int pecker_desc_in_setting = 2131689770;
        public final static int pecker_name = 2131689804;
        public final static int pecker_setting_country = 2131689823;
        public final static int pecker_setting_country_bubble_info = 2131689824;
        public final static int pecker_bird_switch = 2131689750;

        /**
         * Splash screen texts. They pair with Layout.pecker_splash and the splash and foot view
         * ids in Id.
         */
        public final static int splash_title = 2131689870;
        public final static int splash_foot = 2131689869;

        /**
         * Contact, doodle, screenshot-count and intercept prompts. The intercept start, stop and
         * dialog entries sit at consecutive ids from 2131689789 to 2131689793, but are declared
         * out of that order.
         */
        public final static int pecker_contact_info = 2131689767;
        public final static int pecker_contact_info_tips = 2131689768;
        public final static int pecker_email_or_qq = 2131689774;
        public final static int pecker_email_or_qq_tips = 2131689775;
        public final static int pecker_into_doodle_failed = 2131689794;
        public final static int pecker_add_screenshot_max_tips = 2131689748;
        public final static int pecker_is_cut_package_dialog = 2131689795;
        public final static int pecker_intercept_start = 2131689790;
        public final static int pecker_intercept_stop = 2131689792;
        public final static int pecker_intercept_stop_dialog_content = 2131689793;
        public final static int pecker_intercept_max_number = 2131689789;
        public final static int pecker_intercept_start_toast = 2131689791;
        public final static int pecker_input_tips_for_uc_community = 2131689788;
        public final static int pecker_feed_back_hint = 2131689783;
        public final static int pecker_name_null_tips = 2131689806;

        /**
         * Messages for choosing and checking images from the system picker, including failure
         * cases such as a missing file or running out of memory.
         */
        public final static int pecker_choose_pic_not_existed = 2131689759;
        public final static int pecker_choose_pic_out_of_memeory = 2131689760;
        public final static int pecker_choose_pic_fail = 2131689756;
        public final static int pecker_choose_pic_from_sysdir_fail = 2131689758;
        public final static int pecker_check_big_images_isnot_exist = 2131689755;
        public final static int pecker_choose_pic_from_sysdir = 2131689757;
        public final static int pecker_check_big_images = 2131689753;
        public final static int pecker_check_big_images_fail = 2131689754;

        /**
         * Generic dialog button labels. The yes label is one higher than cancel.
         */
        public final static int pecker_dialog_btn_yes = 2131689773;
        public final static int pecker_dialog_btn_cancel = 2131689772;

        /**
         * Doodle save results and doodle screen button labels. They go with the doodle view ids in
         * Id.
         */
        public final static int doodle_save_success = 2131689618;
        public final static int doodle_save_failed = 2131689617;
        public final static int pecker_screenshot_failed = 2131689818;
        public final static int screenshot_doodle_cancel = 2131689856;
        public final static int screenshot_doodle_save = 2131689857;

        /**
         * From here on, fields are declared "public static final" instead of "public final
         * static". Java treats the two modifier orders identically, so the change has no effect.
         */
        public static final int user_account_is_null = 2131689912;
        public static final int edit_user_account_ok = 2131689622;
        public static final int confirm_edit_user_account = 2131689600;

        /**
         * A single toast message id.
         */
        public static final int toast_in_safe_environment = 2131689882;

        /**
         * Logout confirmation and see-post dialog texts, plus the failure messages for posting.
         */
        public static final int pecker_logout_comfirm_dialog_tip = 2131689802;
        public static final int pecker_logout_btn_yes = 2131689801;
        public static final int pecker_show_see_post_dialog = 2131689827;
        public static final int pecker_show_see_post_dialog_tip = 2131689829;
        public static final int pecker_show_see_post_dialog_btn_yes = 2131689828;
        public static final int pecker_show_post_fail_message_dialog_tip = 2131689825;
        public static final int pecker_show_post_network_error_message_dialog_tip = 2131689826;

        /**
         * Messages for the entrance verification flow, covering login needed, non-qualifying user,
         * server error, success and no network.
         */
        public static final int pecker_entrance_verify_status = 2131689781;
        public static final int pecker_entrance_need_login_dialog_tip = 2131689777;
        public static final int pecker_entrance_dialog_btn_yes = 2131689776;
        public static final int pecker_entrance_not_neice_user_tip = 2131689778;
        public static final int pecker_entrance_verify_server_error = 2131689780;
        public static final int pecker_entrance_verify_success_message = 2131689782;
        public static final int pecker_entrance_verify_network_unavailable_message = 2131689779;

    }

    /**
     * layout resource ids
     */
    public static final class Layout {

        /**
         * Layout resource ids, used to inflate view trees. Layout.webview (2131427553) and
         * Id.webview (2131297106) share a name but are different resources: one is a whole layout
         * file, the other a single view inside some layout.
         */
        public static final int main_layout = 2131427493;
        public static final int my_layout = 2131427503;
        public static final int navigation = 2131427504;

        /**
         * Notification layouts, to be used with the notification dimensions, drawables and styles
         * declared elsewhere in this class.
         */
        public static final int notification_action = 2131427505;
        public static final int notification_action_tombstone = 2131427506;
        public static final int notification_media_action = 2131427507;

        public static final int notification_media_cancel_action = 2131427508;
        public static final int notification_template_big_media = 2131427509;
        public static final int notification_template_big_media_custom = 2131427510;
        public static final int notification_template_big_media_narrow = 2131427511;
        public static final int notification_template_big_media_narrow_custom = 2131427512;
        public static final int notification_template_custom_big = 2131427513;
        public static final int notification_template_icon_group = 2131427514;
        public static final int notification_template_lines_media = 2131427515;
        public static final int notification_template_media = 2131427516;
        public static final int notification_template_media_custom = 2131427517;
        public static final int notification_template_part_chronometer = 2131427518;
        public static final int notification_template_part_time = 2131427519;

        /**
         * Pecker screen layouts. pecker_layout (2131427522) and pecker_layout_navigation
         * (2131427523) come before pecker_splash (2131427524) numerically.
         */
        public static final int pecker_splash = 2131427524;
        public static final int pecker_layout = 2131427522;
        public static final int pecker_layout_navigation = 2131427523;
        public static final int pecker_activity_float_button = 2131427520;
        public static final int screenshot_doodle_layout = 2131427533;
        public static final int pecker_confirm_closedialog_layout = 2131427521;
        public static final int webview = 2131427553;
    }

    /**
     * id resource ids
     */
    public static final class Id {

        /**
         * View ids, for finding views inside an inflated tree. A lookup returns null when the tree
         * does not contain a view with that id, so the layout being searched must be the one that
         * declares it.
         */
        public static final int change_state_item_on = 2131296402;
        public static final int change_state_item_off = 2131296401;

        /**
         * The ids forever, async, blocking and normal are plain view ids, like every entry in this
         * class. Their values carry no mode or behaviour of their own.
         */
        public static final int forever = 2131296533;
        public static final int async = 2131296323;
        public static final int blocking = 2131296353;
        public static final int normal = 2131296789;

        public static final int drawer = 2131296488;
        public static final int fab = 2131296508;

        public static final int italic = 2131296649;
        public static final int info = 2131296642;
        public static final int text = 2131296970;
        public static final int text2 = 2131296971;
        public static final int right_icon = 2131296852;
        public static final int right_side = 2131296853;

        /**
         * View ids used inside the notification templates in Layout.
         */
        public static final int action0 = 2131296291;
        public static final int action_container = 2131296299;
        public static final int end_padder = 2131296497;
        public static final int cancel_action = 2131296388;
        public static final int media_actions = 2131296751;

        public static final int notification_background = 2131296790;
        public static final int notification_main_column = 2131296791;
        public static final int icon_group = 2131296564;
        public static final int notification_main_column_container = 2131296792;
        public static final int line1 = 2131296727;
        public static final int line3 = 2131296728;
        public static final int time = 2131296983;
        public static final int action_divider = 2131296301;
        public static final int chronometer = 2131296406;
        public static final int icon = 2131296560;
        public static final int status_bar_latest_event_content = 2131296951;
        public static final int action_image = 2131296302;
        public static final int action_text = 2131296308;
        public static final int actions = 2131296309;
        public static final int title = 2131296985;
        public static final int webview = 2131297106;
        /**
         * Ids for the close and keep buttons.
         */
        public static final int btn_close = 2131296377;
        public static final int btn_keep = 2131296382;
        
        /**
         * The splash and foot ids go with the splash strings and Layout.pecker_splash.
         */
        public static final int splash = 2131296941;
        public static final int foot = 2131296532;

        //Screenshot_Doodle_layout
        public static final int rootview = 2131296888;
        /**
         * View ids for the doodle screen: a view stub, the drawing view and its save and cancel
         * buttons. A stub's own id no longer finds anything once the stub is replaced by its
         * inflated content.
         */
        public static final int viewstub = 2131297099;
        public static final int doodleview = 2131296487;
        public static final int save_doodle_btn = 2131296893;
        public static final int cancel_doodle_btn = 2131296390;

    }

    /**
     * drawable resource ids
     */
    public static final class DrawableRes {

        /**
         * Drawable resource ids, resolved through the resources into drawables. The notification
         * background variants have consecutive ids from 2131231131 to 2131231142 in declaration
         * order.
         */
        public static final int notification_action_background = 2131231131;
        public static final int notification_bg = 2131231132;
        public static final int notification_bg_low = 2131231133;
        public static final int notification_bg_low_normal = 2131231134;

        public static final int notification_bg_low_pressed = 2131231135;
        public static final int notification_bg_normal = 2131231136;
        public static final int notification_bg_normal_pressed = 2131231137;

        public static final int notification_icon_background = 2131231138;
        public static final int notification_template_icon_bg = 2131231139;
        public static final int notification_template_icon_low_bg = 2131231140;
        public static final int notification_tile_bg = 2131231141;
        public static final int notify_panel_notification_icon_bg = 2131231142;

        /**
         * The add-thumbnail entries are out of numeric order: pecker_add_thumbview_btn
         * (2131231144) is lower than the normal and press variants declared around it.
         */
        public static final int pecker_add_snapshoot = 2131231143;
        public static final int pecker_add_thumbview_normal = 2131231145;
        public static final int pecker_add_thumbview_btn = 2131231144;
        public static final int pecker_add_thumbview_press = 2131231146;

        /**
         * The bird on and off images are adjacent ids, with off first.
         */
        public static final int pecker_bird_off = 2131231147;
        public static final int pecker_bird_on = 2131231148;

        public static final int pecker_menu_bg = 2131231175;

        /**
         * Delete, record, voice-pause and send-button drawables. The normal and pressed entries
         * are separate resources, each referenced by its own id.
         */
        public static final int pecker_del_btn_bg = 2131231157;
        public static final int pecker_del_btn_normal = 2131231158;
        public static final int pecker_record_btn_bg = 2131231179;
        public static final int pecker_record_btn_bg_normal = 2131231180;
        public static final int pecker_record_btn_bg_press = 2131231181;
        public static final int pecker_voice_pause = 2131231197;
        public static final int pecker_send_btn_selector = 2131231188;

        public static final int pecker_send_btn = 2131231186;
        public static final int pecker_send_btn_on_press = 2131231187;

        /**
         * Guide images.
         */
        public static final int pecker_guide_graffitti = 2131231169;
        public static final int pecker_guide_woodpecker = 2131231170;

        /**
         * Reset button images, an input delete icon, the edit-focus image and title bar graphics.
         * The reset entries again differ from numeric order: pecker_reset_btn is 2131231182, below
         * its normal variant at 2131231183.
         */
        public static final int pecker_reset_btn_normal = 2131231183;
        public static final int pecker_reset_btn = 2131231182;
        public static final int pecker_reset_btn_press = 2131231184;
        public static final int pecker_del_input = 2131231159;
        public static final int pecker_edit_on_foucs = 2131231164;
        public static final int pecker_title_bg = 2131231193;
        public static final int pecker_title_back = 2131231192;

        /**
         * A single drawable id.
         */
        public static final int pecker_com = 2131231150;

        /**
         * Checkbox, title-bar and play drawables.
         */
        public static final int pecker_choice_checkbox_selector = 2131231149;
        public static final int pecker_common_checkbox = 2131231154;
        public static final int pecker_common_checkbox_choose = 2131231155;
        public static final int pecker_titlebar_bg = 2131231194;
        public static final int pecker_play = 2131231177;
        /**
         * StringRes.pecker_record (2131689813) and this DrawableRes.pecker_record (2131231178) share
         * a name but are of different types. Passing the drawable id where a string id is expected
         * fails the lookup.
         */
        public static final int pecker_record = 2131231178;
        /**
         * The existing note about pecker_record applies here too: StringRes.pecker_screenshot is
         * 2131689817, while this drawable is 2131231185.
         */
        public static final int pecker_screenshot = 2131231185;
        public static final int pecker_float_bar = 2131231168;

        /**
         * Icons for moving all, half left and half right, with consecutive ids from 2131231171.
         */
        public static final int pecker_icon_all_move = 2131231171;
        public static final int pecker_icon_half_left = 2131231172;
        public static final int pecker_icon_half_right = 2131231173;

        /**
         * Edit, more, loading, splash, uploading and toolbar drawables. The loading image here is
         * a drawable, separate from the rotation animation Anim.pecker_icon_loading_rotate.
         */
        public static final int pecker_edit = 2131231163;
        public static final int pecker_more_btn = 2131231176;
        public static final int pecker_loading = 2131231174;
        public static final int pecker_splash_icon = 2131231189;
        public static final int pecker_uploading = 2131231196;
        public static final int pecker_toolbar_bg_new = 2131231195;

        /**
         * Enabled and disabled commit button backgrounds, each with a base entry and normal and
         * press variants. The disabled set (2131231160 to 2131231162) is numerically lower than
         * the enabled set (2131231165 to 2131231167).
         */
        public static final int pecker_enable_commit_btn_bg = 2131231165;
        public static final int pecker_enable_commit_btn_bg_normal = 2131231166;
        public static final int pecker_enable_commit_btn_bg_press = 2131231167;
        public static final int pecker_disable_commit_btn_bg = 2131231160;
        public static final int pecker_disable_commit_btn_bg_normal = 2131231161;
        public static final int pecker_disable_commit_btn_bg_press = 2131231162;

        /**
         * The confirm icon.
         */
        public static final int pecker_confirm_icon = 2131231156;

        /**
         * Thumbnail delete images. The pressed entry is one higher than the normal entry, although
         * it is declared first.
         */
        public static final int pecker_thumbview_del_press = 2131231191;
        public static final int pecker_thumbview_del_normal = 2131231190;


        /**
         * Common button background and its normal and press variants, at consecutive ids.
         */
        public static final int pecker_common_btn_bg = 2131231151;
        public static final int pecker_common_btn_bg_normal = 2131231152;
        public static final int pecker_common_btn_bg_press = 2131231153;
    }

    /**
     * Style and theme resource ids, applied to activities, dialogs, menus and windows. A theme set
     * on an activity only affects views inflated after it is applied.
     */
    public static final class Style {
        /**
         * AnimActivityTheme (2131755010) is lower than AppBaseTheme (2131755015). The names give
         * no ordering between styles.
         */
        public static final int AnimActivityTheme = 2131755010;
        public static final int AppBaseTheme = 2131755015;

        /**
         * Context menu, confirm dialog and window animation styles. confirmdialog (2131755435) is
         * numerically below contextmenu (2131755436), although it is declared after it.
         */
        public static final int contextmenu = 2131755436;
        public static final int contextmenu_anim = 2131755437;
        public static final int confirmdialog = 2131755435;
        /**
         * The BugsReportBar styles go back to the "public final static" modifier order. Java
         * treats this the same as "public static final".
         */
        public final static int BugsReportBar = 2131755180;
        public final static int BugsReportBarOverflow = 2131755181;
        public final static int BugsReportBarTitleText = 2131755182;
        public final static int pecker_WindowAnimTheme = 2131755442;


        /**
         * Compat notification text appearances. The extra spaces before "=" only align the column
         * and do not change any value.
         */
        public static final int TextAppearance_Compat_Notification_Media      = 2131755285;
        public static final int TextAppearance_Compat_Notification_Title      = 2131755288;
        public static final int TextAppearance_Compat_Notification_Info       = 2131755281;
        public static final int TextAppearance_Compat_Notification_Line2      = 2131755283;
        public static final int TextAppearance_Compat_Notification_Time       = 2131755286;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755289;
        public static final int TextAppearance_Compat_Notification_Info_Media  = 2131755282;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755284;
        public static final int TextAppearance_Compat_Notification_Time_Media  = 2131755287;

        /**
         * The base notification text appearance (2131755280) is numerically below every variant
         * declared above it.
         */
        public static final int TextAppearance_Compat_Notification            = 2131755280;

        /**
         * Compat notification action container and action text styles.
         */
        public static final int Widget_Compat_NotificationActionContainer     = 2131755408;
        public static final int Widget_Compat_NotificationActionText          = 2131755409;
    }

    /**
     * Unlike the other holder classes, this one holds attribute arrays and positions within them,
     * not resource ids. Each int constant is a zero-based index into the array named by its
     * prefix, so CircleImageView_civ_border_width = 2 selects 2130968681, the third element of
     * CircleImageView.
     */
    public final static class styleable {
        /**
         * The five CircleImageView indexes run 0 to 4 in declaration order, one per element of the
         * five-entry CircleImageView array. Adding an attribute means adding both an array element
         * and an index that points at it.
         */
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_circle_background_color = 3;
        public static final int CircleImageView_civ_fill_color = 4;

        /**
         * These indexes are not in declaration order: android_fontWeight is 1 and
         * android_fontStyle is 2. So slot 1 of FontFamilyFont (16844083) is the weight attribute
         * and slot 2 (16844095) is the style attribute. Reordering the fields is harmless, but
         * changing a value moves which attribute it reads.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        /**
         * The six FontFamily indexes, 0 to 5, match the six entries of the FontFamily array in
         * order. For example, FontFamily_fontProviderQuery = 5 selects 2130968816.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * Each array lists its attribute ids in ascending numeric order, and the index constants
         * above depend on exactly that order. Inserting an id in the middle shifts every later
         * position, so the matching indexes must be updated at the same time. final fixes only the
         * array reference: the elements can still be written, and every reader shares the same
         * array.
         */
        public static final int[] CircleImageView = new int[]{2130968679, 2130968680, 2130968681, 2130968682, 2130968683};
        public static final int[] FontFamily = new int[]{2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816};
        /**
         * The first three entries are much smaller numbers than the last three, and the array
         * still stays in ascending order. FontFamilyFont_android_font = 0 reads 16844082, and
         * FontFamilyFont_fontWeight = 5 reads 2130968818.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968809, 2130968817, 2130968818};
    }
}
