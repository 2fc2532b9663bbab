package com.seltevo.portalclient;

public final class R {
    public static final class anim {
        public static final int anim_info_dialog_dismiss = 0x7f04000e;
        public static final int anim_info_dialog_show = 0x7f04000f;
        public static final int anim_map_pop_list_hide = 0x7f040018;
        public static final int anim_map_pop_list_show = 0x7f040019;
    }
    public static final class bool {
        public static final int auto_resend = 0x7f070000;
        public static final int use_pushed_server_url = 0x7f070001;
        public static final int is_debug = 0x7f070002;
        public static final int is_test_version = 0x7f070003;
    }
    public static final class color {
        public static final int green = 0x7f09000b;
        public static final int blue = 0x7f090007;
        public static final int purple = 0x7f09000f;
        public static final int red = 0x7f090010;
        public static final int white = 0x7f090001;
        public static final int gray = 0x7f09000a;
        
        public static final int alert=0x7f090000;
        public static final int bg_info_alert=0x7f090003;
        public static final int transparent=0x7f090006;
        public static final int five_translucent=0x7f090004;
        public static final int half_translucent=0x7f090005;
        public static final int black=0x7f090002;
        public static final int group_item_deep=0x7f09000c;
        public static final int lightbulue=0x7f09000d;
        public static final int deep=0x7f090008;
        public static final int deepblue=0x7f090009;
        public static final int mediaplay_bg=0x7f09000e;
        public static final int salf_transparent=0x7f090011;
        public static final int tint=0x7f090012;
    }
    public static final class dimen {
    	public static final int theme_dimen_avatar_smaller=0x7f0c0000;
    	public static final int theme_dimen_avatar_small=0x7f0c0001;
    	public static final int theme_dimen_avatar_medium=0x7f0c0002;
    	public static final int theme_dimen_avatar_less_large=0x7f0c0003;
    	public static final int theme_dimen_avatar_large=0x7f0c0004;
    	public static final int theme_dimen_text_tag=0x7f0c0005;
    	public static final int theme_dimen_text_small=0x7f0c0006;
    	public static final int theme_dimen_text_medium=0x7f0c0007;
    	public static final int theme_dimen_text_large=0x7f0c0008;
    	public static final int theme_dimen_text_button=0x7f0c0009;
    	public static final int theme_dimen_text_title_bar=0x7f0c000a;
    	public static final int theme_dimen_text_space_name=0x7f0c000b;
    	public static final int theme_dimen_dialog_title_bar_height=0x7f0c000c;
    	public static final int theme_dimen_title_bar_height=0x7f0c000d;
    	public static final int theme_dimen_sub_title_tab_bar_height=0x7f0c000e;
    	public static final int theme_dimen_popupmenu_item_height=0x7f0c000f;
    	public static final int theme_dimen_message_margin=0x7f0c0010;
    	public static final int theme_dimen_page_margin=0x7f0c0011;
    	public static final int theme_dimen_corner_radius=0x7f0c0012;
    	public static final int activity_vertical_margin=0x7f0c0014;
    	public static final int activity_horizontal_margin=0x7f0c0013;
    }
    public static final class drawable {
        public static final int account=0x7f020000;
        public static final int account_add=0x7f020001;
        public static final int account_add_down=0x7f020002;
        public static final int account_del=0x7f020003;
        public static final int account_edit=0x7f020004;
        public static final int account_setting=0x7f020005;
        public static final int arrow_down_float=0x7f020015;
        public static final int back=0x7f020016;
        public static final int bg_info_alert_dialog=0x7f020155;
        public static final int btn_bg_style=0x7f020299;
        public static final int button2=0x7f0202b7;
        public static final int button2_down=0x7f0202b8;
        public static final int button2_over=0x7f0202b9;
        public static final int default_bg=0x7f020316;
        public static final int exit=0x7f020383;
        public static final int exit_down=0x7f020384;
        public static final int face=0x7f020385;
        public static final int gesture_default=0x7f02038f;
        public static final int ic_face_avatar=0x7f020448;
        public static final int ic_launcher=0x7f020571;
        public static final int ic_launcher_title=0x7f020572;
        public static final int ic_pmessage_conversation_item_music=0x7f02063a;
        public static final int ic_props_item=0x7f02065e;
        public static final int ic_toast_priority_normal=0x7f020705;
        public static final int icon_music_notify_title=0x7f0207d6;
        public static final int input_bg=0x7f020850;
        public static final int input_normal=0x7f020851;
        public static final int input_over=0x7f020852;
        public static final int login_back=0x7f020859;
        public static final int login_input=0x7f02085a;
        public static final int loginok=0x7f02085b;
        public static final int loginoktop=0x7f02085c;
        public static final int logo = 0x7f02085d;
        public static final int logout=0x7f020860;
        public static final int logout_down=0x7f020861;
        public static final int loocha_status_bar_notifications_group=0x7f020863;
        public static final int loocha_status_bar_notifications_icon=0x7f020864;
        public static final int more_select=0x7f02086c;
        public static final int qq_edit_login=0x7f02088f;
        public static final int refresh=0x7f020893;
        public static final int refresh_down=0x7f020894;
        public static final int returnbutton=0x7f02089d;
        public static final int returnbutton_down=0x7f02089e;
        public static final int shape=0x7f0208c1;
        public static final int starting=0x7f0208d3;
        public static final int time=0x7f020906;
        public static final int titlebar_style=0x7f020908;
        public static final int titlelogo=0x7f020909;
        public static final int tk=0x7f02090a;
        public static final int transparent_background=0x7f02091c;
        public static final int user_select=0x7f02090c;
        public static final int userbk=0x7f02090d;
        public static final int usermbk=0x7f02090e;
        public static final int usermbk_down=0x7f02090f;
        public static final int usertitle=0x7f020910;
        public static final int verify_button=0x7f020912;
        public static final int verify_sel_button=0x7f020913;
        public static final int white=0x7f02091d;
        public static final int xicon=0x7f02091b;
    }
    public static final class id {
        public static final int auth_pic_layout=0x7f0a055e;
        public static final int account_setting=0x7f0a055c;
        public static final int login_time=0x7f0a0ba4;
        public static final int logout=0x7f0a0ba6;
        public static final int exit=0x7f0a0ba5;
        public static final int defaultAccount=0x7f0a0b9e;
        public static final int verify_code=0x7f0a0ba9;
        public static final int action_settings = 0x7f0a0bb4;
        public static final int entry1 = 0x7f0a0bb1;
        public static final int entry2 = 0x7f0a0bb3;
        public static final int lable1 = 0x7f0a0bb0;
        public static final int lable2 = 0x7f0a0bb2;
        public static final int success_web = 0x7f0a0baf;
        public static final int content_frame = 0x7f0a0771;
        public static final int textView2 = 0x7f0a0b9c;
        public static final int textView3 = 0x7f0a0b9f;
        public static final int view3 = 0x7f0a0ba0;
        public static final int imageView2 = 0x7f0a0b9d;
        public static final int usertitle = 0x7f0a0b9a;
        public static final int userbacklogin = 0x7f0a0b9b;
        public static final int time = 0x7f0a0016;
        public static final int icon = 0x7f0a0ba3;

        public static final int btnAddAccount = 0x7f0a0ba2;
        public static final int accountTable = 0x7f0a0ba1;

        public static final int username = 0x7f0a0559;

        public static final int moreSelect=0x7f0a055a;
        public static final int refresh_pic=0x7f0a055f;
        public static final int edit_usename = 0x7f0a0560;
        public static final int edit_passwd = 0x7f0a0561;
        public static final int textview = 0x7f0a057f;
        public static final int edtInput = 0x7f0a057e;

        public static final int title = 0x7f0a0014;
        public static final int id_message_alert_content = 0x7f0a0005;
        public static final int id_alert_layout = 0x7f0a0006;
        public static final int id_message_alert = 0x7f0a0007;
        public static final int id_window_text = 0x7f0a0008;
        public static final int id_toast_popupwindow_content = 0x7f0a0004;
        public static final int id_toast_holder = 0x7f0a0b71;
        public static final int id_music_notify_title = 0x7f0a0772;
        public static final int id_music_notify_head = 0x7f0a0773;
        public static final int id_music_notify_name = 0x7f0a0774;
        public static final int id_music_notify_current_time = 0x7f0a0775;
        public static final int id_notification_ticker_img = 0x7f0a0acb;
        public static final int id_notification_title_text = 0x7f0a0acc;

        public static final int  verify_lay = 0x7f0a0ba7;
        public static final int  verify_help = 0x7f0a0ba8;
        public static final int  verify_s1 = 0x7f0a0baa;
        public static final int  verify_s2 = 0x7f0a0bac;
        public static final int  verify_countdown = 0x7f0a0bab;
        public static final int  btn_canel = 0x7f0a0bad;
        public static final int  btn_enter = 0x7f0a0bae;
        public static final int textView1 = 0x7f0a055d;
        public static final int imageView1 = 0x7f0a0557;
        public static final int RelativeLayout02 = 0x7f0a0558;
        public static final int TextView01 = 0x7f0a055b;
        public static final int LinearLayout01 = 0x7f0a0556;
        public static final int image_loading = 0x7f0a0002;
        public static final int data_init = 0x7f0a0003;
        public static final int upload_finish = 0x7f0a0001;
        public static final int upload_file = 0x7f0a0000;
        public static final int text = 0x7f0a004c;
    }
    public static final class integer {
        public static final int new_feature_version=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030001;
        public static final int add_account = 0x7f030002;
        public static final int status_bar_latest_event_content = 0x7f030254;
        public static final int test = 0x7f030257;
        public static final int success_gansu = 0x7f030256;
        public static final int layout_toast_popupwindow = 0x7f03022e;
        public static final int layout_campus_music_play_notification=0x7f03009c;
        public static final int dropdown_item=0x7f030015;
        public static final int layout_toast_alert_dialog = 0x7f03022d;
        public static final int layout_notification_upload = 0x7f0301b5;
        public static final int layout_alert_service = 0x7f030032;
        
        public static final int setting_account = 0x7f030253;
        public static final int success = 0x7f030255;
        public static final int error = 0x7f030017;
        public static final int layout_info_alert = 0x7f030151;
        public static final int layout_xmpp_oberver = 0x7f030249;
        public static final int dialoglayout = 0x7f030014;
    }
    public static final class menu {
        public static final int main = 0x7f0e0000;
    }
    
    public static final class style {
        public static final int AlertDialog = 0x7f0b0001;
        public static final int layout_horizontal = 0x7f0b0004;
        public static final int layout_vertical = 0x7f0b0005;
        public static final int AlertDialogFullScreen = 0x7f0b0002;
        public static final int layout_wrap = 0x7f0b0006;
        public static final int NoAnimation = 0x7f0b0000;
        public static final int layout_full = 0x7f0b0003;
    }
    
    public final static class string {
    	public static final int project_name = 0x7f060001;
    	public static final int setting_about_distribute_date = 0x7f060000;
        public static final int registration_uri=0x7f060002;
        public static final int campus_admin=0x7f060003;
        
        
        public static final int file_server_address=0x7f060007;
        public static final int stun_server_ip=0x7f060005;
        public static final int stun_server_port=0x7f060006;
        public static final int xmpp_server_ip=0x7f060008;
        public static final int xmpp_server_port=0x7f060009;
        public static final int xmpp_service_name=0x7f06000a;
        public static final int web_server_ip=0x7f06000c;
        public static final int web_server_suffix=0x7f06000e;
        public static final int web_server_scheme=0x7f06000b;
		public static final int hello_world = 0x7f0600b8;
		public static final int action_settings = 0x7f0600b4;
		public static final int logout = 0x7f0600ba;
		public static final int add_account = 0x7f0600b5;
		public static final int app_desc = 0x7f0600b6;
		public static final int default_account = 0x7f0600b7;
        
        public static final int sucess_title = 0x7f0600c7;
        public static final int strInputAccHint = 0x7f0600c3;
        public static final int str_btn_canel = 0x7f0600c4;
        public static final int str_btn_enter = 0x7f0600c5;
        public static final int str_verify_help = 0x7f0600c6;
        
        public static final int logoutTip = 0x7f0600bb;
        public static final int message = 0x7f0600bc;
        public static final int prompt = 0x7f0600be;
        public static final int rember_passwd = 0x7f0600c1;
        public static final int refresh_pic = 0x7f0600c0;
        
        public static final int setAccountActivity_account_exists_error = 0x7f0600c2;
        public static final int list_account = 0x7f0600b9;
        public static final int pwd = 0x7f0600bf;
        public static final int password = 0x7f0600bd;
        public static final int username = 0x7f0600c8;
        public static final int app_name = 0x7f06000f;
        
        public static final int web_server_port = 0x7f06000d;
        public static final int file_exist = 0x7f060010;
        public static final int xmpp_connected = 0x7f0600b2;
        public static final int xmpp_connecting=0x7f0600b1;
        public static final int xmpp_connect_fail=0x7f0600b3;
        public static final int now_play = 0x7f060084;
        public static final int cancel = 0x7f060097;
        
        public static final int string_pms_conversation_send = 0x7f060011;
        public static final int string_pms_conversation_recieve=0x7f060012;
        public static final int string_pms_conversation_files=0x7f060014;
        public static final int string_pms_conversation_photo=0x7f060015;
        public static final int string_pms_conversation_vcard =0x7f060013;
        public static final int string_pms_conversation_music= 0x7f060017;
        public static final int string_pms_conversation_video= 0x7f060016;
        public static final int string_pms_conversation_voice= 0x7f060018;
        public static final int string_pms_conversation_trick= 0x7f060019;
        public static final int string_pms_conversation_friend_request= 0x7f06001a;
        public static final int string_pms_conversation_friend_response= 0x7f06001b;
        public static final int string_pms_conversation_close_friend_request= 0x7f06001c;
        public static final int string_pms_conversation_close_friend_response_yes= 0x7f06001d;
        public static final int string_pms_conversation_close_friend_response_no= 0x7f06001e;
        public static final int string_pms_conversation_close_friend_clear= 0x7f06001f;
        public static final int string_pms_conversation_forward_message= 0x7f060020;
        public static final int string_pms_conversation_forward_topic= 0x7f060021;
        public static final int string_pms_conversation_challenge_success= 0x7f060022;
        public static final int string_pms_conversation_challenge_failed= 0x7f060023;
        public static final int string_pms_conversation_challenge_despise= 0x7f060024;
        public static final int string_pms_despise=0x7f060025;
        
        public static final int new_msg_formate = 0x7f060026;
        public static final int new_msg_vcard = 0x7f060027;
        public static final int new_msg_file = 0x7f060028;
        public static final int new_msg_photo = 0x7f06002a;
        public static final int new_msg_music = 0x7f060029;
        public static final int new_msg_video= 0x7f06002b;
        public static final int new_msg_voice= 0x7f06002c;
        public static final int msg_notify_formate= 0x7f06002d;
        public static final int msg_notify_multiperson_formate= 0x7f06002e;
        public static final int msg_notify_system= 0x7f06002f;
        public static final int group_msg_notify_formate= 0x7f060030;
        public static final int group_invite_notify_formate= 0x7f060031;
        public static final int gift_notify_formate= 0x7f060032;
        public static final int gifts_notify_formate= 0x7f060033;
        public static final int activity_props_notify_formate= 0x7f060034;
        public static final int string_unknow_name= 0x7f060035;
        
        public static final int time_right_now= 0x7f06003a;
        public static final int time_days_before= 0x7f060036;
        public static final int time_days= 0x7f06003b;
        public static final int time_hours_before= 0x7f060037;
        public static final int time_hours= 0x7f06003c;
        public static final int time_minutes_before= 0x7f060038;
        public static final int time_minutes= 0x7f06003d;
        public static final int time_seconds_before= 0x7f060039;
        public static final int time_seconds= 0x7f06003e;
        public static final int month_format= 0x7f06003f;
        public static final int day_format= 0x7f060040;
        public static final int pm_hour_format= 0x7f060042;
        public static final int am_hour_format= 0x7f060041;
        public static final int date_monday= 0x7f060043;
        public static final int date_tuesday= 0x7f060044;
        public static final int date_wednesday= 0x7f060045;
        public static final int date_thursday= 0x7f060046;
        public static final int date_friday= 0x7f060047;
        public static final int date_saturday= 0x7f060048;
        public static final int date_sunday= 0x7f060049;
        
        public static final int type_space_verify_state_successful = 0x7f06006b;
        public static final int notice_group_add_position = 0x7f060069;
        public static final int notice_new_message = 0x7f06006a;
        
        public static final int audit_space_message_success = 0x7f06004a;
        public static final int create_space_message_successful = 0x7f06004b;
        public static final int create_space_message_fail_permissions = 0x7f06004c;
        public static final int create_space_message_fail_upper_limit = 0x7f06004d;
        
        public static final int no_sim = 0x7f06004e;
        
        public static final int notice_comment=0x7f06004f;
        public static final int notice_photo_comment=0x7f060050;
        public static final int notice_group_message_comment=0x7f060051;
        public static final int notice_leave_message=0x7f060052;
        public static final int notice_fans_leave_message=0x7f060053;
        public static final int notice_top_ten_ticket_noitce=0x7f060054;
        public static final int notice_leave_message_reply_ower=0x7f060055;
        public static final int notice_leave_message_reply=0x7f060056;
        public static final int notice_comment_at=0x7f060057;
        public static final int notice_message_share=0x7f060058;
        public static final int notice_signature_comment=0x7f060059;
        public static final int notice_comment_reply=0x7f06005a;
        public static final int notice_topic_comment_reply=0x7f06005b;
        public static final int notice_space_message_as_hot=0x7f06005c;
        public static final int notice_space_message_as_hot_no_credit=0x7f06005d;
        public static final int notice_group_quit=0x7f06005e;
        public static final int notice_group_request_join=0x7f06005f;
        public static final int notice_group_delete=0x7f060060;
        public static final int notice_group_owner_invite=0x7f060061;
        public static final int notice_group_member_invite=0x7f060062;
        public static final int notice_group_delete_member=0x7f060063;
        public static final int notice_group_alert_name=0x7f060064;
        public static final int notice_group_response_join_agree=0x7f060065;
        public static final int notice_group_response_owner_invite=0x7f060067;
        public static final int notice_group_response_join_refuse=0x7f060066;
        public static final int notice_announce=0x7f060068;
        public static final int notice_add_to_group=0x7f06006c;
        public static final int notice_compete_success=0x7f06006e;
        public static final int notice_group_new_join=0x7f06006d;
        public static final int notice_compete_fail=0x7f06006f;
        public static final int notice_accept_challenge=0x7f060070;
        public static final int notice_accept_challenge_without_name=0x7f060071;
        public static final int notice_compete_challenge_delete=0x7f060072;
        public static final int notice_credit_increase=0x7f060073;
        
        public static final int you_have_been_disallowed_to_post=0x7f060091;
        public static final int simple_profile_delete_group_member=0x7f060090;
        public static final int str_short_download_address=0x7f06008b;
        public static final int invite_sms_content=0x7f06008a;
        public static final int invite_fail=0x7f06008f;
        
        public static final int app_update_address=0x7f060004;
        
        public static final int publish_ok=0x7f060075;
        public static final int publish_failed=0x7f060074;
        public static final int post_pair_double_fail=0x7f060076;
        public static final int network_error_try_later=0x7f060077;
        public static final int cannot_connect_to_server=0x7f060078;
        public static final int music_load_error=0x7f060079;
        public static final int music_play_error=0x7f06007a;
        public static final int no_sdcard=0x7f06007b;
        public static final int no_voice_right=0x7f06007c;
        public static final int str_system_notice=0x7f06007d;
        public static final int str_system_notice_notices=0x7f06007e;
        public static final int str_system_notice_relations=0x7f06007f;
        public static final int str_system_notice_pms=0x7f060080;
        public static final int str_system_notice_all=0x7f060081;
        public static final int str_byte=0x7f060082;
        public static final int size_unknown=0x7f060083;
        public static final int show_image_date_formate=0x7f060085;
        public static final int show_month_formate=0x7f060086;
        public static final int format_duration_hour=0x7f060087;
        public static final int format_duration_minute=0x7f060088;
        public static final int format_duration_second=0x7f060089;
        public static final int files_upload_already=0x7f06008c;
        public static final int files_upload_success=0x7f06008d;
        public static final int files_upload_failed=0x7f06008e;
        public static final int space_message_not_exist=0x7f060092;

        public static final int notification_pm_title_multi=0x7f06009b;
        public static final int notification_pm_title=0x7f06009c;
        public static final int notification_pm_message_multi=0x7f06009d;
        public static final int notification_friend_request_title=0x7f06009e;
        public static final int notification_friend_request_msg=0x7f06009f;
        public static final int notification_friend_request_sms_msg=0x7f0600a0;
        public static final int notification_friend_request_msg_multi=0x7f0600a1;
        public static final int notification_cr_multi=0x7f0600a2;
        public static final int notification_cr_title=0x7f0600a3;
        public static final int notification_cr_message_multi=0x7f0600a4;
        public static final int notification_gp_chat_title_multi=0x7f0600a5;
        public static final int notification_gp_chat_title=0x7f0600a6;
        public static final int notification_gp_chat_msg_multi=0x7f0600a7;
        
        public static final int message_video=0x7f0600ab;
        public static final int message_audio=0x7f0600a8;
        public static final int message_voice=0x7f0600a9;
        public static final int message_thumb=0x7f0600aa;
        public static final int not_receive_message=0x7f0600af;
        public static final int net_res_loading=0x7f0600ad;
        public static final int net_res_load_error=0x7f0600ae;
        public static final int db_data_upgrade=0x7f0600ac;
        public static final int u_block_other_cant_send_msg=0x7f0600b0;
        public static final int alert_title = 0x7f06009a;
        public static final int ur_account_login_in_other_phone = 0x7f060099;
        public static final int string_campus_confirm = 0x7f060098;
        
        public static final int confirm_version_download = 0x7f060095;
        public static final int download_tips = 0x7f060096;
        public static final int chat_room_msg_notify_formate = 0x7f060093;
        public static final int chat_room_msg_notify_formate_only_one = 0x7f060094;
        public static final int verify_s1 = 0x7f0600c9;
        public static final int verify_s2 = 0x7f0600ca;
        
    }
    
    public static final class raw {
        
        public static final int phonenumber_metadata_proto_cn = 0x7f050001;
        public static final int phonenumber_metadata_proto_us = 0x7f050002;
    }
}
