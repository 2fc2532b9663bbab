package com.teltano.loochadroid.campuscloud;

// The nested styleable class holds the index constants and resource ID arrays for custom view
// attributes.
public final class R {
    public static final class styleable {
        public static final int[] AbsListView = { 2130772068, 2130772069,
                2130772070, 2130772071, 2130772072, 2130772073, 2130772074,
                2130772075, 2130772076, 2130772077, 2130772078 };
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
        public static final int[] AdView = { 2130772133 };
        public static final int AdView_showPageNumberView = 0;
        public static final int[] AnimatorHomeFootBarItem = { 2130772118,
                2130772119, 2130772120, 2130772121, 2130772122 };
        public static final int AnimatorHomeFootBarItem_circleSolid = 3;
        public static final int AnimatorHomeFootBarItem_circleStroke = 1;
        public static final int AnimatorHomeFootBarItem_iconSolid = 2;
        public static final int AnimatorHomeFootBarItem_iconSolidLowSDK = 4;
        public static final int AnimatorHomeFootBarItem_iconStroke = 0;
        public static final int[] AutoWidthHorizontalListView = { 2130772137,
                2130772138 };
        public static final int AutoWidthHorizontalListView_itemSize = 0;
        public static final int AutoWidthHorizontalListView_minMarginRight = 1;
        public static final int[] CertainProportionRelativeLayout = {
                2130772143, 2130772144 };
        public static final int CertainProportionRelativeLayout_prop_height = 1;
        public static final int CertainProportionRelativeLayout_prop_width = 0;
        public static final int[] ChallengeImageView = { 2130772132 };
        public static final int ChallengeImageView_image_margin = 0;
        public static final int[] CircleProgressBar = { 2130772113, 2130772114,
                2130772115, 2130772116, 2130772117 };
        public static final int CircleProgressBar_backgroundColor = 1;
        public static final int CircleProgressBar_maxProgress = 3;
        public static final int CircleProgressBar_progress = 4;
        public static final int CircleProgressBar_progressColor = 2;
        public static final int CircleProgressBar_stokeWidth = 0;
        public static final int[] ClassificationsItem = { 2130772091,
                2130772092, 2130772093, 2130772094, 2130772095, 2130772096,
                2130772097 };
        public static final int ClassificationsItem_classification_icon = 6;
        public static final int ClassificationsItem_classification_normal_color = 4;
        public static final int ClassificationsItem_classification_pressed_color = 5;
        public static final int ClassificationsItem_classification_subtitle = 1;
        public static final int ClassificationsItem_classification_title = 0;
        public static final int ClassificationsItem_classification_title4Jump = 2;
        public static final int ClassificationsItem_classification_type = 3;
        public static final int[] ImageSwitch = { 2130772101, 2130772102 };
        public static final int ImageSwitch_arrowTab = 1;
        public static final int ImageSwitch_tabLayout = 0;
        public static final int[] KeyboardLayout = { 2130771987 };
        public static final int KeyboardLayout_scrollView = 0;
        public static final int[] LayoutWithBluredBackground = { 2130772046,
                2130772047, 2130772048 };
        public static final int LayoutWithBluredBackground_blurRadius = 0;
        public static final int LayoutWithBluredBackground_captureMode = 1;
        public static final int LayoutWithBluredBackground_pureColor = 2;
        public static final int[] ListView = { 16842930, 2130772079,
                2130772080, 2130772081, 2130772082, 2130772083, 2130772084 };
        public static final int ListView_android_entries = 0;
        public static final int ListView_divider = 1;
        public static final int ListView_dividerHeight = 2;
        public static final int ListView_footerDividersEnabled = 4;
        public static final int ListView_headerDividersEnabled = 3;
        public static final int ListView_overScrollFooter = 6;
        public static final int ListView_overScrollHeader = 5;
        public static final int[] MainPageMenuItemView = { 2130772024,
                2130772025, 2130772026, 2130772027, 2130772028, 2130772029 };
        public static final int MainPageMenuItemView_gapInTextAndImg = 1;
        public static final int MainPageMenuItemView_image = 3;
        public static final int MainPageMenuItemView_menuTextColor = 4;
        public static final int MainPageMenuItemView_menuTextSize = 5;
        public static final int MainPageMenuItemView_orientation = 0;
        public static final int MainPageMenuItemView_text = 2;
        public static final int[] PagerNumberView = { 2130772041, 2130772042,
                2130772043, 2130772044, 2130772045 };
        public static final int PagerNumberView_displayCurrentNumber = 3;
        public static final int PagerNumberView_indicatorMargin = 2;
        public static final int PagerNumberView_numberTextSize = 4;
        public static final int PagerNumberView_selectedIndicator = 0;
        public static final int PagerNumberView_unselectedIndicator = 1;
        public static final int[] PullToRefresh = { 2130771968, 2130771969,
                2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
                2130771975, 2130771976, 2130771977, 2130771978, 2130771979,
                2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
                2130771985, 2130771986 };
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
        public static final int[] RadarView = { 2130772103, 2130772104 };
        public static final int RadarView_circle_count = 0;
        public static final int RadarView_circle_drawable = 1;
        public static final int[] RoundProgressBar = { 2130772056, 2130772057,
                2130772058, 2130772059, 2130772060, 2130772061, 2130772062,
                2130772063, 2130772064 };
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundProgressTag = 8;
        public static final int RoundProgressBar_roundProgressTextColor = 2;
        public static final int RoundProgressBar_roundProgressTextSize = 3;
        public static final int RoundProgressBar_roundWidth = 4;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int[] Scale = { 2130772100 };
        public static final int Scale_scaleValue = 0;
        public static final int[] SelectPopupView = { 2130772105, 2130772106,
                2130772107, 2130772108, 2130772109, 2130772110, 2130772111,
                2130772112 };
        public static final int SelectPopupView_drawable_init = 3;
        public static final int SelectPopupView_drawable_show = 4;
        public static final int SelectPopupView_is_show_all = 2;
        public static final int SelectPopupView_item_text_color = 7;
        public static final int SelectPopupView_item_width = 5;
        public static final int SelectPopupView_need_replace_text = 6;
        public static final int SelectPopupView_popup_background = 0;
        public static final int SelectPopupView_popup_item_background = 1;
        public static final int[] SelectType = { 2130772087, 2130772088,
                2130772089, 2130772090 };
        public static final int SelectType_backgroud = 0;
        public static final int SelectType_icon = 1;
        public static final int SelectType_title = 2;
        public static final int SelectType_type = 3;
        public static final int[] SimpleLoadableImageView = { 2130772139,
                2130772140, 2130772141, 2130772142 };
        public static final int SimpleLoadableImageView_broken_image = 2;
        public static final int SimpleLoadableImageView_default_image = 3;
        public static final int SimpleLoadableImageView_simpleimageview_scale_x = 0;
        public static final int SimpleLoadableImageView_simpleimageview_scale_y = 1;
        public static final int[] SimpleVideoPlayerView = { 2130772134,
                2130772135, 2130772136 };
        public static final int SimpleVideoPlayerView_scale_x = 0;
        public static final int SimpleVideoPlayerView_scale_y = 1;
        public static final int SimpleVideoPlayerView_use_micro_video_view_in_GINGERBREAD = 2;
        public static final int[] TabLayout = { 2130772098, 2130772099 };
        public static final int TabLayout_arrowView = 1;
        public static final int TabLayout_tabView = 0;
        public static final int[] TagList = { 2130772124, 2130772125,
                2130772126, 2130772127, 2130772128, 2130772129, 2130772130,
                2130772131 };
        public static final int TagList_countTextSize = 1;
        public static final int TagList_hasMoreTag = 7;
        public static final int TagList_maxCheckedCount = 6;
        public static final int TagList_nameTextSize = 0;
        public static final int TagList_tagBg = 3;
        public static final int TagList_tagBgChecked = 4;
        public static final int TagList_tagItemHeight = 5;
        public static final int TagList_tagTextColor = 2;
        public static final int[] UserAvatar = { 2130772049, 2130772050,
                2130772051, 2130772052, 2130772053, 2130772054, 2130772055 };
        public static final int UserAvatar_cornerRadius = 0;
        public static final int UserAvatar_corner_lower_right = 4;
        public static final int UserAvatar_corner_upper_right = 6;
        public static final int UserAvatar_drawable_cover = 2;
        public static final int UserAvatar_drawable_default = 1;
        public static final int UserAvatar_drawable_lower_right = 3;
        public static final int UserAvatar_drawable_upper_right = 5;
        public static final int[] View = { 16842851, 16842852, 16842853,
                16842854, 16842855, 16842856, 16842857, 16842879,
                16842960, 16842961, 16842962, 16842963, 16842964,
                16842965, 16842966, 16842967, 16842968, 16842969,
                16842970, 16842971, 16842972, 16842973, 16842974,
                16842975, 16842976, 16842977, 16842978, 16842979,
                16842980, 16842981, 16842982, 16842983, 16842984,
                16842985, 16843071, 16843072, 16843285, 16843286,
                16843342, 16843358, 16843375, 16843379, 16843432,
                16843433, 16843434 };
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
        public static final int[] WaterFallGridView = { 2130772085,
                2130772086 };
        public static final int WaterFallGridView_brickPadding = 0;
        public static final int WaterFallGridView_numColumns = 1;
        public static final int[] audioPlayer = { 2130772022, 2130772023 };
        public static final int audioPlayer_audioTextColor = 1;
        public static final int audioPlayer_backgroundDrawable = 0;
        public static final int[] popupMenu = { 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
                2130772010, 2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
                2130772020, 2130772021 };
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
        public static final int[] searchView = { 2130772030, 2130772031,
                2130772032, 2130772033, 2130772034, 2130772035, 2130772036,
                2130772037, 2130772038, 2130772039, 2130772040 };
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
        public static final int[] tabBar = { 2130771998, 2130771999,
                2130772000, 2130772001, 2130772002 };
        public static final int tabBar_checkedTabBGColor = 1;
        public static final int tabBar_checkedTabTxtColor = 3;
        public static final int tabBar_tabItemDividerColor = 4;
        public static final int tabBar_uncheckedTabBGColor = 0;
        public static final int tabBar_uncheckedTabTxtColor = 2;
        public static final int[] textImageView = { 2130771988, 2130771989,
                2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997 };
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
        public static final int[] userAvatar = { 2130772123 };
        public static final int userAvatar_user_avatar_cover = 0;
    }
}
