/*
 * Builds the user's own "mine" tab: a profile header with name, avatar, online status, level,
 * honorary title and level-up button, plus visitor, praise and unrequited-love counters, two
 * recent-visitor avatars and a set of entry rows. The presenter drives the display through
 * showCreditInfo, showRealtime, setLevelUp, showText, showLevelChange and setUnrequire, and every
 * tap sends its view id to the presenter's onResult. The level-up dialog is created on first use
 * with this view as its dismiss listener, and its honorary title is copied into the header when it
 * closes. onHide starts statistics and reloads the avatars, pause stops statistics, and loadMore
 * forwards to the listener given through setInvalidateListener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.presenter2.MinePlusPresenter;
import com.teltano.loochadroid.campuscloud.view.LevelView2;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.ItemClickListener;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

public class MainPageMinePlusView extends BaseLayout<MinePlusPresenter> 
    implements DialogInterface.OnDismissListener,View.OnClickListener, BackgroundHost, Expandable,TabView,LevelView2, StatisticManager.StatisticModel {

  private LazyScrollView scrollView;
  private View profileLayout;
  private View mySpaceView;
  private NoticeObserverRelativeLayout friendsNewsLayout;
  private NoticeObserverRelativeLayout gameCenterLayout;
  private View recentVisitorsView;
  private View praiseView;
  private View collectionsView;
  private UserAvatarView visitorAvatar0;
  private UserAvatarView visitorAvatar1;
  private TextView recentVisitorsCount;
  private TextView praiseCount;
  private FriendCache visitor0User;
  private FriendCache visitor1User;
  private View realNameAuthView;
  private View entertainmentView;
  private View settingView;
  private View unrequitedLoveView;
  private TextView unrequitedLoveCount;
  private ImageView qrCodeView;
  private UserAvatarView avatarView;
  private VerifyNameTextView nameView;
  private ImageView onlineStatusView;
  private LevelView levelView;
  private TextView designationView;
  private Button levelUpButton;
  private LevelUpDialog levelUpDialog;
  private LoadMoreListener invalidateListener;
  public MainPageMinePlusView(Context context) {
    super(context);
    initView(context);
  }

  @SuppressLint("WrongViewCast")
  private void initView(Context context){
    LayoutInflater.from(context).inflate(R.layout.layout_mine_plus,this);
    this.scrollView = (LazyScrollView) findViewById(R.id.id_scroll_view);
    this.profileLayout = findViewById(R.id.id_profile);
    // The name and avatar are looked up inside the profile block, and the remaining views are
    // looked up in the whole page.
    this.nameView = (VerifyNameTextView) this.profileLayout.findViewById(R.id.id_name);
    this.avatarView = (UserAvatarView) this.profileLayout.findViewById(R.id.id_avatar);
    this.onlineStatusView = (ImageView)findViewById(R.id.id_online_status);
    this.levelView = (LevelView) findViewById(R.id.id_level_area);
    this.designationView = (TextView) findViewById(R.id.id_designation);
    this.levelUpButton = (Button) findViewById(R.id.id_loocha_item_level_up);
    this.mySpaceView = findViewById(R.id.id_my_space);
    this.friendsNewsLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_friends_news);
    this.friendsNewsLayout.noticeView = (TextView)findViewById(R.id.id_friend_circle_point);
    this.friendsNewsLayout.noticeTypes = new int[]{7};
    MessageNoticeManager.getInstance().registerObserver(this.friendsNewsLayout);
    this.gameCenterLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_mine_game_center);
    this.gameCenterLayout.noticeView = (TextView)findViewById(R.id.id_game_center_point);
    this.gameCenterLayout.noticeTypes = new int[]{12};
    MessageNoticeManager.getInstance().registerObserver(this.gameCenterLayout);
    this.recentVisitorsView = findViewById(R.id.id_my_recent_visitors);
    this.praiseView = findViewById(R.id.id_who_praise_me);
    this.collectionsView = findViewById(R.id.id_my_collections);
    this.visitorAvatar0 = (UserAvatarView) findViewById(R.id.visitor_00);
    this.visitorAvatar1 = (UserAvatarView) findViewById(R.id.visitor_01);
    // Both visitor avatars stay hidden until showLevelChange supplies a user for them.
    this.visitorAvatar0.setVisibility(GONE);
    this.visitorAvatar1.setVisibility(GONE);
    this.recentVisitorsCount = (TextView) findViewById(R.id.recent_visitors_count);
    this.praiseCount = (TextView) findViewById(R.id.who_praise_me_count);
    this.realNameAuthView = findViewById(R.id.id_real_name_authentication);
    this.entertainmentView = findViewById(R.id.id_entertainment_center);
    this.settingView = findViewById(R.id.id_setting);
    this.unrequitedLoveCount = (TextView) findViewById(R.id.unrequited_love_count);
    this.unrequitedLoveView = findViewById(R.id.id_unrequited_love);
    qrCodeView = (ImageView) findViewById(R.id.id_my_qr_code_image);
    // Sixteen views share one listener, and null lookups are skipped. The avatar sits inside the
    // profile block and has its own listener, so a tap on the avatar reports the avatar's id.
    for(View childView:new View[]{levelUpButton, avatarView,profileLayout
        ,this.mySpaceView
        ,this.friendsNewsLayout
        ,this.gameCenterLayout
        ,this.praiseView
        ,this.recentVisitorsView
        ,this.collectionsView
        ,this.realNameAuthView
        ,this.entertainmentView
        ,this.settingView
        ,this.unrequitedLoveView
        ,visitorAvatar0
        ,visitorAvatar1,qrCodeView}){
      if(childView!=null)
        childView.setOnClickListener(this);
    }
    setPresenter(new MinePlusPresenter());
  }

  @Override
  public void showCreditInfo(ProfileCache profileCache) {
    // A null profile leaves the header unchanged.
    if (null != profileCache) {
      this.nameView.setName(profileCache.name);
      // The verified mark depends on the logged-in user id, not on anything in profileCache.
      boolean isVerifiedUser = VerifiedUserProcessor.getInstance().isVerified(LoochaSettings.getLoginUserId());
      this.nameView.setVerifyName(isVerifiedUser);
      String showName = profileCache.name;
      String showAvatarUrl = profileCache.avatar;
      // When a current user exists, its name replaces the profile name, and its avatar is used
      // only if the profile avatar is empty. Example: profile avatar "" and current avatar "x"
      // gives "x". With no current user, both name and avatar come from the profile.
      if (null != LoochaSettings.getCurrentUser()) {
        showName = LoochaSettings.getCurrentUser().name;

        if (!TextUtils.isEmpty(profileCache.avatar)) {
          showAvatarUrl = profileCache.avatar;
        } else {
          showAvatarUrl = LoochaSettings.getCurrentUser().avatar;
        }
      }
      this.avatarView.setCacheUser(new FriendCache(LoochaSettings.getLoginUserId(),showName,showAvatarUrl));
      // Refreshes the online-status icon at the same time as the profile.
      hideLoading6();
      if(!TextUtils.isEmpty(profileCache.level)){
        // Integer.parseInt throws NumberFormatException on a non-numeric level here, whereas
        // setLevel catches it.
        levelView.setLevel(Integer.parseInt(profileCache.level));
      }

      if(!TextUtils.isEmpty(profileCache.honoraryTitle)){
        designationView.setText(profileCache.honoraryTitle);
      }else{
        // An empty title clears the text so that a stale title does not remain on screen.
        designationView.setText("");
      }
      getPresenter().setTitle(profileCache.nextLevelCredit);
      // Only the exact string "true" enables the button; null or any other value disables it.
      if ("true".equals(profileCache.canLevelUp)) {
        setViewEnabled(true);
      } else {
        setViewEnabled(false);
      }
    }
  }

  @Override
  public void setLevelUp(CreditManage creditManage) {
    // Both values go through ValueParser. A -1 sum falls back to next_level_credit, which makes
    // the comparison equal. Example: sum 120 and next 100 enables the button, sum 80 disables it,
    // sum -1 with next 100 enables it, and any value of 0 disables it.
    int nextLevelCredit = ValueParser.parseInt(creditManage.add_credit_sum);
    int nextLevelUserCredit = ValueParser.parseInt(creditManage.next_level_credit);
    if(nextLevelCredit == -1)
      nextLevelCredit = nextLevelUserCredit;
    levelUpButton.setEnabled(nextLevelCredit != 0 && nextLevelCredit >= nextLevelUserCredit);
  }
  @Override
  public void setLevel(String lv) {
    try {
      // A level that fails to parse is printed and the current level is kept.
      levelView.setLevel(Integer.parseInt(lv));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }
  public void setLevelTitle(String txt){
    // A blank title leaves the existing designation in place.
    if(!StringUtils.isBlank(txt))
        designationView.setText(txt);
  }

  @Override
  public void setViewClickable(boolean isClickable) {
    levelUpButton.setClickable(isClickable);
  }

  @Override
  public void setViewEnabled(boolean isEnable) {
    levelUpButton.setEnabled(isEnable);
  }

  @Override
  public void showRealtime(StudentRealtimeInfo status) {
    // Same level, title and button update as showCreditInfo, but from realtime data and without
    // touching the name, avatar or online status. The status must not be null.
    if(!TextUtils.isEmpty(status.level)){
      levelView.setLevel(Integer.parseInt(status.level));
    }

    if(!TextUtils.isEmpty(status.honorary_title)){
      designationView.setText(status.honorary_title);
    }else{
      designationView.setText("");
    }
    getPresenter().setTitle(status.next_level_credit);
    if ("true".equals(status.canLevelUp)) {
      setViewEnabled(true);
    } else {
      setViewEnabled(false);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    getPresenter().onResult(id);
  }

  @Override
  public LevelUpDialog getLevelUpDialog() {
    // A single dialog is created lazily and reused, and the dismiss listener is registered only
    // once, when it is created.
    if (levelUpDialog == null) {
      levelUpDialog = new LevelUpDialog(getContext());
      levelUpDialog.setOnDismissListener(this);
    }
    return levelUpDialog;
  }
  @Override
  public void showLoading() {

  }

  @Override
  public void hideLoading6() {
    // The icon is chosen by comparing the onlineMode string with ONLINE's toString. Any other
    // value, including null, shows the invisible icon.
    if(TextUtils.equals(LoochaSettings.onlineMode,PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())){
      onlineStatusView.setImageResource(R.drawable.ic_online);
    }else{
      onlineStatusView.setImageResource(R.drawable.ic_invisible);
    }
  }

  @Override
  public void showEmpty2() {
    // Hides the real-name authentication row when the layout has one.
    if (realNameAuthView != null) {
      realNameAuthView.setVisibility(View.GONE);
    }
  }

  @Override
  public String[] getTabTitles() {
    return new String[]{BaseApplication.getInstance().getString(R.string.id_my_tab)};
  }

  @Override
  public TitleType getTitleType() {
    return TitleType.TITLE;
  }

  @Override
  public void setInvalidateListener(LoadMoreListener listener) {
    // Stored for loadMore; it may stay null, in which case loadMore does nothing.
    invalidateListener=listener;
  }

  @Override
  public void setTitleMenu(TitleMenu titleMenu) {

  }

  @Override
  public SparseArray<int[]> getNoticeTypeMap() {
    return null;
  }

  @Override
  public void setCurrentTab(int currentTab) {

  }

  @Override
  public void animateForward() {
    getPresenter().reset();
  }

  @Override
  public void beginLeftSwitch() {

  }

  @Override
  public void setCurrentPage(int currentPage) {

  }

  @Override
  public void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener listener) {

  }

  @Override
  public void hideEmpty() {

    // Shows the divider inside the unrequited-love row; the lookup assumes that row contains an
    // id_divider view.
    unrequitedLoveView.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);

  }

  @Override
  public void showText(String count, String liked) {
    // Counts are shown wrapped in parentheses, so "12" becomes "(12)". A null argument shows as
    // "(null)".
    this.recentVisitorsCount.setText("(" + count + ")");
    this.praiseCount.setText("(" + liked + ")");
  }

  @Override
  public void showLevelChange(FriendCache user0, FriendCache user1) {
    // The users are kept so that onHide can reload their avatars later.
    visitor0User = user0;
    visitor1User = user1;
    if (user0 != null) {
      // Admin-campus users show the launcher icon; other users get the avatar loaded from their
      // remark field. A null user hides that slot.
      if (LoochaSettings.isAdminCampus(user0.userId)) {
        visitorAvatar0.setImageResource(R.drawable.ic_launcher);
      } else {
        visitorAvatar0.setAvatar(user0.remark);
      }

      visitorAvatar0.setVisibility(VISIBLE);
    } else {
      visitorAvatar0.setVisibility(GONE);
    }
    if (user1 != null) {
      if (LoochaSettings.isAdminCampus(user1.userId)) {
        visitorAvatar1.setImageResource(R.drawable.ic_launcher);
      } else {
        visitorAvatar1.setAvatar(user1.remark);
      }
      visitorAvatar1.setVisibility(VISIBLE);
    } else {
      visitorAvatar1.setVisibility(GONE);
    }
  }

  @Override
  public void setUnrequire(String count) {
    unrequitedLoveCount.setText("(" + count + ")");
  }

  public void onRefresh() {

  }

  public void onReset() {

  }

  public void loadMore() {
    if (invalidateListener != null) {
      invalidateListener.onLoadMore();
    }
  }

  public void onRelationChanged(int operation, int status, int relation, int refuseStatus) {

  }

  public void onStart() {

  }

  public void onStop() {

  }

  @Override
  public boolean setCount(int index) {
    return false;
  }

  @Override
  public int getTabPosition(int index) {
    return 0;
  }

  @Override
  public void resetTabs() {

  }

  @Override
  public void onHide() {
    // Besides starting statistics, showing the page refreshes the own avatar through its presenter
    // and reloads both visitor avatars from the stored users.
    super.onHide();
    startStatistic();
    if (avatarView != null) {
      avatarView.getPresenter().updateView();
    }

    if(visitorAvatar0!=null&&visitor0User!=null)
      visitorAvatar0.setAvatar(visitor0User.remark);
    if(visitorAvatar1!=null&&visitor1User!=null)
      visitorAvatar1.setAvatar(visitor1User.remark);
  }

  @Override
  public void pause() {
    stopStatistic();
    super.pause();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Only the level-up dialog's dismissal is handled, and a blank honorary title changes nothing.
    if (dialog == levelUpDialog) {
      String hontoryTitle = levelUpDialog.getHonoraryTitle();
      if(!StringUtils.isBlank(hontoryTitle))
          setLevelTitle(hontoryTitle);
    }
  }

  @Override
  public void expand() {
    // Expanding resets the presenter, just as animateForward does.
    getPresenter().reset();
  }

  @Override
  public boolean isExpanded() {
    // Always reports the page as not expanded.
    return false;
  }

  @Override
  public void setBackground(int bgResId) {
      scrollView.setBackgroundColor(bgResId);
  }
}
