package jp.co.selnenex.nomisendphoto;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black=0x7f050021;
        public static final int blue=0x7f050022;
        public static final int card_view_title_color=0x7f05002b;
        public static final int colorAccent=0x7f050031;
        public static final int colorHighlight=0x7f050032;
        public static final int colorPrimary=0x7f050033;
        public static final int colorPrimaryDark=0x7f050034;
        public static final int cyan=0x7f050040;
        public static final int darkGray=0x7f050041;
        public static final int gray=0x7f050070;
        public static final int green=0x7f050071;
        public static final int ic_launcher_background=0x7f050074;
        public static final int magenta=0x7f0501b0;
        public static final int nomi_blue=0x7f050248;
        public static final int nomi_green=0x7f050249;
        public static final int nomi_orange=0x7f05024a;
        public static final int purple_200=0x7f050255;
        public static final int purple_500=0x7f050256;
        public static final int purple_700=0x7f050257;
        public static final int red=0x7f050259;
        public static final int teal_200=0x7f050266;
        public static final int teal_700=0x7f050267;
        public static final int white=0x7f05026d;
        public static final int yellow=0x7f05026e;
    }
    public static final class dimen {
        private dimen() {}

        public static final int action_btn_width=0x7f060052;
    }
    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background=0x7f07007c;
        public static final int ic_launcher_foreground=0x7f07007d;
        public static final int icon_def=0x7f070085;
        public static final int loading=0x7f070086;
        public static final int noimage=0x7f0700a4;
    }
    public static final class id {
        private id() {}

        public static final int ActivityLogin_Button_Login=0x7f080001;
        public static final int ActivityLogin_Layout_Menu=0x7f080002;
        public static final int ActivityLogin_Text_Email=0x7f080003;
        public static final int ActivityLogin_Text_Password=0x7f080004;
        public static final int ActivitySend_Layout_Menu=0x7f080005;
        public static final int ActivitySend_toolbar=0x7f080006;
        public static final int btn1=0x7f08006a;
        public static final int btn3=0x7f08006b;
        public static final int button=0x7f08006c;
        public static final int email_login_form=0x7f0800ba;
        public static final int imageView1=0x7f0800e5;
        public static final int logout_btn=0x7f0800fa;
        public static final int nowLocationTxt=0x7f080145;
        public static final int now_location_txt=0x7f080146;
        public static final int photoLocationTxt=0x7f080158;
        public static final int photo_location_txt=0x7f080159;
        public static final int photo_preview=0x7f08015a;
        public static final int progress=0x7f08015e;
        public static final int progress_message=0x7f080161;
        public static final int send_pic_btn=0x7f080183;
        public static final int take_pic_btn=0x7f0801b8;
        public static final int to_system_btn=0x7f0801d1;
        public static final int toolbar=0x7f0801d3;
        public static final int unsentMsgTxt=0x7f0801e2;
        public static final int unsent_msg_txt=0x7f0801e3;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_login=0x7f0b001c;
        public static final int activity_main=0x7f0b001d;
        public static final int activity_send=0x7f0b001e;
        public static final int dialog_progress=0x7f0b002f;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher=0x7f0c0000;
        public static final int ic_launcher_foreground=0x7f0c0001;
        public static final int ic_launcher_round=0x7f0c0002;
    }
    public static final class string {
        private string() {}

        public static final int app_name=0x7f0e001c;
        public static final int auth_client_id=0x7f0e001e;
        public static final int auth_client_secret=0x7f0e001f;
        public static final int btn_txt_retake_pic=0x7f0e0022;
        public static final int btn_txt_send_pic=0x7f0e0023;
        public static final int btn_txt_sign_in=0x7f0e0024;
        public static final int btn_txt_sign_out=0x7f0e0025;
        public static final int btn_txt_take_pic=0x7f0e0026;
        public static final int btn_txt_to_system=0x7f0e0027;
        public static final int button_cancel=0x7f0e0028;
        public static final int button_ok=0x7f0e0029;
        public static final int confirm_finish=0x7f0e0041;
        public static final int confirm_finish_title=0x7f0e0042;
        public static final int confirm_logout=0x7f0e0043;
        public static final int confirm_logout_title=0x7f0e0044;
        public static final int confirm_unsent=0x7f0e0045;
        public static final int error_input=0x7f0e0047;
        public static final int error_location_title=0x7f0e0048;
        public static final int error_login=0x7f0e0049;
        public static final int img_photo_title=0x7f0e004f;
        public static final int location_disabled=0x7f0e0051;
        public static final int location_intent_exeption=0x7f0e0052;
        public static final int login_activity_title=0x7f0e0053;
        public static final int need_permission_camera=0x7f0e00a5;
        public static final int need_permission_camera_title=0x7f0e00a6;
        public static final int need_permission_location=0x7f0e00a7;
        public static final int need_permission_location_title=0x7f0e00a8;
        public static final int notice_get_location_failed=0x7f0e00a9;
        public static final int notice_get_location_success=0x7f0e00aa;
        public static final int notice_no_connect=0x7f0e00ab;
        public static final int notice_no_network=0x7f0e00ac;
        public static final int notice_no_now_location=0x7f0e00ad;
        public static final int notice_no_photo=0x7f0e00ae;
        public static final int notice_no_unsent_files=0x7f0e00af;
        public static final int notice_photo_location_failed=0x7f0e00b0;
        public static final int notice_photo_location_save_failed=0x7f0e00b1;
        public static final int notice_photo_location_success=0x7f0e00b2;
        public static final int notice_save_failed=0x7f0e00b3;
        public static final int notice_save_success=0x7f0e00b4;
        public static final int notice_send_failed=0x7f0e00b5;
        public static final int notice_send_success=0x7f0e00b6;
        public static final int notice_send_unsent=0x7f0e00b7;
        public static final int notice_sum_unsent_files_first=0x7f0e00b8;
        public static final int notice_sum_unsent_files_last=0x7f0e00b9;
        public static final int path_error_log=0x7f0e00bb;
        public static final int preference_name=0x7f0e00c0;
        public static final int progress_msg_save=0x7f0e00c1;
        public static final int progress_msg_send=0x7f0e00c2;
        public static final int progress_msg_sign_in=0x7f0e00c3;
        public static final int progress_seve_preview_file=0x7f0e00c4;
        public static final int prompt_email=0x7f0e00c5;
        public static final int prompt_password=0x7f0e00c6;
        public static final int send_activity_title=0x7f0e00c8;
        public static final int server_api_attachment=0x7f0e00c9;
        public static final int server_host=0x7f0e00ca;
        public static final int server_path_api=0x7f0e00cb;
        public static final int server_path_auth=0x7f0e00cc;
        public static final int server_path_base=0x7f0e00cd;
        public static final int server_schema=0x7f0e00ce;
        public static final int set_permission_camera=0x7f0e00cf;
        public static final int set_permission_camera_title=0x7f0e00d0;
        public static final int set_permission_location=0x7f0e00d1;
        public static final int set_permission_location_title=0x7f0e00d2;
    }
    public static final class style {
        private style() {}

        public static final int Theme_NomiSendPhoto=0x7f0f023d;
    }
    public static final class xml {
        private xml() {}

        public static final int backup_rules=0x7f110000;
        public static final int data_extraction_rules=0x7f110001;
        public static final int network_security_config=0x7f110002;
        public static final int provider_paths=0x7f110003;
    }
}
