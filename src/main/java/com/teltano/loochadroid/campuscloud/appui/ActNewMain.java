/*
 * Runs the home screen, where a bottom RadioGroup switches among four tab pages listed in
 * tabOrder. Pages come from an LRU cache that builds them on demand and fully tears down their
 * presenters when they are removed. onCheckedChanged is the hub of each switch. It hides the old
 * page, shows the new one in bodyRegion with fade animations, moves the page's presenter onto the
 * main presenter, and rebuilds the title bar from the page's titles. Intent extras and broadcasts
 * can choose a tab and sub-tab. The login result and the login broadcast re-run tab selection so
 * pages built for the old login state get replaced. The popup menu is rebuilt from the login state
 * and user flags whenever pages or scrolling settle.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageBaseView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageCampus;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageChat;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageHiClassmatePlusView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageRadioButton;
import com.teltano.loochadroid.campuscloud.presenter.TabPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.MainPresenter;
import com.teltano.loochadroid.campuscloud.view.RefreshView;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.campuscloud.ui.view.CircleProgressBar;
import com.teltano.loochadroid.campuscloud.ui.view.RollTitle;
import com.teltano.loochadroid.campuscloud.ui.view.TitleRadioBar;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.GestureDirection;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the listeners for the foot radio group, page scrolling, the title strip and the title
 * radio bar, and acts as the login checker for each foot button.
 */
public class ActNewMain extends SlidingContentActivity<TabPresenter<RefreshView>> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, InfiniteTabSwitchView.PageScrollListener, MainPageRadioButton.LoginChecker,
        RefreshView, RollTitle.OnRollTitleItemClickListener, TitleRadioBar.TitleRadioBarClickListener {

    public static final String TAG = ActNewMain.class.getSimpleName();
    /**
     * Tab ids that can be opened without login, checked by onCheckedChanged, requiresLogin and
     * allowsClick. All four ids in tabOrder are in the set, so for them the login-gated branches
     * are not taken. Because it is a Set, the second add of id_tab_my leaves one entry.
     */
    static Set<Integer> supportedTabIds = new HashSet<Integer>();
    static {
        supportedTabIds.add(R.id.id_tab_school);
        supportedTabIds.add(R.id.id_tab_my);

        supportedTabIds.add(R.id.id_tab_chat);
        supportedTabIds.add(R.id.id_tab_hi_classmates);
        supportedTabIds.add(R.id.id_tab_my);
    }


    /**
     * Id of the tab whose page is shown; -1 until the first onCheckedChanged. It is also the
     * pageCache key used by the title-bar callbacks.
     */
    protected int selectedTabId = -1;
    /**
     * Last id passed to requiresLogin or set by onRetry. tabRefreshReceiver only re-runs selection
     * when this equals selectedTabId.
     */
    protected int pendingTabId = -1;
    protected RadioGroup footTabGroup;
    protected View footBar2;
    protected ImageView cameraButton;
    protected RollTitle rollTitle;
    protected TitleRadioBar titleRadioBar;
    /**
     * Index into tabOrder for the shown tab, and the key for subTabIndexes. onRetry sets it to 1,
     * and onCheckedChanged sets it with indexOf, which gives -1 for an id not in tabOrder.
     */
    protected int currentTabIndex;
    protected TabView currentPage;
    protected List<Integer> tabOrder;
    public PublishDialog cameraDialog;
    private boolean tabSwitchEnabled = false;
    /**
     * Last sub-page position for each tab index. onCreate seeds 0 for indexes 0..3, and intent
     * extras, page selection and title-strip clicks update it.
     */
    private SparseArray<Integer> subTabIndexes = new SparseArray<Integer>();
    /**
     * Counts back presses that did not open the exit dialog; a posted runnable resets it 2 seconds
     * after each such press.
     */
    protected int backPressCount = 0;
    private View remindArea;
    private TextView remindText;
    /**
     * Tab waiting for a successful login, or -1 for none. onActivityResult checks it after request
     * code 35 returns RESULT_OK, and tabRefreshReceiver skips its refresh while it is set.
     */
    private int pendingLoginTabId = -1;
    private CircleProgressBar downloadProgress;
    /**
     * Reported through isLoggedIn() and written by setLoggingIn(); cleared when the result for
     * request code 35 arrives.
     */
    public boolean awaitingActivityResult = false;

    /**
     * Lets other components select a tab by broadcasting checkFootItemAction with tab_index and
     * sub_tab_index extras. Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver switchTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.checkFootItemAction.equals(intent.getAction())) {
                switchTabFromIntent(intent);
            }
        }
    };

    /**
     * Holds one page per tab id with capacity 4, matching the four ids create() knows. get()
     * builds a missing page through create(). remove() and evictAll() run entryRemoved, which is
     * how stale pages are dropped.
     */
    private LruCache<Integer, TabView> pageCache = new LruCache<Integer, TabView>(4) {

        @Override
        protected TabView create(Integer key) {
            AppLogger.debug(TAG, "pageFactory create key: ", key);
            switch (key) {
                case R.id.id_tab_school:
                    AppLogger.debug(TAG, "pageFactory create id_school");
                    return new MainPageCampus(ActNewMain.this);
                case R.id.id_tab_chat:
                    AppLogger.debug(TAG, "pageFactory create id_chat");
                    // The chat variant depends on the login state when the page is built. The tag
                    // records that variant so removeStaleChatTab can spot a page built for the
                    // other state.
                    if (LoochaSettings.isLoggedIn()) {
                        MainPageChat chat = new MainPageChat(ActNewMain.this);
                        chat.setTag(R.id.id_tab_chat_after_login);
                        return chat;
                    } else {
                        ConversationsControl chat = new ConversationsControl(ActNewMain.this);
                        chat.setTag(R.id.id_tab_chat_before_login);
                        return chat;
                    }
                case R.id.id_tab_hi_classmates:
                    AppLogger.debug(TAG, "pageFactory create id_hi_classmates");
                    return new MainPageHiClassmatePlusView(ActNewMain.this);
                case R.id.id_tab_my:
                    AppLogger.debug(TAG, "pageFactory create id_my");
                    return new MainPageDiscoverPlusView(ActNewMain.this);
            }
            // For any other id, LruCache.get returns null and stores nothing.
            return null;
        }

        // Runs for evictions, remove() and evictAll(). The page's presenter goes through pause,
        // stop and destroy in that order and is detached from the main presenter. The view is then
        // detached from its parent, because setBody only adds views that have no parent, so a
        // rebuilt page for the same id can be attached again.
        @Override
        protected void entryRemoved(boolean evicted, Integer key, TabView oldValue,
                                    TabView newValue) {
            AppLogger.debug(TAG, "pageFactory entryRemoved: ", oldValue);
            if (oldValue instanceof Presenter) {
                BasePresenter presenter2 = ((Presenter) oldValue).getPresenter();
                if (presenter2 != null) {
                    presenter2.onPause();
                    presenter2.onStop();
                    presenter2.onDestroy();
                    getPresenter().removePresenter(presenter2);
                }
            }
            if (oldValue instanceof View) {
                ViewParent parent = ((View) oldValue).getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView((View) oldValue);
                }
            }
        }
    };

    /**
     * On loginSuccessAction, re-runs onCheckedChanged for the shown tab when no tab is waiting for
     * login and the last requested tab is the shown one. Example: on the chat tab while logged
     * out, a login broadcast makes removeStaleChatTab find the tag id_tab_chat_before_login and
     * drop it, so the page is rebuilt as MainPageChat.
     */
    private BroadcastReceiver tabRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (selectedTabId == pendingTabId && pendingLoginTabId == -1) {
                ActNewMain.this.onCheckedChanged(footTabGroup, selectedTabId);
            }
        }
    };

    /**
     * Fade animations shared by every tab switch: 250 ms fade-in with deceleration, 150 ms
     * fade-out.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Goes with the transparent foreground color set next and with isTranslucent() returning
        // true.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setForegroundColor(Color.TRANSPARENT);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(250);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(150);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());

        final View contentView = getWindow().findViewById(android.R.id.content);
        // Stores the largest content height seen that is still below the screen height. The
        // listener is never removed, so it runs on every layout pass. Example: heights 1700 then
        // 1650 leave 1700 stored, and a height equal to the screen height is never stored.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int contentHeight = contentView.getMeasuredHeight();
                if (contentHeight > LoochaSettings.getContentHeight() && contentHeight < BaseApplication.getInstance().getScreenHeight()) {
                    LoochaSettings.setContentHeight(contentHeight);
                }
            }
        });


        CampusActivityManager.setJumpEnabled(true);
        // Index positions in this list are what tab_index extras and currentTabIndex refer to: 0
        // chat, 1 school, 2 hi classmates, 3 my. Index 1 is the default tab.
        tabOrder = new ArrayList<>();
        tabOrder.add(R.id.id_tab_chat);
        tabOrder.add(R.id.id_tab_school);
        tabOrder.add(R.id.id_tab_hi_classmates);
        tabOrder.add(R.id.id_tab_my);

        setNavigationType(NavigationImageButton.NavigationType.SLID);

        popupMenu.setMenuButtonTextColor(Color.WHITE);
        // Builds the first popup menu for the current login state.
        unregisterObservers();


        setTitleMenuTextColor(Color.WHITE);
        setTitleMenuTextStyle(Typeface.NORMAL);
        // The custom title bar holds the network banner, the rolling strip used by TAB pages and
        // the radio bar used by POPUP pages; updateTitleBar switches between them.
        View headBar = getLayoutInflater().inflate(R.layout.layout_home_customer_title_bar, null);
        remindArea = headBar.findViewById(R.id.id_remind_area);
        remindText = (TextView) headBar.findViewById(R.id.id_remind);
        rollTitle = (RollTitle) headBar.findViewById(R.id.id_title_tab_bar);
        rollTitle.setOnRollTitleItemClickListener(this);
        titleRadioBar = (TitleRadioBar) headBar.findViewById(R.id.id_title_radio_bar);
        titleRadioBar.setOnTitleRadioBarClickLister(this);
        setCustomTitleBar(headBar);

        footBar2 = getLayoutInflater().inflate(R.layout.layout_home_foot_bar, null);
        setCustomFootBar(footBar2);
        showCustomFootBar();

        footTabGroup = (RadioGroup) footBar2.findViewById(R.id.id_home_tab);


        MainPageRadioButton chatButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_chat);

        MainPageRadioButton schoolButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_school);

        MainPageRadioButton hiClassmatesButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_hi_classmates);

        MainPageRadioButton mineButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_my);
        // Each foot button asks this activity, through requiresLogin and allowsClick, before it
        // changes the checked tab.
        chatButton.setmCheckLogin(this);
        schoolButton.setmCheckLogin(this);
        hiClassmatesButton.setmCheckLogin(this);
        mineButton.setmCheckLogin(this);

        chatButton.setmAnimatorHomeFootBarItem((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_chat_animator));
        schoolButton.setmAnimatorHomeFootBarItem((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_school_animator));
        hiClassmatesButton.setmAnimatorHomeFootBarItem((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_hi_classmates_animator));
        mineButton.setmAnimatorHomeFootBarItem((AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_my_animator));

        chatButton.setLabelColors((TextView) footBar2.findViewById(R.id.id_chat_text), R.color.text_gray, R.color.color_main_percent);
        schoolButton.setLabelColors((TextView) footBar2.findViewById(R.id.id_school_text), R.color.text_gray, R.color.color_main_percent);
        hiClassmatesButton.setLabelColors((TextView) footBar2.findViewById(R.id.id_hi_classmates_text), R.color.text_gray, R.color.color_main_percent);
        mineButton.setLabelColors((TextView) footBar2.findViewById(R.id.id_mine_text), R.color.text_gray, R.color.color_main_percent);
        // Set before onRetry, so the footTabGroup.check there fires onCheckedChanged and the first
        // page is built and shown.
        footTabGroup.setOnCheckedChangeListener(this);

        cameraButton = (ImageView) footBar2.findViewById(R.id.id_camera);
        cameraButton.setOnClickListener(this);
        downloadProgress = (CircleProgressBar) footBar2.findViewById(R.id.id_downloading_progress);
        // Hidden until updateProgress reports status -2.
        downloadProgress.setVisibility(View.GONE);
        setBackgroundContentEnabled(true);

        // Must come before onRetry, because the resulting onCheckedChanged calls
        // getPresenter().addSubPresenter for the first page.
        setPresenter(new MainPresenter());

        for (int i = 0; i < tabOrder.size(); i++) {
            subTabIndexes.put(i, 0);
        }
        // Selects the school tab, which creates and shows its page.
        onRetry();
        View chatPoint = findViewById(R.id.id_chat_point);
        View mineView = findViewById(R.id.id_mine_point);
        // The chat and mine buttons get notice id lists and badge views. Chat, school and mine are
        // registered with the notice manager below.
        chatButton.ids = new int[]{1, 6, 11, 2, 4, 13, 14};
        chatButton.badgeView = chatPoint;
        mineButton.ids = new int[]{7, 12};
        mineButton.badgeView = mineView;
        MessageNoticeManager.getInstance().registerObserver(chatButton);
        MessageNoticeManager.getInstance().registerObserver(schoolButton);
        MessageNoticeManager.getInstance().registerObserver(mineButton);
        // Applies any tab_index extra of the launching intent after the default tab is selected,
        // so the intent's tab replaces the default.
        hideToast();
        // Shows or hides the banner for no network or server offline.
        isToastShowing();
        IntentFilter switchTabIntent = new IntentFilter();
        switchTabIntent.addAction(BroadcastActions.checkFootItemAction);
        registerReceiver(switchTabReceiver, switchTabIntent);

        IntentFilter tabRefreshIntentFilter = new IntentFilter();
        tabRefreshIntentFilter.addAction(BroadcastActions.loginSuccessAction);
        registerReceiver(tabRefreshReceiver, tabRefreshIntentFilter);
    }

    /**
     * Returns to index 1, the school tab. The matching button's foot-bar animator is told to delay
     * its next animation, so the bounce played afterwards can run. RadioGroup.check ignores an id
     * that is already checked, so if school is already selected no page switch happens.
     */
    protected void onRetry() {
        this.currentTabIndex = 1;
        int resId = tabOrder.get(currentTabIndex);
        AppLogger.debug(TAG, " matched tab id: ", resId);
        for (int i = 0; i < footTabGroup.getChildCount(); i++) {
            if (footTabGroup.getChildAt(i).getId() == resId) {
                ((MainPageRadioButton) footTabGroup.getChildAt(i)).getmAnimatorHomeFootBarItem().delayNextAnimation = true;
            }
        }
        // Set before check so that tabRefreshReceiver sees the school tab as both pending and
        // selected.
        pendingTabId = resId;
        footTabGroup.check(resId);

        playTabBounceAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later reads of getIntent(), including kick_out_flag in onCheckedChanged, now see this
        // intent.
        setIntent(intent);
        // from_temp_guide resets to the school tab, refreshes the avatar and opens the sliding
        // pane.
        if (intent.getBooleanExtra("from_temp_guide", false)) {
            onRetry();
            showToast();
            openSlidingPane();
        } else {
            // Applies tab_index and sub_tab_index extras from the new intent.
            hideToast();
            // A kick-out dialog is built only when none exists, so repeated intents do not stack
            // dialogs.
            if (kickOutDialog == null) {
                // Reads getIntent(), which setIntent above has made the new intent.
                if (getIntent().getBooleanExtra("kick_out_flag", false)) {
                    if (currentPage instanceof MainPageCampus) {
                        ((MainPageCampus) currentPage).refreshWaterFall();
                    }
                    getPresenter().enable();
                    String content = getIntent().getStringExtra("content");
                    kickOutDialog = new CustomDialog.Builder(this).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog with OK calls hide() on the main presenter.
                            getPresenter().hide();
                        }
                    }).setMessage(content).create();
                    kickOutDialog.setTitle(R.string.alert_title);
                    kickOutDialog.setCancelable(false);
                    kickOutDialog.setCanceledOnTouchOutside(false);
                    // Clearing the field lets a later kick-out intent show a new dialog. The
                    // dismiss in onStop also runs this listener.
                    kickOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            kickOutDialog = null;
                        }
                    });
                    kickOutDialog.show();
                    // Moves to the school tab. kick_out_flag stays in the intent, so
                    // onCheckedChanged also refreshes the campus waterfall.
                    footTabGroup.check(R.id.id_tab_school);
                    showToast();
                }
            }
        }
    }

    /**
     * Non-null only while a kick-out dialog exists.
     */
    public CustomDialog kickOutDialog;

    @Override
    protected void onStop() {
        if (kickOutDialog != null && kickOutDialog.isShowing()) {
            kickOutDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Applies the tab extras of the current intent.
     */
    private void hideToast() {
        switchTabFromIntent(getIntent());
    }

    /**
     * Switches to tabOrder[tab_index] when tab_index is present; without it nothing happens.
     * Example: tab_index 3 with sub_tab_index 2 checks id_tab_my, stores 2 for index 3 and selects
     * item 2 in rollTitle. An index outside 0..3 makes tabOrder.get throw, but the finally block
     * still strips both extras.
     */
    public void switchTabFromIntent(Intent intent) {
        AppLogger.debug(TAG, "switchTabFromIntent");
        if (intent != null && intent.hasExtra("tab_index")) {
            try {
                this.currentTabIndex = intent.getIntExtra("tab_index", 1);
                // Logged out, only index 1 may be opened. Any other index starts the login screen
                // and leaves the tab unchanged.
                if (LoochaSettings.isLoggedIn() || this.currentTabIndex == 1) {
                    int resId = tabOrder.get(currentTabIndex);
                    footTabGroup.check(resId);
                    if (intent.hasExtra("sub_tab_index")) {
                        int subIndex = intent.getIntExtra("sub_tab_index", 0);
                        subTabIndexes.put(currentTabIndex, subIndex);
                        // Indexes 0, 1 and 3 use the rolling title strip. Index 2 uses the radio
                        // bar and sets the page's tab directly.
                        if (currentTabIndex == 0 || currentTabIndex == 1 || currentTabIndex == 3) {
                            rollTitle.notifyItemSelected(subIndex);
                        } else {
                            titleRadioBar.checkTab(subIndex);
                            // currentPage is the page that the check above has just shown when the
                            // tab changed.
                            currentPage.setCurrentTab(subIndex);
                        }
                    }
                } else {
                    CampusActivityManager.startLogin(this);
                }
            } finally {
                // Removing the extras keeps a later hideToast or broadcast from applying the same
                // tab again.
                intent.removeExtra("tab_index");
                intent.removeExtra("sub_tab_index");
            }
        }
    }

    /**
     * The camera button requires login; logged out, it starts the login screen instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_camera:
                if (LoochaSettings.isLoggedIn()) {
                    // A PublishDialog opens when isMobileBound() returns true. A false
                    // result shows the bind-mobile toast and starts the bind screen.
                    if (AppHelper.isMobileBound()) {
                        if (cameraDialog == null) {
                            // Built once and reused for later clicks.
                            cameraDialog = new PublishDialog(this, getPresenter());
                        }
                        cameraDialog.show();
                    } else {
                        AppHelper.showToastWithType(getPresenter().getContext().getString(R.string.need_bind_mobile), 0, 1);
                        AppHelper.startBindActivity();
                    }
                } else {
                    CampusActivityManager.startLogin(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuItemSelected2(int menuId) {
        // Passes the chosen popup menu id to the main presenter.
        getPresenter().onResult(menuId);
    }

    /**
     * Configures the title bar from the page's TitleType. When the page is null or has no titles,
     * the bar is left as it is.
     */
    protected void updateTitleBar(TabView tabView) {
        if (tabView != null) {
            CharSequence[] titles = tabView.getTabTitles();
            if (titles != null && titles.length != 0) {
                TabView.TitleType titleType = tabView.getTitleType();
                // TITLE pages show their first title as plain text and hide the custom bar.
                if (TabView.TitleType.TITLE == titleType) {
                    clearTitleMenu();
                    setTitleText(titles[0]);
                    showTitleMenu();
                    hideCustomTitleBar();
                } else if (TabView.TitleType.POPUP == titleType) {
                    hideTitleMenu();
                    if (tabView instanceof TabView.TabCountProvider) {
                        if (titles != null && titles.length > 0) {
                            for (int i = 0; i < titles.length; i++) {
                                titleRadioBar.setTitle(i, titles[i]);
                            }
                        }
                        titleRadioBar.checkTab(((TabView.TabCountProvider) tabView).getCount());
                        rollTitle.setVisibility(View.GONE);
                        titleRadioBar.setVisibility(View.VISIBLE);
                    }
                    showCustomTitleBar();
                } else if (TabView.TitleType.TAB == titleType) {
                    hideTitleMenu();
                    int currentItem = 0;
                    if (tabView instanceof InfiniteTabSwitchView) {
                        currentItem = ((InfiniteTabSwitchView) tabView).getCurrentIndex();
                    }
                    SparseArray<int[]> badges = tabView.getNoticeTypeMap();
                    for (int i = 0; i < titles.length; i++) {
                        rollTitle.resetItem(i);
                        // An item shows a badge only when i is below the number of entries in
                        // badges. Example: with entries at keys 0 and 2, size is 2, so key 2 is
                        // never reached.
                        if (badges != null && i < badges.size() && badges.get(i) != null && badges.get(i).length > 0) {
                            rollTitle.setItemBadge(i, badges.get(i));
                        } else {
                            rollTitle.setItemBadge(i, null);
                        }
                        if (tabView instanceof TabView.TabDataProvider) {
                            TabView.TabDataProvider tabDataProvider = (TabView.TabDataProvider) tabView;
                            CharSequence[][] subTitles = tabDataProvider.getTabSubtitles(i);
                            int[] subTypes = tabDataProvider.getTabNoticeTypes(i);
                            int[] subNoticeIds = tabDataProvider.getTabNoticeIds(i);
                            // Each subtitle row uses entries 0 to 2. Missing notice types or ids
                            // default to 0 when their arrays are shorter than the row list.
                            if (subTitles != null && subTitles.length > 0) {
                                rollTitle.resetItem(i);
                                for (int j = 0; j < subTitles.length; j++) {
                                    int type = 0;
                                    if (j < subTypes.length) {
                                        type = subTypes[j];
                                    }
                                    int noticeId = 0;
                                    if (j < subNoticeIds.length) {
                                        noticeId = subNoticeIds[j];
                                    }
                                    rollTitle.updateItemContent(i, j, subTitles[j][0], subTitles[j][1],
                                            subTitles[j][2], type, noticeId);
                                }
                                // The item's label comes from the row at the page's current
                                // position for that item. Example: position 1 uses subTitles[1][1]
                                // and subTitles[1][2].
                                int subIndex = pageCache.get(selectedTabId).getTabPosition(i);
                                rollTitle.updateItemText(i, subTitles[subIndex][1], subTitles[subIndex][2]);
                            } else {
                                rollTitle.updateItemText(i, titles[i], null);
                            }
                        } else {
                            rollTitle.updateItemText(i, titles[i], null);
                        }
                    }
                    // Positions the strip on the current item without animation.
                    rollTitle.onItemScroll(currentItem, GestureDirection.LEFT, false, 0);
                    rollTitle.setVisibility(View.VISIBLE);
                    titleRadioBar.setVisibility(View.GONE);
                    showCustomTitleBar();
                }
            }
        }
    }

    /**
     * Forwards a radio-bar tab click to the shown page.
     */
    @Override
    public void onTabChanged(int position) {
        TabView tabView = pageCache.get(selectedTabId);
        if (tabView != null) {
            tabView.setCurrentTab(position);
        }
    }

    /**
     * Records the new sub-page for the current tab and rebuilds the popup menu.
     */
    @Override
    public void onPageSelected(int position, GestureDirection gestureDirection) {
        subTabIndexes.put(currentTabIndex, position);
        unregisterObservers();
    }

    @Override
    public void onPageScroll(int position, int target, float positionOffset, int positionOffsetPixels, GestureDirection gestureDirection) {
        // Moves the title strip along with the page's scroll progress.
        rollTitle.onItemScroll(target, gestureDirection, true, positionOffset);
    }

    /**
     * Called by the RadioGroup and directly by tabRefreshReceiver. removeStaleChatTab sits left of
     * ||, so it runs on every call, even for the tab already shown. The body runs when a stale
     * chat page was dropped or the id changed, and the tab is supported or the user is logged in.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppLogger.debug(TAG, "onCheckedChanged checkedId: ", checkedId);
        if ((removeStaleChatTab(checkedId) || selectedTabId != checkedId)
                && (supportedTabIds.contains(checkedId) || LoochaSettings.isLoggedIn())) {
            selectedTabId = checkedId;
            // Every tab sets the same title color and enables the popup. The my tab also drops its
            // cached page when bodyRegion holds a view tagged for the other login state.
            switch (selectedTabId) {
                case R.id.id_tab_school:
                    AppLogger.debug(TAG, "select campus module");
                    setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
                    setPopupDisabled(false);
                    break;
                case R.id.id_tab_chat:
                    AppLogger.debug(TAG, "select chat module");
                    setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
                    setPopupDisabled(false);
                    break;

                case R.id.id_tab_hi_classmates:
                    AppLogger.debug(TAG, "select hi classmate module");
                    setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
                    setPopupDisabled(false);
                    break;
                case R.id.id_tab_my:
                    AppLogger.debug(TAG, "select mine module");
                    setHeadBackgroundColor(getResources().getColor(R.color.theme_color_title_bar));
                    setPopupDisabled(false);

                    if (LoochaSettings.isLoggedIn()) {
                        View mine = bodyRegion.findViewWithTag(R.id.id_tab_mine_before_login);
                        if (mine != null) {
                            pageCache.remove(R.id.id_tab_my);
                        }
                    } else {
                        View mine = bodyRegion.findViewWithTag(R.id.id_tab_mine_after_login);
                        if (mine != null) {
                            pageCache.remove(R.id.id_tab_my);
                        }
                    }
                    break;
            }

            // Creates the page on a cache miss.
            TabView tabView = pageCache.get(selectedTabId);

            tabView.setOnPageScrollChangeListener(this);
            tabView.setInvalidateListener(this);
            tabView.setTitleMenu(getTitleMenu());
            if (tabView instanceof InfiniteTabSwitchView) {
                ((InfiniteTabSwitchView) tabView).setMoveAllowListener(rollTitle);
            }
            View pageView = (View) tabView;

            // The outgoing page is hidden with a fade-out. Its presenter is paused and stopped but
            // not destroyed, because the page stays cached.
            View old = (View) currentPage;
            if (old != null) {
                old.setVisibility(View.GONE);
                old.startAnimation(fadeOutAnimation);
                ((TabView) old).beginLeftSwitch();
            }

            if (old != null && (old instanceof Presenter)) {
                BasePresenter presenter2 = ((Presenter) old).getPresenter();
                if (presenter2 != null) {
                    presenter2.onPause();
                    presenter2.onStop();
                }
                getPresenter().removePresenter(presenter2);
            }

            // Attaches the page if needed and brings it to the front. It fades in only when there
            // was a previous page, so the first page appears without animation.
            setBody(pageView);
            pageView.setVisibility(View.VISIBLE);
            if (old != null) {
                pageView.startAnimation(fadeInAnimation);
            }

            // Mirrors the teardown above: the new page's presenter is attached, then started and
            // resumed.
            if (tabView instanceof Presenter) {
                BasePresenter presenter = ((Presenter) tabView).getPresenter();
                getPresenter().addSubPresenter(presenter);
                if (presenter != null) {
                    presenter.onStart();
                    presenter.onResume();
                }
            }
            tabView.animateForward();

            currentPage = tabView;
            if (currentPage instanceof MainPageBaseView) {
                ((MainPageBaseView) currentPage).animateBack();
            }
            updateTitleBar(tabView);

            // Keeps currentTabIndex in step with the checked id for the sub-tab bookkeeping.
            currentTabIndex = tabOrder.indexOf(selectedTabId);
            AppLogger.debug(TAG, "current tab index: ", currentTabIndex);
            unregisterObservers();
            // kick_out_flag stays in the intent, so while that intent is current every switch to
            // the campus page refreshes its waterfall.
            if (currentPage instanceof MainPageCampus) {
                if (getIntent().getBooleanExtra("kick_out_flag", false)) {
                    ((MainPageCampus) currentPage).refreshWaterFall();
                }
            }
        } else {
            // A login-gated tab while logged out puts the school tab back and unchecks the my
            // tab's animator.
            if (!supportedTabIds.contains(checkedId) && !LoochaSettings.isLoggedIn()) {
                footTabGroup.check(R.id.id_tab_school);
                AnimatorHomeFootBarItem myTabItem = (AnimatorHomeFootBarItem) footBar2.findViewById(R.id.id_my_animator);
                myTabItem.setChecked(false);
            }
        }
    }

    /**
     * Returns true only for the chat tab when bodyRegion holds a chat page tagged for the other
     * login state. Removing it from the cache runs entryRemoved, so the next get builds the right
     * variant. Other ids return false.
     */
    private boolean removeStaleChatTab(int checkedId) {
        boolean pageCacheCleared = true;
        switch (checkedId) {
            case R.id.id_tab_chat:
                if (LoochaSettings.isLoggedIn()) {
                    View chat = bodyRegion.findViewWithTag(R.id.id_tab_chat_before_login);
                    if (chat != null) {
                        pageCache.remove(R.id.id_tab_chat);
                        return pageCacheCleared;
                    }
                } else {
                    View chat = bodyRegion.findViewWithTag(R.id.id_tab_chat_after_login);
                    if (chat != null) {
                        pageCache.remove(R.id.id_tab_chat);
                        return pageCacheCleared;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Cached pages stay in bodyRegion, hidden, after a switch, so a page that already has a parent
     * is only brought to the front and not added twice.
     */
    @Override
    public void setBody(View view) {
        if (view.getParent() == null) {
            bodyRegion.addView(view);
        }
        view.bringToFront();
        initStatusBarOnce();
    }

    /**
     * Detaches a view from bodyRegion when it has a parent. Any exception is printed and
     * swallowed.
     */
    public void removeView(View view) {
        try {
            if (view.getParent() != null) {
                AppLogger.info("MemoryObserver", " remove view : ", view);
                bodyRegion.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the tab as pending. It returns true, and remembers the tab in pendingLoginTabId,
     * only when logged out and the id is not in supportedTabIds.
     */
    @Override
    public boolean requiresLogin(int radioResId) {
        pendingTabId = radioResId;
        if (LoochaSettings.isLoggedIn() || supportedTabIds.contains(radioResId)) {
            pendingLoginTabId = -1;
            return false;
        } else {
            pendingLoginTabId = radioResId;
            return true;
        }
    }

    /**
     * Refuses the tab already shown and login-gated tabs, then allows at most one switch per 500
     * ms. Example: last switch at 0, a click at 1000 is allowed and stamps 1000, a click at 1300
     * (gap 300) is refused, and one at 1600 is allowed. The flag is cleared on every call, so only
     * a call that passes the time check returns true.
     */
    @Override
    public boolean allowsClick(int radioResId) {
        if (selectedTabId == radioResId || !LoochaSettings.isLoggedIn() && !supportedTabIds.contains(radioResId)) {
            return false;
        }

        AppLogger.debug(TAG, "tab switch enabled: ", this.tabSwitchEnabled);

        long nowMillis = System.currentTimeMillis();
        if (Math.abs(nowMillis - lastTabSwitchTime) > 500) {
            lastTabSwitchTime = nowMillis;
            tabSwitchEnabled = true;
        }
        boolean ret = tabSwitchEnabled;
        tabSwitchEnabled = false;
        return ret;
    }

    private long lastTabSwitchTime = 0;

    /**
     * Reports whether a login result is still awaited, from awaitingActivityResult, not the stored
     * session.
     */
    @Override
    public boolean isLoggedIn() {
        return awaitingActivityResult;
    }

    @Override
    public void setLoggingIn(boolean loggingIn) {
        awaitingActivityResult = loggingIn;
    }

    /**
     * Rebuilds the popup menu when scrolling ends.
     */
    @Override
    public void onScrollEnd() {
        unregisterObservers();
    }

    /**
     * Rebuilds the popup menu, using CampusPreferences.initialized as the flag for the password
     * entry.
     */
    private void unregisterObservers() {
        buildPopupMenu(CampusPreferences.initialized);
    }

    /**
     * Clears and refills the popup. Logged in, it adds three fixed items, then at most one carrier
     * password item (the first matching branch wins), optional carrier query items, a school item
     * when both the short name and the URL are non-empty, the app item, and one more carrier item.
     * Logged out, only the password item when showPassword is true. Either way, the offline item
     * appears when a local QR code is stored.
     */
    private void buildPopupMenu(boolean showPassword) {
        clearPopupMenu();
        if (LoochaSettings.isLoggedIn()) {
            setPopupDrawableUp(R.drawable.ic_popup_menu_expand_plus);
            setPopupDrawableDown(R.drawable.ic_popup_menu_expand_plus);
            addPopupItem(R.id.id_add_friend, getString(R.string.str_invite_add), R.drawable.ic_pop_add_friend, 0);
            addPopupItem(R.id.id_qr_code_scan, getString(R.string.qr_code_scan), R.drawable.ic_pop_scan_qr, 0);
            addPopupItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);

            if (LoochaSettings.isLoggedIn() && CampusPreferences.isCollegeVersion() && LoochaSettings.getCurrentUser() != null && LoochaSettings.getCurrentUser().isGuangDongCarrier()) {
                addPopupItem(R.id.id_guangdong_telecom, getString(R.string.home_guangdong_telecom), R.drawable.ic_guangdong_telecom, 0);
            } else if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null && CampusPreferences.isCollegeVersion() && LoochaSettings.getCurrentUser().isJiangxiCarrier()) {
                addPopupItem(R.id.id_jiangxi_telecom, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
            } else if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null && CampusPreferences.isCollegeVersion() && (LoochaSettings.getCurrentUser().isPermittedTelecomCarrier() || showPassword)) {
                addPopupItem(R.id.id_jiangsu_telecom, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
            }

            if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null && CampusPreferences.isCollegeVersion() && LoochaSettings.getCurrentUser().isWuXiTelecomCarrier()) {
                addPopupItem(R.id.id_wuxi_bill, getString(R.string.campus_attend_query), R.drawable.ic_wuxi_bill, 0);
                addPopupItem(R.id.id_wuxi_attendance, getString(R.string.campus_consume_query), R.drawable.ic_wuxi_attendance, 0);
            }

            if (LoochaSettings.isLoggedIn() && CampusPreferences.isCollegeVersion() && !TextUtils.isEmpty(CampusPreferences.getSchoolShortName(this)) && !TextUtils.isEmpty(CampusPreferences.getCustomizedUrl(this))) {
                addPopupItem(R.id.id_college, getString(R.string.my_university_school, CampusPreferences.getSchoolShortName(this)), R.drawable.ic_pop_hand_college, 0);
            }
            addPopupItem(R.id.id_xiaoyuanyingyong, getString(R.string.school_app), R.drawable.ic_pop_app, 0);
            if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null && LoochaSettings.getCurrentUser().isJiangsuTelecomCarrier()) {
                addPopupItem(R.id.id_tianyi, getString(R.string.str_mine_plus_e_surfing), R.drawable.ic_pop_tianyi, 0);
            }
        } else {
            if (showPassword) {
                addPopupItem(R.id.id_qrcode_online, getString(R.string.home_telecom_password), R.drawable.ic_scanner_qrcode, 0);
            }
        }
        if (!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode())) {
            addPopupItem(R.id.id_off_line, getString(R.string.str_disable_online), R.drawable.ic_pop_tiaozao, 0);
        }
    }


    /**
     * The main presenter may consume the press first. With the foot bar shown, or on a second
     * press within 2 seconds, an exit dialog opens. Otherwise a change on the foot-bar URI is
     * broadcast and the press is counted. Example: bar hidden, first press notifies and counts 1;
     * a second press within 2 s opens the dialog.
     */
    @Override
    public void onBackPressed() {
        if (getPresenter().onBackPressed()) {
            return;
        } else {
            if (isCustomFootBarShown() || backPressCount >= 1) {
                new CustomDialog.Builder(this).setTitleRes(R.string.alert_title).setMessageRes(R.string.sure_to_exit_app).setPositiveButtonRes(R.string.sure_to_exit_app_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Undoes the setJumpEnabled(true) from onCreate before finishing.
                        CampusActivityManager.setJumpEnabled(false);
                        getPresenter().show2();
                        finish();
                    }
                }).setNegativeButtonRes(R.string.sure_to_exit_app_cancel, null).create().show();
            } else {
                getContentResolver().notifyChange(ProviderUris.URI_CUSTOMER_FOOT_BAR_SHOW, null);
                backPressCount++;
                footTabGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2 * 1000);
            }
        }
    }

    /**
     * Shows the banner: no network takes precedence over the HttpManager.offline flag, and with
     * both clear the banner is hidden.
     */
    @Override
    public void isToastShowing() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            remindArea.setVisibility(View.VISIBLE);
            remindText.setText(R.string.str_no_network);
        } else {
            if (HttpManager.offline) {
                remindArea.setVisibility(View.VISIBLE);
                remindText.setText(R.string.str_server_update);
            } else {
                remindArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On API 11 and later, one second after the call, bounces the foot bar with shrinking
     * amplitude. Offsets go 5, -4, 3, -2, 1, 0 times the value dipToPixelsFloat returns for 0.5,
     * with 200 ms per step, 1.2 s in all.
     */
    private void playTabBounceAnimation() {
        if (Build.VERSION.SDK_INT >= 11) {
            getCustomFootBar().postDelayed(new Runnable() {
                @TargetApi(11)
                @Override
                public void run() {
                    float scale = StringUtils.dipToPixelsFloat(ActNewMain.this, 0.5f);
                    AnimatorSet set = new AnimatorSet();

                    ObjectAnimator rise_1 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{0.0f, 5 * scale});
                    ObjectAnimator fall_1 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{5 * scale, -4 * scale});
                    ObjectAnimator rise_2 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{-4 * scale, 3 * scale});
                    ObjectAnimator fall_2 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{3 * scale, -2 * scale});
                    ObjectAnimator rise_3 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{-2 * scale, 1 * scale});
                    ObjectAnimator rise_4 = ObjectAnimator.ofFloat(getCustomFootBar(), "translationY",
                            new float[]{1 * scale, 0.0f});
                    rise_1.setDuration(200);
                    fall_1.setDuration(200);
                    rise_2.setDuration(200);
                    fall_2.setDuration(200);
                    rise_3.setDuration(200);
                    rise_4.setDuration(200);
                    // The before() calls chain the six steps in order. The lone play() calls name
                    // animators already in that chain.
                    set.play(rise_1).before(fall_1);
                    set.play(rise_1);
                    set.play(fall_1).before(rise_2);
                    set.play(fall_1);
                    set.play(rise_2).before(fall_2);
                    set.play(rise_2);
                    set.play(fall_2).before(rise_3);
                    set.play(fall_2);
                    set.play(rise_3).before(rise_4);
                    set.play(rise_3);
                    set.play(rise_4);
                    set.start();
                }
            }, 1000);
        }
    }

    /**
     * The shown page's setCount(index) decides whether the title strip may select that item.
     */
    @Override
    public boolean canSelectItem(int index) {
        return pageCache.get(selectedTabId).setCount(index);
    }

    /**
     * Shows the chosen sub-page, records it for the current tab and hides the keyboard.
     */
    @Override
    public void onItemSelected(int index) {
        AppLogger.debug(TAG, "onTitleTabBarItemClick: ", index);
        pageCache.get(selectedTabId).setCurrentPage(index);
        subTabIndexes.put(currentTabIndex, index);
        hideKeyboard();
    }

    @Override
    public int getCurrentPopItemIndex() {
        // Always reports item 0.
        return 0;
    }

    /**
     * Request 35 clears the awaiting flag. On RESULT_OK it checks the tab that needed login, then
     * clears it. Request 1002 finishes the activity on result 100 and moves to the school tab on
     * 101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 35) {
            awaitingActivityResult = false;
            if (resultCode == Activity.RESULT_OK) {
                if(pendingLoginTabId != -1) {
                    footTabGroup.check(pendingLoginTabId);
                    pendingLoginTabId = -1;
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == 100) {
                finish();
            } else if (resultCode == 101) {
                footTabGroup.check(R.id.id_tab_school);
            }
        }
    }

    @Override
    protected void onHeadDoubleTap() {
        // A double tap on the head bar resets the shown page's tabs.
        if (currentPage != null) {
            currentPage.resetTabs();
        }
    }

    /**
     * Unregisters the foot buttons and releases them. evictAll then runs entryRemoved for each
     * cached page, destroying their presenters, before the receivers are unregistered and super
     * runs.
     */
    @Override
    protected void onDestroy() {
        MainPageRadioButton chatButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_chat);
        MainPageRadioButton schoolButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_school);
        MainPageRadioButton hiButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_hi_classmates);
        MainPageRadioButton mineButton = (MainPageRadioButton) footBar2.findViewById(R.id.id_tab_my);
        MessageNoticeManager.getInstance().unregisterObserver(chatButton);
        MessageNoticeManager.getInstance().unregisterObserver(schoolButton);
        MessageNoticeManager.getInstance().unregisterObserver(hiButton);
        MessageNoticeManager.getInstance().unregisterObserver(mineButton);
        chatButton.release();
        schoolButton.release();
        hiButton.release();
        mineButton.release();
        pageCache.evictAll();
        if (switchTabReceiver != null) {
            unregisterReceiver(switchTabReceiver);
        }
        if (tabRefreshReceiver != null) {
            unregisterReceiver(tabRefreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void setRefreshing(boolean needed) {
        // Rebuilds the popup menu, using the given flag as showPassword.
        buildPopupMenu(needed);
    }

    /**
     * Status -1 or 0 enables the camera button and any other status disables it. The isEnabled
     * checks avoid resetting images that are already right. Status -2 shows the progress ring, and
     * -1 also disables the main presenter. Example: status -2 with progress 40 grays out the
     * button and shows the ring at 40. A later status 0 re-enables the button and hides the ring.
     */
    @Override
    public void updateProgress(int status, int progress) {
        AppLogger.debug(TAG, "status is ", String.valueOf(status));
        if (status == -1 || status == 0) {
            if (cameraButton != null) {
                if (!cameraButton.isEnabled()) {
                    cameraButton.setEnabled(true);
                    cameraButton.setImageResource(R.drawable.show);
                    cameraButton.setBackgroundResource(R.drawable.bg_home_show_white);
                }
            }
        } else {
            if (cameraButton != null) {
                if (cameraButton.isEnabled()) {
                    cameraButton.setEnabled(false);
                    cameraButton.setImageResource(R.drawable.show_disable);
                    cameraButton.setBackgroundResource(R.drawable.bg_home_show_gray);
                }
            }
        }
        if (status == -2) {
            if (downloadProgress != null) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(progress);
            }
        } else {
            if (downloadProgress != null) {
                if (downloadProgress.isShown()) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
        if (status == -1) {
            getPresenter().disable();
        }
    }

    @Override
    public boolean isTranslucent() {
        // Always reports a translucent window, to match the format set in onCreate.
        return true;
    }

    @Override
    public void onPanelClosed(View panel) {
        super.onPanelClosed(panel);
        AppLogger.debug(TAG, "onPanelClosed");
        // Passes panel close to the shown page when it listens for panel events.
        if (currentPage instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) currentPage).onPanelClosed(panel);
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        AppLogger.debug(TAG, "onPanelOpened");
        // Passes panel open to the shown page when it listens for panel events.
        if (currentPage instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) currentPage).onPanelOpened(panel);
        }


    }

    @Override
    public void showToast() {
        // Shows the cached avatar when logged in and clears it otherwise.
        if (LoochaSettings.isLoggedIn()) {
            setAvatar(CampusPreferences.getCachedInfo().avatar);
        } else {
            setAvatar(null);
        }
    }
}
