package com.google.android.gms.plus;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772257;
        public static final int imageAspectRatio = 2130772256;
        public static final int imageAspectRatioAdjust = 2130772255;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492904;
        public static final int common_signin_btn_dark_text_default = 2131492905;
        public static final int common_signin_btn_dark_text_disabled = 2131492906;
        public static final int common_signin_btn_dark_text_focused = 2131492907;
        public static final int common_signin_btn_dark_text_pressed = 2131492908;
        public static final int common_signin_btn_default_background = 2131492909;
        public static final int common_signin_btn_light_text_default = 2131492910;
        public static final int common_signin_btn_light_text_disabled = 2131492911;
        public static final int common_signin_btn_light_text_focused = 2131492912;
        public static final int common_signin_btn_light_text_pressed = 2131492913;
        public static final int common_signin_btn_text_dark = 2131493085;
        public static final int common_signin_btn_text_light = 2131493086;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837613;
        public static final int common_ic_googleplayservices = 2130837614;
        public static final int common_signin_btn_icon_dark = 2130837615;
        public static final int common_signin_btn_icon_disabled_dark = 2130837616;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837617;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837618;
        public static final int common_signin_btn_icon_disabled_light = 2130837619;
        public static final int common_signin_btn_icon_focus_dark = 2130837620;
        public static final int common_signin_btn_icon_focus_light = 2130837621;
        public static final int common_signin_btn_icon_light = 2130837622;
        public static final int common_signin_btn_icon_normal_dark = 2130837623;
        public static final int common_signin_btn_icon_normal_light = 2130837624;
        public static final int common_signin_btn_icon_pressed_dark = 2130837625;
        public static final int common_signin_btn_icon_pressed_light = 2130837626;
        public static final int common_signin_btn_text_dark = 2130837627;
        public static final int common_signin_btn_text_disabled_dark = 2130837628;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837629;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837630;
        public static final int common_signin_btn_text_disabled_light = 2130837631;
        public static final int common_signin_btn_text_focus_dark = 2130837632;
        public static final int common_signin_btn_text_focus_light = 2130837633;
        public static final int common_signin_btn_text_light = 2130837634;
        public static final int common_signin_btn_text_normal_dark = 2130837635;
        public static final int common_signin_btn_text_normal_light = 2130837636;
        public static final int common_signin_btn_text_pressed_dark = 2130837637;
        public static final int common_signin_btn_text_pressed_light = 2130837638;
        public static final int ic_plusone_medium_off_client = 2130837711;
        public static final int ic_plusone_small_off_client = 2130837712;
        public static final int ic_plusone_standard_off_client = 2130837713;
        public static final int ic_plusone_tall_off_client = 2130837714;
    }

    public static final class id {
        public static final int adjust_height = 2131558454;
        public static final int adjust_width = 2131558455;
        public static final int none = 2131558416;
        public static final int normal = 2131558412;
        public static final int wrap_content = 2131558432;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427334;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131099684;
        public static final int common_android_wear_update_text = 2131099685;
        public static final int common_android_wear_update_title = 2131099686;
        public static final int common_google_play_services_enable_button = 2131099687;
        public static final int common_google_play_services_enable_text = 2131099688;
        public static final int common_google_play_services_enable_title = 2131099689;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099690;
        public static final int common_google_play_services_install_button = 2131099691;
        public static final int common_google_play_services_install_text_phone = 2131099692;
        public static final int common_google_play_services_install_text_tablet = 2131099693;
        public static final int common_google_play_services_install_title = 2131099694;
        public static final int common_google_play_services_invalid_account_text = 2131099695;
        public static final int common_google_play_services_invalid_account_title = 2131099696;
        public static final int common_google_play_services_needs_enabling_title = 2131099697;
        public static final int common_google_play_services_network_error_text = 2131099698;
        public static final int common_google_play_services_network_error_title = 2131099699;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099700;
        public static final int common_google_play_services_notification_needs_update_title = 2131099701;
        public static final int common_google_play_services_notification_ticker = 2131099702;
        public static final int common_google_play_services_unknown_issue = 2131099703;
        public static final int common_google_play_services_unsupported_text = 2131099704;
        public static final int common_google_play_services_unsupported_title = 2131099705;
        public static final int common_google_play_services_update_button = 2131099706;
        public static final int common_google_play_services_update_text = 2131099707;
        public static final int common_google_play_services_update_title = 2131099708;
        public static final int common_open_on_phone = 2131099709;
        public static final int common_signin_button_text = 2131099710;
        public static final int common_signin_button_text_long = 2131099711;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }

    public static final class style {
    }
}
