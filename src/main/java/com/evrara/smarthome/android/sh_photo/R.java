package com.evrara.smarthome.android.sh_photo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int gray=0x7f040002;
        public static final int hems_green=0x7f040003;
        public static final int main_bg_gray=0x7f040000;
        public static final int sc_transparent_background=0x7f040001;
    }
    public static final class drawable {
        public static final int clock=0x7f020000;
        public static final int disclaimer_bg=0x7f020001;
        public static final int head_qrcode_n=0x7f020002;
        public static final int head_qrcode_p=0x7f020003;
        public static final int head_quick_start_guide_n=0x7f020004;
        public static final int head_quick_start_guide_p=0x7f020005;
        public static final int heps=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int lock_screen_n=0x7f020008;
        public static final int lock_screen_p=0x7f020009;
        public static final int lock_screen_selector=0x7f02000a;
        public static final int progressbar=0x7f02000b;
        public static final int qrcode_bg=0x7f02000c;
        public static final int qrcode_selector=0x7f02000d;
        public static final int quick_start_guide=0x7f02000e;
        public static final int quick_start_guide_selector=0x7f02000f;
        public static final int red_people=0x7f020010;
        public static final int screen_bg=0x7f020011;
        public static final int screen_bg_blue=0x7f020012;
        public static final int shape_dialog=0x7f020013;
        public static final int tans_line=0x7f020014;
        public static final int title_back_button_n=0x7f020015;
        public static final int title_back_button_p=0x7f020016;
        public static final int title_button_back_style=0x7f020017;
        public static final int title_button_selector=0x7f020018;
        public static final int vc=0x7f020019;
    }
    public static final class id {
        public static final int btn_buttom=0x7f070019;
        public static final int buttom_lock_screen=0x7f070006;
        public static final int buttom_qrcode=0x7f070004;
        public static final int buttom_qrcode_ll=0x7f070003;
        public static final int buttom_quick_start_guide=0x7f070005;
        public static final int camera_not_exist=0x7f070009;
        public static final int current_version=0x7f070012;
        public static final int disclaimer=0x7f07000d;
        public static final int disclaimer_agree=0x7f07001a;
        public static final int disclaimer_disagree=0x7f07001b;
        public static final int head_back_btn=0x7f07000f;
        public static final int head_disclaimer=0x7f070013;
        public static final int head_heps_logo_ll=0x7f070011;
        public static final int head_name=0x7f070010;
        public static final int head_rl=0x7f07000e;
        public static final int heps_bottom_ll=0x7f070002;
        public static final int heps_screen_ll=0x7f070007;
        public static final int lock_screen_black=0x7f070000;
        public static final int main_rl=0x7f070001;
        public static final int qrcode=0x7f07000b;
        public static final int qrcode_ll=0x7f07000a;
        public static final int screen_view=0x7f070008;
        public static final int switch_state_image=0x7f070014;
        public static final int vc_code_change=0x7f070016;
        public static final int vc_code_et=0x7f070017;
        public static final int vc_code_image=0x7f070015;
        public static final int tvLoad=0x7f07000c;
        public static final int verification_btn=0x7f070018;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialog_layout=0x7f030001;
        public static final int disclaimer=0x7f030002;
        public static final int header=0x7f030003;
        public static final int lock_screen=0x7f030004;
        public static final int quick_start_guide=0x7f030005;
        public static final int switch_state_dialog_layout=0x7f030006;
        public static final int verification_code=0x7f030007;
        public static final int verify_disclaimer=0x7f030008;
    }
    public static final class string {
        public static final int agree_and_continue=0x7f050019;
        public static final int app_name=0x7f050000;
        public static final int backpressed_hint=0x7f050018;
        public static final int camera_not_exist=0x7f05000c;
        public static final int disclaimer=0x7f050011;
        public static final int disclaimer_success=0x7f050015;
        public static final int enter_qrcode_hint=0x7f05001a;
        public static final int find_new_version=0x7f050006;
        public static final int flashlight_not_exist=0x7f05000d;
        public static final int hemspai_account_unavailable=0x7f050017;
        public static final int http_connnect_timeout=0x7f050004;
        public static final int http_state_bad_request_error_content=0x7f050003;
        public static final int http_state_not_found_error_content=0x7f050002;
        public static final int http_state_server_error_content=0x7f050001;
        public static final int qrcode_error_hint=0x7f05001b;
        public static final int qrcode_unavailable=0x7f050016;
        public static final int quick_start_guide=0x7f05000b;
        public static final int sending_request=0x7f050014;
        public static final int unknow_error=0x7f050005;
        public static final int verification=0x7f050010;
        public static final int verification_code=0x7f05000f;
        public static final int verification_code_change=0x7f05000e;
        public static final int version_next_update=0x7f050008;
        public static final int version_too_old=0x7f050009;
        public static final int version_update_ing=0x7f05000a;
        public static final int version_update_now=0x7f050007;
        public static final int waiting=0x7f050013;
        public static final int without_network=0x7f050012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int dialog=0x7f060002;
    }
}
