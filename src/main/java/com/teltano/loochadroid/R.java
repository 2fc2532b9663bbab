package com.teltano.loochadroid;

public final class R {
	public static final class array {
		public static final int emo_old_phrase=2131558400;
		public static final int emo_phrase=2131558401;
	}
	public static final class attr {
		public static final int absListViewStyle=2130772065;
		public static final int audioTextColor=2130772023;
		public static final int autoSearch=2130772031;
		public static final int background=2130771996;
		public static final int backgroundDrawable=2130772022;
		public static final int blurRadius=2130772046;
		public static final int body=2130772035;
		public static final int buttonTextColor=2130772036;
		public static final int cacheColorHint=2130772074;
		public static final int captureMode=2130772047;
		public static final int checkedTabBGColor=2130771999;
		public static final int checkedTabTxtColor=2130772001;
		public static final int choiceMode=2130772077;
		public static final int cornerRadius=2130772049;
		public static final int corner_lower_right=2130772053;
		public static final int corner_upper_right=2130772055;
		public static final int displayCurrentNumber=2130772044;
		public static final int divider=2130772079;
		public static final int dividerHeight=2130772080;
		public static final int drawSelectorOnTop=2130772069;
		public static final int drawableLeft=2130772038;
		public static final int drawable_cover=2130772051;
		public static final int drawable_default=2130772050;
		public static final int drawable_lower_right=2130772052;
		public static final int drawable_upper_right=2130772054;
		public static final int expandType=2130772005;
		public static final int fastScrollAlwaysVisible=2130772078;
		public static final int fastScrollEnabled=2130772075;
		public static final int footerDividersEnabled=2130772082;
		public static final int gapInTextAndImg=2130772025;
		public static final int gridViewStyle=2130772067;
		public static final int handleClickAction=2130771997;
		public static final int headerDividersEnabled=2130772081;
		public static final int hint=2130772030;
		public static final int image=2130772027;
		public static final int imageHeight=2130771994;
		public static final int imageScaleType=2130771995;
		public static final int imageWidth=2130771993;
		public static final int indicatorMargin=2130772043;
		public static final int innerHeight=2130772037;
		public static final int innerMarginBottom=2130772034;
		public static final int innerMarginTop=2130772033;
		public static final int inputBackground=2130772032;
		public static final int inputTextSize=2130772039;
		public static final int itemBackgroundColor=2130772019;
		public static final int itemBackgroundImage=2130772018;
		public static final int itemHeight=2130772017;
		public static final int itemListOffsetY=2130772020;
		public static final int itemTextColor=2130772014;
		public static final int itemTextColorChecked=2130772021;
		public static final int itemTextSize=2130772013;
		public static final int itemTextStyle=2130772015;
		public static final int itemWidth=2130772016;
		public static final int listSelector=2130772068;
		public static final int listViewStyle=2130772066;
		public static final int max=2130772061;
		public static final int menuButtonBackground=2130772010;
		public static final int menuButtonDrawableDown=2130772012;
		public static final int menuButtonDrawableUp=2130772011;
		public static final int menuButtonImageHeight=2130772008;
		public static final int menuButtonImageScaleType=2130772009;
		public static final int menuButtonImageWidth=2130772007;
		public static final int menuButtonTextColor=2130772004;
		public static final int menuButtonTextSize=2130772003;
		public static final int menuButtonTextStyle=2130772006;
		public static final int menuTextColor=2130772028;
		public static final int menuTextSize=2130772029;
		public static final int numberTextSize=2130772045;
		public static final int orientation=2130772024;
		public static final int overScrollFooter=2130772084;
		public static final int overScrollHeader=2130772083;
		public static final int ptrAdapterViewBackground=2130771984;
		public static final int ptrAnimationStyle=2130771980;
		public static final int ptrDrawable=2130771974;
		public static final int ptrDrawableBottom=2130771986;
		public static final int ptrDrawableEnd=2130771976;
		public static final int ptrDrawableStart=2130771975;
		public static final int ptrDrawableTop=2130771985;
		public static final int ptrHeaderBackground=2130771969;
		public static final int ptrHeaderSubTextColor=2130771971;
		public static final int ptrHeaderTextAppearance=2130771978;
		public static final int ptrHeaderTextColor=2130771970;
		public static final int ptrListViewExtrasEnabled=2130771982;
		public static final int ptrMode=2130771972;
		public static final int ptrOverScroll=2130771977;
		public static final int ptrRefreshableViewBackground=2130771968;
		public static final int ptrRotateDrawableWhilePulling=2130771983;
		public static final int ptrScrollingWhileRefreshingEnabled=2130771981;
		public static final int ptrShowIndicator=2130771973;
		public static final int ptrSubHeaderTextAppearance=2130771979;
		public static final int pureColor=2130772048;
		public static final int roundColor=2130772056;
		public static final int roundProgressColor=2130772057;
		public static final int roundProgressTag=2130772064;
		public static final int roundProgressTextColor=2130772058;
		public static final int roundProgressTextSize=2130772059;
		public static final int roundWidth=2130772060;
		public static final int scrollView=2130771987;
		public static final int scrollingCache=2130772071;
		public static final int selectedIndicator=2130772041;
		public static final int showButton=2130772040;
		public static final int smoothScrollbar=2130772076;
		public static final int stackFromBottom=2130772070;
		public static final int style=2130772063;
		public static final int tabItemDividerColor=2130772002;
		public static final int text=2130772026;
		public static final int textColor=2130771989;
		public static final int textFilterEnabled=2130772072;
		public static final int textHeight=2130771992;
		public static final int textIsDisplayable=2130772062;
		public static final int textSize=2130771988;
		public static final int textStyle=2130771990;
		public static final int textWidth=2130771991;
		public static final int transcriptMode=2130772073;
		public static final int uncheckedTabBGColor=2130771998;
		public static final int uncheckedTabTxtColor=2130772000;
		public static final int unselectedIndicator=2130772042;
	}
	public static final class styleable {
		public static final int AbsListView_cacheColorHint=6;
		public static final int AbsListView_choiceMode=9;
		public static final int AbsListView_drawSelectorOnTop=1;
		public static final int AbsListView_fastScrollAlwaysVisible=10;
		public static final int AbsListView_fastScrollEnabled=7;
		public static final int AbsListView_listSelector=0;
		public static final int AbsListView_scrollingCache=3;
		public static final int AbsListView_smoothScrollbar=8;
		public static final int AbsListView_stackFromBottom=2;
		public static final int AbsListView_textFilterEnabled=4;
		public static final int AbsListView_transcriptMode=5;
		public static final int KeyboardLayout_scrollView=0;
		public static final int LayoutWithBluredBackground_blurRadius=0;
		public static final int LayoutWithBluredBackground_captureMode=1;
		public static final int LayoutWithBluredBackground_pureColor=2;
		public static final int ListView_android_entries=0;
		public static final int ListView_divider=1;
		public static final int ListView_dividerHeight=2;
		public static final int ListView_footerDividersEnabled=4;
		public static final int ListView_headerDividersEnabled=3;
		public static final int ListView_overScrollFooter=6;
		public static final int ListView_overScrollHeader=5;
		public static final int MainPageMenuItemView_gapInTextAndImg=1;
		public static final int MainPageMenuItemView_image=3;
		public static final int MainPageMenuItemView_menuTextColor=4;
		public static final int MainPageMenuItemView_menuTextSize=5;
		public static final int MainPageMenuItemView_orientation=0;
		public static final int MainPageMenuItemView_text=2;
		public static final int PagerNumberView_displayCurrentNumber=3;
		public static final int PagerNumberView_indicatorMargin=2;
		public static final int PagerNumberView_numberTextSize=4;
		public static final int PagerNumberView_selectedIndicator=0;
		public static final int PagerNumberView_unselectedIndicator=1;
		public static final int PullToRefresh_ptrAdapterViewBackground=16;
		public static final int PullToRefresh_ptrAnimationStyle=12;
		public static final int PullToRefresh_ptrDrawable=6;
		public static final int PullToRefresh_ptrDrawableBottom=18;
		public static final int PullToRefresh_ptrDrawableEnd=8;
		public static final int PullToRefresh_ptrDrawableStart=7;
		public static final int PullToRefresh_ptrDrawableTop=17;
		public static final int PullToRefresh_ptrHeaderBackground=1;
		public static final int PullToRefresh_ptrHeaderSubTextColor=3;
		public static final int PullToRefresh_ptrHeaderTextAppearance=10;
		public static final int PullToRefresh_ptrHeaderTextColor=2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
		public static final int PullToRefresh_ptrMode=4;
		public static final int PullToRefresh_ptrOverScroll=9;
		public static final int PullToRefresh_ptrRefreshableViewBackground=0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
		public static final int PullToRefresh_ptrShowIndicator=5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
		public static final int RoundProgressBar_max=5;
		public static final int RoundProgressBar_roundColor=0;
		public static final int RoundProgressBar_roundProgressColor=1;
		public static final int RoundProgressBar_roundProgressTag=8;
		public static final int RoundProgressBar_roundProgressTextColor=2;
		public static final int RoundProgressBar_roundProgressTextSize=3;
		public static final int RoundProgressBar_roundWidth=4;
		public static final int RoundProgressBar_style=7;
		public static final int RoundProgressBar_textIsDisplayable=6;
		public static final int UserAvatar_cornerRadius=0;
		public static final int UserAvatar_corner_lower_right=4;
		public static final int UserAvatar_corner_upper_right=6;
		public static final int UserAvatar_drawable_cover=2;
		public static final int UserAvatar_drawable_default=1;
		public static final int UserAvatar_drawable_lower_right=3;
		public static final int UserAvatar_drawable_upper_right=5;
		public static final int View_android_background=12;
		public static final int View_android_clickable=29;
		public static final int View_android_contentDescription=41;
		public static final int View_android_drawingCacheQuality=32;
		public static final int View_android_duplicateParentState=33;
		public static final int View_android_fadeScrollbars=44;
		public static final int View_android_fadingEdge=23;
		public static final int View_android_fadingEdgeLength=24;
		public static final int View_android_fitsSystemWindows=21;
		public static final int View_android_focusable=18;
		public static final int View_android_focusableInTouchMode=19;
		public static final int View_android_hapticFeedbackEnabled=39;
		public static final int View_android_id=8;
		public static final int View_android_isScrollContainer=38;
		public static final int View_android_keepScreenOn=37;
		public static final int View_android_longClickable=30;
		public static final int View_android_minHeight=35;
		public static final int View_android_minWidth=34;
		public static final int View_android_nextFocusDown=28;
		public static final int View_android_nextFocusLeft=25;
		public static final int View_android_nextFocusRight=26;
		public static final int View_android_nextFocusUp=27;
		public static final int View_android_onClick=40;
		public static final int View_android_padding=13;
		public static final int View_android_paddingBottom=17;
		public static final int View_android_paddingLeft=14;
		public static final int View_android_paddingRight=16;
		public static final int View_android_paddingTop=15;
		public static final int View_android_saveEnabled=31;
		public static final int View_android_scrollX=10;
		public static final int View_android_scrollY=11;
		public static final int View_android_scrollbarAlwaysDrawHorizontalTrack=5;
		public static final int View_android_scrollbarAlwaysDrawVerticalTrack=6;
		public static final int View_android_scrollbarDefaultDelayBeforeFade=43;
		public static final int View_android_scrollbarFadeDuration=42;
		public static final int View_android_scrollbarSize=0;
		public static final int View_android_scrollbarStyle=7;
		public static final int View_android_scrollbarThumbHorizontal=1;
		public static final int View_android_scrollbarThumbVertical=2;
		public static final int View_android_scrollbarTrackHorizontal=3;
		public static final int View_android_scrollbarTrackVertical=4;
		public static final int View_android_scrollbars=22;
		public static final int View_android_soundEffectsEnabled=36;
		public static final int View_android_tag=9;
		public static final int View_android_visibility=20;
		public static final int audioPlayer_audioTextColor=1;
		public static final int audioPlayer_backgroundDrawable=0;
		public static final int popupMenu_expandType=2;
		public static final int popupMenu_itemBackgroundColor=16;
		public static final int popupMenu_itemBackgroundImage=15;
		public static final int popupMenu_itemHeight=14;
		public static final int popupMenu_itemListOffsetY=17;
		public static final int popupMenu_itemTextColor=11;
		public static final int popupMenu_itemTextColorChecked=18;
		public static final int popupMenu_itemTextSize=10;
		public static final int popupMenu_itemTextStyle=12;
		public static final int popupMenu_itemWidth=13;
		public static final int popupMenu_menuButtonBackground=7;
		public static final int popupMenu_menuButtonDrawableDown=9;
		public static final int popupMenu_menuButtonDrawableUp=8;
		public static final int popupMenu_menuButtonImageHeight=5;
		public static final int popupMenu_menuButtonImageScaleType=6;
		public static final int popupMenu_menuButtonImageWidth=4;
		public static final int popupMenu_menuButtonTextColor=1;
		public static final int popupMenu_menuButtonTextSize=0;
		public static final int popupMenu_menuButtonTextStyle=3;
		public static final int searchView_autoSearch=1;
		public static final int searchView_body=5;
		public static final int searchView_buttonTextColor=6;
		public static final int searchView_drawableLeft=8;
		public static final int searchView_hint=0;
		public static final int searchView_innerHeight=7;
		public static final int searchView_innerMarginBottom=4;
		public static final int searchView_innerMarginTop=3;
		public static final int searchView_inputBackground=2;
		public static final int searchView_inputTextSize=9;
		public static final int searchView_showButton=10;
		public static final int tabBar_checkedTabBGColor=1;
		public static final int tabBar_checkedTabTxtColor=3;
		public static final int tabBar_tabItemDividerColor=4;
		public static final int tabBar_uncheckedTabBGColor=0;
		public static final int tabBar_uncheckedTabTxtColor=2;
		public static final int textImageView_background=8;
		public static final int textImageView_handleClickAction=9;
		public static final int textImageView_imageHeight=6;
		public static final int textImageView_imageScaleType=7;
		public static final int textImageView_imageWidth=5;
		public static final int textImageView_textColor=1;
		public static final int textImageView_textHeight=4;
		public static final int textImageView_textSize=0;
		public static final int textImageView_textStyle=2;
		public static final int textImageView_textWidth=3;
		public static final int[] KeyboardLayout ={
			com.teltano.loochadroid.R.attr.scrollView
        };
		public static final int[] UserAvatar ={
			com.teltano.loochadroid.R.attr.cornerRadius,
			com.teltano.loochadroid.R.attr.drawable_default,
			com.teltano.loochadroid.R.attr.drawable_cover,
			com.teltano.loochadroid.R.attr.drawable_lower_right,
			com.teltano.loochadroid.R.attr.corner_lower_right,
			com.teltano.loochadroid.R.attr.drawable_upper_right,
			com.teltano.loochadroid.R.attr.corner_upper_right
        };
		public static final int[] PagerNumberView ={
			com.teltano.loochadroid.R.attr.selectedIndicator,
			com.teltano.loochadroid.R.attr.unselectedIndicator,
			com.teltano.loochadroid.R.attr.indicatorMargin,
			com.teltano.loochadroid.R.attr.displayCurrentNumber,
			com.teltano.loochadroid.R.attr.numberTextSize
        };
		public static final int[] textImageView ={
			com.teltano.loochadroid.R.attr.textSize,
			com.teltano.loochadroid.R.attr.textColor,
			com.teltano.loochadroid.R.attr.textStyle,
			com.teltano.loochadroid.R.attr.textWidth,
			com.teltano.loochadroid.R.attr.textHeight,
			com.teltano.loochadroid.R.attr.imageWidth,
			com.teltano.loochadroid.R.attr.imageHeight,
			com.teltano.loochadroid.R.attr.imageScaleType,
			com.teltano.loochadroid.R.attr.background,
			com.teltano.loochadroid.R.attr.handleClickAction
        };
		public static final int[] AbsListView =
        {
            com.teltano.loochadroid.R.attr.listSelector,
            com.teltano.loochadroid.R.attr.drawSelectorOnTop,
            com.teltano.loochadroid.R.attr.stackFromBottom,
            com.teltano.loochadroid.R.attr.scrollingCache,
            com.teltano.loochadroid.R.attr.textFilterEnabled,
            com.teltano.loochadroid.R.attr.transcriptMode,
            com.teltano.loochadroid.R.attr.cacheColorHint,
            com.teltano.loochadroid.R.attr.fastScrollEnabled,
            com.teltano.loochadroid.R.attr.smoothScrollbar,
            com.teltano.loochadroid.R.attr.choiceMode,
            com.teltano.loochadroid.R.attr.fastScrollAlwaysVisible
        };
		public static final int[] MainPageMenuItemView ={
			com.teltano.loochadroid.R.attr.orientation,
			com.teltano.loochadroid.R.attr.gapInTextAndImg,
			com.teltano.loochadroid.R.attr.text,
			com.teltano.loochadroid.R.attr.image,
			com.teltano.loochadroid.R.attr.menuTextColor,
			com.teltano.loochadroid.R.attr.menuTextSize
        };
		public static final int[] audioPlayer ={
			com.teltano.loochadroid.R.attr.backgroundDrawable,
			com.teltano.loochadroid.R.attr.audioTextColor
        };
		public static final int[] searchView =
        {
            com.teltano.loochadroid.R.attr.hint,
            com.teltano.loochadroid.R.attr.autoSearch,
            com.teltano.loochadroid.R.attr.inputBackground,
            com.teltano.loochadroid.R.attr.innerMarginTop,
            com.teltano.loochadroid.R.attr.innerMarginBottom,
            com.teltano.loochadroid.R.attr.body,
            com.teltano.loochadroid.R.attr.buttonTextColor,
            com.teltano.loochadroid.R.attr.innerHeight,
            com.teltano.loochadroid.R.attr.drawableLeft,
            com.teltano.loochadroid.R.attr.inputTextSize,
            com.teltano.loochadroid.R.attr.showButton
        };
		public static final int[] tabBar =
        {
            com.teltano.loochadroid.R.attr.uncheckedTabBGColor,
            com.teltano.loochadroid.R.attr.checkedTabBGColor,
            com.teltano.loochadroid.R.attr.uncheckedTabTxtColor,
            com.teltano.loochadroid.R.attr.checkedTabTxtColor,
            com.teltano.loochadroid.R.attr.tabItemDividerColor
        };
		public static final int[] PullToRefresh ={
			com.teltano.loochadroid.R.attr.ptrRefreshableViewBackground,
			com.teltano.loochadroid.R.attr.ptrHeaderBackground,
			com.teltano.loochadroid.R.attr.ptrHeaderTextColor,
			com.teltano.loochadroid.R.attr.ptrHeaderSubTextColor,
			com.teltano.loochadroid.R.attr.ptrMode,
			com.teltano.loochadroid.R.attr.ptrShowIndicator,
			com.teltano.loochadroid.R.attr.ptrDrawable,
			com.teltano.loochadroid.R.attr.ptrDrawableStart,
			com.teltano.loochadroid.R.attr.ptrDrawableEnd,
			com.teltano.loochadroid.R.attr.ptrOverScroll,
			com.teltano.loochadroid.R.attr.ptrHeaderTextAppearance,
			com.teltano.loochadroid.R.attr.ptrSubHeaderTextAppearance,
			com.teltano.loochadroid.R.attr.ptrAnimationStyle,
			com.teltano.loochadroid.R.attr.ptrScrollingWhileRefreshingEnabled,
			com.teltano.loochadroid.R.attr.ptrListViewExtrasEnabled,
			com.teltano.loochadroid.R.attr.ptrRotateDrawableWhilePulling,
			com.teltano.loochadroid.R.attr.ptrAdapterViewBackground,
			com.teltano.loochadroid.R.attr.ptrDrawableTop,
			com.teltano.loochadroid.R.attr.ptrDrawableBottom
        };
		public static final int[] popupMenu =
        {
            com.teltano.loochadroid.R.attr.menuButtonTextSize,
            com.teltano.loochadroid.R.attr.menuButtonTextColor,
            com.teltano.loochadroid.R.attr.expandType,
            com.teltano.loochadroid.R.attr.menuButtonTextStyle,
            com.teltano.loochadroid.R.attr.menuButtonImageWidth,
            com.teltano.loochadroid.R.attr.menuButtonImageHeight,
            com.teltano.loochadroid.R.attr.menuButtonImageScaleType,
            com.teltano.loochadroid.R.attr.menuButtonBackground,
            com.teltano.loochadroid.R.attr.menuButtonDrawableUp,
            com.teltano.loochadroid.R.attr.menuButtonDrawableDown,
            com.teltano.loochadroid.R.attr.itemTextSize,
            com.teltano.loochadroid.R.attr.itemTextColor,
            com.teltano.loochadroid.R.attr.itemTextStyle,
            com.teltano.loochadroid.R.attr.itemWidth,
            com.teltano.loochadroid.R.attr.itemHeight,
            com.teltano.loochadroid.R.attr.itemBackgroundImage,
            com.teltano.loochadroid.R.attr.itemBackgroundColor,
            com.teltano.loochadroid.R.attr.itemListOffsetY,
            com.teltano.loochadroid.R.attr.itemTextColorChecked
        };
		public static final int[] LayoutWithBluredBackground ={
			com.teltano.loochadroid.R.attr.blurRadius,
			com.teltano.loochadroid.R.attr.captureMode,
			com.teltano.loochadroid.R.attr.pureColor
        };
		public static final int[] ListView =
        {
            android.R.attr.entries,
            com.teltano.loochadroid.R.attr.divider,
            com.teltano.loochadroid.R.attr.dividerHeight,
            com.teltano.loochadroid.R.attr.headerDividersEnabled,
            com.teltano.loochadroid.R.attr.footerDividersEnabled,
            com.teltano.loochadroid.R.attr.overScrollHeader,
            com.teltano.loochadroid.R.attr.overScrollFooter
        };
		public static final int[] View ={
			16842851, 16842852, 16842853, 16842854, 16842855, 16842856, 16842857,
			16842879, 16842960, 16842961, 16842962, 16842963, 16842964, 16842965, 16842966, 16842967, 16842968,
			16842969, 16842970, 16842971, 16842972, 16842973, 16842974, 16842975, 16842976, 16842977, 16842978,
			16842979, 16842980, 16842981, 16842982, 16842983, 16842984, 16842985, 16843071, 16843072, 16843285,
			16843286, 16843342, 16843358, 16843375, 16843379, 16843432, 16843433, 16843434
        };
		public static final int[] RoundProgressBar ={
			com.teltano.loochadroid.R.attr.roundColor,
			com.teltano.loochadroid.R.attr.roundProgressColor,
			com.teltano.loochadroid.R.attr.roundProgressTextColor,
			com.teltano.loochadroid.R.attr.roundProgressTextSize,
			com.teltano.loochadroid.R.attr.roundWidth,
			com.teltano.loochadroid.R.attr.max,
			com.teltano.loochadroid.R.attr.textIsDisplayable,
			com.teltano.loochadroid.R.attr.style,
			com.teltano.loochadroid.R.attr.roundProgressTag
        };
	}
	public static final class bool {
		public static final int auto_resend=2131165184;
		public static final int is_debug=2131165186;
		public static final int is_test_version=2131165187;
		public static final int use_pushed_server_url=2131165185;
	}
	public static final class color {
		public static final int alert=2131296256;
		public static final int bg_emo=2131296292;
		public static final int bg_emo_grid=2131296293;
		public static final int bg_group_send_comment_sel=2131296311;
		public static final int bg_group_send_comment_unsel=2131296310;
		public static final int bg_info_alert=2131296259;
		public static final int bg_mood_item_pressed=2131296285;
		public static final int bg_pm_pressed=2131296284;
		public static final int bg_send=2131296286;
		public static final int bg_send_disabled=2131296288;
		public static final int bg_send_pressed=2131296287;
		public static final int black=2131296258;
		public static final int caldroid_black=2131296299;
		public static final int color_button_no_enabled=2131296312;
		public static final int color_editor_send_press=2131296291;
		public static final int color_topic_head=2131296290;
		public static final int color_waterfall_item_publis=2131296294;
		public static final int custom_dialog_confirm_button_text_color=2131296309;
		public static final int custom_dialog_title=2131296313;
		public static final int five_translucent=2131296260;
		public static final int foot_bar_text_color_checked=2131296302;
		public static final int foot_bar_text_color_unchecked=2131296303;
		public static final int four_translucent=2131296277;
		public static final int gray=2131296266;
		public static final int half_translucent=2131296261;
		public static final int hi_classmate_hotset_bg_color=2131296318;
		public static final int hi_classmate_hotset_stroke_color=2131296317;
		public static final int holo_blue_bright=2131296289;
		public static final int holo_blue_light=2131296280;
		public static final int id_divider=2131296304;
		public static final int id_divider_pop=2131296305;
		public static final int large_white_translucent=2131296279;
		public static final int load_label_pull_to_refresh_sub_text_color=2131296296;
		public static final int load_label_pull_to_refresh_text_color=2131296295;
		public static final int mask_translucent=2131296278;
		public static final int micro_video_setting_bottom=2131296316;
		public static final int micro_video_setting_normal=2131296315;
		public static final int micro_video_setting_selected=2131296314;
		public static final int noframe_dialog_background=2131296282;
		public static final int pager_number_view_selected=2131296306;
		public static final int pager_number_view_unselected=2131296307;
		public static final int search_hint=2131296283;
		public static final int search_text_grid_item=2131296308;
		public static final int shadow=2131296276;
		public static final int tab_bar_divider=2131296301;
		public static final int text_enable=2131296319;
		public static final int theme_color=2131296300;
		public static final int theme_color_background=2131296325;
		public static final int theme_color_blue=2131296335;
		public static final int theme_color_brown_red=2131296340;
		public static final int theme_color_button_blue_normal=2131296333;
		public static final int theme_color_button_blue_pressed=2131296334;
		public static final int theme_color_button_gray_normal=2131296330;
		public static final int theme_color_button_gray_normal_new=2131296332;
		public static final int theme_color_button_gray_pressed=2131296331;
		public static final int theme_color_button_green_normal=2131296328;
		public static final int theme_color_button_green_pressed=2131296329;
		public static final int theme_color_content_text=2131296321;
		public static final int theme_color_dodger_blue=2131296345;
		public static final int theme_color_gold=2131296344;
		public static final int theme_color_green=2131296336;
		public static final int theme_color_item_pressed=2131296349;
		public static final int theme_color_name=2131296320;
		public static final int theme_color_other_text=2131296322;
		public static final int theme_color_palevioletred=2131296348;
		public static final int theme_color_plum=2131296346;
		public static final int theme_color_powderblue=2131296342;
		public static final int theme_color_purple=2131296339;
		public static final int theme_color_red=2131296338;
		public static final int theme_color_sandybrown=2131296347;
		public static final int theme_color_sea_green=2131296341;
		public static final int theme_color_tab_background=2131296327;
		public static final int theme_color_tab_text=2131296323;
		public static final int theme_color_text_title_bar=2131296324;
		public static final int theme_color_title_bar=2131296326;
		public static final int theme_color_yellow=2131296337;
		public static final int theme_color_yellow_green=2131296343;
		public static final int trans_gray=2131296298;
		public static final int transparent=2131296262;
		public static final int transparent_background=2131296281;
		public static final int transparent_black=2131296297;
		public static final int video_player_bar_bg=2131296275;
		public static final int white=2131296257;
	}
	public static final class drawable {
		public static final int arrow_down_float=2130837525;
		public static final int bg_anti_gradient_shadow=2130837582;
		public static final int bg_black=2130837591;
		public static final int bg_button_comment=2130837612;
		public static final int bg_button_comment_default=2130837613;
		public static final int bg_button_comment_disable=2130837614;
		public static final int bg_button_comment_selected=2130837615;
		public static final int bg_button_exprience=2130837623;
		public static final int bg_button_message_send=2130837634;
		public static final int bg_button_praised=2130837635;
		public static final int bg_button_praised_default=2130837636;
		public static final int bg_button_praised_selected=2130837637;
		public static final int bg_button_recorder_voice_player=2130837638;
		public static final int bg_button_waterfall_item_publis_ui=2130837650;
		public static final int bg_campus_music_playorpause=2130837668;
		public static final int bg_campus_music_seek=2130837670;
		public static final int bg_circle_gray=2130837703;
		public static final int bg_comment_view_face_click=2130837717;
		public static final int bg_comment_view_face_normal=2130837718;
		public static final int bg_comment_view_function_click=2130837719;
		public static final int bg_comment_view_function_normal=2130837720;
		public static final int bg_comment_view_new=2130837721;
		public static final int bg_comment_view_new_item=2130837722;
		public static final int bg_comment_view_new_item_click=2130837723;
		public static final int bg_comment_view_new_item_normal=2130837724;
		public static final int bg_comment_view_new_radio_face=2130837725;
		public static final int bg_comment_view_new_radio_function=2130837726;
		public static final int bg_comment_view_new_send_click=2130837727;
		public static final int bg_comment_view_voice_record_click=2130837728;
		public static final int bg_comment_view_voice_record_normal=2130837729;
		public static final int bg_default_pop_item=2130837738;
		public static final int bg_edit_input_normal=2130837767;
		public static final int bg_group_comment_view_new_send=2130837801;
		public static final int bg_group_tab=2130837820;
		public static final int bg_image_loader_bottom=2130837843;
		public static final int bg_info_alert_dialog=2130837845;
		public static final int bg_input_register_and_login=2130837846;
		public static final int bg_input_register_and_login_body=2130837847;
		public static final int bg_input_register_and_login_foot=2130837848;
		public static final int bg_input_register_and_login_head=2130837849;
		public static final int bg_list_button=2130837872;
		public static final int bg_list_button_normal=2130837873;
		public static final int bg_list_button_pressed=2130837874;
		public static final int bg_message_send=2130837886;
		public static final int bg_mood_item=2130837891;
		public static final int bg_mood_item_backgroud=2130837892;
		public static final int bg_navigation_avatar=2130837912;
		public static final int bg_photo_wall_gallery=2130837940;
		public static final int bg_photo_wall_gallery_default=2130837941;
		public static final int bg_photo_wall_gallery_pressed=2130837942;
		public static final int bg_pk_bet_dialog_head=2130837952;
		public static final int bg_pm_item=2130837958;
		public static final int bg_poplist_divider=2130837961;
		public static final int bg_popup_list=2130837963;
		public static final int bg_popup_menu_item=2130837965;
		public static final int bg_progress_loading=2130837967;
		public static final int bg_search_friend_edit_text=2130838007;
		public static final int bg_search_group_edit_text=2130838008;
		public static final int bg_search_tag_item_normal=2130838009;
		public static final int bg_search_tag_item_pressed=2130838010;
		public static final int bg_send_button=2130838016;
		public static final int bg_shape_search_grid_item=2130838047;
		public static final int bg_title_menu_item_list=2130838100;
		public static final int bg_title_menu_tab_style_item_list=2130838101;
		public static final int bg_title_tab_bar_item_point=2130838102;
		public static final int bg_trans_black=2130838141;
		public static final int bg_video_play_back_btn=2130838151;
		public static final int btn_play=2130838182;
		public static final int chat_bottom_audio_message=2130838226;
		public static final int chat_bottom_ptt=2130838227;
		public static final int chat_bottom_txt=2130838228;
		public static final int chat_bottom_voice_normal=2130838229;
		public static final int chat_bottom_voice_pressed=2130838230;
		public static final int chat_group_bottom_ptt=2130838233;
		public static final int chat_group_bottom_txt=2130838234;
		public static final int chat_recoder_bg=2130838237;
		public static final int color_progress=2130838248;
		public static final int custom_dialog_bottom=2130838249;
		public static final int custom_dialog_checkbox_checked=2130838250;
		public static final int custom_dialog_checkbox_uncheck=2130838251;
		public static final int custom_dialog_head=2130838252;
		public static final int custom_dialog_list_checkbox=2130838253;
		public static final int custom_dialog_title_icon=2130838254;
		public static final int custom_progress=2130838255;
		public static final int custom_progress_repeat=2130838256;
		public static final int default_ptr_flip=2130838295;
		public static final int edit_control_bg_center=2130838297;
		public static final int edit_control_bg_center_repeat=2130838298;
		public static final int edit_control_bg_left=2130838299;
		public static final int edit_control_bg_right=2130838300;
		public static final int edit_control_bg_t_left=2130838301;
		public static final int edit_control_bg_t_right=2130838302;
		public static final int edit_control_cut_line=2130838303;
		public static final int emo001=2130838304;
		public static final int emo002=2130838305;
		public static final int emo003=2130838306;
		public static final int emo004=2130838307;
		public static final int emo005=2130838308;
		public static final int emo006=2130838309;
		public static final int emo007=2130838310;
		public static final int emo008=2130838311;
		public static final int emo009=2130838312;
		public static final int emo010=2130838313;
		public static final int emo011=2130838314;
		public static final int emo012=2130838315;
		public static final int emo013=2130838316;
		public static final int emo014=2130838317;
		public static final int emo015=2130838318;
		public static final int emo016=2130838319;
		public static final int emo017=2130838320;
		public static final int emo018=2130838321;
		public static final int emo019=2130838322;
		public static final int emo020=2130838323;
		public static final int emo021=2130838324;
		public static final int emo022=2130838325;
		public static final int emo023=2130838326;
		public static final int emo024=2130838327;
		public static final int emo026=2130838328;
		public static final int emo027=2130838329;
		public static final int emo028=2130838330;
		public static final int emo029=2130838331;
		public static final int emo030=2130838332;
		public static final int emo031=2130838333;
		public static final int emo032=2130838334;
		public static final int emo033=2130838335;
		public static final int emo034=2130838336;
		public static final int emo035=2130838337;
		public static final int emo036=2130838338;
		public static final int emo037=2130838339;
		public static final int emo038=2130838340;
		public static final int emo039=2130838341;
		public static final int emo041=2130838342;
		public static final int emo042=2130838343;
		public static final int emo043=2130838344;
		public static final int emo044=2130838345;
		public static final int emo045=2130838346;
		public static final int emo046=2130838347;
		public static final int emo047=2130838348;
		public static final int emo048=2130838349;
		public static final int emo049=2130838350;
		public static final int emo050=2130838351;
		public static final int emo_01=2130838352;
		public static final int emo_02=2130838353;
		public static final int emo_03=2130838354;
		public static final int emo_04=2130838355;
		public static final int emo_05=2130838356;
		public static final int emo_06=2130838357;
		public static final int emo_07=2130838358;
		public static final int emo_08=2130838359;
		public static final int emo_09=2130838360;
		public static final int emo_10=2130838361;
		public static final int emo_11=2130838362;
		public static final int emo_12=2130838363;
		public static final int emo_13=2130838364;
		public static final int emo_14=2130838365;
		public static final int emo_15=2130838366;
		public static final int emo_16=2130838367;
		public static final int emo_17=2130838368;
		public static final int emo_18=2130838369;
		public static final int emo_19=2130838370;
		public static final int emo_20=2130838371;
		public static final int emo_21=2130838372;
		public static final int emo_22=2130838373;
		public static final int emo_23=2130838374;
		public static final int emo_24=2130838375;
		public static final int emo_25=2130838376;
		public static final int emo_26=2130838377;
		public static final int emo_27=2130838378;
		public static final int emo_28=2130838379;
		public static final int emo_29=2130838380;
		public static final int emo_30=2130838381;
		public static final int emo_31=2130838382;
		public static final int emo_32=2130838383;
		public static final int emo_33=2130838384;
		public static final int emo_34=2130838385;
		public static final int emo_35=2130838386;
		public static final int emo_36=2130838387;
		public static final int emo_37=2130838388;
		public static final int emo_38=2130838389;
		public static final int emo_39=2130838390;
		public static final int emo_40=2130838391;
		public static final int emo_41=2130838392;
		public static final int emo_42=2130838393;
		public static final int emo_43=2130838394;
		public static final int emo_44=2130838395;
		public static final int emo_45=2130838396;
		public static final int emo_46=2130838397;
		public static final int emo_47=2130838398;
		public static final int emo_48=2130838399;
		public static final int emotion_selected=2130838400;
		public static final int face_group_selected=2130838406;
		public static final int face_group_unselected=2130838407;
		public static final int hot_group_reco_logo=2130838424;
		public static final int ic_arrow_down=2130838454;
		public static final int ic_arrow_up=2130838458;
		public static final int ic_bg_search=2130838459;
		public static final int ic_campus_waterfall_item_load_failure=2130838524;
		public static final int ic_campus_waterfall_scroll_to_top=2130838528;
		public static final int ic_circle_progressbar_determinate_recorder_voice_drawable=2130838668;
		public static final int ic_comment_music=2130838675;
		public static final int ic_comment_ptt=2130838678;
		public static final int ic_comment_vcard=2130838680;
		public static final int ic_comment_video_capture=2130838681;
		public static final int ic_comment_video_pick=2130838682;
		public static final int ic_comment_view_camera=2130838683;
		public static final int ic_comment_view_new_image=2130838684;
		public static final int ic_comment_view_new_photo_delete=2130838685;
		public static final int ic_comment_view_photo_add_button=2130838686;
		public static final int ic_comment_view_voice=2130838687;
		public static final int ic_comment_view_voice_record=2130838688;
		public static final int ic_face_avatar=2130838600;
		public static final int ic_funny_test_comment_opt_face=2130838788;
		public static final int ic_group_default=2130838821;
		public static final int ic_group_message_opt_attach_camera=2130838842;
		public static final int ic_group_message_opt_attach_file=2130838843;
		public static final int ic_group_message_opt_attach_video=2130838844;
		public static final int ic_group_message_opt_face=2130838845;
		public static final int ic_image_loader_download=2130838874;
		public static final int ic_image_loader_gohome=2130838875;
		public static final int ic_image_loader_split=2130838876;
		public static final int ic_image_pager_loading=2130838877;
		public static final int ic_launcher=2130838897;
		public static final int ic_loading_circle_arrow=2130838929;
		public static final int ic_message_item_voice_play_n=2130838953;
		public static final int ic_message_item_voice_play_p=2130838954;
		public static final int ic_message_opt_attach_camera=2130838963;
		public static final int ic_message_opt_attach_close=2130838964;
		public static final int ic_message_opt_attach_emotion=2130838965;
		public static final int ic_message_opt_attach_expand=2130838966;
		public static final int ic_message_opt_attach_file=2130838967;
		public static final int ic_message_opt_attach_picture_only=2130838968;
		public static final int ic_message_opt_attach_video=2130838969;
		public static final int ic_message_opt_face=2130838970;
		public static final int ic_message_opt_send=2130838971;
		public static final int ic_micro_video_retake=2130838973;
		public static final int ic_micro_video_retake_normal=2130838974;
		public static final int ic_micro_video_retake_pressed=2130838975;
		public static final int ic_music_play=2130838997;
		public static final int ic_page_head_icon_back=2130839029;
		public static final int ic_page_head_icon_back_simple=2130839031;
		public static final int ic_page_head_icon_home=2130839032;
		public static final int ic_pager_indicator_selected=2130839033;
		public static final int ic_pager_indicator_unselected=2130839034;
		public static final int ic_panel_search_clear=2130839039;
		public static final int ic_pmessage_conversation_item_file=2130839097;
		public static final int ic_pmessage_conversation_item_music=2130839098;
		public static final int ic_popup_menu_expand_icon=2130839121;
		public static final int ic_props_item=2130839134;
		public static final int ic_quit_micro_video=2130839149;
		public static final int ic_recoder_voice_play=2130839160;
		public static final int ic_recorder_voice_pause=2130839162;
		public static final int ic_right_cancel=2130839174;
		public static final int ic_search_edit_drawable=2130839184;
		public static final int ic_search_pane_icon=2130839188;
		public static final int ic_tab_bar_more=2130839278;
		public static final int ic_thumb_loading_default=2130839298;
		public static final int ic_toast_priority_normal=2130839301;
		public static final int ic_video_play=2130839405;
		public static final int ic_white_seekbar_button=2130839427;
		public static final int ic_white_video_pause=2130839428;
		public static final int ic_white_video_play=2130839429;
		public static final int ic_white_volumn_large=2130839430;
		public static final int ic_white_volumn_medium=2130839431;
		public static final int ic_white_volumn_mute=2130839432;
		public static final int ic_white_volumn_small=2130839433;
		public static final int icon_campus_music_pause=2130839460;
		public static final int icon_campus_music_play=2130839461;
		public static final int icon_campus_music_seek=2130839462;
		public static final int icon_campus_voice_play=2130839466;
		public static final int icon_menu_about=2130839502;
		public static final int icon_menu_exit=2130839503;
		public static final int icon_menu_settings=2130839504;
		public static final int icon_music_notify_title=2130839510;
		public static final int icon_title_menu_arrow_down=2130839552;
		public static final int icon_title_menu_arrow_up=2130839553;
		public static final int icon_water_fall_gif=2130839556;
		public static final int image_loocha_edit_opt_bg=2130839588;
		public static final int indicator_arrow=2130839625;
		public static final int indicator_bg_bottom=2130839626;
		public static final int indicator_bg_top=2130839627;
		public static final int loading=2130839638;
		public static final int loocha_status_bar_notifications=2130839650;
		public static final int loocha_status_bar_notifications_group=2130839651;
		public static final int loocha_status_bar_notifications_icon=2130839652;
		public static final int loocha_status_bar_notifications_update=2130839653;
		public static final int menu_setting_bg=2130839654;
		public static final int menu_settings_bg=2130839655;
		public static final int menu_settings_bg_pressed=2130839656;
		public static final int menu_settings_divider=2130839657;
		public static final int micro_video_dialog=2130839659;
		public static final int nemo001=2130839667;
		public static final int nemo002=2130839668;
		public static final int nemo003=2130839669;
		public static final int nemo004=2130839670;
		public static final int nemo005=2130839671;
		public static final int nemo006=2130839672;
		public static final int nemo007=2130839673;
		public static final int nemo008=2130839674;
		public static final int nemo009=2130839675;
		public static final int nemo010=2130839676;
		public static final int notices_divider=2130839680;
		public static final int progress_audio=2130839683;
		public static final int progress_bar_bg=2130839684;
		public static final int progress_bar_progress_kuang=2130839685;
		public static final int progress_drawable=2130839687;
		public static final int progress_repeat=2130839689;
		public static final int progress_video_player=2130839693;
		public static final int sc_input_enabled=2130839712;
		public static final int sc_space_message_divider=2130839714;
		public static final int sliding_base_background_expand_sliding=2130839750;
		public static final int sliding_base_background_expand_sliding_has_notice=2130839751;
		public static final int smiley_item_bg=2130839752;
		public static final int smiley_item_bg_press=2130839753;
		public static final int space=2130839754;
		public static final int speak0=2130839757;
		public static final int speak1=2130839758;
		public static final int speak2=2130839759;
		public static final int speak3=2130839760;
		public static final int speak4=2130839761;
		public static final int theme_bg_title_bar=2130839838;
		public static final int theme_bg_title_tab=2130839839;
		public static final int theme_button_blue=2130839800;
		public static final int theme_button_cyan=2130839801;
		public static final int theme_button_gray=2130839803;
		public static final int theme_button_gray_frame=2130839804;
		public static final int theme_button_green=2130839805;
		public static final int theme_button_green_frame=2130839806;
		public static final int theme_button_green_tran_frame=2130839807;
		public static final int theme_button_no_enabled=2130839809;
		public static final int theme_button_tomato=2130839812;
		public static final int theme_tab_title_menu=2130839813;
		public static final int title_tab_bar_divider=2130839815;
		public static final int transparent=2130839819;
		public static final int transparent_background=2130839836;
		public static final int videooverlay=2130839828;
		public static final int wheel_bg=2130839833;
		public static final int wheel_val=2130839834;
	}
	public static final class dimen {
		public static final int dimen_18_dp=2131492906;
		public static final int dimen_8_dp=2131492907;
		public static final int dimen_main_footbar_display_height=2131492914;
		public static final int emo_item_height=2131492903;
		public static final int function_panel_size=2131492915;
		public static final int gridview_space=2131492902;
		public static final int header_footer_left_right_padding=2131492891;
		public static final int header_footer_top_bottom_padding=2131492892;
		public static final int headview_gap=2131492905;
		public static final int in_text_emoticons=2131492901;
		public static final int in_text_emoticons_small=2131492900;
		public static final int indicator_corner_radius=2131492886;
		public static final int indicator_internal_padding=2131492887;
		public static final int indicator_right_padding=2131492885;
		public static final int max_image_height=2131492916;
		public static final int menu_header_line=2131492898;
		public static final int menu_header_padding_top=2131492897;
		public static final int menu_icon_side=2131492899;
		public static final int menu_item_drawable_padding=2131492896;
		public static final int menu_item_padding=2131492894;
		public static final int menu_item_padding_left=2131492895;
		public static final int menu_message_send_padding_bottom=2131492889;
		public static final int menu_message_send_padding_top=2131492888;
		public static final int mmflipper_height=2131492904;
		public static final int navigation_avatar_margin_left=2131492917;
		public static final int page_horizontal_margin=2131492909;
		public static final int page_vertival_margin=2131492910;
		public static final int progress_bg_radius=2131492908;
		public static final int pull_to_refresh_header_height=2131492890;
		public static final int scroll_moving_distance=2131492893;
		public static final int sliding_background_pane_width=2131492911;
		public static final int span_d_value=2131492913;
		public static final int stroke_width=2131492912;
		public static final int theme_dimen_avatar_large=2131492868;
		public static final int theme_dimen_avatar_less_large=2131492867;
		public static final int theme_dimen_avatar_medium=2131492866;
		public static final int theme_dimen_avatar_small=2131492865;
		public static final int theme_dimen_avatar_smaller=2131492864;
		public static final int theme_dimen_corner_radius=2131492882;
		public static final int theme_dimen_dialog_title_bar_height=2131492876;
		public static final int theme_dimen_message_margin=2131492880;
		public static final int theme_dimen_page_margin=2131492881;
		public static final int theme_dimen_popupmenu_item_height=2131492879;
		public static final int theme_dimen_sub_title_tab_bar_height=2131492878;
		public static final int theme_dimen_text_button=2131492873;
		public static final int theme_dimen_text_large=2131492872;
		public static final int theme_dimen_text_medium=2131492871;
		public static final int theme_dimen_text_small=2131492870;
		public static final int theme_dimen_text_space_name=2131492875;
		public static final int theme_dimen_text_tag=2131492869;
		public static final int theme_dimen_text_title_bar=2131492874;
		public static final int theme_dimen_title_bar_height=2131492877;
	}
	public static final class id {
		public static final int FILL=2131361853;
		public static final int LR_INSIDE=2131361849;
		public static final int LR_OUTSIDE=2131361848;
		public static final int STROKE=2131361852;
		public static final int UR_INSIDE=2131361851;
		public static final int UR_OUTSIDE=2131361850;
		public static final int _background=2131361867;
		public static final int _front=2131361866;
		public static final int _scrollview=2131361862;
		public static final int _slide_id=2131361865;
		public static final int _webview=2131361861;
		public static final int add_photo=2131361900;
		public static final int alwaysScroll=2131361854;
		public static final int assistant=2131361972;
		public static final int audio_play_tips=2131363263;
		public static final int audio_player=2131361873;
		public static final int audio_seekbar=2131363262;
		public static final int background_pane=2131361911;
		public static final int body=2131361920;
		public static final int body_frame=2131361921;
		public static final int bold=2131361827;
		public static final int bold_italic=2131361829;
		public static final int both=2131361820;
		public static final int bottom_bar=2131361804;
		public static final int btn_voice_record=2131361901;
		public static final int center=2131361838;
		public static final int center_crop=2131361839;
		public static final int center_inside=2131361840;
		public static final int center_play_button=2131361809;
		public static final int comment=2131361902;
		public static final int comment_scroll_view=2131361899;
		public static final int comment_view=2131361904;
		public static final int comment_view_bar=2131361880;
		public static final int comment_view_bar_tabs=2131361881;
		public static final int comment_view_editor_text_field=2131361884;
		public static final int comment_view_function_panel=2131361887;
		public static final int comment_view_panel=2131361886;
		public static final int comment_view_photos=2131361898;
		public static final int comment_view_photos_hint=2131361948;
		public static final int comment_view_photos_panel=2131361888;
		public static final int comment_view_send=2131361885;
		public static final int comment_view_tab_emotion=2131361882;
		public static final int comment_view_tab_function=2131361883;
		public static final int comment_view_voice_panel=2131361889;
		public static final int container=2131361875;
		public static final int content_frame=2131363697;
		public static final int corpus_selector_layout=2131364443;
		public static final int cover=2131361801;
		public static final int customer_foot_bar=2131361958;
		public static final int data_init=2131361795;
		public static final int disabled=2131361817;
		public static final int editor_emoflipper=2131361874;
		public static final int editor_emoflipper_stub=2131361950;
		public static final int et_search=2131364425;
		public static final int et_search_wrapper=2131364424;
		public static final int fill_parent=2131361830;
		public static final int fit_center=2131361836;
		public static final int fit_end=2131361837;
		public static final int fit_start=2131361835;
		public static final int fit_xy=2131361834;
		public static final int fl_inner=2131364757;
		public static final int flip=2131361825;
		public static final int foot=2131361922;
		public static final int foreground_pane=2131361912;
		public static final int fragment_base_body=2131361928;
		public static final int fragment_base_footer=2131361929;
		public static final int fragment_tab_bar=2131361927;
		public static final int function_panel_button_camera=2131361891;
		public static final int function_panel_button_music=2131361895;
		public static final int function_panel_button_photo=2131361892;
		public static final int function_panel_button_ptt=2131361896;
		public static final int function_panel_button_vcard=2131361897;
		public static final int function_panel_button_video_capture=2131361894;
		public static final int function_panel_button_video_pick=2131361893;
		public static final int function_panel_button_voice=2131361890;
		public static final int gridview=2131361860;
		public static final int head=2131361913;
		public static final int head_center_area=2131361918;
		public static final int head_left_area=2131361914;
		public static final int head_region=2131364652;
		public static final int head_right_area=2131361916;
		public static final int horizontal=2131361844;
		public static final int ic_img_download=2131364361;
		public static final int ic_img_tospace=2131364359;
		public static final int icon=2131364771;
		public static final int id_alert_layout=2131361798;
		public static final int id_already_crush=2131361988;
		public static final int id_already_unlock=2131361990;
		public static final int id_audio_player_line=2131361947;
		public static final int id_campus_body_bottom_left=2131361934;
		public static final int id_campus_body_bottom_middle=2131361936;
		public static final int id_campus_body_bottom_right=2131361935;
		public static final int id_campus_body_center_left=2131361937;
		public static final int id_campus_body_center_right=2131361938;
		public static final int id_campus_body_top_drooping_line_left=2131361939;
		public static final int id_campus_body_top_drooping_line_right=2131361940;
		public static final int id_campus_body_top_left=2131361931;
		public static final int id_campus_body_top_line=2131361933;
		public static final int id_campus_body_top_right=2131361932;
		public static final int id_campus_emo_pop=2131363495;
		public static final int id_campus_emo_pop_parse=2131363496;
		public static final int id_campus_loading_area=2131363268;
		public static final int id_campus_loading_pb=2131363269;
		public static final int id_campus_loading_tips=2131363270;
		public static final int id_campus_page_content_bottom_over=2131361942;
		public static final int id_campus_page_content_top_over=2131361941;
		public static final int id_custom_progress=2131361986;
		public static final int id_custom_progress_text=2131364262;
		public static final int id_custom_progress_view=2131361987;
		public static final int id_customer_title_bar=2131361951;
		public static final int id_data_loading=2131361963;
		public static final int id_data_loading_stub=2131361962;
		public static final int id_data_loading_text=2131361964;
		public static final int id_dialog_content_input=2131363192;
		public static final int id_dialog_content_list=2131363193;
		public static final int id_dialog_content_list_item_checkbox=2131363195;
		public static final int id_dialog_content_list_item_text=2131363194;
		public static final int id_dialog_content_progressbar=2131363196;
		public static final int id_dialog_content_text=2131363191;
		public static final int id_dialog_custom_button_layout=2131363221;
		public static final int id_dialog_custom_content=2131363218;
		public static final int id_dialog_custom_content_layout=2131363219;
		public static final int id_dialog_custom_negative_btn=2131363222;
		public static final int id_dialog_custom_positive_btn=2131363223;
		public static final int id_dialog_custom_right_title_text=2131364264;
		public static final int id_dialog_custom_title_layout=2131364263;
		public static final int id_dialog_custom_title_text=2131364099;
		public static final int id_dialog_progress_text=2131363197;
		public static final int id_divider_1=2131362159;
		public static final int id_divider_2=2131362160;
		public static final int id_edit_control_bg_center=2131363366;
		public static final int id_edit_control_bg_repeat_bottom=2131363364;
		public static final int id_edit_control_bg_top_left=2131363368;
		public static final int id_edit_control_bg_top_right=2131363367;
		public static final int id_empty=2131361985;
		public static final int id_find_her=2131361992;
		public static final int id_first_line=2131361908;
		public static final int id_frag_data_loading=2131361966;
		public static final int id_frag_data_loading_stub=2131361965;
		public static final int id_go_back=2131364356;
		public static final int id_head_bg=2131361930;
		public static final int id_image=2131361946;
		public static final int id_image_area=2131361945;
		public static final int id_image_count=2131364357;
		public static final int id_image_delete=2131361944;
		public static final int id_image_footbar=2131364360;
		public static final int id_image_title=2131364358;
		public static final int id_image_titlebar=2131364355;
		public static final int id_item=2131361943;
		public static final int id_loading_text=2131361961;
		public static final int id_loocha_audio_record_duration=2131364423;
		public static final int id_loocha_audio_record_volume=2131364110;
		public static final int id_loocha_dialog_message_edit_control_thumbnail_grid=2131364435;
		public static final int id_loocha_dialog_message_edit_control_thumbnail_group=2131364434;
		public static final int id_loocha_enterprise_login_register=2131361864;
		public static final int id_loocha_enterprise_login_submit=2131361863;
		public static final int id_loocha_message_attachment_thumbnail=2131364437;
		public static final int id_loocha_message_icon_video=2131364438;
		public static final int id_loocha_notification_message=2131364738;
		public static final int id_loocha_widget_message_edit_controls_attach=2131363414;
		public static final int id_loocha_widget_message_edit_controls_audio=2131363419;
		public static final int id_loocha_widget_message_edit_controls_content=2131363421;
		public static final int id_loocha_widget_message_edit_controls_emoflipper=2131363407;
		public static final int id_loocha_widget_message_edit_controls_expand_or_close=2131363416;
		public static final int id_loocha_widget_message_edit_controls_face=2131363410;
		public static final int id_loocha_widget_message_edit_controls_photo=2131363411;
		public static final int id_loocha_widget_message_edit_controls_ptt_or_txt=2131363415;
		public static final int id_loocha_widget_message_edit_controls_send=2131363422;
		public static final int id_loocha_widget_message_edit_controls_text_group=2131363365;
		public static final int id_loocha_widget_message_edit_controls_top_frame=2131363408;
		public static final int id_loocha_widget_message_edit_controls_top_group=2131363409;
		public static final int id_loocha_widget_message_edit_controls_txt=2131363420;
		public static final int id_loocha_widget_message_edit_controls_vcard=2131363413;
		public static final int id_loocha_widget_message_edit_controls_video=2131363412;
		public static final int id_loocha_widget_message_edit_emotion=2131363418;
		public static final int id_loocha_widget_message_edit_face=2131363417;
		public static final int id_looocha_widget_edit_message_controls_bg=2131363405;
		public static final int id_main_title=2131361983;
		public static final int id_message_alert=2131361799;
		public static final int id_message_alert_content=2131361797;
		public static final int id_message_item_time=2131364626;
		public static final int id_message_item_voice_icon=2131363354;
		public static final int id_message_item_voice_seek=2131363357;
		public static final int id_music_notify_current_time=2131363701;
		public static final int id_music_notify_head=2131363699;
		public static final int id_music_notify_name=2131363700;
		public static final int id_music_notify_title=2131363698;
		public static final int id_nearby=2131361993;
		public static final int id_newwest=2131361994;
		public static final int id_no_unlock=2131361989;
		public static final int id_notification_layout=2131364754;
		public static final int id_notification_progressbar=2131364756;
		public static final int id_notification_text=2131364755;
		public static final int id_notification_ticker_img=2131364555;
		public static final int id_notification_title_text=2131364556;
		public static final int id_point=2131361973;
		public static final int id_radiobutton=2131361991;
		public static final int id_search_text_grid=2131361979;
		public static final int id_search_text_grid_item=2131361980;
		public static final int id_second_line=2131361909;
		public static final int id_sub_title=2131361984;
		public static final int id_surface=2131361978;
		public static final int id_tag_index=2131361859;
		public static final int id_text=2131361974;
		public static final int id_title_radio_bar=2131361953;
		public static final int id_title_tab_bar=2131361952;
		public static final int id_title_tab_bar_center_area=2131361955;
		public static final int id_title_tab_bar_container=2131361957;
		public static final int id_title_tab_bar_left_area=2131361954;
		public static final int id_title_tab_bar_right_area=2131361956;
		public static final int id_title_tab_style_list=2131361981;
		public static final int id_toast_holder=2131364721;
		public static final int id_toast_popupwindow_content=2131361796;
		public static final int id_vertical_sliding_background=2131361976;
		public static final int id_vertical_sliding_front=2131361975;
		public static final int id_vertical_sliding_touch_view=2131361977;
		public static final int id_view_stub_comment_view=2131361905;
		public static final int id_view_stub_custom_footbar=2131361906;
		public static final int id_view_stub_foot=2131361907;
		public static final int id_voice_delete=2131361949;
		public static final int id_voice_group=2131362885;
		public static final int id_window_text=2131361800;
		public static final int image=2131361923;
		public static final int image_loading=2131361794;
		public static final int indexInnerPosition=2131361878;
		public static final int indexPosition=2131361877;
		public static final int italic=2131361828;
		public static final int iv_clear=2131364426;
		public static final int iv_search=2131364427;
		public static final int layout_loocha_face_selector_firstgroup=2131364447;
		public static final int layout_loocha_face_selector_flipper=2131364446;
		public static final int layout_loocha_face_selector_secondgroup=2131364448;
		public static final int layout_loocha_face_selector_thirdgroup=2131364449;
		public static final int layout_root_view=2131363156;
		public static final int line1=2131361967;
		public static final int linearLayout_Container=2131361982;
		public static final int list=2131361870;
		public static final int ll_about=2131364256;
		public static final int ll_exit=2131364259;
		public static final int ll_settings=2131364253;
		public static final int loading=2131363207;
		public static final int loocha_face_selector_arrow=2131364444;
		public static final int loocha_face_selector_frame=2131364445;
		public static final int loocha_face_selector_grid=2131364442;
		public static final int main_gif=2131363157;
		public static final int manualOnly=2131361821;
		public static final int match_parent=2131361831;
		public static final int matrix=2131361833;
		public static final int menu_image=2131361959;
		public static final int menu_item_iv_feedback=2131364257;
		public static final int menu_item_iv_helper=2131364254;
		public static final int menu_item_iv_sets=2131364260;
		public static final int menu_item_txt_feedback=2131364258;
		public static final int menu_item_txt_helper=2131364255;
		public static final int menu_item_txt_sets=2131364261;
		public static final int menu_text=2131361960;
		public static final int multipleChoice=2131361857;
		public static final int multipleChoiceModal=2131361858;
		public static final int name=2131361872;
		public static final int navigation_image_button=2131361915;
		public static final int none=2131361855;
		public static final int normal=2131361826;
		public static final int outside_bottom=2131361846;
		public static final int outside_top=2131361845;
		public static final int pager=2131364288;
		public static final int photo=2131361903;
		public static final int play_indicator=2131361813;
		public static final int playing=2131363208;
		public static final int popup_menu=2131361917;
		public static final int position=2131361876;
		public static final int progress=2131361815;
		public static final int progress_indicator=2131361816;
		public static final int ptr_id_text=2131361879;
		public static final int pullDownFromTop=2131361822;
		public static final int pullFromEnd=2131361819;
		public static final int pullFromStart=2131361818;
		public static final int pullUpFromBottom=2131361823;
		public static final int pull_to_refresh_image=2131364758;
		public static final int pull_to_refresh_progress=2131364759;
		public static final int pull_to_refresh_sub_text=2131364761;
		public static final int pull_to_refresh_text=2131364760;
		public static final int pure_color=2131361847;
		public static final int query_notice=2131361926;
		public static final int rating_bar_level=2131361925;
		public static final int root=2131361810;
		public static final int rotate=2131361824;
		public static final int scroll_to_top=2131364632;
		public static final int search_box_button=2131361971;
		public static final int search_box_clear=2131361970;
		public static final int search_box_name=2131361968;
		public static final int search_box_name_fake=2131361969;
		public static final int seekbar=2131361805;
		public static final int singleChoice=2131361856;
		public static final int sliding_pane_layout=2131361910;
		public static final int sound=2131361807;
		public static final int surface_view=2131361811;
		public static final int tab_bar=2131361924;
		public static final int tab_divider=2131361869;
		public static final int text=2131361868;
		public static final int text_image_title=2131361919;
		public static final int time=2131361814;
		public static final int title=2131361812;
		public static final int title_menu=2131361871;
		public static final int top=2131361803;
		public static final int total_time=2131361806;
		public static final int typaList=2131361841;
		public static final int typeTab=2131361842;
		public static final int upload_file=2131361792;
		public static final int upload_finish=2131361793;
		public static final int vertical=2131361843;
		public static final int video_control_pane=2131361802;
		public static final int volumn_seekbar=2131361808;
		public static final int wrap_content=2131361832;
	}
	public static final class layout {
		public static final int act_gif_browser=2130903040;
		public static final int custom_progress_bar=2130903054;
		public static final int dialog_content_input=2130903055;
		public static final int dialog_content_list=2130903056;
		public static final int dialog_content_list_center_item=2130903057;
		public static final int dialog_content_list_item=2130903058;
		public static final int dialog_content_progress=2130903059;
		public static final int item_pager_image=2130903065;
		public static final int layout_alert_service=2130903090;
		public static final int layout_audio_player=2130903109;
		public static final int layout_campus_emo_pop=2130903160;
		public static final int layout_campus_music_play_notification=2130903196;
		public static final int layout_comment_view=2130903284;
		public static final int layout_comment_view_mmfliper=2130903285;
		public static final int layout_custom_menu=2130903297;
		public static final int layout_custom_progress_view=2130903298;
		public static final int layout_data_loading_view=2130903300;
		public static final int layout_dialog_custom=2130903301;
		public static final int layout_foot_item=2130903311;
		public static final int layout_fragment_base=2130903313;
		public static final int layout_image_pager=2130903372;
		public static final int layout_info_alert=2130903377;
		public static final int layout_loading_foot=2130903389;
		public static final int layout_loocha_audio_record_dialog=2130903392;
		public static final int layout_loocha_audio_record_dialog_move_up=2130903393;
		public static final int layout_loocha_auto_search=2130903394;
		public static final int layout_loocha_dialog_message_edit_controls=2130903397;
		public static final int layout_loocha_editor_topic_message_attachment_item=2130903399;
		public static final int layout_loocha_face_gridview=2130903402;
		public static final int layout_loocha_face_selection_dialog=2130903403;
		public static final int layout_loocha_force_update=2130903405;
		public static final int layout_loocha_message_attachment_item=2130903412;
		public static final int layout_loocha_message_edit_controls=2130903413;
		public static final int layout_loocha_search=2130903420;
		public static final int layout_mainpage_menu_item_1=2130903434;
		public static final int layout_mainpage_menu_item_2=2130903435;
		public static final int layout_notification_upload=2130903477;
		public static final int layout_photo_gallery_picker=2130903497;
		public static final int layout_popup_menu_items=2130903500;
		public static final int layout_recorder_voice_player=2130903513;
		public static final int layout_scroll_to_top=2130903523;
		public static final int layout_search_edit_grid_item=2130903528;
		public static final int layout_search_label=2130903534;
		public static final int layout_search_label_small=2130903535;
		public static final int layout_sliding_frame=2130903552;
		public static final int layout_title_menu_button=2130903593;
		public static final int layout_title_menu_items=2130903594;
		public static final int layout_title_tab_bar_item=2130903596;
		public static final int layout_toast_alert_dialog=2130903597;
		public static final int layout_toast_popupwindow=2130903598;
		public static final int layout_updating_notification=2130903612;
		public static final int layout_video_player=2130903616;
		public static final int layout_view_stub_comment_view=2130903617;
		public static final int layout_view_stub_custom_footbar=2130903618;
		public static final int layout_view_stub_footbar=2130903619;
		public static final int layout_xmpp_oberver=2130903625;
		public static final int notification_content_view=2130903630;
		public static final int pull_to_refresh_header_horizontal=2130903633;
		public static final int pull_to_refresh_header_vertical=2130903634;
		public static final int status_bar_latest_event_content=2130903636;
		public static final int typing_filter=2130903640;
	}
	public static final class style {
		public static final int AbsDialog=2131427345;
		public static final int AlertDialog=2131427329;
		public static final int AlertDialogFullScreen=2131427330;
		public static final int Animation=2131427351;
		public static final int Animation_TypingFilter=2131427352;
		public static final int Animation_TypingFilterRestore=2131427353;
		public static final int ChatRoomModifyNameInput=2131427366;
		public static final int CustomDialog=2131427344;
		public static final int CustomDialog_NoFrame=2131427346;
		public static final int CustomDialog_Translucent=2131427347;
		public static final int FunctionPanelButtonStyle=2131427349;
		public static final int GrayButton=2131427356;
		public static final int GrayButtonFrame=2131427358;
		public static final int GrayFrameInputStyle=2131427361;
		public static final int GreenButton=2131427357;
		public static final int GreenButtonFrame=2131427359;
		public static final int NoAnimation=2131427328;
		public static final int PhotoGalleryPickerStyle=2131427348;
		public static final int RegisterAndLoginInputStyle=2131427365;
		public static final int RegisterAndLoginInputStyleBody=2131427363;
		public static final int RegisterAndLoginInputStyleFoot=2131427364;
		public static final int RegisterAndLoginInputStyleHead=2131427362;
		public static final int StandardButton=2131427355;
		public static final int Theme_CustomDialog=2131427342;
		public static final int TomatoButton=2131427360;
		public static final int TransNoTitleBar=2131427354;
		public static final int pop_anim_style=2131427343;
		public static final int ptr_arrow=2131427337;
		public static final int ptr_header=2131427336;
		public static final int ptr_headerContainer=2131427335;
		public static final int ptr_last_updated=2131427341;
		public static final int ptr_spinner=2131427338;
		public static final int ptr_text=2131427340;
		public static final int ptr_textwrapper=2131427339;
		public static final int recorder_voice_circle_progressbar=2131427350;
	}
	public static final class integer {
		public static final int anim_speed=2131230721;
		public static final int config_activityDefaultDur=2131230723;
		public static final int config_activityShortDur=2131230722;
		public static final int new_feature_version=2131230720;
	}
	public static final class anim {
		public static final int anim_customer_foot_bar_bottom_flip_in=2130968583;
		public static final int anim_customer_foot_bar_bottom_flip_out=2130968584;
		public static final int anim_foot_bar_bottom_flip_in=2130968585;
		public static final int anim_foot_bar_bottom_flip_out=2130968586;
		public static final int anim_info_dialog_dismiss=2130968590;
		public static final int anim_info_dialog_show=2130968591;
		public static final int anim_interpolator=2130968592;
		public static final int anim_map_pop_list_hide=2130968600;
		public static final int anim_map_pop_list_show=2130968601;
		public static final int anim_show_out=2130968609;
		public static final int anim_window_close_in=2130968617;
		public static final int anim_window_close_out=2130968618;
		public static final int anim_window_in=2130968619;
		public static final int anim_window_out=2130968620;
		public static final int fade_in=2130968621;
		public static final int fade_out=2130968622;
		public static final int flipper_slide_left_in=2130968623;
		public static final int flipper_slide_left_out=2130968624;
		public static final int flipper_slide_right_in=2130968625;
		public static final int flipper_slide_right_out=2130968626;
		public static final int grow_fade_in_center=2130968627;
		public static final int popup_menu_enter=2130968628;
		public static final int popup_menu_exit=2130968629;
		public static final int shrink_fade_out_center=2130968636;
		public static final int slide_in_from_bottom=2130968637;
		public static final int slide_in_from_top=2130968638;
		public static final int slide_out_to_bottom=2130968639;
		public static final int slide_out_to_top=2130968640;
	}
	public static final class raw {
		public static final int phonenumber_metadata_proto_cn=2131034113;
		public static final int phonenumber_metadata_proto_us=2131034114;
	}
	public static final class string {
		public static final int activity_props_notify_formate=2131099700;
		public static final int alert_title=2131099802;
		public static final int am_hour_format=2131099713;
		public static final int app_name=2131099663;
		public static final int app_update_address=2131099652;
		public static final int audit_space_message_success=2131099722;
		public static final int auto_login=2131099889;
		public static final int campus_admin=2131099651;
		public static final int cancel=2131099799;
		public static final int cannot_connect_to_server=2131099768;
		public static final int chat_room_msg_notify_formate=2131099795;
		public static final int chat_room_msg_notify_formate_only_one=2131099796;
		public static final int check_camera_authority=2131099970;
		public static final int chose_upload_type=2131099945;
		public static final int click_to_refresh_messages=2131099879;
		public static final int close=2131099909;
		public static final int comment_view_photos_hint=2131099961;
		public static final int confirm=2131099908;
		public static final int confirm_version_download=2131099797;
		public static final int create_space_message_fail_permissions=2131099724;
		public static final int create_space_message_fail_upper_limit=2131099725;
		public static final int create_space_message_successful=2131099723;
		public static final int crop_discard_text=2131099868;
		public static final int crop_label=2131099871;
		public static final int crop_save_text=2131099867;
		public static final int currentVersionCode=2131099898;
		public static final int currentVersionInstruction=2131099897;
		public static final int date_friday=2131099719;
		public static final int date_monday=2131099715;
		public static final int date_saturday=2131099720;
		public static final int date_sunday=2131099721;
		public static final int date_thursday=2131099718;
		public static final int date_tuesday=2131099716;
		public static final int date_wednesday=2131099717;
		public static final int day_format=2131099712;
		public static final int db_data_upgrade=2131099820;
		public static final int desc_facial_expression=2131099914;
		public static final int details_hms=2131099853;
		public static final int details_ms=2131099852;
		public static final int dialog_file=2131099947;
		public static final int dialog_image=2131099920;
		public static final int dialog_image_video=2131099948;
		public static final int dialog_music=2131099946;
		public static final int dialog_video=2131099921;
		public static final int download_error_message=2131099939;
		public static final int download_fail=2131099859;
		public static final int download_failed=2131099937;
		public static final int download_scale=2131099935;
		public static final int download_success=2131099936;
		public static final int download_tips=2131099798;
		public static final int downloading=2131099938;
		public static final int fail_record_video=2131099913;
		public static final int file_exist=2131099664;
		public static final int file_not_exist=2131099918;
		public static final int file_not_exist_memory=2131099919;
		public static final int file_server_address=2131099655;
		public static final int files_upload_already=2131099788;
		public static final int files_upload_failed=2131099790;
		public static final int files_upload_success=2131099789;
		public static final int forget_password=2131099891;
		public static final int format_duration_hour=2131099783;
		public static final int format_duration_minute=2131099784;
		public static final int format_duration_second=2131099785;
		public static final int function_panel_button_camera=2131099951;
		public static final int function_panel_button_ptt=2131099952;
		public static final int function_panel_button_vcard=2131099953;
		public static final int function_panel_button_voice=2131099950;
		public static final int gift_notify_formate=2131099698;
		public static final int gifts_notify_formate=2131099699;
		public static final int group_invite_notify_formate=2131099697;
		public static final int group_msg_notify_formate=2131099696;
		public static final int group_tag=2131099971;
		public static final int image=2131099956;
		public static final int image_loader_download=2131099860;
		public static final int input_legal_account=2131099892;
		public static final int input_legal_commend_account=2131099893;
		public static final int input_search_words=2131099963;
		public static final int invite_fail=2131099791;
		public static final int invite_sms_content=2131099786;
		public static final int isUpdate=2131099902;
		public static final int loading_video=2131099851;
		public static final int login_account_hint=2131099886;
		public static final int login_password_hint=2131099887;
		public static final int login_verify=2131099890;
		public static final int menu_about=2131099933;
		public static final int menu_exit=2131099934;
		public static final int menu_settings=2131099931;
		public static final int message_audio=2131099816;
		public static final int message_send=2131099912;
		public static final int message_thumb=2131099818;
		public static final int message_video=2131099819;
		public static final int message_voice=2131099817;
		public static final int modify_avatar=2131099926;
		public static final int month_format=2131099711;
		public static final int movie_view_label=2131099872;
		public static final int msg_notify_formate=2131099693;
		public static final int msg_notify_multiperson_formate=2131099694;
		public static final int msg_notify_system=2131099695;
		public static final int music_load_error=2131099769;
		public static final int music_play_error=2131099770;
		public static final int mydialogTitle=2131099903;
		public static final int mynegative=2131099907;
		public static final int mypositive=2131099904;
		public static final int mypositiveMessage=2131099906;
		public static final int mypositiveTitle=2131099905;
		public static final int net_res_load_error=2131099822;
		public static final int net_res_loading=2131099821;
		public static final int network_error_failed=2131099895;
		public static final int network_error_try_later=2131099767;
		public static final int network_unavailable_cannot_write=2131099957;
		public static final int newVersionCode=2131099900;
		public static final int newVersionDescription=2131099901;
		public static final int newVersionInstruction=2131099899;
		public static final int new_msg_file=2131099688;
		public static final int new_msg_formate=2131099686;
		public static final int new_msg_music=2131099689;
		public static final int new_msg_photo=2131099690;
		public static final int new_msg_vcard=2131099687;
		public static final int new_msg_video=2131099691;
		public static final int new_msg_voice=2131099692;
		public static final int no_content_to_send=2131099960;
		public static final int no_more_data=2131099968;
		public static final int no_sdcard=2131099771;
		public static final int no_sim=2131099726;
		public static final int no_voice_right=2131099772;
		public static final int not_receive_message=2131099823;
		public static final int not_support=2131099915;
		public static final int notice_accept_challenge=2131099760;
		public static final int notice_accept_challenge_without_name=2131099761;
		public static final int notice_add_to_group=2131099756;
		public static final int notice_announce=2131099752;
		public static final int notice_comment=2131099727;
		public static final int notice_comment_at=2131099735;
		public static final int notice_comment_reply=2131099738;
		public static final int notice_compete_challenge_delete=2131099762;
		public static final int notice_compete_fail=2131099759;
		public static final int notice_compete_success=2131099758;
		public static final int notice_credit_increase=2131099763;
		public static final int notice_fans_leave_message=2131099731;
		public static final int notice_group_add_position=2131099753;
		public static final int notice_group_alert_name=2131099748;
		public static final int notice_group_delete=2131099744;
		public static final int notice_group_delete_member=2131099747;
		public static final int notice_group_member_invite=2131099746;
		public static final int notice_group_message_comment=2131099729;
		public static final int notice_group_new_join=2131099757;
		public static final int notice_group_owner_invite=2131099745;
		public static final int notice_group_quit=2131099742;
		public static final int notice_group_request_join=2131099743;
		public static final int notice_group_response_join_agree=2131099749;
		public static final int notice_group_response_join_refuse=2131099750;
		public static final int notice_group_response_owner_invite=2131099751;
		public static final int notice_leave_message=2131099730;
		public static final int notice_leave_message_reply=2131099734;
		public static final int notice_leave_message_reply_ower=2131099733;
		public static final int notice_message_share=2131099736;
		public static final int notice_new_message=2131099754;
		public static final int notice_photo_comment=2131099728;
		public static final int notice_signature_comment=2131099737;
		public static final int notice_space_message_as_hot=2131099740;
		public static final int notice_space_message_as_hot_no_credit=2131099741;
		public static final int notice_top_ten_ticket_noitce=2131099732;
		public static final int notice_topic_comment_reply=2131099739;
		public static final int notification_cr_message_multi=2131099812;
		public static final int notification_cr_multi=2131099810;
		public static final int notification_cr_title=2131099811;
		public static final int notification_friend_request_msg=2131099807;
		public static final int notification_friend_request_msg_multi=2131099809;
		public static final int notification_friend_request_sms_msg=2131099808;
		public static final int notification_friend_request_title=2131099806;
		public static final int notification_gp_chat_msg_multi=2131099815;
		public static final int notification_gp_chat_title=2131099814;
		public static final int notification_gp_chat_title_multi=2131099813;
		public static final int notification_pm_message_multi=2131099805;
		public static final int notification_pm_title=2131099804;
		public static final int notification_pm_title_multi=2131099803;
		public static final int now_play=2131099780;
		public static final int operations=2131099949;
		public static final int personal_message_edit_talk_not_online=2131099954;
		public static final int photo_count_is_max=2131099955;
		public static final int photo_gallery=2131099924;
		public static final int pls_input_search_content=2131099964;
		public static final int pm_hour_format=2131099714;
		public static final int post_pair_double_fail=2131099766;
		public static final int project_name=2131099649;
		public static final int publish_failed=2131099764;
		public static final int publish_ok=2131099765;
		public static final int pull_to_refresh_from_bottom_load_label=2131099883;
		public static final int pull_to_refresh_from_bottom_load_more=2131099884;
		public static final int pull_to_refresh_from_bottom_pull_label=2131099880;
		public static final int pull_to_refresh_from_bottom_refreshing_label=2131099882;
		public static final int pull_to_refresh_from_bottom_release_label=2131099881;
		public static final int pull_to_refresh_load_label=2131099877;
		public static final int pull_to_refresh_load_more=2131099878;
		public static final int pull_to_refresh_new_messages=2131099885;
		public static final int pull_to_refresh_pull_label=2131099874;
		public static final int pull_to_refresh_refreshing_label=2131099876;
		public static final int pull_to_refresh_release_label=2131099875;
		public static final int push_to_audio=2131099916;
		public static final int push_to_audio_error=2131099917;
		public static final int record_time_low=2131099940;
		public static final int register_textview_occupied=2131099896;
		public static final int registration_uri=2131099650;
		public static final int remember_password=2131099888;
		public static final int replied=2131099962;
		public static final int reply_to=2131099959;
		public static final int resume_playing_message=2131099855;
		public static final int resume_playing_restart=2131099857;
		public static final int resume_playing_resume=2131099856;
		public static final int resume_playing_title=2131099854;
		public static final int running_face_detection=2131099869;
		public static final int saving_image=2131099870;
		public static final int school_not_found=2131099943;
		public static final int sdcard_err=2131099866;
		public static final int send_success=2131099958;
		public static final int setting_about_distribute_date=2131099648;
		public static final int show_image_date_formate=2131099781;
		public static final int show_month_formate=2131099782;
		public static final int simple_profile_delete_group_member=2131099792;
		public static final int size_unknown=2131099779;
		public static final int space=2131099873;
		public static final int space_is_low=2131099858;
		public static final int space_message_not_exist=2131099794;
		public static final int str_byte=2131099778;
		public static final int str_data_loading=2131099966;
		public static final int str_force_update=2131099942;
		public static final int str_has_no_storage=2131099941;
		public static final int str_no_data=2131099967;
		public static final int str_search=2131099969;
		public static final int str_short_download_address=2131099787;
		public static final int str_system_notice=2131099773;
		public static final int str_system_notice_all=2131099777;
		public static final int str_system_notice_notices=2131099774;
		public static final int str_system_notice_pms=2131099776;
		public static final int str_system_notice_relations=2131099775;
		public static final int string_campus_confirm=2131099800;
		public static final int string_download_fail=2131099910;
		public static final int string_no_handler_for_this_type_of_file=2131099927;
		public static final int string_pms_conversation_challenge_despise=2131099684;
		public static final int string_pms_conversation_challenge_failed=2131099683;
		public static final int string_pms_conversation_challenge_success=2131099682;
		public static final int string_pms_conversation_close_friend_clear=2131099679;
		public static final int string_pms_conversation_close_friend_request=2131099676;
		public static final int string_pms_conversation_close_friend_response_no=2131099678;
		public static final int string_pms_conversation_close_friend_response_yes=2131099677;
		public static final int string_pms_conversation_files=2131099668;
		public static final int string_pms_conversation_forward_message=2131099680;
		public static final int string_pms_conversation_forward_topic=2131099681;
		public static final int string_pms_conversation_friend_request=2131099674;
		public static final int string_pms_conversation_friend_response=2131099675;
		public static final int string_pms_conversation_music=2131099671;
		public static final int string_pms_conversation_photo=2131099669;
		public static final int string_pms_conversation_recieve=2131099666;
		public static final int string_pms_conversation_send=2131099665;
		public static final int string_pms_conversation_trick=2131099673;
		public static final int string_pms_conversation_vcard=2131099667;
		public static final int string_pms_conversation_video=2131099670;
		public static final int string_pms_conversation_voice=2131099672;
		public static final int string_pms_despise=2131099685;
		public static final int string_space_is_low=2131099911;
		public static final int string_unknow_name=2131099701;
		public static final int stun_server_ip=2131099653;
		public static final int stun_server_port=2131099654;
		public static final int system_settings=2131099932;
		public static final int take_photo=2131099922;
		public static final int take_video=2131099923;
		public static final int time_days=2131099707;
		public static final int time_days_before=2131099702;
		public static final int time_hours=2131099708;
		public static final int time_hours_before=2131099703;
		public static final int time_minutes=2131099709;
		public static final int time_minutes_before=2131099704;
		public static final int time_right_now=2131099706;
		public static final int time_seconds=2131099710;
		public static final int time_seconds_before=2131099705;
		public static final int toast_save_image_fail=2131099862;
		public static final int toast_save_image_finish=2131099864;
		public static final int toast_save_image_ing=2131099863;
		public static final int toast_save_image_success=2131099861;
		public static final int type_space_verify_state_successful=2131099755;
		public static final int u_block_other_cant_send_msg=2131099824;
		public static final int unknown_error=2131099928;
		public static final int update_notify=2131099930;
		public static final int update_notify_download=2131099929;
		public static final int ur_account_login_in_other_phone=2131099801;
		public static final int user_unexist_or_password_failed=2131099894;
		public static final int video_err=2131099865;
		public static final int video_gallery=2131099925;
		public static final int web_server_ip=2131099660;
		public static final int web_server_port=2131099661;
		public static final int web_server_scheme=2131099659;
		public static final int web_server_suffix=2131099662;
		public static final int weichat_share_title=2131099944;
		public static final int word_no_more=2131099965;
		public static final int xmpp_connect_fail=2131099827;
		public static final int xmpp_connected=2131099826;
		public static final int xmpp_connecting=2131099825;
		public static final int xmpp_server_ip=2131099656;
		public static final int xmpp_server_port=2131099657;
		public static final int xmpp_service_name=2131099658;
		public static final int you_have_been_disallowed_to_post=2131099793;
	}
}
