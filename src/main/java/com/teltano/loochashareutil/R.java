package com.teltano.loochashareutil;

public final class R {
	public static final class array {
		public static final int emo_old_phrase = 0x7f0d0000;
		public static final int emo_phrase = 0x7f0d0001;
	}

	public static final class attr {
		public static final int absListViewStyle = 0x7f010061;
		public static final int audioTextColor = 0x7f010037;
		public static final int autoSearch = 0x7f01003f;
		public static final int background = 0x7f01001c;
		public static final int backgroundDrawable = 0x7f010036;
		public static final int blurRadius = 0x7f01004e;
		public static final int body = 0x7f010043;
		public static final int buttonTextColor = 0x7f010044;
		public static final int cacheColorHint = 0x7f01006a;
		public static final int captureMode = 0x7f01004f;
		public static final int checkedTabBGColor = 0x7f01001f;
		public static final int checkedTabTxtColor = 0x7f010021;
		public static final int choiceMode = 0x7f01006d;
		public static final int cornerRadius = 0x7f010051;
		public static final int corner_lower_right = 0x7f010055;
		public static final int corner_upper_right = 0x7f010057;
		public static final int displayCurrentNumber = 0x7f01004c;
		public static final int divider = 0x7f01006f;
		public static final int dividerHeight = 0x7f010070;
		public static final int drawSelectorOnTop = 0x7f010065;
		public static final int drawableLeft = 0x7f010046;
		public static final int drawable_cover = 0x7f010053;
		public static final int drawable_default = 0x7f010052;
		public static final int drawable_lower_right = 0x7f010054;
		public static final int drawable_upper_right = 0x7f010056;
		public static final int expandType = 0x7f010025;
		public static final int fastScrollAlwaysVisible = 0x7f01006e;
		public static final int fastScrollEnabled = 0x7f01006b;
		public static final int footerDividersEnabled = 0x7f010072;
		public static final int gapInTextAndImg = 0x7f010039;
		public static final int gridViewStyle = 0x7f010063;
		public static final int handleClickAction = 0x7f01001d;
		public static final int headerDividersEnabled = 0x7f010071;
		public static final int hint = 0x7f01003e;
		public static final int image = 0x7f01003b;
		public static final int imageHeight = 0x7f01001a;
		public static final int imageScaleType = 0x7f01001b;
		public static final int imageWidth = 0x7f010019;
		public static final int indicatorMargin = 0x7f01004b;
		public static final int innerHeight = 0x7f010045;
		public static final int innerMarginBottom = 0x7f010042;
		public static final int innerMarginTop = 0x7f010041;
		public static final int inputBackground = 0x7f010040;
		public static final int inputTextSize = 0x7f010047;
		public static final int itemBackgroundColor = 0x7f010033;
		public static final int itemBackgroundImage = 0x7f010032;
		public static final int itemHeight = 0x7f010031;
		public static final int itemListOffsetY = 0x7f010034;
		public static final int itemTextColor = 0x7f01002e;
		public static final int itemTextColorChecked = 0x7f010035;
		public static final int itemTextSize = 0x7f01002d;
		public static final int itemTextStyle = 0x7f01002f;
		public static final int itemWidth = 0x7f010030;
		public static final int listSelector = 0x7f010064;
		public static final int listViewStyle = 0x7f010062;
		public static final int max = 0x7f01005d;
		public static final int menuButtonBackground = 0x7f01002a;
		public static final int menuButtonDrawableDown = 0x7f01002c;
		public static final int menuButtonDrawableUp = 0x7f01002b;
		public static final int menuButtonImageHeight = 0x7f010028;
		public static final int menuButtonImageScaleType = 0x7f010029;
		public static final int menuButtonImageWidth = 0x7f010027;
		public static final int menuButtonTextColor = 0x7f010024;
		public static final int menuButtonTextSize = 0x7f010023;
		public static final int menuButtonTextStyle = 0x7f010026;
		public static final int menuTextColor = 0x7f01003c;
		public static final int menuTextSize = 0x7f01003d;
		public static final int numberTextSize = 0x7f01004d;
		public static final int orientation = 0x7f010038;
		public static final int overScrollFooter = 0x7f010074;
		public static final int overScrollHeader = 0x7f010073;
		public static final int ptrAdapterViewBackground = 0x7f010010;
		public static final int ptrAnimationStyle = 0x7f01000c;
		public static final int ptrDrawable = 0x7f010006;
		public static final int ptrDrawableBottom = 0x7f010012;
		public static final int ptrDrawableEnd = 0x7f010008;
		public static final int ptrDrawableStart = 0x7f010007;
		public static final int ptrDrawableTop = 0x7f010011;
		public static final int ptrHeaderBackground = 0x7f010001;
		public static final int ptrHeaderSubTextColor = 0x7f010003;
		public static final int ptrHeaderTextAppearance = 0x7f01000a;
		public static final int ptrHeaderTextColor = 0x7f010002;
		public static final int ptrListViewExtrasEnabled = 0x7f01000e;
		public static final int ptrMode = 0x7f010004;
		public static final int ptrOverScroll = 0x7f010009;
		public static final int ptrRefreshableViewBackground = 0x7f010000;
		public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
		public static final int ptrShowIndicator = 0x7f010005;
		public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
		public static final int pureColor = 0x7f010050;
		public static final int roundColor = 0x7f010058;
		public static final int roundProgressColor = 0x7f010059;
		public static final int roundProgressTag = 0x7f010060;
		public static final int roundProgressTextColor = 0x7f01005a;
		public static final int roundProgressTextSize = 0x7f01005b;
		public static final int roundWidth = 0x7f01005c;
		public static final int scrollView = 0x7f010013;
		public static final int scrollingCache = 0x7f010067;
		public static final int selectedIndicator = 0x7f010049;
		public static final int showButton = 0x7f010048;
		public static final int smoothScrollbar = 0x7f01006c;
		public static final int stackFromBottom = 0x7f010066;
		public static final int style = 0x7f01005f;
		public static final int tabItemDividerColor = 0x7f010022;
		public static final int text = 0x7f01003a;
		public static final int textColor = 0x7f010015;
		public static final int textFilterEnabled = 0x7f010068;
		public static final int textHeight = 0x7f010018;
		public static final int textIsDisplayable = 0x7f01005e;
		public static final int textSize = 0x7f010014;
		public static final int textStyle = 0x7f010016;
		public static final int textWidth = 0x7f010017;
		public static final int transcriptMode = 0x7f010069;
		public static final int uncheckedTabBGColor = 0x7f01001e;
		public static final int uncheckedTabTxtColor = 0x7f010020;
		public static final int unselectedIndicator = 0x7f01004a;
	}

	public static final class bool {
		public static final int auto_resend = 0x7f070000;
		public static final int campus_version = 0x7f070004;
		public static final int college_version = 0x7f070005;
		public static final int is_debug = 0x7f070002;
		public static final int is_test_version = 0x7f070003;
		public static final int use_pushed_server_url = 0x7f070001;
	}

	public static final class color {
		public static final int alert = 0x7f090000;
		public static final int bg_emo = 0x7f090024;
		public static final int bg_emo_grid = 0x7f090025;
		public static final int bg_group_send_comment_sel = 0x7f090037;
		public static final int bg_group_send_comment_unsel = 0x7f090036;
		public static final int bg_info_alert = 0x7f090003;
		public static final int bg_mood_item_pressed = 0x7f09001d;
		public static final int bg_pm_pressed = 0x7f09001c;
		public static final int bg_send = 0x7f09001e;
		public static final int bg_send_disabled = 0x7f090020;
		public static final int bg_send_pressed = 0x7f09001f;
		public static final int black = 0x7f090002;
		public static final int caldroid_black = 0x7f09002b;
		public static final int color_button_no_enabled = 0x7f090038;
		public static final int color_editor_send_press = 0x7f090023;
		public static final int color_topic_head = 0x7f090022;
		public static final int color_waterfall_item_publis = 0x7f090026;
		public static final int custom_dialog_confirm_button_text_color = 0x7f090035;
		public static final int custom_dialog_title = 0x7f090039;
		public static final int dialog_title_blue = 0x7f090067;
		public static final int five_translucent = 0x7f090004;
		public static final int foot_bar_text_color_checked = 0x7f09002e;
		public static final int foot_bar_text_color_unchecked = 0x7f09002f;
		public static final int four_translucent = 0x7f090015;
		public static final int gray = 0x7f09000a;
		public static final int half_translucent = 0x7f090005;
		public static final int hi_classmate_hotset_bg_color = 0x7f09003e;
		public static final int hi_classmate_hotset_stroke_color = 0x7f09003d;
		public static final int holo_blue_bright = 0x7f090021;
		public static final int holo_blue_light = 0x7f090018;
		public static final int id_divider = 0x7f090030;
		public static final int id_divider_pop = 0x7f090031;
		public static final int large_white_translucent = 0x7f090017;
		public static final int load_label_pull_to_refresh_sub_text_color = 0x7f090028;
		public static final int load_label_pull_to_refresh_text_color = 0x7f090027;
		public static final int mask_translucent = 0x7f090016;
		public static final int micro_video_setting_bottom = 0x7f09003c;
		public static final int micro_video_setting_normal = 0x7f09003b;
		public static final int micro_video_setting_selected = 0x7f09003a;
		public static final int noframe_dialog_background = 0x7f09001a;
		public static final int pager_number_view_selected = 0x7f090032;
		public static final int pager_number_view_unselected = 0x7f090033;
		public static final int search_hint = 0x7f09001b;
		public static final int search_text_grid_item = 0x7f090034;
		public static final int shadow = 0x7f090014;
		public static final int tab_bar_divider = 0x7f09002d;
		public static final int text_enable = 0x7f09003f;
		public static final int text_num_gray = 0x7f090066;
		public static final int theme_color = 0x7f09002c;
		public static final int theme_color_background = 0x7f090045;
		public static final int theme_color_blue = 0x7f09004f;
		public static final int theme_color_brown_red = 0x7f090054;
		public static final int theme_color_button_blue_normal = 0x7f09004d;
		public static final int theme_color_button_blue_pressed = 0x7f09004e;
		public static final int theme_color_button_gray_normal = 0x7f09004a;
		public static final int theme_color_button_gray_normal_new = 0x7f09004c;
		public static final int theme_color_button_gray_pressed = 0x7f09004b;
		public static final int theme_color_button_green_normal = 0x7f090048;
		public static final int theme_color_button_green_pressed = 0x7f090049;
		public static final int theme_color_content_text = 0x7f090041;
		public static final int theme_color_dodger_blue = 0x7f090059;
		public static final int theme_color_gold = 0x7f090058;
		public static final int theme_color_green = 0x7f090050;
		public static final int theme_color_item_pressed = 0x7f09005d;
		public static final int theme_color_name = 0x7f090040;
		public static final int theme_color_other_text = 0x7f090042;
		public static final int theme_color_palevioletred = 0x7f09005c;
		public static final int theme_color_plum = 0x7f09005a;
		public static final int theme_color_powderblue = 0x7f090056;
		public static final int theme_color_purple = 0x7f090053;
		public static final int theme_color_red = 0x7f090052;
		public static final int theme_color_sandybrown = 0x7f09005b;
		public static final int theme_color_sea_green = 0x7f090055;
		public static final int theme_color_tab_background = 0x7f090047;
		public static final int theme_color_tab_text = 0x7f090043;
		public static final int theme_color_text_title_bar = 0x7f090044;
		public static final int theme_color_title_bar = 0x7f090046;
		public static final int theme_color_yellow = 0x7f090051;
		public static final int theme_color_yellow_green = 0x7f090057;
		public static final int trans_gray = 0x7f09002a;
		public static final int transparent = 0x7f090006;
		public static final int transparent_background = 0x7f090019;
		public static final int transparent_black = 0x7f090029;
		public static final int video_player_bar_bg = 0x7f090013;
		public static final int weibosdk_dialog_title_blue = 0x7f09006a;
		public static final int weibosdk_text_num_gray = 0x7f090069;
		public static final int weibosdk_transparent = 0x7f090068;
		public static final int white = 0x7f090001;
	}

	public static final class dimen {
		public static final int dialog_bottom_margin = 0x7f0c0044;
		public static final int dialog_btn_close_right_margin = 0x7f0c0045;
		public static final int dialog_btn_close_top_margin = 0x7f0c0046;
		public static final int dialog_left_margin = 0x7f0c0041;
		public static final int dialog_right_margin = 0x7f0c0043;
		public static final int dialog_title_height = 0x7f0c0048;
		public static final int dialog_title_logo_left_margin = 0x7f0c0047;
		public static final int dialog_top_margin = 0x7f0c0042;
		public static final int dimen_18_dp = 0x7f0c002a;
		public static final int dimen_8_dp = 0x7f0c002b;
		public static final int dimen_main_footbar_display_height = 0x7f0c0032;
		public static final int emo_item_height = 0x7f0c0027;
		public static final int function_panel_size = 0x7f0c0033;
		public static final int gridview_space = 0x7f0c0026;
		public static final int header_footer_left_right_padding = 0x7f0c001b;
		public static final int header_footer_top_bottom_padding = 0x7f0c001c;
		public static final int headview_gap = 0x7f0c0029;
		public static final int in_text_emoticons = 0x7f0c0025;
		public static final int in_text_emoticons_small = 0x7f0c0024;
		public static final int indicator_corner_radius = 0x7f0c0016;
		public static final int indicator_internal_padding = 0x7f0c0017;
		public static final int indicator_right_padding = 0x7f0c0015;
		public static final int max_image_height = 0x7f0c0034;
		public static final int menu_header_line = 0x7f0c0022;
		public static final int menu_header_padding_top = 0x7f0c0021;
		public static final int menu_icon_side = 0x7f0c0023;
		public static final int menu_item_drawable_padding = 0x7f0c0020;
		public static final int menu_item_padding = 0x7f0c001e;
		public static final int menu_item_padding_left = 0x7f0c001f;
		public static final int menu_message_send_padding_bottom = 0x7f0c0019;
		public static final int menu_message_send_padding_top = 0x7f0c0018;
		public static final int mmflipper_height = 0x7f0c0028;
		public static final int navigation_avatar_margin_left = 0x7f0c0035;
		public static final int page_horizontal_margin = 0x7f0c002d;
		public static final int page_vertival_margin = 0x7f0c002e;
		public static final int progress_bg_radius = 0x7f0c002c;
		public static final int pull_to_refresh_header_height = 0x7f0c001a;
		public static final int scroll_moving_distance = 0x7f0c001d;
		public static final int sliding_background_pane_width = 0x7f0c002f;
		public static final int span_d_value = 0x7f0c0031;
		public static final int stroke_width = 0x7f0c0030;
		public static final int theme_dimen_avatar_large = 0x7f0c0004;
		public static final int theme_dimen_avatar_less_large = 0x7f0c0003;
		public static final int theme_dimen_avatar_medium = 0x7f0c0002;
		public static final int theme_dimen_avatar_small = 0x7f0c0001;
		public static final int theme_dimen_avatar_smaller = 0x7f0c0000;
		public static final int theme_dimen_corner_radius = 0x7f0c0012;
		public static final int theme_dimen_dialog_title_bar_height = 0x7f0c000c;
		public static final int theme_dimen_message_margin = 0x7f0c0010;
		public static final int theme_dimen_page_margin = 0x7f0c0011;
		public static final int theme_dimen_popupmenu_item_height = 0x7f0c000f;
		public static final int theme_dimen_sub_title_tab_bar_height = 0x7f0c000e;
		public static final int theme_dimen_text_button = 0x7f0c0009;
		public static final int theme_dimen_text_large = 0x7f0c0008;
		public static final int theme_dimen_text_medium = 0x7f0c0007;
		public static final int theme_dimen_text_small = 0x7f0c0006;
		public static final int theme_dimen_text_space_name = 0x7f0c000b;
		public static final int theme_dimen_text_tag = 0x7f0c0005;
		public static final int theme_dimen_text_title_bar = 0x7f0c000a;
		public static final int theme_dimen_title_bar_height = 0x7f0c000d;
	}

	public static final class drawable {
		public static final int arrow_down_float = 0x7f020015;
		public static final int bg_anti_gradient_shadow = 0x7f02004e;
		public static final int bg_black = 0x7f020057;
		public static final int bg_button_comment = 0x7f02006c;
		public static final int bg_button_comment_default = 0x7f02006d;
		public static final int bg_button_comment_disable = 0x7f02006e;
		public static final int bg_button_comment_selected = 0x7f02006f;
		public static final int bg_button_exprience = 0x7f020077;
		public static final int bg_button_message_send = 0x7f020082;
		public static final int bg_button_praised = 0x7f020083;
		public static final int bg_button_praised_default = 0x7f020084;
		public static final int bg_button_praised_selected = 0x7f020085;
		public static final int bg_button_recorder_voice_player = 0x7f020086;
		public static final int bg_button_waterfall_item_publis_ui = 0x7f020092;
		public static final int bg_campus_music_playorpause = 0x7f0200a4;
		public static final int bg_campus_music_seek = 0x7f0200a6;
		public static final int bg_circle_gray = 0x7f0200c7;
		public static final int bg_comment_view_face_click = 0x7f0200d5;
		public static final int bg_comment_view_face_normal = 0x7f0200d6;
		public static final int bg_comment_view_function_click = 0x7f0200d7;
		public static final int bg_comment_view_function_normal = 0x7f0200d8;
		public static final int bg_comment_view_new = 0x7f0200d9;
		public static final int bg_comment_view_new_item = 0x7f0200da;
		public static final int bg_comment_view_new_item_click = 0x7f0200db;
		public static final int bg_comment_view_new_item_normal = 0x7f0200dc;
		public static final int bg_comment_view_new_radio_face = 0x7f0200dd;
		public static final int bg_comment_view_new_radio_function = 0x7f0200de;
		public static final int bg_comment_view_new_send_click = 0x7f0200df;
		public static final int bg_comment_view_voice_record_click = 0x7f0200e0;
		public static final int bg_comment_view_voice_record_normal = 0x7f0200e1;
		public static final int bg_default_pop_item = 0x7f0200ea;
		public static final int bg_delwords = 0x7f0200eb;
		public static final int bg_delwords_nor = 0x7f0200ec;
		public static final int bg_delwords_sel = 0x7f0200ed;
		public static final int bg_edit_input_normal = 0x7f020107;
		public static final int bg_group_comment_view_new_send = 0x7f020129;
		public static final int bg_group_tab = 0x7f02013c;
		public static final int bg_image_loader_bottom = 0x7f020153;
		public static final int bg_info_alert_dialog = 0x7f020155;
		public static final int bg_input_register_and_login = 0x7f020156;
		public static final int bg_input_register_and_login_body = 0x7f020157;
		public static final int bg_input_register_and_login_foot = 0x7f020158;
		public static final int bg_input_register_and_login_head = 0x7f020159;
		public static final int bg_list_button = 0x7f020170;
		public static final int bg_list_button_normal = 0x7f020171;
		public static final int bg_list_button_pressed = 0x7f020172;
		public static final int bg_message_send = 0x7f02017e;
		public static final int bg_mood_item = 0x7f020183;
		public static final int bg_mood_item_backgroud = 0x7f020184;
		public static final int bg_navigation_avatar = 0x7f020198;
		public static final int bg_photo_wall_gallery = 0x7f0201b4;
		public static final int bg_photo_wall_gallery_default = 0x7f0201b5;
		public static final int bg_photo_wall_gallery_pressed = 0x7f0201b6;
		public static final int bg_pk_bet_dialog_head = 0x7f0201c0;
		public static final int bg_pm_item = 0x7f0201c6;
		public static final int bg_poplist_divider = 0x7f0201c9;
		public static final int bg_popup_list = 0x7f0201cb;
		public static final int bg_popup_menu_item = 0x7f0201cd;
		public static final int bg_progress_loading = 0x7f0201cf;
		public static final int bg_search_friend_edit_text = 0x7f0201f7;
		public static final int bg_search_group_edit_text = 0x7f0201f8;
		public static final int bg_search_tag_item_normal = 0x7f0201f9;
		public static final int bg_search_tag_item_pressed = 0x7f0201fa;
		public static final int bg_send_button = 0x7f020200;
		public static final int bg_shape_search_grid_item = 0x7f02021f;
		public static final int bg_title_menu_item_list = 0x7f020254;
		public static final int bg_title_menu_tab_style_item_list = 0x7f020255;
		public static final int bg_title_tab_bar_item_point = 0x7f020256;
		public static final int bg_trans_black = 0x7f02027d;
		public static final int bg_video_play_back_btn = 0x7f020287;
		public static final int btn_play = 0x7f0202a6;
		public static final int chat_bottom_audio_message = 0x7f0202d2;
		public static final int chat_bottom_ptt = 0x7f0202d3;
		public static final int chat_bottom_txt = 0x7f0202d4;
		public static final int chat_bottom_voice_normal = 0x7f0202d5;
		public static final int chat_bottom_voice_pressed = 0x7f0202d6;
		public static final int chat_group_bottom_ptt = 0x7f0202d9;
		public static final int chat_group_bottom_txt = 0x7f0202da;
		public static final int chat_recoder_bg = 0x7f0202dd;
		public static final int close_normal = 0x7f0202e5;
		public static final int close_press = 0x7f0202e6;
		public static final int close_selector = 0x7f0202e7;
		public static final int color_progress = 0x7f0202e8;
		public static final int custom_dialog_bottom = 0x7f0202e9;
		public static final int custom_dialog_checkbox_checked = 0x7f0202ea;
		public static final int custom_dialog_checkbox_uncheck = 0x7f0202eb;
		public static final int custom_dialog_head = 0x7f0202ec;
		public static final int custom_dialog_list_checkbox = 0x7f0202ed;
		public static final int custom_dialog_title_icon = 0x7f0202ee;
		public static final int custom_progress = 0x7f0202ef;
		public static final int custom_progress_repeat = 0x7f0202f0;
		public static final int default_ptr_flip = 0x7f020317;
		public static final int edit_control_bg_center = 0x7f020319;
		public static final int edit_control_bg_center_repeat = 0x7f02031a;
		public static final int edit_control_bg_left = 0x7f02031b;
		public static final int edit_control_bg_right = 0x7f02031c;
		public static final int edit_control_bg_t_left = 0x7f02031d;
		public static final int edit_control_bg_t_right = 0x7f02031e;
		public static final int edit_control_cut_line = 0x7f02031f;
		public static final int emo001 = 0x7f020320;
		public static final int emo002 = 0x7f020321;
		public static final int emo003 = 0x7f020322;
		public static final int emo004 = 0x7f020323;
		public static final int emo005 = 0x7f020324;
		public static final int emo006 = 0x7f020325;
		public static final int emo007 = 0x7f020326;
		public static final int emo008 = 0x7f020327;
		public static final int emo009 = 0x7f020328;
		public static final int emo010 = 0x7f020329;
		public static final int emo011 = 0x7f02032a;
		public static final int emo012 = 0x7f02032b;
		public static final int emo013 = 0x7f02032c;
		public static final int emo014 = 0x7f02032d;
		public static final int emo015 = 0x7f02032e;
		public static final int emo016 = 0x7f02032f;
		public static final int emo017 = 0x7f020330;
		public static final int emo018 = 0x7f020331;
		public static final int emo019 = 0x7f020332;
		public static final int emo020 = 0x7f020333;
		public static final int emo021 = 0x7f020334;
		public static final int emo022 = 0x7f020335;
		public static final int emo023 = 0x7f020336;
		public static final int emo024 = 0x7f020337;
		public static final int emo026 = 0x7f020338;
		public static final int emo027 = 0x7f020339;
		public static final int emo028 = 0x7f02033a;
		public static final int emo029 = 0x7f02033b;
		public static final int emo030 = 0x7f02033c;
		public static final int emo031 = 0x7f02033d;
		public static final int emo032 = 0x7f02033e;
		public static final int emo033 = 0x7f02033f;
		public static final int emo034 = 0x7f020340;
		public static final int emo035 = 0x7f020341;
		public static final int emo036 = 0x7f020342;
		public static final int emo037 = 0x7f020343;
		public static final int emo038 = 0x7f020344;
		public static final int emo039 = 0x7f020345;
		public static final int emo041 = 0x7f020346;
		public static final int emo042 = 0x7f020347;
		public static final int emo043 = 0x7f020348;
		public static final int emo044 = 0x7f020349;
		public static final int emo045 = 0x7f02034a;
		public static final int emo046 = 0x7f02034b;
		public static final int emo047 = 0x7f02034c;
		public static final int emo048 = 0x7f02034d;
		public static final int emo049 = 0x7f02034e;
		public static final int emo050 = 0x7f02034f;
		public static final int emo_01 = 0x7f020350;
		public static final int emo_02 = 0x7f020351;
		public static final int emo_03 = 0x7f020352;
		public static final int emo_04 = 0x7f020353;
		public static final int emo_05 = 0x7f020354;
		public static final int emo_06 = 0x7f020355;
		public static final int emo_07 = 0x7f020356;
		public static final int emo_08 = 0x7f020357;
		public static final int emo_09 = 0x7f020358;
		public static final int emo_10 = 0x7f020359;
		public static final int emo_11 = 0x7f02035a;
		public static final int emo_12 = 0x7f02035b;
		public static final int emo_13 = 0x7f02035c;
		public static final int emo_14 = 0x7f02035d;
		public static final int emo_15 = 0x7f02035e;
		public static final int emo_16 = 0x7f02035f;
		public static final int emo_17 = 0x7f020360;
		public static final int emo_18 = 0x7f020361;
		public static final int emo_19 = 0x7f020362;
		public static final int emo_20 = 0x7f020363;
		public static final int emo_21 = 0x7f020364;
		public static final int emo_22 = 0x7f020365;
		public static final int emo_23 = 0x7f020366;
		public static final int emo_24 = 0x7f020367;
		public static final int emo_25 = 0x7f020368;
		public static final int emo_26 = 0x7f020369;
		public static final int emo_27 = 0x7f02036a;
		public static final int emo_28 = 0x7f02036b;
		public static final int emo_29 = 0x7f02036c;
		public static final int emo_30 = 0x7f02036d;
		public static final int emo_31 = 0x7f02036e;
		public static final int emo_32 = 0x7f02036f;
		public static final int emo_33 = 0x7f020370;
		public static final int emo_34 = 0x7f020371;
		public static final int emo_35 = 0x7f020372;
		public static final int emo_36 = 0x7f020373;
		public static final int emo_37 = 0x7f020374;
		public static final int emo_38 = 0x7f020375;
		public static final int emo_39 = 0x7f020376;
		public static final int emo_40 = 0x7f020377;
		public static final int emo_41 = 0x7f020378;
		public static final int emo_42 = 0x7f020379;
		public static final int emo_43 = 0x7f02037a;
		public static final int emo_44 = 0x7f02037b;
		public static final int emo_45 = 0x7f02037c;
		public static final int emo_46 = 0x7f02037d;
		public static final int emo_47 = 0x7f02037e;
		public static final int emo_48 = 0x7f02037f;
		public static final int emotion_selected = 0x7f020380;
		public static final int face_group_selected = 0x7f020386;
		public static final int face_group_unselected = 0x7f020387;
		public static final int hot_group_reco_logo = 0x7f020398;
		public static final int ic_arrow_down = 0x7f0203b6;
		public static final int ic_arrow_up = 0x7f0203ba;
		public static final int ic_bg_search = 0x7f0203bb;
		public static final int ic_campus_waterfall_item_load_failure = 0x7f0203fc;
		public static final int ic_campus_waterfall_scroll_to_top = 0x7f020400;
		public static final int ic_circle_progressbar_determinate_recorder_voice_drawable = 0x7f02048c;
		public static final int ic_comment_music = 0x7f020493;
		public static final int ic_comment_ptt = 0x7f020496;
		public static final int ic_comment_vcard = 0x7f020498;
		public static final int ic_comment_video_capture = 0x7f020499;
		public static final int ic_comment_video_pick = 0x7f02049a;
		public static final int ic_comment_view_camera = 0x7f02049b;
		public static final int ic_comment_view_new_image = 0x7f02049c;
		public static final int ic_comment_view_new_photo_delete = 0x7f02049d;
		public static final int ic_comment_view_photo_add_button = 0x7f02049e;
		public static final int ic_comment_view_voice = 0x7f02049f;
		public static final int ic_comment_view_voice_record = 0x7f0204a0;
		public static final int ic_face_avatar = 0x7f020448;
		public static final int ic_funny_test_comment_opt_face = 0x7f020504;
		public static final int ic_group_default = 0x7f020525;
		public static final int ic_group_message_opt_attach_camera = 0x7f02053a;
		public static final int ic_group_message_opt_attach_file = 0x7f02053b;
		public static final int ic_group_message_opt_attach_video = 0x7f02053c;
		public static final int ic_group_message_opt_face = 0x7f02053d;
		public static final int ic_image_loader_download = 0x7f02055a;
		public static final int ic_image_loader_gohome = 0x7f02055b;
		public static final int ic_image_loader_split = 0x7f02055c;
		public static final int ic_image_pager_loading = 0x7f02055d;
		public static final int ic_launcher = 0x7f020571;
		public static final int ic_loading_circle_arrow = 0x7f020591;
		public static final int ic_message_item_voice_play_n = 0x7f0205a9;
		public static final int ic_message_item_voice_play_p = 0x7f0205aa;
		public static final int ic_message_opt_attach_camera = 0x7f0205b3;
		public static final int ic_message_opt_attach_close = 0x7f0205b4;
		public static final int ic_message_opt_attach_emotion = 0x7f0205b5;
		public static final int ic_message_opt_attach_expand = 0x7f0205b6;
		public static final int ic_message_opt_attach_file = 0x7f0205b7;
		public static final int ic_message_opt_attach_picture_only = 0x7f0205b8;
		public static final int ic_message_opt_attach_video = 0x7f0205b9;
		public static final int ic_message_opt_face = 0x7f0205ba;
		public static final int ic_message_opt_send = 0x7f0205bb;
		public static final int ic_micro_video_retake = 0x7f0205bd;
		public static final int ic_micro_video_retake_normal = 0x7f0205be;
		public static final int ic_micro_video_retake_pressed = 0x7f0205bf;
		public static final int ic_music_play = 0x7f0205d5;
		public static final int ic_page_head_icon_back = 0x7f0205f5;
		public static final int ic_page_head_icon_back_simple = 0x7f0205f7;
		public static final int ic_page_head_icon_home = 0x7f0205f8;
		public static final int ic_pager_indicator_selected = 0x7f0205f9;
		public static final int ic_pager_indicator_unselected = 0x7f0205fa;
		public static final int ic_pair_boll_small = 0x7f0205fd;
		public static final int ic_panel_search_clear = 0x7f0205ff;
		public static final int ic_pmessage_conversation_item_file = 0x7f020639;
		public static final int ic_pmessage_conversation_item_music = 0x7f02063a;
		public static final int ic_popup_menu_expand_icon = 0x7f020651;
		public static final int ic_props_item = 0x7f02065e;
		public static final int ic_quit_micro_video = 0x7f02066d;
		public static final int ic_recoder_voice_play = 0x7f020678;
		public static final int ic_recorder_voice_pause = 0x7f02067a;
		public static final int ic_right_cancel = 0x7f020686;
		public static final int ic_search_edit_drawable = 0x7f020690;
		public static final int ic_search_pane_icon = 0x7f020694;
		public static final int ic_share_audio = 0x7f0206a8;
		public static final int ic_share_picture = 0x7f0206ac;
		public static final int ic_share_video = 0x7f0206b6;
		public static final int ic_tab_bar_more = 0x7f0206ee;
		public static final int ic_thumb_loading_default = 0x7f020702;
		public static final int ic_toast_priority_normal = 0x7f020705;
		public static final int ic_video_play = 0x7f02076d;
		public static final int ic_white_seekbar_button = 0x7f020783;
		public static final int ic_white_video_pause = 0x7f020784;
		public static final int ic_white_video_play = 0x7f020785;
		public static final int ic_white_volumn_large = 0x7f020786;
		public static final int ic_white_volumn_medium = 0x7f020787;
		public static final int ic_white_volumn_mute = 0x7f020788;
		public static final int ic_white_volumn_small = 0x7f020789;
		public static final int icon_campus_music_pause = 0x7f0207a4;
		public static final int icon_campus_music_play = 0x7f0207a5;
		public static final int icon_campus_music_seek = 0x7f0207a6;
		public static final int icon_campus_voice_play = 0x7f0207aa;
		public static final int icon_menu_about = 0x7f0207ce;
		public static final int icon_menu_exit = 0x7f0207cf;
		public static final int icon_menu_settings = 0x7f0207d0;
		public static final int icon_music_notify_title = 0x7f0207d6;
		public static final int icon_title_menu_arrow_down = 0x7f020800;
		public static final int icon_title_menu_arrow_up = 0x7f020801;
		public static final int icon_water_fall_gif = 0x7f020804;
		public static final int image_loocha_edit_opt_bg = 0x7f020824;
		public static final int indicator_arrow = 0x7f020849;
		public static final int indicator_bg_bottom = 0x7f02084a;
		public static final int indicator_bg_top = 0x7f02084b;
		public static final int loading = 0x7f020856;
		public static final int loocha_status_bar_notifications = 0x7f020862;
		public static final int loocha_status_bar_notifications_group = 0x7f020863;
		public static final int loocha_status_bar_notifications_icon = 0x7f020864;
		public static final int loocha_status_bar_notifications_update = 0x7f020865;
		public static final int menu_setting_bg = 0x7f020866;
		public static final int menu_settings_bg = 0x7f020867;
		public static final int menu_settings_bg_pressed = 0x7f020868;
		public static final int menu_settings_divider = 0x7f020869;
		public static final int micro_video_dialog = 0x7f02086b;
		public static final int nemo001 = 0x7f020873;
		public static final int nemo002 = 0x7f020874;
		public static final int nemo003 = 0x7f020875;
		public static final int nemo004 = 0x7f020876;
		public static final int nemo005 = 0x7f020877;
		public static final int nemo006 = 0x7f020878;
		public static final int nemo007 = 0x7f020879;
		public static final int nemo008 = 0x7f02087a;
		public static final int nemo009 = 0x7f02087b;
		public static final int nemo010 = 0x7f02087c;
		public static final int notices_divider = 0x7f020880;
		public static final int progress_audio = 0x7f020883;
		public static final int progress_bar_bg = 0x7f020884;
		public static final int progress_bar_progress_kuang = 0x7f020885;
		public static final int progress_drawable = 0x7f020887;
		public static final int progress_repeat = 0x7f020889;
		public static final int progress_video_player = 0x7f02088d;
		public static final int renren_sdk_android_title_bg = 0x7f020895;
		public static final int renren_sdk_android_title_logo = 0x7f020896;
		public static final int renren_sdk_login_button = 0x7f020897;
		public static final int renren_sdk_login_button_down = 0x7f020898;
		public static final int renren_sdk_login_button_up = 0x7f020899;
		public static final int renren_sdk_logout_button = 0x7f02089a;
		public static final int renren_sdk_logout_button_down = 0x7f02089b;
		public static final int renren_sdk_logout_button_up = 0x7f02089c;
		public static final int sc_input_enabled = 0x7f0208a0;
		public static final int sc_space_message_divider = 0x7f0208a2;
		public static final int sliding_base_background_expand_sliding = 0x7f0208c6;
		public static final int sliding_base_background_expand_sliding_has_notice = 0x7f0208c7;
		public static final int smiley_item_bg = 0x7f0208c8;
		public static final int smiley_item_bg_press = 0x7f0208c9;
		public static final int space = 0x7f0208ca;
		public static final int speak0 = 0x7f0208cd;
		public static final int speak1 = 0x7f0208ce;
		public static final int speak2 = 0x7f0208cf;
		public static final int speak3 = 0x7f0208d0;
		public static final int speak4 = 0x7f0208d1;
		public static final int theme_bg_title_bar = 0x7f02091e;
		public static final int theme_bg_title_tab = 0x7f02091f;
		public static final int theme_button_blue = 0x7f0208f8;
		public static final int theme_button_cyan = 0x7f0208f9;
		public static final int theme_button_gray = 0x7f0208fb;
		public static final int theme_button_gray_frame = 0x7f0208fc;
		public static final int theme_button_green = 0x7f0208fd;
		public static final int theme_button_green_frame = 0x7f0208fe;
		public static final int theme_button_green_tran_frame = 0x7f0208ff;
		public static final int theme_button_no_enabled = 0x7f020901;
		public static final int theme_button_tomato = 0x7f020904;
		public static final int theme_tab_title_menu = 0x7f020905;
		public static final int title_tab_bar_divider = 0x7f020907;
		public static final int transparent = 0x7f02090b;
		public static final int transparent_background = 0x7f02091c;
		public static final int videooverlay = 0x7f020914;
		public static final int weibosdk_bg_delwords = 0x7f020917;
		public static final int weibosdk_close_selector = 0x7f020918;
		public static final int wheel_bg = 0x7f020919;
		public static final int wheel_val = 0x7f02091a;
	}

	public static final class id {
		public static final int FILL = 0x7f0a003d;
		public static final int LR_INSIDE = 0x7f0a0039;
		public static final int LR_OUTSIDE = 0x7f0a0038;
		public static final int STROKE = 0x7f0a003c;
		public static final int UR_INSIDE = 0x7f0a003b;
		public static final int UR_OUTSIDE = 0x7f0a003a;
		public static final int _background = 0x7f0a004b;
		public static final int _front = 0x7f0a004a;
		public static final int _scrollview = 0x7f0a0046;
		public static final int _slide_id = 0x7f0a0049;
		public static final int _webview = 0x7f0a0045;
		public static final int add_photo = 0x7f0a006c;
		public static final int alwaysScroll = 0x7f0a003e;
		public static final int assistant = 0x7f0a00b4;
		public static final int audio_play_tips = 0x7f0a05bf;
		public static final int audio_player = 0x7f0a0051;
		public static final int audio_seekbar = 0x7f0a05be;
		public static final int background_pane = 0x7f0a0077;
		public static final int body = 0x7f0a0080;
		public static final int body_frame = 0x7f0a0081;
		public static final int bold = 0x7f0a0023;
		public static final int bold_italic = 0x7f0a0025;
		public static final int both = 0x7f0a001c;
		public static final int bottom_bar = 0x7f0a000c;
		public static final int btn_voice_record = 0x7f0a006d;
		public static final int center = 0x7f0a002e;
		public static final int center_crop = 0x7f0a002f;
		public static final int center_inside = 0x7f0a0030;
		public static final int center_play_button = 0x7f0a0011;
		public static final int comment = 0x7f0a006e;
		public static final int comment_scroll_view = 0x7f0a006b;
		public static final int comment_view = 0x7f0a0070;
		public static final int comment_view_bar = 0x7f0a0058;
		public static final int comment_view_bar_tabs = 0x7f0a0059;
		public static final int comment_view_editor_text_field = 0x7f0a005c;
		public static final int comment_view_function_panel = 0x7f0a005f;
		public static final int comment_view_panel = 0x7f0a005e;
		public static final int comment_view_photos = 0x7f0a006a;
		public static final int comment_view_photos_hint = 0x7f0a009c;
		public static final int comment_view_photos_panel = 0x7f0a0060;
		public static final int comment_view_send = 0x7f0a005d;
		public static final int comment_view_tab_emotion = 0x7f0a005a;
		public static final int comment_view_tab_function = 0x7f0a005b;
		public static final int comment_view_voice_panel = 0x7f0a0061;
		public static final int container = 0x7f0a0053;
		public static final int content_frame = 0x7f0a0771;
		public static final int corpus_selector_layout = 0x7f0a0a5b;
		public static final int cover = 0x7f0a0009;
		public static final int customer_foot_bar = 0x7f0a00a6;
		public static final int data_init = 0x7f0a0003;
		public static final int disabled = 0x7f0a0019;
		public static final int editor_emoflipper = 0x7f0a0052;
		public static final int editor_emoflipper_stub = 0x7f0a009e;
		public static final int et_search = 0x7f0a0a49;
		public static final int et_search_wrapper = 0x7f0a0a48;
		public static final int fill_parent = 0x7f0a0026;
		public static final int fit_center = 0x7f0a002c;
		public static final int fit_end = 0x7f0a002d;
		public static final int fit_start = 0x7f0a002b;
		public static final int fit_xy = 0x7f0a002a;
		public static final int fl_inner = 0x7f0a0b95;
		public static final int flip = 0x7f0a0021;
		public static final int foot = 0x7f0a0082;
		public static final int foreground_pane = 0x7f0a0078;
		public static final int fragment_base_body = 0x7f0a0088;
		public static final int fragment_base_footer = 0x7f0a0089;
		public static final int fragment_tab_bar = 0x7f0a0087;
		public static final int function_panel_button_camera = 0x7f0a0063;
		public static final int function_panel_button_music = 0x7f0a0067;
		public static final int function_panel_button_photo = 0x7f0a0064;
		public static final int function_panel_button_ptt = 0x7f0a0068;
		public static final int function_panel_button_vcard = 0x7f0a0069;
		public static final int function_panel_button_video_capture = 0x7f0a0066;
		public static final int function_panel_button_video_pick = 0x7f0a0065;
		public static final int function_panel_button_voice = 0x7f0a0062;
		public static final int gridview = 0x7f0a0044;
		public static final int head = 0x7f0a0079;
		public static final int head_center_area = 0x7f0a007e;
		public static final int head_left_area = 0x7f0a007a;
		public static final int head_region = 0x7f0a0b2c;
		public static final int head_right_area = 0x7f0a007c;
		public static final int horizontal = 0x7f0a0034;
		public static final int ic_img_download = 0x7f0a0a09;
		public static final int ic_img_tospace = 0x7f0a0a07;
		public static final int icon = 0x7f0a0ba3;
		public static final int id_alert_layout = 0x7f0a0006;
		public static final int id_already_crush = 0x7f0a00c4;
		public static final int id_already_unlock = 0x7f0a00c6;
		public static final int id_audio_player_line = 0x7f0a009b;
		public static final int id_campus_body_bottom_left = 0x7f0a008e;
		public static final int id_campus_body_bottom_middle = 0x7f0a0090;
		public static final int id_campus_body_bottom_right = 0x7f0a008f;
		public static final int id_campus_body_center_left = 0x7f0a0091;
		public static final int id_campus_body_center_right = 0x7f0a0092;
		public static final int id_campus_body_top_drooping_line_left = 0x7f0a0093;
		public static final int id_campus_body_top_drooping_line_right = 0x7f0a0094;
		public static final int id_campus_body_top_left = 0x7f0a008b;
		public static final int id_campus_body_top_line = 0x7f0a008d;
		public static final int id_campus_body_top_right = 0x7f0a008c;
		public static final int id_campus_emo_pop = 0x7f0a06a7;
		public static final int id_campus_emo_pop_parse = 0x7f0a06a8;
		public static final int id_campus_loading_area = 0x7f0a05c4;
		public static final int id_campus_loading_pb = 0x7f0a05c5;
		public static final int id_campus_loading_tips = 0x7f0a05c6;
		public static final int id_campus_page_content_bottom_over = 0x7f0a0096;
		public static final int id_campus_page_content_top_over = 0x7f0a0095;
		public static final int id_custom_progress = 0x7f0a00c2;
		public static final int id_custom_progress_text = 0x7f0a09a6;
		public static final int id_custom_progress_view = 0x7f0a00c3;
		public static final int id_customer_title_bar = 0x7f0a009f;
		public static final int id_data_loading = 0x7f0a00ab;
		public static final int id_data_loading_stub = 0x7f0a00aa;
		public static final int id_data_loading_text = 0x7f0a00ac;
		public static final int id_dialog_content_input = 0x7f0a0578;
		public static final int id_dialog_content_list = 0x7f0a0579;
		public static final int id_dialog_content_list_item_checkbox = 0x7f0a057b;
		public static final int id_dialog_content_list_item_text = 0x7f0a057a;
		public static final int id_dialog_content_progressbar = 0x7f0a057c;
		public static final int id_dialog_content_text = 0x7f0a0577;
		public static final int id_dialog_custom_button_layout = 0x7f0a0595;
		public static final int id_dialog_custom_content = 0x7f0a0592;
		public static final int id_dialog_custom_content_layout = 0x7f0a0593;
		public static final int id_dialog_custom_negative_btn = 0x7f0a0596;
		public static final int id_dialog_custom_positive_btn = 0x7f0a0597;
		public static final int id_dialog_custom_right_title_text = 0x7f0a09a8;
		public static final int id_dialog_custom_title_layout = 0x7f0a09a7;
		public static final int id_dialog_custom_title_text = 0x7f0a0903;
		public static final int id_dialog_progress_text = 0x7f0a057d;
		public static final int id_divider_1 = 0x7f0a016f;
		public static final int id_divider_2 = 0x7f0a0170;
		public static final int id_edit_control_bg_center = 0x7f0a0626;
		public static final int id_edit_control_bg_repeat_bottom = 0x7f0a0624;
		public static final int id_edit_control_bg_top_left = 0x7f0a0628;
		public static final int id_edit_control_bg_top_right = 0x7f0a0627;
		public static final int id_empty = 0x7f0a00c1;
		public static final int id_find_her = 0x7f0a00c8;
		public static final int id_first_line = 0x7f0a0074;
		public static final int id_frag_data_loading = 0x7f0a00ae;
		public static final int id_frag_data_loading_stub = 0x7f0a00ad;
		public static final int id_go_back = 0x7f0a0a04;
		public static final int id_head_bg = 0x7f0a008a;
		public static final int id_image = 0x7f0a009a;
		public static final int id_image_area = 0x7f0a0099;
		public static final int id_image_count = 0x7f0a0a05;
		public static final int id_image_delete = 0x7f0a0098;
		public static final int id_image_footbar = 0x7f0a0a08;
		public static final int id_image_title = 0x7f0a0a06;
		public static final int id_image_titlebar = 0x7f0a0a03;
		public static final int id_item = 0x7f0a0097;
		public static final int id_loading_text = 0x7f0a00a9;
		public static final int id_loocha_audio_record_duration = 0x7f0a0a47;
		public static final int id_loocha_audio_record_volume = 0x7f0a090e;
		public static final int id_loocha_dialog_message_edit_control_thumbnail_grid = 0x7f0a0a53;
		public static final int id_loocha_dialog_message_edit_control_thumbnail_group = 0x7f0a0a52;
		public static final int id_loocha_enterprise_login_register = 0x7f0a0048;
		public static final int id_loocha_enterprise_login_submit = 0x7f0a0047;
		public static final int id_loocha_message_attachment_thumbnail = 0x7f0a0a55;
		public static final int id_loocha_message_icon_video = 0x7f0a0a56;
		public static final int id_loocha_notification_message = 0x7f0a0b82;
		public static final int id_loocha_widget_message_edit_controls_attach = 0x7f0a0656;
		public static final int id_loocha_widget_message_edit_controls_audio = 0x7f0a065b;
		public static final int id_loocha_widget_message_edit_controls_content = 0x7f0a065d;
		public static final int id_loocha_widget_message_edit_controls_emoflipper = 0x7f0a064f;
		public static final int id_loocha_widget_message_edit_controls_expand_or_close = 0x7f0a0658;
		public static final int id_loocha_widget_message_edit_controls_face = 0x7f0a0652;
		public static final int id_loocha_widget_message_edit_controls_photo = 0x7f0a0653;
		public static final int id_loocha_widget_message_edit_controls_ptt_or_txt = 0x7f0a0657;
		public static final int id_loocha_widget_message_edit_controls_send = 0x7f0a065e;
		public static final int id_loocha_widget_message_edit_controls_text_group = 0x7f0a0625;
		public static final int id_loocha_widget_message_edit_controls_top_frame = 0x7f0a0650;
		public static final int id_loocha_widget_message_edit_controls_top_group = 0x7f0a0651;
		public static final int id_loocha_widget_message_edit_controls_txt = 0x7f0a065c;
		public static final int id_loocha_widget_message_edit_controls_vcard = 0x7f0a0655;
		public static final int id_loocha_widget_message_edit_controls_video = 0x7f0a0654;
		public static final int id_loocha_widget_message_edit_emotion = 0x7f0a065a;
		public static final int id_loocha_widget_message_edit_face = 0x7f0a0659;
		public static final int id_looocha_widget_edit_message_controls_bg = 0x7f0a064d;
		public static final int id_main_title = 0x7f0a00bf;
		public static final int id_message_alert = 0x7f0a0007;
		public static final int id_message_alert_content = 0x7f0a0005;
		public static final int id_message_item_time = 0x7f0a0b12;
		public static final int id_message_item_voice_icon = 0x7f0a061a;
		public static final int id_message_item_voice_seek = 0x7f0a061d;
		public static final int id_music_notify_current_time = 0x7f0a0775;
		public static final int id_music_notify_head = 0x7f0a0773;
		public static final int id_music_notify_name = 0x7f0a0774;
		public static final int id_music_notify_title = 0x7f0a0772;
		public static final int id_nearby = 0x7f0a00c9;
		public static final int id_newwest = 0x7f0a00ca;
		public static final int id_no_unlock = 0x7f0a00c5;
		public static final int id_notification_layout = 0x7f0a0b92;
		public static final int id_notification_progressbar = 0x7f0a0b94;
		public static final int id_notification_text = 0x7f0a0b93;
		public static final int id_notification_ticker_img = 0x7f0a0acb;
		public static final int id_notification_title_text = 0x7f0a0acc;
		public static final int id_point = 0x7f0a00b5;
		public static final int id_radiobutton = 0x7f0a00c7;
		public static final int id_search_text_grid = 0x7f0a00bb;
		public static final int id_search_text_grid_item = 0x7f0a00bc;
		public static final int id_second_line = 0x7f0a0075;
		public static final int id_sub_title = 0x7f0a00c0;
		public static final int id_surface = 0x7f0a00ba;
		public static final int id_tag_index = 0x7f0a0043;
		public static final int id_text = 0x7f0a00b6;
		public static final int id_title_radio_bar = 0x7f0a00a1;
		public static final int id_title_tab_bar = 0x7f0a00a0;
		public static final int id_title_tab_bar_center_area = 0x7f0a00a3;
		public static final int id_title_tab_bar_container = 0x7f0a00a5;
		public static final int id_title_tab_bar_left_area = 0x7f0a00a2;
		public static final int id_title_tab_bar_right_area = 0x7f0a00a4;
		public static final int id_title_tab_style_list = 0x7f0a00bd;
		public static final int id_toast_holder = 0x7f0a0b71;
		public static final int id_toast_popupwindow_content = 0x7f0a0004;
		public static final int id_vertical_sliding_background = 0x7f0a00b8;
		public static final int id_vertical_sliding_front = 0x7f0a00b7;
		public static final int id_vertical_sliding_touch_view = 0x7f0a00b9;
		public static final int id_view_stub_comment_view = 0x7f0a0071;
		public static final int id_view_stub_custom_footbar = 0x7f0a0072;
		public static final int id_view_stub_foot = 0x7f0a0073;
		public static final int id_voice_delete = 0x7f0a009d;
		public static final int id_voice_group = 0x7f0a0445;
		public static final int id_window_text = 0x7f0a0008;
		public static final int image = 0x7f0a0083;
		public static final int image_loading = 0x7f0a0002;
		public static final int indexInnerPosition = 0x7f0a0056;
		public static final int indexPosition = 0x7f0a0055;
		public static final int italic = 0x7f0a0024;
		public static final int iv_clear = 0x7f0a0a4a;
		public static final int iv_search = 0x7f0a0a4b;
		public static final int layout_loocha_face_selector_firstgroup = 0x7f0a0a5f;
		public static final int layout_loocha_face_selector_flipper = 0x7f0a0a5e;
		public static final int layout_loocha_face_selector_secondgroup = 0x7f0a0a60;
		public static final int layout_loocha_face_selector_thirdgroup = 0x7f0a0a61;
		public static final int layout_root_view = 0x7f0a0554;
		public static final int line1 = 0x7f0a00af;
		public static final int linearLayout_Container = 0x7f0a00be;
		public static final int list = 0x7f0a004e;
		public static final int ll_about = 0x7f0a09a0;
		public static final int ll_exit = 0x7f0a09a3;
		public static final int ll_settings = 0x7f0a099d;
		public static final int loading = 0x7f0a0587;
		public static final int loocha_face_selector_arrow = 0x7f0a0a5c;
		public static final int loocha_face_selector_frame = 0x7f0a0a5d;
		public static final int loocha_face_selector_grid = 0x7f0a0a5a;
		public static final int main_gif = 0x7f0a0555;
		public static final int manualOnly = 0x7f0a001d;
		public static final int match_parent = 0x7f0a0027;
		public static final int matrix = 0x7f0a0029;
		public static final int menu_image = 0x7f0a00a7;
		public static final int menu_item_iv_feedback = 0x7f0a09a1;
		public static final int menu_item_iv_helper = 0x7f0a099e;
		public static final int menu_item_iv_sets = 0x7f0a09a4;
		public static final int menu_item_txt_feedback = 0x7f0a09a2;
		public static final int menu_item_txt_helper = 0x7f0a099f;
		public static final int menu_item_txt_sets = 0x7f0a09a5;
		public static final int menu_text = 0x7f0a00a8;
		public static final int multipleChoice = 0x7f0a0041;
		public static final int multipleChoiceModal = 0x7f0a0042;
		public static final int name = 0x7f0a0050;
		public static final int navigation_image_button = 0x7f0a007b;
		public static final int none = 0x7f0a003f;
		public static final int normal = 0x7f0a0022;
		public static final int outside_bottom = 0x7f0a0036;
		public static final int outside_top = 0x7f0a0035;
		public static final int pager = 0x7f0a09c0;
		public static final int photo = 0x7f0a006f;
		public static final int play_indicator = 0x7f0a0015;
		public static final int playing = 0x7f0a0588;
		public static final int popup_menu = 0x7f0a007d;
		public static final int position = 0x7f0a0054;
		public static final int progress = 0x7f0a0017;
		public static final int progress_indicator = 0x7f0a0018;
		public static final int ptr_id_text = 0x7f0a0057;
		public static final int pullDownFromTop = 0x7f0a001e;
		public static final int pullFromEnd = 0x7f0a001b;
		public static final int pullFromStart = 0x7f0a001a;
		public static final int pullUpFromBottom = 0x7f0a001f;
		public static final int pull_to_refresh_image = 0x7f0a0b96;
		public static final int pull_to_refresh_progress = 0x7f0a0b97;
		public static final int pull_to_refresh_sub_text = 0x7f0a0b99;
		public static final int pull_to_refresh_text = 0x7f0a0b98;
		public static final int pure_color = 0x7f0a0037;
		public static final int query_notice = 0x7f0a0086;
		public static final int rating_bar_level = 0x7f0a0085;
		public static final int root = 0x7f0a0012;
		public static final int rotate = 0x7f0a0020;
		public static final int scroll_to_top = 0x7f0a0b18;
		public static final int search_box_button = 0x7f0a00b3;
		public static final int search_box_clear = 0x7f0a00b2;
		public static final int search_box_name = 0x7f0a00b0;
		public static final int search_box_name_fake = 0x7f0a00b1;
		public static final int seekbar = 0x7f0a000d;
		public static final int singleChoice = 0x7f0a0040;
		public static final int sliding_pane_layout = 0x7f0a0076;
		public static final int sound = 0x7f0a000f;
		public static final int surface_view = 0x7f0a0013;
		public static final int tab_bar = 0x7f0a0084;
		public static final int tab_divider = 0x7f0a004d;
		public static final int text = 0x7f0a004c;
		public static final int text_image_title = 0x7f0a007f;
		public static final int time = 0x7f0a0016;
		public static final int title = 0x7f0a0014;
		public static final int title_menu = 0x7f0a004f;
		public static final int top = 0x7f0a000b;
		public static final int total_time = 0x7f0a000e;
		public static final int typaList = 0x7f0a0031;
		public static final int typeTab = 0x7f0a0032;
		public static final int upload_file = 0x7f0a0000;
		public static final int upload_finish = 0x7f0a0001;
		public static final int vertical = 0x7f0a0033;
		public static final int video_control_pane = 0x7f0a000a;
		public static final int volumn_seekbar = 0x7f0a0010;
		public static final int wrap_content = 0x7f0a0028;
		public static final int id_loocha_widget_message_edit_controls_comment_mode = 0x7f0a1e7f;
		public static final int id_loocha_widget_message_edit_controls_send_mode = 0x7f0a1f70;
	}

	public static final class integer {
		public static final int anim_speed = 0x7f080001;
		public static final int config_activityDefaultDur = 0x7f080003;
		public static final int config_activityShortDur = 0x7f080002;
		public static final int len_limit_renren = 0x7f080006;
		public static final int len_limit_sina = 0x7f080004;
		public static final int len_limit_tencent = 0x7f080005;
		public static final int new_feature_version = 0x7f080000;
	}

	public static final class layout {
		public static final int act_gif_browser = 0x7f030000;
		public static final int custom_progress_bar = 0x7f03000e;
		public static final int dialog_content_input = 0x7f03000f;
		public static final int dialog_content_list = 0x7f030010;
		public static final int dialog_content_list_center_item = 0x7f030011;
		public static final int dialog_content_list_item = 0x7f030012;
		public static final int dialog_content_progress = 0x7f030013;
		public static final int item_pager_image = 0x7f030019;
		public static final int layout_alert_service = 0x7f030032;
		public static final int layout_audio_player = 0x7f030045;
		public static final int layout_campus_emo_pop = 0x7f030078;
		public static final int layout_campus_music_play_notification = 0x7f03009c;
		public static final int layout_comment_view = 0x7f0300f4;
		public static final int layout_comment_view_mmfliper = 0x7f0300f5;
		public static final int layout_custom_menu = 0x7f030101;
		public static final int layout_custom_progress_view = 0x7f030102;
		public static final int layout_data_loading_view = 0x7f030104;
		public static final int layout_dialog_custom = 0x7f030105;
		public static final int layout_foot_item = 0x7f03010f;
		public static final int layout_fragment_base = 0x7f030111;
		public static final int layout_image_pager = 0x7f03014c;
		public static final int layout_info_alert = 0x7f030151;
		public static final int layout_loading_foot = 0x7f03015d;
		public static final int layout_loocha_audio_record_dialog = 0x7f030160;
		public static final int layout_loocha_audio_record_dialog_move_up = 0x7f030161;
		public static final int layout_loocha_auto_search = 0x7f030162;
		public static final int layout_loocha_dialog_message_edit_controls = 0x7f030165;
		public static final int layout_loocha_editor_topic_message_attachment_item = 0x7f030167;
		public static final int layout_loocha_face_gridview = 0x7f03016a;
		public static final int layout_loocha_face_selection_dialog = 0x7f03016b;
		public static final int layout_loocha_force_update = 0x7f03016d;
		public static final int layout_loocha_message_attachment_item = 0x7f030174;
		public static final int layout_loocha_message_edit_controls = 0x7f030175;
		public static final int layout_loocha_search = 0x7f03017c;
		public static final int layout_mainpage_menu_item_1 = 0x7f03018a;
		public static final int layout_mainpage_menu_item_2 = 0x7f03018b;
		public static final int layout_notification_upload = 0x7f0301b5;
		public static final int layout_photo_gallery_picker = 0x7f0301c9;
		public static final int layout_popup_menu_items = 0x7f0301cc;
		public static final int layout_recorder_voice_player = 0x7f0301d9;
		public static final int layout_scroll_to_top = 0x7f0301e3;
		public static final int layout_search_edit_grid_item = 0x7f0301e8;
		public static final int layout_search_label = 0x7f0301ee;
		public static final int layout_search_label_small = 0x7f0301ef;
		public static final int layout_sliding_frame = 0x7f030200;
		public static final int layout_title_menu_button = 0x7f030229;
		public static final int layout_title_menu_items = 0x7f03022a;
		public static final int layout_title_tab_bar_item = 0x7f03022c;
		public static final int layout_toast_alert_dialog = 0x7f03022d;
		public static final int layout_toast_popupwindow = 0x7f03022e;
		public static final int layout_updating_notification = 0x7f03023c;
		public static final int layout_video_player = 0x7f030240;
		public static final int layout_view_stub_comment_view = 0x7f030241;
		public static final int layout_view_stub_custom_footbar = 0x7f030242;
		public static final int layout_view_stub_footbar = 0x7f030243;
		public static final int layout_xmpp_oberver = 0x7f030249;
		public static final int notification_content_view = 0x7f03024e;
		public static final int pull_to_refresh_header_horizontal = 0x7f030251;
		public static final int pull_to_refresh_header_vertical = 0x7f030252;
		public static final int status_bar_latest_event_content = 0x7f030254;
		public static final int typing_filter = 0x7f030258;
	}

	public static final class anim {
		public static final int anim_customer_foot_bar_bottom_flip_in = 0x7f040007;
		public static final int anim_customer_foot_bar_bottom_flip_out = 0x7f040008;
		public static final int anim_foot_bar_bottom_flip_in = 0x7f040009;
		public static final int anim_foot_bar_bottom_flip_out = 0x7f04000a;
		public static final int anim_info_dialog_dismiss = 0x7f04000e;
		public static final int anim_info_dialog_show = 0x7f04000f;
		public static final int anim_interpolator = 0x7f040010;
		public static final int anim_map_pop_list_hide = 0x7f040018;
		public static final int anim_map_pop_list_show = 0x7f040019;
		public static final int anim_show_out = 0x7f040021;
		public static final int anim_window_close_in = 0x7f040029;
		public static final int anim_window_close_out = 0x7f04002a;
		public static final int anim_window_in = 0x7f04002b;
		public static final int anim_window_out = 0x7f04002c;
		public static final int fade_in = 0x7f04002d;
		public static final int fade_out = 0x7f04002e;
		public static final int flipper_slide_left_in = 0x7f04002f;
		public static final int flipper_slide_left_out = 0x7f040030;
		public static final int flipper_slide_right_in = 0x7f040031;
		public static final int flipper_slide_right_out = 0x7f040032;
		public static final int grow_fade_in_center = 0x7f040033;
		public static final int popup_menu_enter = 0x7f040034;
		public static final int popup_menu_exit = 0x7f040035;
		public static final int shrink_fade_out_center = 0x7f04003c;
		public static final int slide_in_from_bottom = 0x7f04003d;
		public static final int slide_in_from_top = 0x7f04003e;
		public static final int slide_out_to_bottom = 0x7f04003f;
		public static final int slide_out_to_top = 0x7f040040;
	}

	public static final class raw {
		public static final int phonenumber_metadata_proto_cn = 0x7f050001;
		public static final int phonenumber_metadata_proto_us = 0x7f050002;
	}

	public static final class string {
		public static final int account_error = 0x7f0601c6;
		public static final int activity_props_notify_formate = 0x7f060034;
		public static final int alert_title = 0x7f06009a;
		public static final int am_hour_format = 0x7f060041;
		public static final int app_name = 0x7f06000f;
		public static final int app_update_address = 0x7f060004;
		public static final int attention = 0x7f0601a2;
		public static final int audit_space_message_success = 0x7f06004a;
		public static final int auto_async_contacts = 0x7f060178;
		public static final int auto_login = 0x7f0600f1;
		public static final int bandwidth_title = 0x7f06016e;
		public static final int campus_admin = 0x7f060003;
		public static final int cancel = 0x7f060097;
		public static final int cannot_connect_to_server = 0x7f060078;
		public static final int chat_room_msg_notify_formate = 0x7f060093;
		public static final int chat_room_msg_notify_formate_only_one = 0x7f060094;
		public static final int check_camera_authority = 0x7f060142;
		public static final int chose_upload_type = 0x7f060129;
		public static final int click_to_refresh_messages = 0x7f0600e7;
		public static final int close = 0x7f060105;
		public static final int comment_view_photos_hint = 0x7f060139;
		public static final int confirm = 0x7f060104;
		public static final int confirm_del = 0x7f0601cd;
		public static final int confirm_version_download = 0x7f060095;
		public static final int content_error = 0x7f0601c2;
		public static final int content_lenght_error = 0x7f0601c3;
		public static final int create_space_message_fail_permissions = 0x7f06004c;
		public static final int create_space_message_fail_upper_limit = 0x7f06004d;
		public static final int create_space_message_successful = 0x7f06004b;
		public static final int crop_discard_text = 0x7f0600dc;
		public static final int crop_label = 0x7f0600df;
		public static final int crop_save_text = 0x7f0600db;
		public static final int currentVersionCode = 0x7f0600fa;
		public static final int currentVersionInstruction = 0x7f0600f9;
		public static final int date_friday = 0x7f060047;
		public static final int date_monday = 0x7f060043;
		public static final int date_saturday = 0x7f060048;
		public static final int date_sunday = 0x7f060049;
		public static final int date_thursday = 0x7f060046;
		public static final int date_tuesday = 0x7f060044;
		public static final int date_wednesday = 0x7f060045;
		public static final int day_format = 0x7f060040;
		public static final int db_data_upgrade = 0x7f0600ac;
		public static final int del_pic = 0x7f0601ab;
		public static final int delete_all = 0x7f0601a3;
		public static final int desc_facial_expression = 0x7f06010a;
		public static final int details_hms = 0x7f0600cd;
		public static final int details_ms = 0x7f0600cc;
		public static final int dialog_file = 0x7f06012b;
		public static final int dialog_image = 0x7f060110;
		public static final int dialog_image_video = 0x7f06012c;
		public static final int dialog_music = 0x7f06012a;
		public static final int dialog_video = 0x7f060111;
		public static final int download_error_message = 0x7f060123;
		public static final int download_fail = 0x7f0600d3;
		public static final int download_failed = 0x7f060121;
		public static final int download_invite_request = 0x7f060176;
		public static final int download_scale = 0x7f06011f;
		public static final int download_success = 0x7f060120;
		public static final int download_tips = 0x7f060096;
		public static final int downloading = 0x7f060122;
		public static final int fail_record_video = 0x7f060109;
		public static final int file_exist = 0x7f060010;
		public static final int file_not_exist = 0x7f06010e;
		public static final int file_not_exist_memory = 0x7f06010f;
		public static final int file_server_address = 0x7f060007;
		public static final int files_upload_already = 0x7f06008c;
		public static final int files_upload_failed = 0x7f06008e;
		public static final int files_upload_success = 0x7f06008d;
		public static final int forget_password = 0x7f0600f3;
		public static final int format_duration_hour = 0x7f060087;
		public static final int format_duration_minute = 0x7f060088;
		public static final int format_duration_second = 0x7f060089;
		public static final int free_bandwidth_desc = 0x7f060170;
		public static final int free_bandwidth_get = 0x7f060175;
		public static final int free_bandwidth_tips_1 = 0x7f060171;
		public static final int free_bandwidth_tips_2 = 0x7f060172;
		public static final int free_bandwidth_tips_3 = 0x7f060173;
		public static final int free_bandwidth_tips_4 = 0x7f060174;
		public static final int free_bandwidth_title = 0x7f06016f;
		public static final int function_panel_button_camera = 0x7f06012f;
		public static final int function_panel_button_ptt = 0x7f060130;
		public static final int function_panel_button_vcard = 0x7f060131;
		public static final int function_panel_button_voice = 0x7f06012e;
		public static final int gift_notify_formate = 0x7f060032;
		public static final int gifts_notify_formate = 0x7f060033;
		public static final int group_invite_notify_formate = 0x7f060031;
		public static final int group_msg_notify_formate = 0x7f060030;
		public static final int group_tag = 0x7f060143;
		public static final int hello = 0x7f0601a5;
		public static final int image = 0x7f060134;
		public static final int image_loader_download = 0x7f0600d4;
		public static final int input_legal_account = 0x7f0600f4;
		public static final int input_legal_commend_account = 0x7f0600f5;
		public static final int input_search_words = 0x7f06013b;
		public static final int invite_fail = 0x7f06008f;
		public static final int invite_sms_content = 0x7f06008a;
		public static final int io_exception_sdcard = 0x7f0601ac;
		public static final int isUpdate = 0x7f0600fe;
		public static final int loading_data = 0x7f0601c7;
		public static final int loading_video = 0x7f0600cb;
		public static final int login_account_hint = 0x7f0600ee;
		public static final int login_password_hint = 0x7f0600ef;
		public static final int login_verify = 0x7f0600f2;
		public static final int menu_about = 0x7f06011d;
		public static final int menu_dialog_default_title = 0x7f0601ad;
		public static final int menu_exit = 0x7f06011e;
		public static final int menu_settings = 0x7f06011b;
		public static final int message_audio = 0x7f0600a8;
		public static final int message_send = 0x7f060108;
		public static final int message_thumb = 0x7f0600aa;
		public static final int message_video = 0x7f0600ab;
		public static final int message_voice = 0x7f0600a9;
		public static final int min_support_vercode = 0x7f06016c;
		public static final int modify_avatar = 0x7f060116;
		public static final int month_format = 0x7f06003f;
		public static final int movie_view_label = 0x7f0600e0;
		public static final int msg_notify_formate = 0x7f06002d;
		public static final int msg_notify_multiperson_formate = 0x7f06002e;
		public static final int msg_notify_system = 0x7f06002f;
		public static final int music_load_error = 0x7f060079;
		public static final int music_play_error = 0x7f06007a;
		public static final int mydialogTitle = 0x7f0600ff;
		public static final int mynegative = 0x7f060103;
		public static final int mypositive = 0x7f060100;
		public static final int mypositiveMessage = 0x7f060102;
		public static final int mypositiveTitle = 0x7f060101;
		public static final int net_error = 0x7f0601bf;
		public static final int net_res_load_error = 0x7f0600ae;
		public static final int net_res_loading = 0x7f0600ad;
		public static final int network_error_failed = 0x7f0600f7;
		public static final int network_error_try_later = 0x7f060077;
		public static final int network_unavailable_cannot_write = 0x7f060135;
		public static final int newVersionCode = 0x7f0600fc;
		public static final int newVersionDescription = 0x7f0600fd;
		public static final int newVersionInstruction = 0x7f0600fb;
		public static final int new_msg_file = 0x7f060028;
		public static final int new_msg_formate = 0x7f060026;
		public static final int new_msg_music = 0x7f060029;
		public static final int new_msg_photo = 0x7f06002a;
		public static final int new_msg_vcard = 0x7f060027;
		public static final int new_msg_video = 0x7f06002b;
		public static final int new_msg_voice = 0x7f06002c;
		public static final int no_content_to_send = 0x7f060138;
		public static final int no_more_data = 0x7f060140;
		public static final int no_sdcard = 0x7f06007b;
		public static final int no_sim = 0x7f06004e;
		public static final int no_voice_right = 0x7f06007c;
		public static final int not_receive_message = 0x7f0600af;
		public static final int not_support = 0x7f06010b;
		public static final int notice_accept_challenge = 0x7f060070;
		public static final int notice_accept_challenge_without_name = 0x7f060071;
		public static final int notice_add_to_group = 0x7f06006c;
		public static final int notice_announce = 0x7f060068;
		public static final int notice_comment = 0x7f06004f;
		public static final int notice_comment_at = 0x7f060057;
		public static final int notice_comment_reply = 0x7f06005a;
		public static final int notice_compete_challenge_delete = 0x7f060072;
		public static final int notice_compete_fail = 0x7f06006f;
		public static final int notice_compete_success = 0x7f06006e;
		public static final int notice_credit_increase = 0x7f060073;
		public static final int notice_fans_leave_message = 0x7f060053;
		public static final int notice_group_add_position = 0x7f060069;
		public static final int notice_group_alert_name = 0x7f060064;
		public static final int notice_group_delete = 0x7f060060;
		public static final int notice_group_delete_member = 0x7f060063;
		public static final int notice_group_member_invite = 0x7f060062;
		public static final int notice_group_message_comment = 0x7f060051;
		public static final int notice_group_new_join = 0x7f06006d;
		public static final int notice_group_owner_invite = 0x7f060061;
		public static final int notice_group_quit = 0x7f06005e;
		public static final int notice_group_request_join = 0x7f06005f;
		public static final int notice_group_response_join_agree = 0x7f060065;
		public static final int notice_group_response_join_refuse = 0x7f060066;
		public static final int notice_group_response_owner_invite = 0x7f060067;
		public static final int notice_leave_message = 0x7f060052;
		public static final int notice_leave_message_reply = 0x7f060056;
		public static final int notice_leave_message_reply_ower = 0x7f060055;
		public static final int notice_message_share = 0x7f060058;
		public static final int notice_new_message = 0x7f06006a;
		public static final int notice_photo_comment = 0x7f060050;
		public static final int notice_signature_comment = 0x7f060059;
		public static final int notice_space_message_as_hot = 0x7f06005c;
		public static final int notice_space_message_as_hot_no_credit = 0x7f06005d;
		public static final int notice_top_ten_ticket_noitce = 0x7f060054;
		public static final int notice_topic_comment_reply = 0x7f06005b;
		public static final int notification_cr_message_multi = 0x7f0600a4;
		public static final int notification_cr_multi = 0x7f0600a2;
		public static final int notification_cr_title = 0x7f0600a3;
		public static final int notification_friend_request_msg = 0x7f06009f;
		public static final int notification_friend_request_msg_multi = 0x7f0600a1;
		public static final int notification_friend_request_sms_msg = 0x7f0600a0;
		public static final int notification_friend_request_title = 0x7f06009e;
		public static final int notification_gp_chat_msg_multi = 0x7f0600a7;
		public static final int notification_gp_chat_title = 0x7f0600a6;
		public static final int notification_gp_chat_title_multi = 0x7f0600a5;
		public static final int notification_pm_message_multi = 0x7f06009d;
		public static final int notification_pm_title = 0x7f06009c;
		public static final int notification_pm_title_multi = 0x7f06009b;
		public static final int now_play = 0x7f060084;
		public static final int oauth_error = 0x7f0601c4;
		public static final int ok = 0x7f0601a4;
		public static final int operations = 0x7f06012d;
		public static final int personal_message_edit_talk_not_online = 0x7f060132;
		public static final int photo_count_is_max = 0x7f060133;
		public static final int photo_gallery = 0x7f060114;
		public static final int please_login = 0x7f0601a8;
		public static final int pls_input_search_content = 0x7f06013c;
		public static final int pm_hour_format = 0x7f060042;
		public static final int post_pair_double_fail = 0x7f060076;
		public static final int project_name = 0x7f060001;
		public static final int publish_failed = 0x7f060074;
		public static final int publish_ok = 0x7f060075;
		public static final int pull_to_refresh_from_bottom_load_label = 0x7f0600eb;
		public static final int pull_to_refresh_from_bottom_load_more = 0x7f0600ec;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0600e8;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0600ea;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0600e9;
		public static final int pull_to_refresh_load_label = 0x7f0600e5;
		public static final int pull_to_refresh_load_more = 0x7f0600e6;
		public static final int pull_to_refresh_new_messages = 0x7f0600ed;
		public static final int pull_to_refresh_pull_label = 0x7f0600e2;
		public static final int pull_to_refresh_refreshing_label = 0x7f0600e4;
		public static final int pull_to_refresh_release_label = 0x7f0600e3;
		public static final int push_to_audio = 0x7f06010c;
		public static final int push_to_audio_error = 0x7f06010d;
		public static final int record_time_low = 0x7f060124;
		public static final int register_textview_occupied = 0x7f0600f8;
		public static final int registration_uri = 0x7f060002;
		public static final int remember_password = 0x7f0600f0;
		public static final int renren_sdk_album_description_hint = 0x7f060189;
		public static final int renren_sdk_album_description_label = 0x7f060183;
		public static final int renren_sdk_album_location_hint = 0x7f060188;
		public static final int renren_sdk_album_location_label = 0x7f060182;
		public static final int renren_sdk_album_name_hint = 0x7f060187;
		public static final int renren_sdk_album_name_label = 0x7f060180;
		public static final int renren_sdk_album_visible_label = 0x7f060181;
		public static final int renren_sdk_cancel = 0x7f060185;
		public static final int renren_sdk_login = 0x7f060197;
		public static final int renren_sdk_long_status = 0x7f060191;
		public static final int renren_sdk_mobile_album = 0x7f06018b;
		public static final int renren_sdk_object_init_error = 0x7f060193;
		public static final int renren_sdk_password = 0x7f060196;
		public static final int renren_sdk_pay_repair_btn_text = 0x7f06019b;
		public static final int renren_sdk_pay_repair_order_amount = 0x7f06019d;
		public static final int renren_sdk_pay_repair_order_bid = 0x7f06019f;
		public static final int renren_sdk_pay_repair_order_des = 0x7f0601a0;
		public static final int renren_sdk_pay_repair_order_number = 0x7f06019c;
		public static final int renren_sdk_pay_repair_order_status = 0x7f0601a1;
		public static final int renren_sdk_pay_repair_order_time = 0x7f06019e;
		public static final int renren_sdk_pay_repair_overview = 0x7f060199;
		public static final int renren_sdk_pay_repair_remove_all = 0x7f06019a;
		public static final int renren_sdk_photo_caption_hint = 0x7f06018a;
		public static final int renren_sdk_publish_null_status_alert = 0x7f060194;
		public static final int renren_sdk_publish_status_hint = 0x7f060192;
		public static final int renren_sdk_status_cancel = 0x7f060190;
		public static final int renren_sdk_status_hint = 0x7f06018c;
		public static final int renren_sdk_status_publish = 0x7f06018f;
		public static final int renren_sdk_status_publish_failed = 0x7f06018e;
		public static final int renren_sdk_status_publish_success = 0x7f06018d;
		public static final int renren_sdk_submit = 0x7f060184;
		public static final int renren_sdk_title_label = 0x7f06017e;
		public static final int renren_sdk_title_upload_label = 0x7f06017f;
		public static final int renren_sdk_upload = 0x7f060186;
		public static final int renren_sdk_upload_photo_change_user = 0x7f060198;
		public static final int renren_sdk_username = 0x7f060195;
		public static final int repeat_error = 0x7f0601c1;
		public static final int replied = 0x7f06013a;
		public static final int reply_to = 0x7f060137;
		public static final int request_error = 0x7f0601c0;
		public static final int resume_playing_message = 0x7f0600cf;
		public static final int resume_playing_restart = 0x7f0600d1;
		public static final int resume_playing_resume = 0x7f0600d0;
		public static final int resume_playing_title = 0x7f0600ce;
		public static final int running_face_detection = 0x7f0600dd;
		public static final int saving_image = 0x7f0600de;
		public static final int school_not_found = 0x7f060127;
		public static final int sdcard_err = 0x7f0600da;
		public static final int send = 0x7f0601a6;
		public static final int send_failed = 0x7f0601aa;
		public static final int send_success = 0x7f060136;
		public static final int send_sucess = 0x7f0601a9;
		public static final int server_error = 0x7f0601c5;
		public static final int setting_about_description = 0x7f06016d;
		public static final int setting_about_distribute_date = 0x7f060000;
		public static final int share = 0x7f0601b3;
		public static final int share_accept_error_gag = 0x7f0601ca;
		public static final int share_authorize_renren = 0x7f0601b1;
		public static final int share_authorize_sina = 0x7f0601af;
		public static final int share_authorize_tencent = 0x7f0601b0;
		public static final int share_campus = 0x7f0601b9;
		public static final int share_dialog_title = 0x7f0601a7;
		public static final int share_done = 0x7f0601b6;
		public static final int share_failed = 0x7f0601b8;
		public static final int share_from_app_campus = 0x7f0601b2;
		public static final int share_myspace = 0x7f0601bc;
		public static final int share_pic = 0x7f0601b4;
		public static final int share_renren = 0x7f0601bd;
		public static final int share_self_error = 0x7f0601be;
		public static final int share_sina = 0x7f0601ba;
		public static final int share_success = 0x7f0601b7;
		public static final int share_tencent = 0x7f0601bb;
		public static final int share_title = 0x7f0601b5;
		public static final int show_image_date_formate = 0x7f060085;
		public static final int show_month_formate = 0x7f060086;
		public static final int simple_profile_delete_group_member = 0x7f060090;
		public static final int size_unknown = 0x7f060083;
		public static final int space = 0x7f0600e1;
		public static final int space_is_low = 0x7f0600d2;
		public static final int space_message_not_exist = 0x7f060092;
		public static final int str_byte = 0x7f060082;
		public static final int str_data_loading = 0x7f06013e;
		public static final int str_filter_campus_user = 0x7f060179;
		public static final int str_force_update = 0x7f060126;
		public static final int str_has_no_storage = 0x7f060125;
		public static final int str_no_data = 0x7f06013f;
		public static final int str_search = 0x7f060141;
		public static final int str_set_post_contacts_prompt = 0x7f06017b;
		public static final int str_short_download_address = 0x7f06008b;
		public static final int str_sms_not_available = 0x7f060177;
		public static final int str_system_notice = 0x7f06007d;
		public static final int str_system_notice_all = 0x7f060081;
		public static final int str_system_notice_notices = 0x7f06007e;
		public static final int str_system_notice_pms = 0x7f060080;
		public static final int str_system_notice_relations = 0x7f06007f;
		public static final int string_campus_confirm = 0x7f060098;
		public static final int string_download_fail = 0x7f060106;
		public static final int string_no_handler_for_this_type_of_file = 0x7f060117;
		public static final int string_pms_conversation_challenge_despise = 0x7f060024;
		public static final int string_pms_conversation_challenge_failed = 0x7f060023;
		public static final int string_pms_conversation_challenge_success = 0x7f060022;
		public static final int string_pms_conversation_close_friend_clear = 0x7f06001f;
		public static final int string_pms_conversation_close_friend_request = 0x7f06001c;
		public static final int string_pms_conversation_close_friend_response_no = 0x7f06001e;
		public static final int string_pms_conversation_close_friend_response_yes = 0x7f06001d;
		public static final int string_pms_conversation_files = 0x7f060014;
		public static final int string_pms_conversation_forward_message = 0x7f060020;
		public static final int string_pms_conversation_forward_topic = 0x7f060021;
		public static final int string_pms_conversation_friend_request = 0x7f06001a;
		public static final int string_pms_conversation_friend_response = 0x7f06001b;
		public static final int string_pms_conversation_music = 0x7f060017;
		public static final int string_pms_conversation_photo = 0x7f060015;
		public static final int string_pms_conversation_recieve = 0x7f060012;
		public static final int string_pms_conversation_send = 0x7f060011;
		public static final int string_pms_conversation_trick = 0x7f060019;
		public static final int string_pms_conversation_vcard = 0x7f060013;
		public static final int string_pms_conversation_video = 0x7f060016;
		public static final int string_pms_conversation_voice = 0x7f060018;
		public static final int string_pms_despise = 0x7f060025;
		public static final int string_space_is_low = 0x7f060107;
		public static final int string_unknow_name = 0x7f060035;
		public static final int stun_server_ip = 0x7f060005;
		public static final int stun_server_port = 0x7f060006;
		public static final int system_settings = 0x7f06011c;
		public static final int take_photo = 0x7f060112;
		public static final int take_video = 0x7f060113;
		public static final int task_complete_campus = 0x7f06017a;
		public static final int time_days = 0x7f06003b;
		public static final int time_days_before = 0x7f060036;
		public static final int time_hours = 0x7f06003c;
		public static final int time_hours_before = 0x7f060037;
		public static final int time_minutes = 0x7f06003d;
		public static final int time_minutes_before = 0x7f060038;
		public static final int time_right_now = 0x7f06003a;
		public static final int time_seconds = 0x7f06003e;
		public static final int time_seconds_before = 0x7f060039;
		public static final int toast_save_image_fail = 0x7f0600d6;
		public static final int toast_save_image_finish = 0x7f0600d8;
		public static final int toast_save_image_ing = 0x7f0600d7;
		public static final int toast_save_image_success = 0x7f0600d5;
		public static final int token_outtime_relogin = 0x7f0601ae;
		public static final int type_space_verify_state_successful = 0x7f06006b;
		public static final int u_block_other_cant_send_msg = 0x7f0600b0;
		public static final int unknown_error = 0x7f060118;
		public static final int update_notify = 0x7f06011a;
		public static final int update_notify_download = 0x7f060119;
		public static final int ur_account_login_in_other_phone = 0x7f060099;
		public static final int user_unexist_or_password_failed = 0x7f0600f6;
		public static final int video_err = 0x7f0600d9;
		public static final int video_gallery = 0x7f060115;
		public static final int web_server_ip = 0x7f06000c;
		public static final int web_server_port = 0x7f06000d;
		public static final int web_server_scheme = 0x7f06000b;
		public static final int web_server_suffix = 0x7f06000e;
		public static final int wechat_app_id = 0x7f06017c;
		public static final int wechat_app_secret = 0x7f06017d;
		public static final int weichat_error_fail = 0x7f0601c9;
		public static final int weichat_error_not_install = 0x7f0601c8;
		public static final int weichat_not_install = 0x7f0601cc;
		public static final int weichat_qrcode_share_text = 0x7f0601cb;
		public static final int weichat_share_title = 0x7f060128;
		public static final int word_no_more = 0x7f06013d;
		public static final int xmpp_connect_fail = 0x7f0600b3;
		public static final int xmpp_connected = 0x7f0600b2;
		public static final int xmpp_connecting = 0x7f0600b1;
		public static final int xmpp_server_ip = 0x7f060008;
		public static final int xmpp_server_port = 0x7f060009;
		public static final int xmpp_service_name = 0x7f06000a;
		public static final int you_have_been_disallowed_to_post = 0x7f060091;
	}

	public static final class style {
		public static final int AbsDialog = 0x7f0b0011;
		public static final int AlertDialog = 0x7f0b0001;
		public static final int AlertDialogFullScreen = 0x7f0b0002;
		public static final int Animation = 0x7f0b0017;
		public static final int Animation_TypingFilter = 0x7f0b0018;
		public static final int Animation_TypingFilterRestore = 0x7f0b0019;
		public static final int ChatRoomModifyNameInput = 0x7f0b0026;
		public static final int ContentOverlay = 0x7f0b0027;
		public static final int CustomDialog = 0x7f0b0010;
		public static final int CustomDialog_NoFrame = 0x7f0b0012;
		public static final int CustomDialog_Translucent = 0x7f0b0013;
		public static final int FunctionPanelButtonStyle = 0x7f0b0015;
		public static final int GrayButton = 0x7f0b001c;
		public static final int GrayButtonFrame = 0x7f0b001e;
		public static final int GrayFrameInputStyle = 0x7f0b0021;
		public static final int GreenButton = 0x7f0b001d;
		public static final int GreenButtonFrame = 0x7f0b001f;
		public static final int NoAnimation = 0x7f0b0000;
		public static final int PhotoGalleryPickerStyle = 0x7f0b0014;
		public static final int RegisterAndLoginInputStyle = 0x7f0b0025;
		public static final int RegisterAndLoginInputStyleBody = 0x7f0b0023;
		public static final int RegisterAndLoginInputStyleFoot = 0x7f0b0024;
		public static final int RegisterAndLoginInputStyleHead = 0x7f0b0022;
		public static final int StandardButton = 0x7f0b001b;
		public static final int Theme_CustomDialog = 0x7f0b000e;
		public static final int TomatoButton = 0x7f0b0020;
		public static final int TransNoTitleBar = 0x7f0b001a;
		public static final int pop_anim_style = 0x7f0b000f;
		public static final int ptr_arrow = 0x7f0b0009;
		public static final int ptr_header = 0x7f0b0008;
		public static final int ptr_headerContainer = 0x7f0b0007;
		public static final int ptr_last_updated = 0x7f0b000d;
		public static final int ptr_spinner = 0x7f0b000a;
		public static final int ptr_text = 0x7f0b000c;
		public static final int ptr_textwrapper = 0x7f0b000b;
		public static final int recorder_voice_circle_progressbar = 0x7f0b0016;
		public static final int weibosdk_ContentOverlay = 0x7f0b0028;
	}

	public static final class styleable {
		public static final int[] AbsListView = {
			R.attr.listSelector,
			R.attr.drawSelectorOnTop,
			R.attr.stackFromBottom,
			R.attr.scrollingCache,
			R.attr.textFilterEnabled,
			R.attr.transcriptMode,
			R.attr.cacheColorHint,
			R.attr.fastScrollEnabled,
			R.attr.smoothScrollbar,
			R.attr.choiceMode,
			R.attr.fastScrollAlwaysVisible
		};
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;
		public static final int[] KeyboardLayout = {
			R.attr.scrollView
		};
		public static final int KeyboardLayout_scrollView = 0;
		public static final int[] LayoutWithBluredBackground = {
			R.attr.blurRadius,
			R.attr.captureMode,
			R.attr.pureColor
		};
		public static final int LayoutWithBluredBackground_blurRadius = 0;
		public static final int LayoutWithBluredBackground_captureMode = 1;
		public static final int LayoutWithBluredBackground_pureColor = 2;
		public static final int[] ListView = {
			android.R.attr.entries,
			R.attr.divider,
			R.attr.dividerHeight,
			R.attr.headerDividersEnabled,
			R.attr.footerDividersEnabled,
			R.attr.overScrollHeader,
			R.attr.overScrollFooter
		};
		public static final int ListView_android_entries = 0;
		public static final int ListView_divider = 1;
		public static final int ListView_dividerHeight = 2;
		public static final int ListView_footerDividersEnabled = 4;
		public static final int ListView_headerDividersEnabled = 3;
		public static final int ListView_overScrollFooter = 6;
		public static final int ListView_overScrollHeader = 5;
		public static final int[] MainPageMenuItemView = {
			R.attr.orientation,
			R.attr.gapInTextAndImg,
			R.attr.text,
			R.attr.image,
			R.attr.menuTextColor,
			R.attr.menuTextSize
		};
		public static final int MainPageMenuItemView_gapInTextAndImg = 1;
		public static final int MainPageMenuItemView_image = 3;
		public static final int MainPageMenuItemView_menuTextColor = 4;
		public static final int MainPageMenuItemView_menuTextSize = 5;
		public static final int MainPageMenuItemView_orientation = 0;
		public static final int MainPageMenuItemView_text = 2;
		public static final int[] PagerNumberView = {
			R.attr.selectedIndicator,
			R.attr.unselectedIndicator,
			R.attr.indicatorMargin,
			R.attr.displayCurrentNumber,
			R.attr.numberTextSize
		};
		public static final int PagerNumberView_displayCurrentNumber = 3;
		public static final int PagerNumberView_indicatorMargin = 2;
		public static final int PagerNumberView_numberTextSize = 4;
		public static final int PagerNumberView_selectedIndicator = 0;
		public static final int PagerNumberView_unselectedIndicator = 1;
		public static final int[] PullToRefresh = {
			R.attr.ptrRefreshableViewBackground,
			R.attr.ptrHeaderBackground,
			R.attr.ptrHeaderTextColor,
			R.attr.ptrHeaderSubTextColor,
			R.attr.ptrMode,
			R.attr.ptrShowIndicator,
			R.attr.ptrDrawable,
			R.attr.ptrDrawableStart,
			R.attr.ptrDrawableEnd,
			R.attr.ptrOverScroll,
			R.attr.ptrHeaderTextAppearance,
			R.attr.ptrSubHeaderTextAppearance,
			R.attr.ptrAnimationStyle,
			R.attr.ptrScrollingWhileRefreshingEnabled,
			R.attr.ptrListViewExtrasEnabled,
			R.attr.ptrRotateDrawableWhilePulling,
			R.attr.ptrAdapterViewBackground,
			R.attr.ptrDrawableTop,
			R.attr.ptrDrawableBottom
		};
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int[] RoundProgressBar = {
			R.attr.roundColor,
			R.attr.roundProgressColor,
			R.attr.roundProgressTextColor,
			R.attr.roundProgressTextSize,
			R.attr.roundWidth,
			R.attr.max,
			R.attr.textIsDisplayable,
			R.attr.style,
			R.attr.roundProgressTag
		};
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundProgressTag = 8;
		public static final int RoundProgressBar_roundProgressTextColor = 2;
		public static final int RoundProgressBar_roundProgressTextSize = 3;
		public static final int RoundProgressBar_roundWidth = 4;
		public static final int RoundProgressBar_style = 7;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int[] UserAvatar = {
			R.attr.cornerRadius,
			R.attr.drawable_default,
			R.attr.drawable_cover,
			R.attr.drawable_lower_right,
			R.attr.corner_lower_right,
			R.attr.drawable_upper_right,
			R.attr.corner_upper_right
		};
		public static final int UserAvatar_cornerRadius = 0;
		public static final int UserAvatar_corner_lower_right = 4;
		public static final int UserAvatar_corner_upper_right = 6;
		public static final int UserAvatar_drawable_cover = 2;
		public static final int UserAvatar_drawable_default = 1;
		public static final int UserAvatar_drawable_lower_right = 3;
		public static final int UserAvatar_drawable_upper_right = 5;
		public static final int[] View = {
			android.R.attr.scrollbarSize,
			android.R.attr.scrollbarThumbHorizontal,
			android.R.attr.scrollbarThumbVertical,
			android.R.attr.scrollbarTrackHorizontal,
			android.R.attr.scrollbarTrackVertical,
			android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
			android.R.attr.scrollbarAlwaysDrawVerticalTrack,
			android.R.attr.scrollbarStyle,
			android.R.attr.id,
			android.R.attr.tag,
			android.R.attr.scrollX,
			android.R.attr.scrollY,
			android.R.attr.background,
			android.R.attr.padding,
			android.R.attr.paddingLeft,
			android.R.attr.paddingTop,
			android.R.attr.paddingRight,
			android.R.attr.paddingBottom,
			android.R.attr.focusable,
			android.R.attr.focusableInTouchMode,
			android.R.attr.visibility,
			android.R.attr.fitsSystemWindows,
			android.R.attr.scrollbars,
			android.R.attr.fadingEdge,
			android.R.attr.fadingEdgeLength,
			android.R.attr.nextFocusLeft,
			android.R.attr.nextFocusRight,
			android.R.attr.nextFocusUp,
			android.R.attr.nextFocusDown,
			android.R.attr.clickable,
			android.R.attr.longClickable,
			android.R.attr.saveEnabled,
			android.R.attr.drawingCacheQuality,
			android.R.attr.duplicateParentState,
			android.R.attr.minWidth,
			android.R.attr.minHeight,
			android.R.attr.soundEffectsEnabled,
			android.R.attr.keepScreenOn,
			android.R.attr.isScrollContainer,
			android.R.attr.hapticFeedbackEnabled,
			android.R.attr.onClick,
			android.R.attr.contentDescription,
			android.R.attr.scrollbarFadeDuration,
			android.R.attr.scrollbarDefaultDelayBeforeFade,
			android.R.attr.fadeScrollbars
		};
		public static final int View_android_background = 12;
		public static final int View_android_clickable = 29;
		public static final int View_android_contentDescription = 41;
		public static final int View_android_drawingCacheQuality = 32;
		public static final int View_android_duplicateParentState = 33;
		public static final int View_android_fadeScrollbars = 44;
		public static final int View_android_fadingEdge = 23;
		public static final int View_android_fadingEdgeLength = 24;
		public static final int View_android_fitsSystemWindows = 21;
		public static final int View_android_focusable = 18;
		public static final int View_android_focusableInTouchMode = 19;
		public static final int View_android_hapticFeedbackEnabled = 39;
		public static final int View_android_id = 8;
		public static final int View_android_isScrollContainer = 38;
		public static final int View_android_keepScreenOn = 37;
		public static final int View_android_longClickable = 30;
		public static final int View_android_minHeight = 35;
		public static final int View_android_minWidth = 34;
		public static final int View_android_nextFocusDown = 28;
		public static final int View_android_nextFocusLeft = 25;
		public static final int View_android_nextFocusRight = 26;
		public static final int View_android_nextFocusUp = 27;
		public static final int View_android_onClick = 40;
		public static final int View_android_padding = 13;
		public static final int View_android_paddingBottom = 17;
		public static final int View_android_paddingLeft = 14;
		public static final int View_android_paddingRight = 16;
		public static final int View_android_paddingTop = 15;
		public static final int View_android_saveEnabled = 31;
		public static final int View_android_scrollX = 10;
		public static final int View_android_scrollY = 11;
		public static final int View_android_scrollbarAlwaysDrawHorizontalTrack = 5;
		public static final int View_android_scrollbarAlwaysDrawVerticalTrack = 6;
		public static final int View_android_scrollbarDefaultDelayBeforeFade = 43;
		public static final int View_android_scrollbarFadeDuration = 42;
		public static final int View_android_scrollbarSize = 0;
		public static final int View_android_scrollbarStyle = 7;
		public static final int View_android_scrollbarThumbHorizontal = 1;
		public static final int View_android_scrollbarThumbVertical = 2;
		public static final int View_android_scrollbarTrackHorizontal = 3;
		public static final int View_android_scrollbarTrackVertical = 4;
		public static final int View_android_scrollbars = 22;
		public static final int View_android_soundEffectsEnabled = 36;
		public static final int View_android_tag = 9;
		public static final int View_android_visibility = 20;
		public static final int[] audioPlayer = {
			R.attr.backgroundDrawable,
			R.attr.audioTextColor
		};
		public static final int audioPlayer_audioTextColor = 1;
		public static final int audioPlayer_backgroundDrawable = 0;
		public static final int[] popupMenu = {
			R.attr.menuButtonTextSize,
			R.attr.menuButtonTextColor,
			R.attr.expandType,
			R.attr.menuButtonTextStyle,
			R.attr.menuButtonImageWidth,
			R.attr.menuButtonImageHeight,
			R.attr.menuButtonImageScaleType,
			R.attr.menuButtonBackground,
			R.attr.menuButtonDrawableUp,
			R.attr.menuButtonDrawableDown,
			R.attr.itemTextSize,
			R.attr.itemTextColor,
			R.attr.itemTextStyle,
			R.attr.itemWidth,
			R.attr.itemHeight,
			R.attr.itemBackgroundImage,
			R.attr.itemBackgroundColor,
			R.attr.itemListOffsetY,
			R.attr.itemTextColorChecked
		};
		public static final int popupMenu_expandType = 2;
		public static final int popupMenu_itemBackgroundColor = 16;
		public static final int popupMenu_itemBackgroundImage = 15;
		public static final int popupMenu_itemHeight = 14;
		public static final int popupMenu_itemListOffsetY = 17;
		public static final int popupMenu_itemTextColor = 11;
		public static final int popupMenu_itemTextColorChecked = 18;
		public static final int popupMenu_itemTextSize = 10;
		public static final int popupMenu_itemTextStyle = 12;
		public static final int popupMenu_itemWidth = 13;
		public static final int popupMenu_menuButtonBackground = 7;
		public static final int popupMenu_menuButtonDrawableDown = 9;
		public static final int popupMenu_menuButtonDrawableUp = 8;
		public static final int popupMenu_menuButtonImageHeight = 5;
		public static final int popupMenu_menuButtonImageScaleType = 6;
		public static final int popupMenu_menuButtonImageWidth = 4;
		public static final int popupMenu_menuButtonTextColor = 1;
		public static final int popupMenu_menuButtonTextSize = 0;
		public static final int popupMenu_menuButtonTextStyle = 3;
		public static final int[] searchView = {
			R.attr.hint,
			R.attr.autoSearch,
			R.attr.inputBackground,
			R.attr.innerMarginTop,
			R.attr.innerMarginBottom,
			R.attr.body,
			R.attr.buttonTextColor,
			R.attr.innerHeight,
			R.attr.drawableLeft,
			R.attr.inputTextSize,
			R.attr.showButton
		};
		public static final int searchView_autoSearch = 1;
		public static final int searchView_body = 5;
		public static final int searchView_buttonTextColor = 6;
		public static final int searchView_drawableLeft = 8;
		public static final int searchView_hint = 0;
		public static final int searchView_innerHeight = 7;
		public static final int searchView_innerMarginBottom = 4;
		public static final int searchView_innerMarginTop = 3;
		public static final int searchView_inputBackground = 2;
		public static final int searchView_inputTextSize = 9;
		public static final int searchView_showButton = 10;
		public static final int[] tabBar = {
			R.attr.uncheckedTabBGColor,
			R.attr.checkedTabBGColor,
			R.attr.uncheckedTabTxtColor,
			R.attr.checkedTabTxtColor,
			R.attr.tabItemDividerColor
		};
		public static final int tabBar_checkedTabBGColor = 1;
		public static final int tabBar_checkedTabTxtColor = 3;
		public static final int tabBar_tabItemDividerColor = 4;
		public static final int tabBar_uncheckedTabBGColor = 0;
		public static final int tabBar_uncheckedTabTxtColor = 2;
		public static final int[] textImageView = {
			R.attr.textSize,
			R.attr.textColor,
			R.attr.textStyle,
			R.attr.textWidth,
			R.attr.textHeight,
			R.attr.imageWidth,
			R.attr.imageHeight,
			R.attr.imageScaleType,
			R.attr.background,
			R.attr.handleClickAction
		};
		public static final int textImageView_background = 8;
		public static final int textImageView_handleClickAction = 9;
		public static final int textImageView_imageHeight = 6;
		public static final int textImageView_imageScaleType = 7;
		public static final int textImageView_imageWidth = 5;
		public static final int textImageView_textColor = 1;
		public static final int textImageView_textHeight = 4;
		public static final int textImageView_textSize = 0;
		public static final int textImageView_textStyle = 2;
		public static final int textImageView_textWidth = 3;
	}
}
