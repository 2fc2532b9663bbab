/*
 * Inflates the discover page and turns taps on its entries into presenter calls. Three rows
 * (friend news, game center, activities) are notice badges registered with MessageNoticeManager,
 * and each watches a single notice type. Every entry click sends its view id to the presenter's
 * setCount. The tab-view callbacks return fixed values or do nothing, and the page has one title.
 * Statistics recording starts in onHide and stops in pause, before the base class pauses.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.CountPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.CampusMenuPresenter;
import com.teltano.loochadroid.campuscloud.view.ContentView;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.NoticeObserverRelativeLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class MainPageDiscoverPlusView extends BaseLayout<CountPresenter<ContentView>>
    implements View.OnClickListener, ContentView, TabView, StatisticManager.StatisticModel{


  private NoticeObserverRelativeLayout friendsNewsLayout;
  private View mySpaceView;
  private NoticeObserverRelativeLayout gameCenterLayout;
  private View rankGroupView;
  private NoticeObserverRelativeLayout activitiesLayout;

  public MainPageDiscoverPlusView(Context context) {
    super(context);
    initView(context);
  }
  @SuppressLint("WrongViewCast")
  private void initView(Context context){
    // Inflating with this as root attaches the layout's children to this view, so each
    // findViewById below must come after it.
    LayoutInflater.from(context).inflate(R.layout.layout_discover_plus,this);
    this.friendsNewsLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_friends_news);
    this.friendsNewsLayout.noticeView = (TextView)findViewById(R.id.id_friend_circle_point);
    // Each badge row gets its text view and type array before registerObserver hands it to the
    // manager; here the friend-news row watches type 7 only.
    this.friendsNewsLayout.noticeTypes = new int[]{7};
    MessageNoticeManager.getInstance().registerObserver(this.friendsNewsLayout);
    View newClassmatessView = findViewById(R.id.id_new_classmates);
    this.mySpaceView = findViewById(R.id.id_my_space);
    this.gameCenterLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_mine_game_center);
    this.gameCenterLayout.noticeView = (TextView)findViewById(R.id.id_game_center_point);
    this.gameCenterLayout.noticeTypes = new int[]{12};
    MessageNoticeManager.getInstance().registerObserver(this.gameCenterLayout);
    this.rankGroupView=findViewById(R.id.id_rank_group);
    this.activitiesLayout = (NoticeObserverRelativeLayout) findViewById(R.id.id_activitis);
    this.activitiesLayout.noticeView = (TextView)findViewById(R.id.id_activity_center_point);
    this.activitiesLayout.noticeTypes = new int[]{15};
    MessageNoticeManager.getInstance().registerObserver(this.activitiesLayout);
    // findViewById returns null when the layout lacks an id, so the null check skips such views
    // instead of throwing. The new-classmates view is kept only long enough to receive the
    // listener.
    for(View childView:new View[]{this.friendsNewsLayout,this.mySpaceView
        ,this.gameCenterLayout,this.rankGroupView
        ,this.activitiesLayout,newClassmatessView})
      if(childView!=null)
        childView.setOnClickListener(this);
    // The presenter is attached last, after every view and listener is in place.
    setPresenter(new CampusMenuPresenter());
  }

  @Override
  public CharSequence[] getTabTitles() {
    // A single-element array, so the page contributes exactly one tab title.
    return new String[]{BaseApplication.getInstance().getString(R.string.str_groups_mine)};
  }

  @Override
  public SparseArray<int[]> getNoticeTypeMap() {
    // Null means this page supplies no per-tab notice mapping.
    return null;
  }

  @Override
  public void setCurrentTab(int currentTab) {

  }

  @Override
  public void animateForward() {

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
  public TitleType getTitleType() {
    return TitleType.TITLE;
  }

  @Override
  public void setInvalidateListener(LoadMoreListener listener) {

  }

  @Override
  public void setTitleMenu(TitleMenu titleMenu) {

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
  public void onClick(View v) {
    // All six entries share this listener, so the view id is the only thing that tells the
    // presenter which entry was tapped.
    getPresenter().setCount(v.getId());
  }
  @Override
  public void onHide() {
    super.onHide();
    // Recording starts when the base onHide has run, and pause ends it, so one recording spans the
    // page's visible period.
    startStatistic();
  }

  @Override
  public void pause() {
    stopStatistic();
    super.pause();
  }
}
