/*
 * Shows topic posts from a cursor in a pull-to-refresh list. A head tab group switches between
 * topic and tucao modes, and an area tab group picks a sort value that is sent to the presenter's
 * onResult. getPullToRefreshBase creates the list view, adapter and presenter. The CursorPageView
 * callback setData swaps the adapter's cursor. Each row is bound from a TopicMessageCache that is
 * stored in view tags, so praise, share and row clicks can pass it back to presenter calls. Bound
 * holders are collected in a set and detached again in onShow.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheSpaceRealtime;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter2.TopicListPresenter;
import com.teltano.loochadroid.campuscloud.presenter.ItemListView;
import com.teltano.loochadroid.campuscloud.view.CursorPageView;
import com.teltano.loochadroid.campuscloud.ui.view.SelectPopupView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewTopicControl extends PullToRefreshLayout<ItemListView<CursorPageView>, ListView> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BackgroundHost, Expandable, CursorPageView, SelectPopupView.SelectPopupListener {
    /**
     * headTabGroup switches between topic and tucao modes. areaTabGroup (the three areaRadio
     * buttons) picks the sort value and is hidden in tucao mode.
     */
    private RadioGroup headTabGroup;
    private RadioButton topicTab;
    private RadioButton tucaoTab;
    private RadioGroup areaTabGroup;
    private RadioButton areaRadio1;
    private RadioButton areaRadio2;
    private RadioButton areaRadio3;
    private ImageView sendButton;

    private TopicCursorAdapter adapter;
    private ListView listView;
    /**
     * Sort order kept for topic mode so it can be restored when leaving tucao mode; it holds the
     * same values passed to the presenter's onResult (2, 3 or -1).
     */
    private int sortMode = 2;
    /**
     * Holds every holder bound since the last onShow, which detaches their listeners and cached
     * models. A Set keeps a row that is bound many times from being stored more than once.
     */
    private Set<TopicViewHolder> viewHolders = new HashSet<TopicViewHolder>();

    public NewTopicControl(Context context) {
        super(context);
        initViews(context);
    }

    public NewTopicControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The check calls at the end fire onCheckedChanged, which calls getPresenter(). So
     * setPresenter in getPullToRefreshBase must already have run by then.
     */
    private void initViews(Context context) {
        sendButton = (ImageView) this.findViewById(R.id.id_send);
        headTabGroup = (RadioGroup) findViewById(R.id.id_head_tab);
        topicTab = (RadioButton) findViewById(R.id.id_tab_topic);
        tucaoTab = (RadioButton) findViewById(R.id.id_tab_tucao);
        areaTabGroup = (RadioGroup) findViewById(R.id.id_tab_area);
        areaRadio1 = (RadioButton) areaTabGroup.findViewById(R.id.id_tab_radio1);
        areaRadio2 = (RadioButton) areaTabGroup.findViewById(R.id.id_tab_radio2);
        areaRadio3 = (RadioButton) areaTabGroup.findViewById(R.id.id_tab_radio3);

        headTabGroup.setOnCheckedChangeListener(this);
        areaTabGroup.setOnCheckedChangeListener(this);

        sendButton.setOnClickListener(this);

        //默认
        headTabGroup.check(R.id.id_tab_topic);
        areaTabGroup.check(R.id.id_tab_radio2);
    }

    /**
     * One listener serves both groups, telling them apart only by button id. Area ids map to sort
     * values: radio1 is 2, radio2 is 3 and radio3 is -1. Each area case stores sortMode before
     * calling onRefresh and onResult, so a later switch back from tucao restores it.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.id_tab_radio1) {
            areaTabGroup.invalidate();
            sortMode = 2;
            onRefresh();
            getPresenter().onResult(2);
        } else if (checkedId == R.id.id_tab_radio2) {
            areaTabGroup.invalidate();
            sortMode = 3;
            onRefresh();
            getPresenter().onResult(3);
        } else if (checkedId == R.id.id_tab_radio3) {
            areaTabGroup.invalidate();
            sortMode = -1;
            onRefresh();
            getPresenter().onResult(-1);
        } else if (checkedId == R.id.id_tab_topic) {
            setTucaoMode(false);
            onRefresh();
        } else if (checkedId == R.id.id_tab_tucao) {
            setTucaoMode(true);
            onRefresh();
        }
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH enables pulling from the top and from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        listView = refreshListView.getRefreshableView();
        adapter = new TopicCursorAdapter(getContext());
        listView.setAdapter(adapter);
        this.setPresenter(new TopicListPresenter());
        this.setNeedScrollToTop(true);
        return refreshListView;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_ptr_list_view;
    }

    /**
     * Tucao mode hides the sort tabs and always sends 1. Topic mode shows them again and resends
     * the saved sortMode, for example 3 after radio2 was chosen.
     */
    public void setTucaoMode(boolean tucaoMode) {
        if (tucaoMode) {
            //吐槽模式没有排序
            areaTabGroup.setVisibility(View.GONE);
            getPresenter().onResult(1);
        } else {
            areaTabGroup.setVisibility(View.VISIBLE);
            getPresenter().onResult(sortMode);
        }
    }

    /*************BEGIN:CursorPageView*************/
    public void setData(Cursor cursor, boolean cache) {
        // The cache flag is not used. changeCursor closes the previous cursor, so a cursor passed
        // here is owned by the adapter from then on.
        adapter.changeCursor(cursor);
    }
    /*************END:CursorPageView*************/

    /*************BEGIN:Expandable*************/
    private boolean expanded = false;

    /**
     * Asks the presenter to reload, then records the expanded state. Nothing in this class sets
     * expanded back to false.
     */
    public void expand() {
        getPresenter().refreshData();
        expanded = true;
    }

    public boolean isExpanded() {
        return expanded;
    }
    /*************END:Expandable*************/


    private class TopicCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {
        public TopicCursorAdapter(Context context) {
            this(context, R.layout.layout_home_topic_list);
        }

        public TopicCursorAdapter(Context context, int layout) {
            // Starts with a null cursor and auto-requery off, so no rows appear until setData
            // supplies a cursor.
            super(context, layout, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Runs only for freshly inflated rows. The holder built here is stored as the view
            // tag, and bindView reuses it on every later bind of the recycled view.
            View topicView = super.newView(context, cursor, parent);
            TopicViewHolder holder = new TopicViewHolder();
            holder.itemView = topicView;
            holder.classifyIcon = (ImageView) topicView.findViewById(R.id.id_classify);
            holder.titleView = (TextView) topicView.findViewById(R.id.id_title);
            holder.thumbImage = (LoadableImageView) topicView.findViewById(R.id.id_thumb);
            holder.msgContentView = ((TextView) topicView.findViewById(R.id.id_msg_content));
            holder.titleWithoutImgView = (TextView) topicView.findViewById(R.id.id_title_without_img);
            holder.titleWithoutImgDivider = topicView.findViewById(R.id.id_title_without_img_divider);
            holder.tagsLayout = (LinearLayout) topicView.findViewById(R.id.id_tags);
            holder.timeView = (TextView) topicView.findViewById(R.id.id_time);
            holder.praiseView = (TextView) topicView.findViewById(R.id.id_praise);
            holder.shareView = (TextView) topicView.findViewById(R.id.id_share);
            holder.commentView = (TextView) topicView.findViewById(R.id.id_comment);
            holder.commentDivider = topicView.findViewById(R.id.id_divider);
            holder.commentAvatar = (UserAvatarView) topicView.findViewById(R.id.id_comment_user_avatar);
            holder.commentMsgView = (TextView) topicView.findViewById(R.id.id_comment_msg_content);

            holder.thumbImage.setDefaultImage(R.drawable.bg_topic_default);
            holder.thumbImage.setBrokenImage(R.drawable.bg_topic_default);

            holder.skimCountView = (TextView) topicView.findViewById(R.id.id_skim_count);
            //设置点击事件
            holder.praiseView.setOnClickListener(this);
            holder.shareView.setOnClickListener(this);
            holder.itemView.setOnClickListener(this);
            topicView.setTag(holder);
            return topicView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each bind parses a new TopicMessageCache from the cursor's current row. This model
            // is attached to the clickable views at the end of the method.
            TopicMessageCache m = new TopicMessageCache();
            m.loadFromCursor(cursor);
            TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) m.getContent();
            CacheSpaceRealtime realtimeInfo = m.getRealtimeInfo();
            TopicCommentCache.CommentList comments = m.getUniqueComments();
            TopicViewHolder holder = (TopicViewHolder) view.getTag();
            viewHolders.add(holder);
            //是最新啊最热还是普通
            int classifyIcon = m.getClassify();
            long timestamp = m.getCreateTime();
            // The cutoff is 24 hours before now, in milliseconds. For example, a post created 3
            // hours ago has a timestamp above the cutoff and gets the new icon, unless its
            // classify value is non-zero, which always wins with the hot icon.
            long interval = System.currentTimeMillis() - 60 * 60 * 24 * 1000;
            if (classifyIcon != 0) {
                holder.classifyIcon.setVisibility(View.VISIBLE);
                holder.classifyIcon.setImageResource(R.drawable.ic_topic_tag_hot);
            } else if (interval < timestamp) {
                holder.classifyIcon.setVisibility(View.VISIBLE);
                holder.classifyIcon.setImageResource(R.drawable.ic_topic_tag_new);
            } else {
                holder.classifyIcon.setVisibility(View.GONE);
            }
            // Rows without a first thumbnail URL use the image-less title view and divider. Rows
            // with one use the title above the thumbnail. Each branch sets both sets of views
            // because recycled rows keep the previous row's visibility.
            if (TextUtils.isEmpty(content.thumb1Url)) {
                holder.titleView.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.GONE);

                holder.titleWithoutImgView.setVisibility(View.VISIBLE);
                holder.titleWithoutImgDivider.setVisibility(View.VISIBLE);
                holder.titleWithoutImgView.setText(content.messageTitle);

                holder.thumbImage.loadImage(null);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.VISIBLE);

                holder.titleWithoutImgView.setVisibility(View.GONE);
                holder.titleWithoutImgDivider.setVisibility(View.GONE);

                holder.titleView.setText(content.messageTitle);
                holder.thumbImage.loadImage(content.thumb1Url);
            }
            //浏览次数
            holder.skimCountView.setText(context.getString(R.string.topic_skim_count, m.getClickCount()));
            SpannableString str = EmojiSpanParser.parse(content.textMessage, getContext());
            holder.msgContentView.setText(str);
            // When getTags() is null the tag views are hidden like an empty tag list.
            {
                List<String> tags = m.getTags();
                //最大显示3个
                int num = tags == null ? 0 : Math.min(3, tags.size());
                if (num > 0) {
                    // The four tag views are created once per holder and appended to tagsLayout,
                    // so later binds only change their text and visibility. tagView1 is a fixed
                    // label, and tagView2 to tagView4 carry the tags.
                    if (holder.tagView1 == null) {
                        holder.tagView1 = createTagView();
                        holder.tagsLayout.addView(holder.tagView1);
                    }
                    if (holder.tagView2 == null) {
                        holder.tagView2 = createTopicTextView();
                        holder.tagsLayout.addView(holder.tagView2);
                    }
                    if (holder.tagView3 == null) {
                        holder.tagView3 = createTopicTextView();
                        holder.tagsLayout.addView(holder.tagView3);
                    }
                    if (holder.tagView4 == null) {
                        holder.tagView4 = createTopicTextView();
                        holder.tagsLayout.addView(holder.tagView4);
                    }
                    holder.tagView1.setVisibility(View.VISIBLE);
                    //默认都不显示
                    holder.tagView4.setVisibility(View.GONE);
                    holder.tagView3.setVisibility(View.GONE);
                    // Cases deliberately fall through. With num 3, tagView4 gets tags[2], tagView3
                    // gets tags[1] and tagView2 gets tags[0]. With num 1, only tagView2 is filled,
                    // and tagView3 and tagView4 stay hidden from the lines above.
                    switch (num) {
                        case 3:
                            holder.tagView4.setVisibility(View.VISIBLE);
                            holder.tagView4.setText(tags.get(2));
                        case 2:
                            holder.tagView3.setVisibility(View.VISIBLE);
                            holder.tagView3.setText(tags.get(1));
                        case 1:
                            holder.tagView2.setVisibility(View.VISIBLE);
                            holder.tagView2.setText(tags.get(0));
                            break;
                    }
                } else {
                    //都不显示
                    if (holder.tagView1 != null) {
                        holder.tagView1.setVisibility(View.GONE);
                    }
                    if (holder.tagView2 != null) {
                        holder.tagView2.setVisibility(View.GONE);
                    }
                    if (holder.tagView3 != null) {
                        holder.tagView3.setVisibility(View.GONE);
                    }
                    if (holder.tagView4 != null) {
                        holder.tagView4.setVisibility(View.GONE);
                    }
                }
            }
            holder.timeView.setText(DateUtils2.formatRelativeTime(getContext(), timestamp));
            // Counts above 999 are capped. For example, 1000 shows as "999+" and 999 shows as
            // "999". Share and comment counts below use the same rule.
            String praiseCount = realtimeInfo.getCommendationCount() > 999 ? "999+" : String.valueOf(realtimeInfo.getCommendationCount());
            holder.praiseView.setText(praiseCount);
            // The praise icon reflects whether the current user has already commended the post.
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(0, realtimeInfo.isCommended() ? R.drawable.icon_praised_with_circle : R.drawable.icon_praise_with_circle, 0, 0);
            String shareCount = realtimeInfo.getShareCount() > 999 ? "999+" : String.valueOf(realtimeInfo.getShareCount());
            holder.shareView.setText(shareCount);
            String countStr = realtimeInfo.getCommentCount() > 999 ? "999+" : String.valueOf(realtimeInfo.getCommentCount());
            holder.commentView.setText(countStr);

            // Only the first unique comment is previewed, with its publisher shown as the avatar.
            if (comments.size() > 0) {
                TopicCommentCache comment = comments.getItem(0);
                FriendCache cu = new FriendCache(comment.publisher.publisherId, comment.publisher.publisherName, comment.publisher.publisherAvatar);
                SpannableString commentString = CampusHelper.buildReplySummary(comment);
                holder.commentAvatar.setCacheUser(cu);
                holder.commentMsgView.setText(commentString);
                //都显示
                holder.commentAvatar.setVisibility(View.VISIBLE);
                holder.commentMsgView.setVisibility(View.VISIBLE);
                holder.commentDivider.setVisibility(View.VISIBLE);
            } else {
                //都不显示
                holder.commentAvatar.setVisibility(View.GONE);
                holder.commentMsgView.setVisibility(View.GONE);
                // The divider is INVISIBLE rather than GONE, so it keeps its space when there is
                // no comment preview.
                holder.commentDivider.setVisibility(View.INVISIBLE);
            }

            // These tags are how both onClick methods recover the row's model. onShow clears them
            // again.
            holder.praiseView.setTag(R.id.cache_element, m);
            holder.shareView.setTag(R.id.cache_element, m);
            holder.itemView.setTag(R.id.cache_element, m);
        }

        /**
         * Builds the fixed leading label of the tag row: 11dip text centred, with a 3dp right
         * margin.
         */
        public TextView createTagView() {
            TextView tabView = new TextView(getContext());
            tabView.setText(R.string.topic_title_tag);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tabView.setTextColor(getResources().getColor(com.teltano.loochadroid.R.color.theme_color_other_text));
            tabView.setGravity(Gravity.CENTER);
            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, StringUtils.dipToPixels(getContext(), 3), 0);
            tabView.setLayoutParams(lp);
            return tabView;
        }

        /**
         * Builds one tag slot: single-line, 11dip, at least 30dp wide, with 4dp padding on three
         * sides and 3dp side margins.
         */
        public TextView createTopicTextView() {
            TextView tag = new TextView(getContext());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tag.setTextColor(getResources().getColor(R.color.title_tab_normal));
            //设置最小宽度
            tag.setMinWidth(StringUtils.dipToPixels(getContext(), 30));
            tag.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tag.setSingleLine(true);
            tag.setPadding(0, StringUtils.dipToPixels(getContext(), 4), StringUtils.dipToPixels(getContext(), 4), StringUtils.dipToPixels(getContext(), 4));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(StringUtils.dipToPixels(getContext(), 3), 0, StringUtils.dipToPixels(getContext(), 3), 0);
            tag.setLayoutParams(lp);
            return tag;
        }

        public void onClick(View view) {
            // The model comes from the view tag set in bindView. A praise click sends only the
            // message id, while share and the row click pass the whole model.
            TopicMessageCache cache = (TopicMessageCache) view.getTag(R.id.cache_element);
            if (view.getId() == R.id.id_praise) {
                getPresenter().praise(cache.getMessageId());
            } else if (view.getId() == R.id.id_share) {
                getPresenter().share(cache);
            } else {
                getPresenter().openTopic(cache);
            }
        }
    }

    public void onClick(View view) {
        // Only the send button is wired to this listener. Its click asks the presenter to check
        // mobile binding.
        if (view.getId() == R.id.id_send) {
            getPresenter().checkBindMobile();
        }
    }

    /*************BEGIN:BACKGROUND HOST*************/
    public void setBackground(int resourceId) {
        // The argument is applied directly as a colour value through setBackgroundColor. It is not
        // looked up as a resource id.
        listView.setBackgroundColor(resourceId);
    }
    /*************END:BACKGROUND HOST*************/


    @Override
    public void onShow() {
        //释放一下
        for (TopicViewHolder holder : viewHolders) {
            holder.recycled = true;
            holder.praiseView.setOnClickListener(null);
            holder.shareView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            holder.praiseView.setTag(R.id.cache_element, null);
            holder.shareView.setTag(R.id.cache_element, null);
            holder.itemView.setTag(R.id.cache_element, null);
        }
        viewHolders.clear();
        super.onShow();
    }


    /**
     * 排序选择点击事件,UI就不写在弹出框里面了
     *
     * @param id 被选中的排序项
     */
    public void onSelected(int id) {
        // Uses the same values as the area tabs: hot is -1, time is 3 and comment is 2. Unlike
        // onCheckedChanged, it neither updates sortMode nor calls onRefresh.
        if (id == R.id.id_sort_by_hot) {
            getPresenter().onResult(-1);
        } else if (id == R.id.id_sort_by_time) {
            getPresenter().onResult(3);
        } else if (id == R.id.id_sort_by_comment) {
            getPresenter().onResult(2);
        }
    }

    /**
     * The views of one row, cached once in newView. tagView1 to tagView4 start null and are filled
     * lazily in bindView. recycled is set by onShow.
     */
    public static class TopicViewHolder {
        public View itemView;
        public ImageView classifyIcon;
        public TextView titleView;
        public LoadableImageView thumbImage;
        public TextView titleWithoutImgView;
        public View titleWithoutImgDivider;
        public LinearLayout tagsLayout;
        public TextView tagView1;
        public TextView tagView2;
        public TextView tagView3;
        public TextView tagView4;
        public TextView timeView;
        public TextView msgContentView;
        public TextView praiseView;//赞
        public TextView shareView;//分享
        public TextView commentView;//评论

        public View commentDivider;
        public UserAvatarView commentAvatar;
        public TextView commentMsgView;
        public boolean recycled = false;
        public boolean loaded = false;
        public TextView skimCountView;
    }

    /**
     * This initializer runs during construction, after the superclass constructor returns and
     * before initViews.
     */
    String sortByTimeText = getResources().getString(R.string.sort_by_time);
}
