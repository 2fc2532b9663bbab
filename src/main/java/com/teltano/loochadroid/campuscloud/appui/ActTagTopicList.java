/*
 * Shows a pull-to-refresh list of topic posts, titled by the intent's "tag" extra, and passes row,
 * praise and share taps to a TopicSharePresenter. The presenter sends pages through setData, which
 * replaces or appends rows in the inner adapter. It reports share and praise results through
 * setEmptyText and showItemsPage, which edit the matching cached topics in place and redraw. The
 * adapter builds each row from a TopicMessageCache and records every row holder it binds in
 * boundControls, and onDestroy walks that set to detach listeners and topic tags before the base
 * teardown.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheSpaceRealtime;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.FeedListView;
import com.teltano.loochadroid.campuscloud.presenter2.TopicSharePresenter;
import com.teltano.loochadroid.campuscloud.view.ItemListView;
import com.teltano.loochadroid.ui.controls.NewTopicControl;
import com.teltano.loochadroid.ui.controls.NewTopicControl.TopicViewHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 话题列表界面
 */
public class ActTagTopicList extends PullToRefreshActivity<FeedListView<ItemListView>, ListView> implements ItemListView {

    /**
     * Holds the TopicListAdapter, not a LayoutInflater. It stays null until
     * createPullToRefreshView runs, which is why showItemsPage checks it before use.
     */
    private TopicListAdapter inflater;
    /**
     * The same widget handed back to the base class; setEmptyText posts its delayed scroll through
     * it.
     */
    private PullToRefreshBase<ListView> refreshView;
    /**
     * Row holders bound so far. bindItemView adds one on every bind, but recycled rows bring back
     * the same holder object, so scrolling does not grow the set. onDestroy empties it.
     */
    private Set<NewTopicControl.TopicViewHolder> boundControls = new HashSet<NewTopicControl.TopicViewHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new TopicSharePresenter());
        // A missing or empty "tag" extra gives the generic topic title; otherwise the tag text
        // itself becomes the title.
        if(TextUtils.isEmpty(this.getIntent().getStringExtra("tag")))
            this.setTitleText(getString(R.string.topic));
        else
            this.setTitleText(this.getIntent().getStringExtra("tag"));
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // BOTH allows pulling from the top and from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_tag_topic_list;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        // The widget must already be in the content view set from getLayoutRes, or the cast result
        // is null and getRefreshableView fails.
        PullToRefreshBase<ListView> pfv= (PullToRefreshBase<ListView>) this.findViewById(R.id.id_list);
        ListView listView = pfv.getRefreshableView();
        listView.setDividerHeight(0);
        // A blank 10dp header gives the first row top spacing, since row dividers are set to zero.
        // ListView offsets adapter positions past the header itself, so the adapter still treats
        // index 0 as the first topic.
        View headerDivider = new View(this);
        int headerHeight = this.getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
        headerDivider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        listView.addHeaderView(headerDivider);
        // The adapter is kept in the field so setData, setEmptyText and showItemsPage can edit its
        // rows.
        inflater = new TopicListAdapter(this);
        listView.setAdapter(inflater);
        refreshView = pfv;
        return refreshView;
    }

    @Override
    public void setData(List<TopicMessageCache> dataList, boolean isLoadMore) {
        // Replaces all rows when isLoadMore is false and appends otherwise, then redraws once
        // after the batch.
        inflater.setTopics(dataList, isLoadMore);
        inflater.notifyDataSetChanged();
    }

    @Override
    public void setEmptyText(String info) {
        // info is treated as a message id here. Each row with that id gets its share count raised
        // by one before the redraw, e.g. a share count of 4 is shown as 5.
        inflater.incrementPraiseCount(info);
        inflater.notifyDataSetChanged();
        // On API 8 and above, 50 ms after the redraw request, the list is scrolled by -1 pixel
        // with zero duration.
        if (Build.VERSION.SDK_INT >= 8) {
            refreshView.postDelayed(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    refreshView.getRefreshableView().smoothScrollBy(-1, 0);
                }
            }, 50);
        }
    }

    @Override
    public void showItemsPage(String clickedItem, int number, boolean isSelected) {
        // Skipped while the adapter does not exist yet. Otherwise clickedItem is a message id
        // whose praise count and praised state are updated.
        if (inflater != null) {
            inflater.updatePraiseState(clickedItem, number, isSelected);
        }
    }

    @Override
    public void onDestroy() {
        TopicViewHolder holder = null;
        // Each holder is flagged recycled and has its three click listeners and topic tags
        // cleared, so no row view still points at this adapter or at a topic afterwards. The set
        // is emptied before super.onDestroy.
        for(Iterator iter = this.boundControls.iterator(); iter.hasNext();){
            holder = (TopicViewHolder) iter.next();
            holder.recycled = true;
            holder.praiseView.setOnClickListener(null);
            holder.shareView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            holder.praiseView.setTag(R.id.cache_element, null);
            holder.shareView.setTag(R.id.cache_element, null);
            holder.itemView.setTag(R.id.cache_element, null);
        }
        this.boundControls.clear();
        super.onDestroy();
    }

    /**
     * Array-backed adapter for topic rows. It is also the click listener of every row, praise view
     * and share view it creates, and onClick tells them apart by view id and reads the topic
     * tagged on the view.
     */
    private class TopicListAdapter extends ArrayAdapter<TopicMessageCache> implements View.OnClickListener{

        private LayoutInflater inflater;

        public TopicListAdapter(Context context) {
            super(context,R.layout.layout_home_topic_list, R.id.id_title);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Without isLoadMore the old rows are cleared first. A null list therefore leaves the
         * adapter empty on a refresh and unchanged on a load-more.
         */
        public void setTopics(List<TopicMessageCache> dataList, boolean isLoadMore) {
            if (!isLoadMore) {
                clear();
            }
            if (dataList != null) {
                for (TopicMessageCache topic : dataList) {
                    add(topic);
                }
            }
        }

        /**
         * Walks every row rather than stopping at the first match, so all rows sharing the id get
         * the increment. Through TextUtils.equals, a null item id matches only a null info.
         */
        public void incrementPraiseCount(String info) {
            for (int index = 0; index < getCount(); index++) {
                TopicMessageCache item = getItem(index);
                if (TextUtils.equals(item.getMessageId(), info)) {
                    item.getRealtimeInfo().setShareCount(item.getRealtimeInfo().getShareCount() + 1);
                }
            }
        }

        /**
         * info must be non-null, since equals is called on it. Only the first matching row
         * changes: a positive number replaces the praise count, while 0 or below keeps the old
         * count. For example, (id, 0, true) marks the row praised without touching its count. The
         * redraw happens only when a row matches.
         */
        public void updatePraiseState(String info, int number, boolean isSelected) {
            for (int index = 0; index < getCount(); index++) {
                TopicMessageCache item = getItem(index);
                if (info.equals(item.getMessageId())) {
                    if (number > 0) {
                        item.getRealtimeInfo().setCommendationCount(number);
                    }
                    item.getRealtimeInfo().setCommended(isSelected);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The fresh holder is filled only for a new row. A recycled row brings back the holder
            // stored as its tag by createItemView, and the fresh one is dropped.
            TopicViewHolder controlHolder = new NewTopicControl.TopicViewHolder();
            View ret = convertView;
            if (ret == null) {
                ret = createItemView(position, parent, controlHolder);
            } else {
                controlHolder = (TopicViewHolder) ret.getTag();
            }
            bindItemView(position, ret, parent, controlHolder);
            return ret;
        }

        public View createItemView(int position, ViewGroup parent, TopicViewHolder controlHolder) {
            // Inflated without a parent. Each new row has its views cached in the holder and this
            // adapter attached as listener once, while bindItemView refreshes the contents and
            // topic tags on every call.
            View view = inflater.inflate(R.layout.layout_home_topic_list, null);
            controlHolder.itemView = view;
            controlHolder.titleView  =(TextView)view.findViewById(R.id.id_title);
            controlHolder.thumbImage = (LoadableImageView) view.findViewById(R.id.id_thumb);
            controlHolder.msgContentView =(TextView) view.findViewById(R.id.id_msg_content);
            controlHolder.titleWithoutImgView = (TextView) view.findViewById(R.id.id_title_without_img);
            controlHolder.titleWithoutImgDivider = view.findViewById(R.id.id_title_without_img_divider);
            controlHolder.tagsLayout = (LinearLayout) view.findViewById(R.id.id_tags);
            controlHolder.timeView =(TextView) view.findViewById(R.id.id_time);
            controlHolder.praiseView =(TextView) view.findViewById(R.id.id_praise);
            controlHolder.shareView =(TextView) view.findViewById(R.id.id_share);
            controlHolder.commentView = (TextView) view.findViewById(R.id.id_comment);
            controlHolder.commentDivider = view.findViewById(R.id.id_divider);
            controlHolder.commentAvatar = (UserAvatarView) view.findViewById(R.id.id_comment_user_avatar);
            controlHolder.commentMsgView = (TextView) view.findViewById(R.id.id_comment_msg_content);
            controlHolder.skimCountView = (TextView) view.findViewById(R.id.id_skim_count);
            controlHolder.thumbImage.setDefaultImage(R.drawable.bg_topic_default);
            controlHolder.thumbImage.setBrokenImage(R.drawable.bg_topic_default);
            controlHolder.praiseView.setOnClickListener(this);
            controlHolder.shareView.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setTag(controlHolder);
            return view;
        }

        public void bindItemView(int position, View view, ViewGroup parent, TopicViewHolder controlHolder) {
            TopicMessageCache topic = getItem(position);
            TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) topic.getContent();
            CacheSpaceRealtime realtime = topic.getRealtimeInfo();
            TopicCommentCache.CommentList comments =  topic.getUniqueComments();

            // Registers the holder for cleanup in onDestroy; binding a recycled row again adds the
            // same holder, which the set keeps only once.
            boundControls.add(controlHolder);

            // Rows without a large image hide the image title and thumbnail and show the plain
            // title with its divider, and rows with one do the reverse. Setting both sides every
            // time keeps a recycled row from carrying over the other layout's visibility.
            if (TextUtils.isEmpty(content.largeImage)) {
                controlHolder.titleView.setVisibility(View.GONE);
                controlHolder.thumbImage.setVisibility(View.GONE);
                controlHolder.titleWithoutImgView.setVisibility(View.VISIBLE);
                controlHolder.titleWithoutImgDivider.setVisibility(View.VISIBLE);
                controlHolder.titleWithoutImgView.setText(content.messageTitle);
            } else {
                controlHolder.titleView.setVisibility(View.VISIBLE);
                controlHolder.thumbImage.setVisibility(View.VISIBLE);
                controlHolder.titleWithoutImgView.setVisibility(View.GONE);
                controlHolder.titleWithoutImgDivider.setVisibility(View.GONE);
                controlHolder.titleView.setText(content.messageTitle);
                controlHolder.thumbImage.loadImage(null);
                controlHolder.thumbImage.loadImage(content.largeImage);
            }

            controlHolder.skimCountView.setText(getString(R.string.topic_skim_count, topic.getClickCount()));
            SpannableString text = EmojiSpanParser.parse(content.textMessage, getContext());
            controlHolder.msgContentView.setText(text);

            // The tags of a recycled row are cleared first; they are rebuilt only when the list is
            // non-null.
            controlHolder.tagsLayout.removeAllViews();
            if (topic.getTags() != null) {
                List<String> tags = topic.getTags();
                if (tags.size() > 0) {
                    controlHolder.tagsLayout.addView(createTagLabelView());
                }
                // At most three tags follow the label. Five tags give the label plus three tag
                // views, two tags give the label plus two, and an empty list adds nothing.
                int length = (tags.size() > 3) ? 3 : tags.size();
                for (int tagIndex = 0; tagIndex < length; tagIndex++) {
                    controlHolder.tagsLayout.addView(createTagView(tags.get(tagIndex)));
                }
            }

            controlHolder.timeView.setText(DateUtils2.formatDateByYear(topic.getCreateTime()));
            // Counts above 999 are capped for display, so 1000 shows "999+" and 999 shows "999".
            // The same cap applies to the share and comment counts below.
            String praiseText = (realtime.getCommendationCount() > 999) ? "999+" : String.valueOf(realtime.getCommendationCount());
            controlHolder.praiseView.setText(praiseText);
            // The top icon switches on the realtime commended flag.
            controlHolder.praiseView.setCompoundDrawablesWithIntrinsicBounds(0, realtime.isCommended()? R.drawable.icon_praised_with_circle : R.drawable.icon_praise_with_circle, 0, 0);
            String shareText = (realtime.getShareCount() > 999) ? "999+" : String.valueOf(realtime.getShareCount());
            controlHolder.shareView.setText(shareText);
            String commentText = (realtime.getCommentCount() > 999) ? "999+" : String.valueOf(realtime.getCommentCount());
            controlHolder.commentView.setText(commentText);

            // Only the first unique comment is previewed, with a FriendCache built from its
            // publisher for the avatar. With no comments the avatar and text become GONE, but the
            // divider becomes INVISIBLE and keeps its space in the layout.
            if (comments.size() > 0) {
                TopicCommentCache comment = comments.getItem(0);
                FriendCache friend = new FriendCache(comment.publisher.publisherId, comment.publisher.publisherName, comment.publisher.publisherAvatar);
                SpannableString msgContent = CampusHelper.buildReplySummary(comment);
                controlHolder.commentAvatar.setCacheUser(friend);
                controlHolder.commentMsgView.setText(msgContent);
                controlHolder.commentAvatar.setVisibility(View.VISIBLE);
                controlHolder.commentMsgView.setVisibility(View.VISIBLE);
                controlHolder.commentDivider.setVisibility(View.VISIBLE);
            } else {
                controlHolder.commentAvatar.setVisibility(View.GONE);
                controlHolder.commentMsgView.setVisibility(View.GONE);
                controlHolder.commentDivider.setVisibility(View.INVISIBLE);
            }

            // The topic is stored under cache_element on the praise view, the share view and the
            // row itself, and onClick reads it back from there. These tags are rewritten on every
            // bind so a recycled row acts on its current topic.
            controlHolder.praiseView.setTag(R.id.cache_element, topic);
            controlHolder.shareView.setTag(R.id.cache_element, topic);
            view.setTag(R.id.cache_element, topic);
        }

        /**
         * Leading label before the tags. Its text is sized in dip, so unlike the tag texts it
         * ignores the system font scale, and its 3dp right margin separates it from the first tag.
         */
        public View createTagLabelView() {
            TextView tagLabelView = new TextView(getContext());
            tagLabelView.setText(R.string.topic_title_tag);
            tagLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            tagLabelView.setTextColor(getResources().getColor(R.color.theme_color_other_text));
            tagLabelView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, StringUtils.dipToPixels(getContext(), 3), 0);
            tagLabelView.setLayoutParams(layoutParams);
            return tagLabelView;
        }

        /**
         * One tag chip has 11sp text and is at least 30dp wide. It has 4dp padding on top, right
         * and bottom but none on the left, and 3dp margins on both sides.
         */
        public View createTagView(String data) {
            TextView tagView = new TextView(getContext());
            tagView.setText(data);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            tagView.setTextColor(getResources().getColor(R.color.title_tab_normal));
            tagView.setMinWidth(StringUtils.dipToPixels(getContext(), 30));
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(0, StringUtils.dipToPixels(getContext(), 4), StringUtils.dipToPixels(getContext(), 4), StringUtils.dipToPixels(getContext(), 4));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(StringUtils.dipToPixels(getContext(), 3), 0, StringUtils.dipToPixels(getContext(), 3), 0);
            tagView.setLayoutParams(layoutParams);
            return tagView;
        }

        @Override
        public void onClick(View view) {
            // The topic comes from the tag set in bindItemView. Praise sends only the message id
            // and share passes the whole topic. The only other view given this listener is the row
            // itself, which opens the topic.
            TopicMessageCache msgCache = (TopicMessageCache) view.getTag(R.id.cache_element);
            if(view.getId() == R.id.id_praise) {
                getPresenter().praise(msgCache.getMessageId());
            } else if(view.getId() == R.id.id_share){
                getPresenter().share(msgCache);
            }else{
                getPresenter().openTopic(msgCache);
            }
        }
    }
}
