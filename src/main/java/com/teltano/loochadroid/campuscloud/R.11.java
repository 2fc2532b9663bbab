package com.teltano.loochadroid.campuscloud;

public final class R {

    public static final class drawable {

        public static final int ic_location_pos = 0x7f020594;

        public static final int ic_location_position = 0x7f020595;

        public static final int ic_location_white_little = 0x7f020596;

        public static final int ic_lock = 0x7f020597;

        public static final int ic_logo_register_and_login = 0x7f020598;

        public static final int ic_lover_cupid = 0x7f020599;

        public static final int ic_main_line_assn = 0x7f02059a;

        public static final int ic_main_live_more = 0x7f02059b;

        public static final int ic_main_live_more_up = 0x7f02059c;

        public static final int ic_map_location = 0x7f02059d;

        public static final int ic_map_refresh = 0x7f02059e;

        public static final int ic_map_trafic = 0x7f02059f;

        public static final int ic_member_arrow = 0x7f0205a0;

        public static final int ic_menu_add = 0x7f0205a1;

        public static final int ic_menu_add_close = 0x7f0205a2;

        public static final int ic_menu_add_friend = 0x7f0205a3;

        public static final int ic_menu_delete_close = 0x7f0205a4;

        public static final int ic_menu_space = 0x7f0205a5;

        public static final int ic_message_cut_line = 0x7f0205a6;

        public static final int ic_message_item_voice_play = 0x7f0205a7;

        public static final int ic_message_item_voice_play_my_space = 0x7f0205a8;

        public static final int ic_message_item_voice_play_n = 0x7f0205a9;

        public static final int ic_message_item_voice_play_p = 0x7f0205aa;

        public static final int ic_message_item_voice_play_p_space_normal = 0x7f0205ab;

        public static final int ic_message_item_voice_play_p_space_pressed = 0x7f0205ac;

        public static final int ic_message_item_voice_stop = 0x7f0205ad;

        public static final int ic_message_item_voice_stop_my_space = 0x7f0205ae;

        public static final int ic_message_item_voice_stop_n = 0x7f0205af;

        public static final int ic_message_item_voice_stop_p = 0x7f0205b0;

        public static final int ic_message_item_voice_stop_p_space_normal = 0x7f0205b1;

        public static final int ic_message_item_voice_stop_p_space_pressed = 0x7f0205b2;

        public static final int ic_message_opt_attach_camera = 0x7f0205b3;

        public static final int ic_message_opt_attach_close = 0x7f0205b4;

        public static final int ic_message_opt_attach_emotion = 0x7f0205b5;

        public static final int ic_message_opt_attach_expand = 0x7f0205b6;

        public static final int ic_message_opt_attach_file = 0x7f0205b7;

        public static final int ic_message_opt_attach_picture_only = 0x7f0205b8;

        public static final int ic_message_opt_attach_video = 0x7f0205b9;

        public static final int ic_message_opt_face = 0x7f0205ba;

        public static final int ic_message_opt_send = 0x7f0205bb;

        public static final int ic_micro_video_checked = 0x7f0205bc;

        public static final int ic_micro_video_retake = 0x7f0205bd;

        public static final int ic_micro_video_retake_normal = 0x7f0205be;

        public static final int ic_micro_video_retake_pressed = 0x7f0205bf;

        public static final int ic_micro_video_uncheck = 0x7f0205c0;

        public static final int ic_mine_challenge = 0x7f0205c1;

        public static final int ic_mine_delete_normal = 0x7f0205c2;

        public static final int ic_mine_delete_pressed = 0x7f0205c3;

        public static final int ic_mine_game_center = 0x7f0205c4;

        public static final int ic_mine_gift = 0x7f0205c5;

        public static final int ic_mine_plus_friends_news = 0x7f0205c6;

        public static final int ic_mine_plus_my_collections = 0x7f0205c7;

        public static final int ic_mine_plus_my_space = 0x7f0205c8;

        public static final int ic_mine_plus_realname = 0x7f0205c9;

        public static final int ic_mine_plus_recent_visitors = 0x7f0205ca;

        public static final int ic_mine_plus_secret_love = 0x7f0205cb;

        public static final int ic_mine_plus_setting = 0x7f0205cc;

        public static final int ic_mine_plus_who_praise_me = 0x7f0205cd;

        public static final int ic_mobile_info = 0x7f0205ce;

        public static final int ic_modify = 0x7f0205cf;

        public static final int ic_moods_bottom = 0x7f0205d0;

        public static final int ic_more_down = 0x7f0205d1;

        public static final int ic_more_tag_tr = 0x7f0205d2;

        public static final int ic_more_up = 0x7f0205d3;

        public static final int ic_music_pause_icon = 0x7f0205d4;

        public static final int ic_music_play = 0x7f0205d5;

        public static final int ic_music_play_icon = 0x7f0205d6;

        public static final int ic_music_play_line_repeat = 0x7f0205d7;

        public static final int ic_music_seek_bar = 0x7f0205d8;

        public static final int ic_music_stop = 0x7f0205d9;

        public static final int ic_must_item = 0x7f0205da;

        public static final int ic_my_space = 0x7f0205db;

        public static final int ic_near_by_list = 0x7f0205dc;

        public static final int ic_near_by_list_press = 0x7f0205dd;

        public static final int ic_near_by_map = 0x7f0205de;

        public static final int ic_near_by_map_press = 0x7f0205df;

        public static final int ic_near_by_pick = 0x7f0205e0;

        public static final int ic_near_by_pick_press = 0x7f0205e1;

        public static final int ic_nearby_group_pickup = 0x7f0205e2;

        public static final int ic_nearby_item = 0x7f0205e3;

        public static final int ic_nearby_item_press = 0x7f0205e4;

        public static final int ic_nearby_see_more = 0x7f0205e5;

        public static final int ic_nearby_sign = 0x7f0205e6;

        public static final int ic_new = 0x7f0205e7;

        public static final int ic_new_classmate = 0x7f0205e8;

        public static final int ic_new_login_phone = 0x7f0205e9;

        public static final int ic_new_login_psw = 0x7f0205ea;

        public static final int ic_new_login_psw_confirm = 0x7f0205eb;

        public static final int ic_new_space = 0x7f0205ec;

        public static final int ic_new_user_name = 0x7f0205ed;

        public static final int ic_new_verify = 0x7f0205ee;

        public static final int ic_normal_props = 0x7f0205ef;

        public static final int ic_one_key_vote_b = 0x7f0205f0;

        public static final int ic_one_key_vote_normal_b = 0x7f0205f1;

        public static final int ic_one_key_vote_pressed_b = 0x7f0205f2;

        public static final int ic_online = 0x7f0205f3;

        public static final int ic_organizers = 0x7f0205f4;

        public static final int ic_page_head_icon_back = 0x7f0205f5;

        public static final int ic_page_head_icon_back_black = 0x7f0205f6;

        public static final int ic_page_head_icon_back_simple = 0x7f0205f7;

        public static final int ic_page_head_icon_home = 0x7f0205f8;

        public static final int ic_pager_indicator_selected = 0x7f0205f9;

        public static final int ic_pager_indicator_unselected = 0x7f0205fa;

        public static final int ic_pair_boll = 0x7f0205fb;

        public static final int ic_pair_boll_mine_plus = 0x7f0205fc;

        public static final int ic_pair_boll_small = 0x7f0205fd;

        public static final int ic_pair_space = 0x7f0205fe;

        public static final int ic_panel_search_clear = 0x7f0205ff;

        public static final int ic_pe_back = 0x7f020600;

        public static final int ic_pe_camera = 0x7f020601;

        public static final int ic_pe_compress = 0x7f020602;

        public static final int ic_pe_compressed = 0x7f020603;

        public static final int ic_pe_confirm = 0x7f020604;

        public static final int ic_pe_confirm_normal = 0x7f020605;

        public static final int ic_pe_confirm_pressed = 0x7f020606;

        public static final int ic_pe_crop = 0x7f020607;

        public static final int ic_pe_delete = 0x7f020608;

        public static final int ic_pe_filter = 0x7f020609;

        public static final int ic_pe_gallery = 0x7f02060a;

        public static final int ic_pe_rotation = 0x7f02060b;

        public static final int ic_pe_selected = 0x7f02060c;

        public static final int ic_pe_unselect = 0x7f02060d;

        public static final int ic_personal_manager_b = 0x7f02060e;

        public static final int ic_personal_manager_normal_b = 0x7f02060f;

        public static final int ic_personal_manager_pressed_b = 0x7f020610;

        public static final int ic_phone_number_invite_dialog = 0x7f020611;

        public static final int ic_photo_comment = 0x7f020612;

        public static final int ic_photo_delete = 0x7f020613;

        public static final int ic_photo_detail_address = 0x7f020614;

        public static final int ic_photo_detail_back = 0x7f020615;

        public static final int ic_photo_detail_buzzing = 0x7f020616;

        public static final int ic_photo_detail_buzzing_un = 0x7f020617;

        public static final int ic_photo_detail_distance = 0x7f020618;

        public static final int ic_photo_detail_hi = 0x7f020619;

        public static final int ic_photo_detail_line = 0x7f02061a;

        public static final int ic_photo_detail_more_tags = 0x7f02061b;

        public static final int ic_photo_detail_num = 0x7f02061c;

        public static final int ic_photo_detail_send_msg = 0x7f02061d;

        public static final int ic_photo_earch = 0x7f02061e;

        public static final int ic_photo_wall_default = 0x7f02061f;

        public static final int ic_photo_wall_popularity_divider_line = 0x7f020620;

        public static final int ic_photo_wall_popularity_line_repeat = 0x7f020621;

        public static final int ic_photowall_comment = 0x7f020622;

        public static final int ic_photowall_praise_select = 0x7f020623;

        public static final int ic_photowall_praise_unselect = 0x7f020624;

        public static final int ic_photowall_upload = 0x7f020625;

        public static final int ic_pk_camera = 0x7f020626;

        public static final int ic_pk_comment = 0x7f020627;

        public static final int ic_pk_list_comment = 0x7f020628;

        public static final int ic_pk_music = 0x7f020629;

        public static final int ic_pk_picture = 0x7f02062a;

        public static final int ic_pk_score_black = 0x7f02062b;

        public static final int ic_pk_score_yellow = 0x7f02062c;

        public static final int ic_pk_video = 0x7f02062d;

        public static final int ic_play_icon = 0x7f02062e;

        public static final int ic_pm_failed = 0x7f02062f;

        public static final int ic_pm_sending = 0x7f020630;

        public static final int ic_pm_sending_cover = 0x7f020631;

        public static final int ic_pmessage_chat_income_bg = 0x7f020632;

        public static final int ic_pmessage_chat_income_bg_n = 0x7f020633;

        public static final int ic_pmessage_chat_income_bg_p = 0x7f020634;

        public static final int ic_pmessage_chat_send_out_bg_sending = 0x7f020635;

        public static final int ic_pmessage_chat_send_out_bg_sending_n = 0x7f020636;

        public static final int ic_pmessage_chat_send_out_bg_sending_p = 0x7f020637;

        public static final int ic_pmessage_conversation_item_card = 0x7f020638;

        public static final int ic_pmessage_conversation_item_file = 0x7f020639;

        public static final int ic_pmessage_conversation_item_music = 0x7f02063a;

        public static final int ic_pmessage_conversation_item_rec = 0x7f02063b;

        public static final int ic_pmessage_question_income_bg = 0x7f02063c;

        public static final int ic_pmessage_question_income_bg_n = 0x7f02063d;

        public static final int ic_pmessage_question_income_bg_p = 0x7f02063e;

        public static final int ic_pmessage_question_send_out_bg_sending = 0x7f02063f;

        public static final int ic_pmessage_question_send_out_bg_sending_n = 0x7f020640;

        public static final int ic_pmessage_question_send_out_bg_sending_p = 0x7f020641;

        public static final int ic_pmessage_type_sms = 0x7f020642;

        public static final int ic_pop = 0x7f020643;

        public static final int ic_pop_activities = 0x7f020644;

        public static final int ic_pop_add_friend = 0x7f020645;

        public static final int ic_pop_app = 0x7f020646;

        public static final int ic_pop_gender_man = 0x7f020647;

        public static final int ic_pop_gender_woman = 0x7f020648;

        public static final int ic_pop_hand_college = 0x7f020649;

        public static final int ic_pop_ranks = 0x7f02064a;

        public static final int ic_pop_scan_qr = 0x7f02064b;

        public static final int ic_pop_telecompassword = 0x7f02064c;

        public static final int ic_pop_tianyi = 0x7f02064d;

        public static final int ic_pop_tiaozao = 0x7f02064e;

        public static final int ic_popularity = 0x7f02064f;

        public static final int ic_popup_add = 0x7f020650;

        public static final int ic_popup_menu_expand_icon = 0x7f020651;

        public static final int ic_popup_menu_expand_plus = 0x7f020652;

        public static final int ic_praised = 0x7f020653;

        public static final int ic_presence_state_online = 0x7f020654;

        public static final int ic_progress_horizontal = 0x7f020655;

        public static final int ic_progress_indeterminate_horizontal = 0x7f020656;

        public static final int ic_progress_small = 0x7f020657;

        public static final int ic_progress_small_b = 0x7f020658;

        public static final int ic_progressbar_indeterminate1 = 0x7f020659;

        public static final int ic_progressbar_indeterminate2 = 0x7f02065a;

        public static final int ic_progressbar_indeterminate3 = 0x7f02065b;

        public static final int ic_promotion = 0x7f02065c;

        public static final int ic_prop = 0x7f02065d;

        public static final int ic_props_item = 0x7f02065e;

        public static final int ic_props_mgr = 0x7f02065f;

        public static final int ic_props_store = 0x7f020660;

        public static final int ic_province = 0x7f020661;

        public static final int ic_publish_boll = 0x7f020662;

        public static final int ic_publish_cancel = 0x7f020663;

        public static final int ic_publish_eye = 0x7f020664;

        public static final int ic_publish_music = 0x7f020665;

        public static final int ic_publish_photo = 0x7f020666;

        public static final int ic_publish_picture = 0x7f020667;

        public static final int ic_publish_pk = 0x7f020668;

        public static final int ic_publish_share_photos = 0x7f020669;

        public static final int ic_publish_take_photos = 0x7f02066a;

        public static final int ic_publish_video = 0x7f02066b;

        public static final int ic_qrcode = 0x7f02066c;

        public static final int ic_quit_micro_video = 0x7f02066d;

        public static final int ic_radio_head_topic = 0x7f02066e;

        public static final int ic_radio_head_topic_left = 0x7f02066f;

        public static final int ic_radio_head_topic_right = 0x7f020670;

        public static final int ic_radio_head_tucao = 0x7f020671;

        public static final int ic_radio_red = 0x7f020672;

        public static final int ic_radio_red_press = 0x7f020673;

        public static final int ic_radio_white = 0x7f020674;

        public static final int ic_radio_white_press = 0x7f020675;

        public static final int ic_rank_list = 0x7f020676;

        public static final int ic_real_name = 0x7f020677;

        public static final int ic_recoder_voice_play = 0x7f020678;

        public static final int ic_record_music = 0x7f020679;

        public static final int ic_recorder_voice_pause = 0x7f02067a;

        public static final int ic_red_heart = 0x7f02067b;

        public static final int ic_refresh_medium = 0x7f02067c;

        public static final int ic_reget_questions = 0x7f02067d;

        public static final int ic_reget_questions_press = 0x7f02067e;

        public static final int ic_regist_close_big = 0x7f02067f;

        public static final int ic_regist_close_small = 0x7f020680;

        public static final int ic_remind_friend = 0x7f020681;

        public static final int ic_renren = 0x7f020682;

        public static final int ic_renren_b = 0x7f020683;

        public static final int ic_reply = 0x7f020684;

        public static final int ic_right_arrow = 0x7f020685;

        public static final int ic_right_cancel = 0x7f020686;

        public static final int ic_right_quotation_marks = 0x7f020687;

        public static final int ic_roll_title_item_female = 0x7f020688;

        public static final int ic_roll_title_item_male = 0x7f020689;

        public static final int ic_round_progress_bar_tag = 0x7f02068a;

        public static final int ic_scanner_qrcode = 0x7f02068b;

        public static final int ic_school_internet_pwd = 0x7f02068c;

        public static final int ic_search_arrow = 0x7f02068d;

        public static final int ic_search_arrow_disable = 0x7f02068e;

        public static final int ic_search_arrow_enable = 0x7f02068f;

        public static final int ic_search_edit_drawable = 0x7f020690;

        public static final int ic_search_game_bg = 0x7f020691;

        public static final int ic_search_member_count = 0x7f020692;

        public static final int ic_search_new = 0x7f020693;

        public static final int ic_search_pane_icon = 0x7f020694;

        public static final int ic_search_pane_icon_small = 0x7f020695;

        public static final int ic_select_anonymouse_sex = 0x7f020696;

        public static final int ic_selected = 0x7f020697;

        public static final int ic_send_gift_back_pressed = 0x7f020698;

        public static final int ic_send_gift_back_unpress = 0x7f020699;

        public static final int ic_send_gift_message = 0x7f02069a;

        public static final int ic_send_gift_new = 0x7f02069b;

        public static final int ic_send_topic = 0x7f02069c;

        public static final int ic_set_desc = 0x7f02069d;

        public static final int ic_set_read = 0x7f02069e;

        public static final int ic_setting = 0x7f02069f;

        public static final int ic_setting_checkbox = 0x7f0206a0;

        public static final int ic_setting_checkbox_checked = 0x7f0206a1;

        public static final int ic_setting_checkbox_new = 0x7f0206a2;

        public static final int ic_setting_checkbox_new_img = 0x7f0206a3;

        public static final int ic_setting_checkbox_normal = 0x7f0206a4;

        public static final int ic_sex_m = 0x7f0206a5;

        public static final int ic_sex_man = 0x7f0206a6;

        public static final int ic_sex_w = 0x7f0206a7;

        public static final int ic_share_audio = 0x7f0206a8;

        public static final int ic_share_campus = 0x7f0206a9;

        public static final int ic_share_copy = 0x7f0206aa;

        public static final int ic_share_friends = 0x7f0206ab;

        public static final int ic_share_picture = 0x7f0206ac;

        public static final int ic_share_r = 0x7f0206ad;

        public static final int ic_share_renren = 0x7f0206ae;

        public static final int ic_share_sina = 0x7f0206af;

        public static final int ic_share_space = 0x7f0206b0;

        public static final int ic_share_tencent = 0x7f0206b1;

        public static final int ic_share_to_renren = 0x7f0206b2;

        public static final int ic_share_to_sina = 0x7f0206b3;

        public static final int ic_share_to_tencent = 0x7f0206b4;

        public static final int ic_share_to_weichat = 0x7f0206b5;

        public static final int ic_share_video = 0x7f0206b6;

        public static final int ic_share_weichat_circle = 0x7f0206b7;

        public static final int ic_share_weichat_friend = 0x7f0206b8;

        public static final int ic_show_act = 0x7f0206b9;

        public static final int ic_show_image_detail_progress = 0x7f0206ba;

        public static final int ic_show_map = 0x7f0206bb;

        public static final int ic_sign_up = 0x7f0206bc;

        public static final int ic_sign_up_renren_disable = 0x7f0206bd;

        public static final int ic_sign_up_renren_normal = 0x7f0206be;

        public static final int ic_sign_up_selected = 0x7f0206bf;

        public static final int ic_sign_up_sina_disable = 0x7f0206c0;

        public static final int ic_sign_up_sina_normal = 0x7f0206c1;

        public static final int ic_sign_up_tencent_disable = 0x7f0206c2;

        public static final int ic_sign_up_tencent_normal = 0x7f0206c3;

        public static final int ic_sign_up_weichat = 0x7f0206c4;

        public static final int ic_sign_up_weichat_session = 0x7f0206c5;

        public static final int ic_sina = 0x7f0206c6;

        public static final int ic_sina_b = 0x7f0206c7;

        public static final int ic_skim_count = 0x7f0206c8;

        public static final int ic_sliding_pane_score = 0x7f0206c9;

        public static final int ic_sliding_panel_right = 0x7f0206ca;

        public static final int ic_small_btn_buzz = 0x7f0206cb;

        public static final int ic_small_btn_dekaron = 0x7f0206cc;

        public static final int ic_small_btn_detail = 0x7f0206cd;

        public static final int ic_small_btn_hi = 0x7f0206ce;

        public static final int ic_small_buzz = 0x7f0206cf;

        public static final int ic_small_buzz_pressed = 0x7f0206d0;

        public static final int ic_small_buzz_selected = 0x7f0206d1;

        public static final int ic_small_dekaron = 0x7f0206d2;

        public static final int ic_small_dekaron_pressed = 0x7f0206d3;

        public static final int ic_small_detail = 0x7f0206d4;

        public static final int ic_small_detail_pressed = 0x7f0206d5;

        public static final int ic_small_hi = 0x7f0206d6;

        public static final int ic_small_hi_pressed = 0x7f0206d7;

        public static final int ic_space_arrow = 0x7f0206d8;

        public static final int ic_space_comment_list_divider_line = 0x7f0206d9;

        public static final int ic_space_credit = 0x7f0206da;

        public static final int ic_space_gift_list_divider_line = 0x7f0206db;

        public static final int ic_space_header_divider = 0x7f0206dc;

        public static final int ic_space_rank_headerview_select = 0x7f0206dd;

        public static final int ic_space_refresh_to_top = 0x7f0206de;

        public static final int ic_space_remark = 0x7f0206df;

        public static final int ic_space_right = 0x7f0206e0;

        public static final int ic_space_signature = 0x7f0206e1;

        public static final int ic_special = 0x7f0206e2;

        public static final int ic_special_props = 0x7f0206e3;

        public static final int ic_start_chat_room = 0x7f0206e4;

        public static final int ic_store_boss_00 = 0x7f0206e5;

        public static final int ic_store_boss_01 = 0x7f0206e6;

        public static final int ic_store_boss_02 = 0x7f0206e7;

        public static final int ic_store_custom_00 = 0x7f0206e8;

        public static final int ic_store_custom_01 = 0x7f0206e9;

        public static final int ic_store_skip = 0x7f0206ea;

        public static final int ic_store_skip_press = 0x7f0206eb;

        public static final int ic_support = 0x7f0206ec;

        public static final int ic_switch_camera = 0x7f0206ed;

        public static final int ic_tab_bar_more = 0x7f0206ee;

        public static final int ic_tag_excellent = 0x7f0206ef;

        public static final int ic_tag_hot = 0x7f0206f0;

        public static final int ic_tag_remove = 0x7f0206f1;

        public static final int ic_tao_space = 0x7f0206f2;

        public static final int ic_telecom_office_balance = 0x7f0206f3;

        public static final int ic_telecom_office_bandwidth = 0x7f0206f4;

        public static final int ic_telecom_office_bill = 0x7f0206f5;

        public static final int ic_telecom_office_broadband = 0x7f0206f6;

        public static final int ic_telecom_office_business = 0x7f0206f7;

        public static final int ic_telecom_office_buy_card = 0x7f0206f8;

        public static final int ic_telecom_office_buy_phone = 0x7f0206f9;

        public static final int ic_telecom_office_charge = 0x7f0206fa;

        public static final int ic_telecom_office_package = 0x7f0206fb;

        public static final int ic_telecom_psw_activities_server = 0x7f0206fc;

        public static final int ic_template_music = 0x7f0206fd;

        public static final int ic_template_voice = 0x7f0206fe;

        public static final int ic_tencent = 0x7f0206ff;

        public static final int ic_tencent_b = 0x7f020700;

        public static final int ic_test = 0x7f020701;

        public static final int ic_thumb_loading_default = 0x7f020702;

        public static final int ic_title_mgr = 0x7f020703;

        public static final int ic_title_store = 0x7f020704;

        public static final int ic_toast_priority_normal = 0x7f020705;

        public static final int ic_top_ten_apply_normal = 0x7f020706;

        public static final int ic_top_ten_apply_normal_b = 0x7f020707;

        public static final int ic_top_ten_apply_pressed = 0x7f020708;

        public static final int ic_top_ten_apply_pressed_b = 0x7f020709;

        public static final int ic_top_ten_bar_apply = 0x7f02070a;

        public static final int ic_top_ten_bar_apply_b = 0x7f02070b;

        public static final int ic_top_ten_bar_comment = 0x7f02070c;

        public static final int ic_top_ten_bar_comment_b = 0x7f02070d;

        public static final int ic_top_ten_bar_detail = 0x7f02070e;

        public static final int ic_top_ten_bar_detail_b = 0x7f02070f;

        public static final int ic_top_ten_bar_divider = 0x7f020710;

        public static final int ic_top_ten_bar_judge_comments_b = 0x7f020711;

        public static final int ic_top_ten_bar_judge_home_b = 0x7f020712;

        public static final int ic_top_ten_bar_new = 0x7f020713;

        public static final int ic_top_ten_bar_new_b = 0x7f020714;

        public static final int ic_top_ten_bar_new_b_small = 0x7f020715;

        public static final int ic_top_ten_bar_player = 0x7f020716;

        public static final int ic_top_ten_bar_player_b = 0x7f020717;

        public static final int ic_top_ten_bar_rank = 0x7f020718;

        public static final int ic_top_ten_bar_rank_b = 0x7f020719;
    }
}
