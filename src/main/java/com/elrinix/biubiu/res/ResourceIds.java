/*
 * Groups integer resource ids as public constants so code can refer to resources by name. Most are
 * assigned in their declarations, which makes them compile-time constants that Java copies into
 * the classes using them. Ids.biu1_035 and Drawables.ic_launcher are assigned in static
 * initializers instead, so their values are read from this class at run time and cannot appear as
 * case labels in a switch.
 */
package com.elrinix.biubiu.res;

public final class ResourceIds {

    /**
     * Holds a single id whose value is set by the static block below.
     */
    public static final class Ids {

        public static final int biu1_035;

        static {
            // Runs once when Ids is initialised; because biu1_035 is final, this is its only
            // assignment.
            biu1_035 = 2131623936;
        }
    }

    /**
     * Drawable ids; the sign-in button group and the notification group each hold consecutive
     * values.
     */
    public static final class Drawables {
        public static final int common_full_open_on_phone = 2131230884;
        public static final int common_google_signin_btn_icon_dark = 2131230885;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230886;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230887;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230888;
        public static final int common_google_signin_btn_icon_disabled = 2131230889;
        public static final int common_google_signin_btn_icon_light = 2131230890;
        public static final int common_google_signin_btn_icon_light_focused = 2131230891;
        public static final int common_google_signin_btn_icon_light_normal = 2131230892;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230893;
        public static final int common_google_signin_btn_text_dark = 2131230894;
        public static final int common_google_signin_btn_text_dark_focused = 2131230895;
        public static final int common_google_signin_btn_text_dark_normal = 2131230896;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230897;
        public static final int common_google_signin_btn_text_disabled = 2131230898;
        public static final int common_google_signin_btn_text_light = 2131230899;
        public static final int common_google_signin_btn_text_light_focused = 2131230900;
        public static final int common_google_signin_btn_text_light_normal = 2131230901;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230902;
        /**
         * Declared without a value here; the static block at the end of the class assigns it.
         */
        public static final int ic_launcher;
        public static final int googleg_disabled_color_18 = 2131230928;
        public static final int googleg_standard_color_18 = 2131230929;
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

        static {
            // Because this is a static initializer, callers read ic_launcher's value at run time,
            // so a change here reaches them without recompiling, unlike the inline constants
            // above.
            ic_launcher = 2131230947;
        }
    }
}
