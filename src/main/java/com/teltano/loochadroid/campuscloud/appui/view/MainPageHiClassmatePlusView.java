/*
 * Shows a horizontally scrolling list of recommended groups plus entry points for anonymous chat,
 * nearby and groups. The presenter pushes groups through setHotGroupView into
 * GroupRecommendAdapter, which copies them and redraws the list. A row tap sends that row's stored
 * groupId to the presenter's setTimestamp, and an entry tap sends its view id to onResult. Each
 * recycled row's avatar presenter is added to the page presenter as a sub-presenter when the row
 * is first inflated. Statistics start in onHide and stop in pause, and animateForward calls
 * release on the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.PositionPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.CampusHomePresenter;
import com.teltano.loochadroid.campuscloud.view.HotGroupView;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HotGroupProgressView;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.EmojiSpanParser;

import java.util.ArrayList;
import java.util.List;

public class MainPageHiClassmatePlusView extends BaseLayout<PositionPresenter<HotGroupView>>
       implements View.OnClickListener, HotGroupView, TabView, StatisticManager.StatisticModel {

  private HorizontalListView hotGroupList;
  private View groupView;//热门小组
  private GroupRecommendAdapter hotGroupAdapter;
  private View anonymousChatEnterView;
  private View nearbyEnterView;

  @SuppressLint("WrongViewCast")
  private void initView(Context context){
    LayoutInflater.from(context).inflate(R.layout.layout_hi_classmate_plus,this);
    this.hotGroupList = (HorizontalListView) findViewById(R.id.id_list);
    this.anonymousChatEnterView = findViewById(R.id.id_anonychat_enter);
    this.nearbyEnterView = findViewById(R.id.id_nearby_enter);
    this.groupView = findViewById(R.id.id_group);
    this.hotGroupAdapter = new GroupRecommendAdapter();
    // The adapter exists before any data arrives, so the list starts empty until setHotGroupView
    // is called.
    this.hotGroupList.setAdapter(this.hotGroupAdapter);

    for(View childView:new View[]{this.groupView
        ,this.anonymousChatEnterView
        ,this.nearbyEnterView}){
      // Views missing from the layout come back null and are skipped rather than given a listener.
      if(childView!=null)
        childView.setOnClickListener(this);
    }
    setPresenter(new CampusHomePresenter());
  }
  @Override
  public void onHide() {
    super.onHide();
    startStatistic();
  }

  @Override
  public void pause() {
    stopStatistic();
    super.pause();
  }

  @Override
  public String getModel() {
    // The statistic model key is the simple class name, "MainPageHiClassmatePlusView".
    return this.getClass().getSimpleName();
  }

  @Override
  public void startStatistic() {
    try {
      // Any exception from the statistic manager is printed and swallowed, so a recording failure
      // never escapes onHide or pause.
      StatisticManager.getInstance().startRecord(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stopStatistic() {
    try {
      StatisticManager.getInstance().endRecord(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public MainPageHiClassmatePlusView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public MainPageHiClassmatePlusView(Context context) {
    super(context);
    initView(context);
  }

  @Override
  public void onClick(View v) {
    // The three entry views share this listener, so the presenter tells them apart only by view
    // id.
    getPresenter().onResult(v.getId());
  }
  //热门小组适配器
  private class GroupRecommendAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The adapter owns this list. setGroups clears it and copies the given items, so later changes
     * to the caller's list do not reach the adapter. A null argument throws from addAll after the
     * old items are already cleared.
     */
    List<GroupRecommend> groups = new ArrayList<>();
    public void setGroups(List<GroupRecommend> mGroups){
      groups.clear();
      groups.addAll(mGroups);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return groups.size();
    }

    @Override
    public Object getItem(int i) {
      return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The id is just the position, so it does not follow a group when the list contents change.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

      GroupRecommendAdapter.GroupRecommendViewHolder holder;
      // Rows follow the view-holder pattern: a row is inflated and its holder built only when no
      // recycled view is passed in. Because of this, the avatar's sub-presenter is added once per
      // inflated row, not once per bind.
      if(view == null){
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_group_recommend,null);
        holder = new GroupRecommendViewHolder();
        holder.avatarView = UserAvatarView.findAvatar(view);
        getPresenter().addSubPresenter(holder.avatarView.getPresenter());
        holder.titleView = (TextView) view.findViewById(R.id.id_title);
        holder.categoryView = (TextView) view.findViewById(R.id.id_category);
        holder.subTitleView = (TextView) view.findViewById(R.id.id_sub_title);
        holder.contentView = (TextView) view.findViewById(R.id.id_content);
        holder.imageView = (UserAvatarLoadableImageView) view.findViewById(R.id.id_image);
        holder.progressView = (HotGroupProgressView) view.findViewById(R.id.id_progress);
        holder.dividerView = view.findViewById(R.id.id_divider2);
        // Row taps go to this adapter's onClick, which reads the group id tag set below.
        view.setOnClickListener(this);
        holder.avatarView.setOnClickListener(null);
        view.setTag(holder);
      }else{
        holder = (GroupRecommendAdapter.GroupRecommendViewHolder) view.getTag();
      }


      // Brings the progress view to the top of its parent's drawing order so sibling views drawn
      // later do not cover it.
      holder.progressView.bringToFront();

      // Only the last row shows its divider. With 3 groups, positions 0 and 1 hide it and position
      // 2 shows it.
      if(i<getCount()-1) {
        holder.dividerView.setVisibility(View.GONE);
      } else {
        holder.dividerView.setVisibility(View.VISIBLE);
      }

      // Recycled rows still carry the previous position's tag, so the group id is written again on
      // every bind.
      view.setTag(R.id.group,groups.get(i).groupId);

      holder.avatarView.setAvatar(groups.get(i).logo);
      holder.titleView.setText(groups.get(i).name);

      // Types 1 and 3 allow five subtitle lines and type 2 allows three. Any other type leaves the
      // background and line limit as the recycled row last had them.
      if(groups.get(i).type==1) { // 1：推荐 2:原创 3:招募
        holder.categoryView.setBackgroundResource(R.drawable.bg_hot_group_recommend);
        holder.subTitleView.setMaxLines(5);
      }
      else if(groups.get(i).type==2) {
        holder.categoryView.setBackgroundResource(R.drawable.bg_hot_group_share);
        holder.subTitleView.setMaxLines(3);
      }
      else if(groups.get(i).type==3) {
        holder.categoryView.setBackgroundResource(R.drawable.bg_hot_group_recruit);
        holder.subTitleView.setMaxLines(5);
      }

      // A non-empty message is run through EmojiSpanParser before display. A null or empty message
      // hides the subtitle.
      if(!TextUtils.isEmpty(groups.get(i).message)) {
        SpannableString spannableString = EmojiSpanParser.parse(null, groups.get(i).message, getContext(), true);
        holder.subTitleView.setText(spannableString);
        holder.subTitleView.setVisibility(VISIBLE);
      } else {
        holder.subTitleView.setVisibility(GONE);
      }
      // The content view is hidden on every bind and never filled.
      holder.contentView.setVisibility(View.GONE);
      // An image is loaded only when its URL is non-empty. The same drawable serves as both the
      // loading placeholder and the broken-image fallback.
      if (!TextUtils.isEmpty(groups.get(i).image)) {
        holder.imageView.setDefaultImage(com.teltano.loochadroid.campuscloud.R.drawable.ic_thumb_loading_default);
        holder.imageView.setBrokenImage(com.teltano.loochadroid.campuscloud.R.drawable.ic_thumb_loading_default);
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.loadImage(groups.get(i).image);
      } else {

        holder.imageView.setVisibility(View.GONE);
      }
      holder.progressView.setProgress(groups.get(i).score);
      return view;
    }

    @Override
    public void onClick(View v) {
      // The (long) cast unboxes the tag written in getView, so the tag must be a Long or the cast
      // throws.
      getPresenter().setTimestamp((long) v.getTag(R.id.group));
    }

    class GroupRecommendViewHolder {
      UserAvatarView avatarView;
      TextView titleView;//标题
      TextView categoryView;//小组类型 1：推荐 2:原创 3:招募
      TextView subTitleView;//描述
      TextView contentView;//内容
      UserAvatarLoadableImageView imageView;//图片
      HotGroupProgressView progressView;//小组活跃度
      View dividerView;
    }
  }

  @Override
  public CharSequence[] getTabTitles() {
    return new String[]{BaseApplication.getInstance().getString(R.string.hi_classmate)};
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
    // Moving the page forward releases the presenter.
    getPresenter().release();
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
  public void setHotGroupView(List<GroupRecommend> groups) {
    // The adapter copies the given list, so the presenter may reuse or change its own list
    // afterwards.
    hotGroupAdapter.setGroups(groups);
  }
}
