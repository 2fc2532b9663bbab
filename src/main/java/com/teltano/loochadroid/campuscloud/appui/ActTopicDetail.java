/*
 * Shows one campus topic with a header (title, tags, image, author, time), a pageable list of
 * related topics and a threaded comment list, and passes user actions to a TopicDetailPresenter.
 * Comments arrive as a group cursor through setData. Each group row is a comment, and its children
 * are reply floors read from CommentDao, so only the leading read floors are shown and the rest
 * fold behind an expand row. Callbacks such as setSelectedIds, setChecked and setEditMode change
 * shared state (the read set, expandedFloors, expandingFloorTags, loadingMore) and then redraw the
 * adapter. While loadingMore is on, TopicCommentAdapter appends one extra group that lists related
 * topics from its own list instead of the cursor.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalAdapterView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CacheSpaceRealtime;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.campuscloud.presenter.ContactListView;
import com.teltano.loochadroid.campuscloud.presenter2.TopicDetailPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorListView2;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.NewTopicControl;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.FloorLayout;
import com.teltano.loochadroid.ui.widget.ExpandableHeightListView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActTopicDetail extends AbsListActivity<ContactListView<CursorListView2>,ExpandableListView>
implements View.OnClickListener,ExpandableListView.OnGroupClickListener,HorizontalAdapterView.OnItemClickListener,CursorListView2{
	private static final String TAG3 = ActTopicDetail.class.getSimpleName();

	/**
	 * Caches the views of one reply-floor child row. progressDrawable is also stored as the tag of
	 * expandView, so the activity's click handler can start the same spinner.
	 */
	public static class CommentViewHolder{
		public View emptyView;
		public FloorLayout floorLayout;
		public TextView nameView;
		public TextView floorView;
		public TextView contentView;
		public CommentContentView mediaView;
		public TextView expandView;
		public com.animated.drawable.lib.core.AnimatedResourceDrawable progressDrawable;
	}

	/**
	 * Caches the views of one comment group row. getGroupView attaches it as the group view's
	 * plain tag and bindGroupView reads it back.
	 */
	public static class AvatarViewHolder{
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView dateView;
		public TextView floorView;
	}

	/**
	 * Expandable adapter over the comment cursor: groups are comments and children are their reply
	 * floors. The base class does not own child cursors, since getChildrenCursor returns null.
	 * Instead they are queried on demand and kept in childCursors, keyed by group position, and
	 * per-group floor totals are kept in childCountCache. Both caches hold only for the current
	 * group cursor, so notifyDataSetInvalidated clears them.
	 */
	public class TopicCommentAdapter extends ResourceCursorTreeAdapter
	implements View.OnClickListener,View.OnLongClickListener{
		Context context;
		private List<TopicMessageCache> topics;
		/**
		 * Holds up to 50 open child cursors keyed by group position. A cursor is closed when it is
		 * evicted, removed or replaced, so no caller may keep using one after the next put or
		 * evictAll.
		 */
		private LruCache<Integer, Cursor> childCursors;
		/**
		 * Maps a group position to the total number of reply floors for that comment, counted with
		 * queryComments(comment, false).
		 */
		private SparseArray<Integer> childCountCache;
		/**
		 * Message ids already read. While this is null, every comment group shows a single child
		 * row.
		 */
		Set<String> readSet;
		public TopicCommentAdapter(Context context, Cursor cursor,int groupLayout,int childLayout) {
			super(context, cursor, groupLayout,childLayout);
			this.context = context;
			this.initHolders();
		}

		private void initHolders(){
			this.topics = new ArrayList<>();
			this.childCursors = new LruCache<Integer,Cursor>(50){
				@Override
				protected void entryRemoved(boolean evicted, Integer key, Cursor oldValue, Cursor newValue) {
					if(oldValue != null && !oldValue.isClosed()){
						oldValue.close();
					}
				}
			};
			this.childCountCache = new SparseArray<>();
		}

		public void setReadSet(Set<String> readSet){
			this.readSet = readSet;
		}

		/**
		 * Routes every cursor swap through the invalidation below, so that child cursors and
		 * counts cached for the old cursor are dropped.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			notifyDataSetInvalidated();
		}

		/**
		 * Clears both caches, which closes the cached child cursors, then redraws through the base
		 * notifyDataSetChanged and re-expands every group, including the related-topics group when
		 * present. onGroupClick swallows group clicks, so nothing else expands the groups.
		 */
		@Override
		public void notifyDataSetInvalidated() {
			this.childCountCache.clear();
			this.childCursors.evictAll();

			super.notifyDataSetChanged();
			for(int i = 0; i < this.getGroupCount(); i++){
				listView.getRefreshableView().expandGroup(i);
			}
		}

		/**
		 * Replaces or extends the related-topic list used by the extra group. The list is redrawn
		 * only while loadingMore is set: the base notify with false keeps child cursors, and the
		 * invalidation then rebuilds counts and re-expands groups. Otherwise the new items appear
		 * on the next redraw.
		 */
		public void setTopics(List<TopicMessageCache> topics,boolean append){
			if(!append){
				this.topics.clear();
			}
			this.topics.addAll(topics);
			if(loadingMore){
				notifyDataSetChanged(false);
				this.notifyDataSetInvalidated();
			}
		}

		/**
		 * Updates the first related topic with this message id. The praise count is overwritten
		 * only when positive, so 0 keeps the old count, while the praised flag is always set.
		 * Unknown ids are ignored.
		 */
		public void updateTopicPraise(String messageId, int praiseCount, boolean isChecked) {
			for(TopicMessageCache topic:topics){
				if(messageId.equals(topic.getMessageId())){
					if(praiseCount > 0){
						topic.getRealtimeInfo().setCommendationCount(praiseCount);
					}
					topic.getRealtimeInfo().setCommended(isChecked);
					notifyDataSetChanged(false);
					return;
				}
			}
		}

		/**
		 * Finds the first related topic with this message id, adds one to its realtime share count
		 * and redraws while keeping child cursors.
		 */
		public void incrementComment(String messageId){
			for(TopicMessageCache topic:topics){
				if(messageId.equals(topic.getMessageId())){
					topic.getRealtimeInfo().setShareCount(topic.getRealtimeInfo().getShareCount() + 1);
					notifyDataSetChanged(false);
					return;
				}
			}
		}

		/**
		 * Type 0 is a comment group and type 1 the related-topics group. Having two types keeps
		 * their recycled views apart.
		 */
		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		// While loadingMore is set, an extra last group lists the relevant topics
		@Override
		public int getGroupType(int groupPosition) {
			return loadingMore && groupPosition == this.getGroupCount() - 1 ? 1 :0;
		}

		/**
		 * The base count is the number of rows in the group cursor. One more group is reported
		 * while loadingMore, so the related topics sit after the last comment.
		 */
		@Override
		public int getGroupCount() {
			int count = super.getGroupCount();
			return loadingMore ? count + 1 : count;
		}

		/**
		 * Type 1 reuses a title row that hides itself when there are no related topics. A comment
		 * row gets its holder when first created, before the base binds it, and the avatar's
		 * presenter is registered with the activity presenter once per created view.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(1 == this.getGroupType(groupPosition)){
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_detail_relative_group_title,null);
				}
				if(this.getChildrenCount(groupPosition) == 0){
					convertView.setVisibility(View.GONE);
				}else{
					convertView.setVisibility(View.VISIBLE);
				}
			}else{
				if (convertView == null) {
					convertView = this.newGroupView(context, null, isExpanded, parent);
					AvatarViewHolder holder = new AvatarViewHolder();
					holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
					holder.dateView = (TextView) convertView.findViewById(R.id.id_date);
					holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
					holder.floorView = (TextView) convertView.findViewById(R.id.id_floor);
					getPresenter().addSubPresenter(holder.avatarView.getPresenter());
					convertView.setTag(holder);
				}
				// The base moves the group cursor to groupPosition and calls bindGroupView with
				// this view. The click listeners then route to this adapter, which replies to the
				// tagged comment.
				convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
				convertView.setOnClickListener(this);
				convertView.setOnLongClickListener(this);

			}
			return convertView;

		}

		/**
		 * Parses the group comment from the cursor row and fills the name, relative time and floor
		 * label. It also prefetches the group's child cursor into childCursors, so
		 * getCommentChildView usually finds it cached. The comment is tagged under R.id.id_comment
		 * for the adapter's click and long-press handlers.
		 */
		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			AvatarViewHolder holder = (AvatarViewHolder) view.getTag();
			if (holder != null) {
				TopicCommentCache comment = new TopicCommentCache();
				comment.loadFromCursor(cursor);
				MediaResource resource = comment.publisher.toPublisherInfo();
				FriendCache user = new FriendCache(resource.url,resource.title,resource.extra);
				holder.nameView.setText(user.getDisplayName());
				holder.avatarView.setCacheUser(user);
				// createTime holds a long in text form. When it is empty, the date view keeps
				// whatever a recycled row showed.
				if (!TextUtils.isEmpty(comment.createTime)) {
					holder.dateView.setText(DateUtils2.formatRelativeTime(context,Long.parseLong(comment.createTime)));
				}
				// A floor of zero or less leaves the floor label empty.
				if (comment.getFloor() > 0) {
					holder.floorView.setText(context.getString(R.string.floor_number, String.valueOf(comment.getFloor())));
				} else {
					holder.floorView.setText("");
				}
				// The group cursor position equals the group position, so this key matches the one
				// getCommentChildView looks up.
				int position = cursor.getPosition();
				Cursor childrenCursor = this.childCursors.get(position);
				if(childrenCursor == null){
					childrenCursor = ProcessorRegistry.getProcessor(CommentDao.class).queryComments(comment,true);
					this.childCursors.put(position,childrenCursor);
				}
				view.setTag(R.id.id_comment,comment);
			}
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		/**
		 * Children take the type of their group, so related-topic rows never reuse comment floor
		 * views.
		 */
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return loadingMore && groupPosition == this.getGroupCount() - 1 ? 1 : 0;
		}

		/**
		 * The base collapse is skipped for the related-topics group, which has no cursor. For
		 * comment groups, any exception thrown by the base is ignored.
		 */
		@Override
		public void onGroupCollapsed(int groupPosition) {
			if(1 == this.getGroupType(groupPosition)){
				return;
			}
			try {
				super.onGroupCollapsed(groupPosition);
			} catch (Exception e) {
			}
		}

		/**
		 * No cursor is stored for the related-topics group; the list is only redrawn.
		 */
		@Override
		public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
			if(1 == this.getGroupType(groupPosition)){
				this.notifyDataSetChanged(false);
				return;
			}
			super.setChildrenCursor(groupPosition, childrenCursor);
		}

		/**
		 * Related-topic rows have no cursor row, so null is returned; their data comes from topics
		 * by child position.
		 */
		@Override
		public Cursor getChild(int groupPosition, int childPosition) {
			if(1 == this.getChildType(groupPosition, childPosition)){
				return null;
			}
			return super.getChild(groupPosition, childPosition);
		}

		/**
		 * A related-topic child id is the topic's message id parsed to a long by ValueParser.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			if(1 == this.getChildType(groupPosition, childPosition)){
				return ValueParser.parseLong(this.topics.get(childPosition).getMessageId());
			}
			return super.getChildId(groupPosition, childPosition);
		}

		/**
		 * Returning null keeps the base from managing child cursors; childCursors queries and owns
		 * them instead.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			return null;
		}

		/**
		 * Returns how many child rows a group shows, not how many floors it has. The
		 * related-topics group shows every topic. For a comment, cnt is the stored floor total,
		 * cached per position. The result then depends on refIds (the comment's ordered floor ids)
		 * and the read set: a group with no refIds or no read set shows one row.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if(1 == this.getGroupType(groupPosition)){
				return this.topics.size();
			}
			// On a cache miss, a one-off query counts the floors and its cursor is closed at once;
			// the cached LRU cursor is not used here.
			Integer cnt = childCountCache.get(groupPosition);
            int childrenCountAll = 0;
            if(cnt == null){
                Cursor cursor = getCursor();
                cursor.moveToPosition(groupPosition);
                TopicCommentCache comment = new TopicCommentCache();
                comment.loadFromCursor(cursor);
                Cursor childrenCursor = ProcessorRegistry.getProcessor(CommentDao.class).queryComments(comment, false);
                childrenCountAll = childrenCursor.getCount();
                cnt = childrenCountAll;
                childCountCache.put(groupPosition,cnt);
                childrenCursor.close();
            }
            // This holds for every comment group at a valid position, since the related-topics
            // group already returned above. The final return of cnt is reached only otherwise.
            if (groupPosition < (loadingMore ? this.getGroupCount() - 1 : this.getGroupCount())) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(groupPosition);
                TopicCommentCache comment = new TopicCommentCache();
                comment.loadFromCursor(cursor);
                List<String> refIds = comment.refIds;
                if (refIds != null && readSet != null) {
                    int childrenCount = 0;
                    // An expanded group whose refIds size equals the stored floor total shows
                    // every floor plus one closing row; for example, cnt 5 gives 6 rows.
                    if (expandedFloors.containsKey(comment.id) && expandedFloors.get(comment.id) && refIds.size() == cnt) {
                        childrenCount = cnt + 1;
                    } else {
                        // Count the leading read floors; unless expanded, stop after two
                        for (String messageId : refIds) {
                            if (readSet.contains(messageId)) {
                                childrenCount++;
                                if (2 == childrenCount){
                                    // The empty branch lets an expanded group keep counting read
                                    // floors past two.
                                    if(expandedFloors.containsKey(comment.id) && expandedFloors.get(comment.id)){
                                    }else{
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        // Worked cases with five refIds, not expanded. None read gives 1 row. The
                        // first three read stops the scan at 2 and gives 2 + 2 = 4 rows, laid out
                        // by bindCommentChild. With two refIds, both read gives 2 + 1 = 3 rows. An
                        // empty refIds list matches the first branch and gives 1.
                        if (childrenCount == refIds.size()) {
                            childrenCount += 1;
                        } else if (childrenCount < refIds.size() && childrenCount > 0) {
                            childrenCount += 2;
                        } else {
                            childrenCount = 1;
                        }

                    }

                    return childrenCount;
                }
                return 1;
            }
            return cnt;
		}

		/**
		 * Dispatches on child type: related-topic rows are built from topics, and comment floors
		 * from the group's child cursor.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(1 == this.getChildType(groupPosition, childPosition)){
				return this.getTopicChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}else{
				return getCommentChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
		}

		/**
		 * Binds one floor row. The group comment is reloaded from the group cursor so that
		 * floorLayout can be tagged with the group comment id, which the activity's expand click
		 * reads. The group position is tagged on the row for bindCommentChild.
		 */
		protected View getCommentChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CommentViewHolder holder = null;
			if(convertView == null){
				convertView = newChildView(context,null,isLastChild,parent);
				holder = new CommentViewHolder();
				holder.emptyView = convertView.findViewById(R.id.id_empty);
				holder.floorLayout = (FloorLayout) convertView.findViewById(R.id.id_floor_view);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.floorView = (TextView) convertView.findViewById(R.id.id_floor);
				holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
				holder.mediaView = (CommentContentView) convertView.findViewById(R.id.id_comment_media_content);
				holder.expandView = (TextView) convertView.findViewById(R.id.id_expand_floor);
				holder.progressDrawable = new com.animated.drawable.lib.core.AnimatedResourceDrawable(getResources(), R.drawable.ic_progress_small);
				holder.expandView.setTag(holder.progressDrawable);
				convertView.setTag(holder);
				getPresenter().addSubPresenter(holder.mediaView.getPresenter());
			}else{
				holder = (CommentViewHolder) convertView.getTag();
			}

			Cursor cursor = getCursor();
			TopicCommentCache comment = new TopicCommentCache();
			if(holder != null&&cursor.moveToPosition(groupPosition)){
				comment.loadFromCursor(cursor);
				holder.floorLayout.setTag(comment.id);
			}
			convertView.setTag(R.id.id_group_position,groupPosition);

			// Reuses the cursor prefetched by bindGroupView, or queries and caches one. When the
			// child cursor has no row at childPosition, the view is returned without rebinding.
			Cursor childrenCursor = this.childCursors.get(groupPosition);
			if(childrenCursor == null){
				childrenCursor = ProcessorRegistry.getProcessor(CommentDao.class).queryComments(comment,true);
				this.childCursors.put(groupPosition,childrenCursor);
			}
			if(childrenCursor != null&&childrenCursor.moveToPosition(childPosition)){
				bindChildView(convertView,context,childrenCursor,isLastChild);
			}

			return convertView;
		}

		/**
		 * Builds or reuses a related-topic card. Its praise, share and body views all click into
		 * this adapter's onClick, which tells them apart by view id.
		 */
		protected View getTopicChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			if (convertView == null) {
				NewTopicControl.TopicViewHolder holder = new NewTopicControl.TopicViewHolder();
				convertView =  LayoutInflater.from(context).inflate(R.layout.layout_home_topic_list, parent,false);
				holder.itemView = convertView;
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.thumbImage = (LoadableImageView) convertView.findViewById(R.id.id_thumb);
				holder.thumbImage.setDefaultImage(R.drawable.bg_topic_default);
				holder.thumbImage.setBrokenImage(R.drawable.bg_topic_default);
				holder.msgContentView = (TextView) convertView.findViewById(R.id.id_msg_content);
				holder.titleWithoutImgView = (TextView) convertView.findViewById(R.id.id_title_without_img);
				holder.titleWithoutImgDivider = convertView.findViewById(R.id.id_title_without_img_divider);
				holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.id_tags);
				holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
				holder.praiseView = (TextView) convertView.findViewById(R.id.id_praise);
				holder.shareView = (TextView) convertView.findViewById(R.id.id_share);
				holder.commentView = (TextView) convertView.findViewById(R.id.id_comment);
				holder.commentDivider = convertView.findViewById(R.id.id_divider);
				holder.commentAvatar = (UserAvatarView) convertView.findViewById(R.id.id_comment_user_avatar);
				holder.commentMsgView = (TextView) convertView.findViewById(R.id.id_comment_msg_content);
				holder.skimCountView = (TextView) convertView.findViewById(R.id.id_skim_count);
				holder.praiseView.setOnClickListener(this);
				holder.shareView.setOnClickListener(this);
				holder.itemView.setOnClickListener(this);
				convertView.setTag(holder);
			}
			bindTopicItem(convertView, context, childPosition, isLastChild);
			return convertView;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,boolean isLastChild) {
			bindCommentChild(view,context,cursor,isLastChild);
		}

		/**
		 * Lays out one floor row. groupChildrenCount is the visible row count from
		 * getChildrenCount and actualChildCount is the number of refIds; the group is folded when
		 * actualChildCount exceeds groupChildrenCount - 1. Example with five refIds, two read, not
		 * expanded, giving 4 rows: row 0 binds cursor row 0, row 1 becomes the expand placeholder,
		 * row 2 jumps to the cursor's second-to-last row and shows floor 5, and row 3 binds the
		 * last cursor row.
		 */
		protected void bindCommentChild(View view,Context context,Cursor cursor,boolean isLastChild){
			if(view.getTag() instanceof CommentViewHolder){
				final CommentViewHolder holder = (CommentViewHolder) view.getTag();
				if(holder.emptyView != null){
					// Only the row at cursor position 0 shows the spacer view.
					if(cursor.getPosition() == 0){
						holder.emptyView.setVisibility(View.VISIBLE);
					}else{
						holder.emptyView.setVisibility(View.GONE);
					}
				}
				int groupPosition = (int) view.getTag(R.id.id_group_position);
				int groupChildrenCount = this.getChildrenCount(groupPosition);
				int actualChildCount = countChildFloors(groupPosition);

				TopicCommentCache comment = new TopicCommentCache();
				// In a folded group, the row before the last visible one is remapped to the
				// cursor's second-to-last row. The last visible row always binds the final cursor
				// row.
				if(actualChildCount > groupChildrenCount - 1 && cursor.getPosition() == groupChildrenCount - 2){
					cursor.moveToLast();
					cursor.moveToPrevious();
				}else if(isLastChild){
					cursor.moveToLast();
				}
				comment.loadFromCursor(cursor);
				// Stops any spinner left running on a recycled row; the placeholder branch
				// restarts it when needed.
				holder.progressDrawable.stop();
                if(actualChildCount > groupChildrenCount - 1 && cursor.getPosition() == groupChildrenCount - 3){
                    // Placeholder row for the collapsed floors
                    holder.nameView.setVisibility(View.GONE);
                    holder.floorView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.mediaView.setVisibility(View.GONE);
					// While expandingFloorTags holds this row's comment id, the row shows the
					// expanding label with a running spinner instead of the down arrow.
					if(expandingFloorTags.contains(comment.id)){
						holder.expandView.setText(R.string.id_expanding_floor);
						holder.expandView.setCompoundDrawablesWithIntrinsicBounds(holder.progressDrawable,null, null, null);
						holder.progressDrawable.start();
					}else {
						holder.expandView.setText(R.string.id_expand_floor);
						holder.expandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_down, 0);
					}
                    holder.expandView.setVisibility(View.VISIBLE);
					// Stores the placeholder's position and the visible total on FloorLayout, plus
					// the floor id that the expand click reads. Placeholder clicks go to the
					// activity's onClick, not to the adapter.
					holder.floorLayout.setFloorCount(cursor.getPosition() + 1, groupChildrenCount - 1);
                    holder.floorLayout.setTag(R.id.id_floor, comment.id);
                    holder.floorLayout.setOnClickListener(ActTopicDetail.this);
                }else{
                    // Regular floor row
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.floorView.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.expandView.setVisibility(View.GONE);
                    holder.floorLayout.setTag(R.id.id_floor, comment.id);
                    // Regular rows reply, or offer deletion, through the adapter's own click and
                    // long-press handlers.
                    holder.floorLayout.setOnClickListener(this);
                    holder.floorLayout.setOnLongClickListener(this);

                    // The closing row hides its name and floor number and passes zero floors to
                    // FloorLayout.
                    if(isLastChild){
                        holder.floorView.setVisibility(View.GONE);
                        holder.nameView.setVisibility(View.GONE);
                        holder.floorLayout.setFloorCount(0,0);
                    }else if(cursor.getPosition() == cursor.getCount() - 2) {
                        holder.floorView.setVisibility(View.VISIBLE);
                        holder.nameView.setVisibility(View.VISIBLE);
                        int floor = 0;
                        if (actualChildCount <= groupChildrenCount - 1) {
                            floor = cursor.getPosition() + 1;
                        } else {
                            floor = actualChildCount;
                        }
                        holder.floorView.setText(String.valueOf(floor));
                        holder.floorLayout.setFloorCount(groupChildrenCount - 1, groupChildrenCount - 1);
                    }else{
                        holder.floorView.setVisibility(View.VISIBLE);
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.floorView.setText(String.valueOf(cursor.getPosition() + 1));
                        holder.floorLayout.setFloorCount(cursor.getPosition() + 1, groupChildrenCount - 1);
                    }
                    // A saved friend name takes precedence over the name stored with the comment.
                    // If both are empty, the recycled text stays.
                    String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(comment.publisher.publisherId);
                    if (!StringUtils.isBlank(friendName)) {
                        holder.nameView.setText(friendName);
                    } else if (!TextUtils.isEmpty(comment.publisher.publisherName)) {
                        holder.nameView.setText(comment.publisher.publisherName);
                    }
                    String content = comment.content.textMessage;
                    if (!TextUtils.isEmpty(content)) {
                        SpannableString ss = EmojiSpanParser.parse(content, context);
                        holder.contentView.setText(ss);
                        holder.contentView.setVisibility(View.VISIBLE);
                    }else{
                        holder.contentView.setVisibility(View.GONE);
                    }
                    holder.mediaView.setVisibility(View.VISIBLE);
                    // Each row gets an audio player id built from its group and cursor row, such
                    // as uuid_3_0 for group 3, row 0.
                    holder.mediaView.setAudioPlayerUUID("uuid_" + groupPosition + "_" + cursor.getPosition());
                    holder.mediaView.getPresenter().setContent(comment);

                    // Tagging the comment here is what makes a floor click reply to it and a long
                    // press offer deletion.
                    holder.floorLayout.setTag(R.id.id_comment, comment);
                }
			}
		}

		/**
		 * Reads the group comment and returns how many floor ids it references, or 0 when refIds
		 * is null. As a side effect it moves the shared group cursor.
		 */
		private int countChildFloors(int groupPosition){
			Cursor cursor = getCursor();
			cursor.moveToPosition(groupPosition);
			TopicCommentCache comment = new TopicCommentCache();
			comment.loadFromCursor(cursor);
            List<String> refIds = comment.refIds;
			if(refIds == null){
				return 0;
			}
			return refIds.size();
		}

		/**
		 * Fills a related-topic card from topics at the given position. Each bound holder is
		 * remembered in topicHolders so that onDestroy can detach its listeners and tags.
		 */
		protected void bindTopicItem(View view, Context context, int position, boolean isLastChild){
			TopicMessageCache topic = this.topics.get(position);
			TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) topic.getContent();
			CacheSpaceRealtime realtime = topic.getRealtimeInfo();
			TopicCommentCache.CommentList actualComment = topic.getUniqueComments();
			NewTopicControl.TopicViewHolder holder = (NewTopicControl.TopicViewHolder) view.getTag();
            ActTopicDetail.this.topicHolders.add(holder);
			// Cards without a large image use the title-only view and divider; cards with one show
			// titleView and the thumbnail instead.
			if(TextUtils.isEmpty(content.largeImage)){
				holder.titleView.setVisibility(View.GONE);
				holder.thumbImage.setVisibility(View.GONE);
				holder.titleWithoutImgView.setVisibility(View.VISIBLE);
				holder.titleWithoutImgDivider.setVisibility(View.VISIBLE);
				holder.titleWithoutImgView.setText(content.messageTitle);
			}else{
				holder.titleView.setVisibility(View.VISIBLE);
				holder.thumbImage.setVisibility(View.VISIBLE);
				holder.titleWithoutImgView.setVisibility(View.GONE);
				holder.titleWithoutImgDivider.setVisibility(View.GONE);
				holder.titleView.setText(content.messageTitle);
				holder.thumbImage.loadImage(null);
				holder.thumbImage.loadImage(content.largeImage);
			}
			holder.skimCountView.setText(context.getString(R.string.topic_skim_count,topic.getClickCount()));
			SpannableString ss = EmojiSpanParser.parse(content.textMessage, this.context);
			holder.msgContentView.setText(ss);

			holder.tagsLayout.removeAllViews();
			if(topic.getTags() != null){
				List<String> tags = topic.getTags();
				if(tags.size() > 0){
					holder.tagsLayout.addView(createTagHeaderView());
				}
				// At most three tags follow the header label; five tags, for example, show only
				// the first three.
				for(int i = 0;i < (tags.size() > 3 ? 3 : tags.size());i++){
					holder.tagsLayout.addView(createTagView(tags.get(i)));
				}
			}
			holder.timeView.setText(DateUtils2.formatRelativeTime(context,topic.getCreateTime()));
			String praiseCount;
			// Counts above 999 are capped as 999+, so 1000 shows 999+ and 999 shows 999. The same
			// rule applies to the share and comment counts below.
			if(realtime.getCommendationCount() > 999){
				praiseCount = "999+";
			}else{
				praiseCount = String.valueOf(realtime.getCommendationCount());
			}
			holder.praiseView.setText(praiseCount);
			holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(0, realtime.isCommended() ? R.drawable.icon_praised_with_circle : R.drawable.icon_praise_with_circle, 0, 0);
			
			String shareCount;
			if(realtime.getShareCount() > 999){
				shareCount = "999+";
			}else{
				shareCount = String.valueOf(realtime.getShareCount());
			}
			holder.shareView.setText(shareCount);

			String commentCount;
			if(realtime.getCommentCount() > 999){
				commentCount = "999+";
			}else{
				commentCount = String.valueOf(realtime.getCommentCount());
			}
			holder.commentView.setText(commentCount);

			// If there is a first unique comment, it is previewed with its author's avatar.
			// Otherwise the preview is hidden and the divider is made invisible, so it still keeps
			// its space.
			if(actualComment.size() > 0){
				TopicCommentCache commentItem = actualComment.getItem(0);
				FriendCache user =new FriendCache(commentItem.publisher.publisherId, commentItem.publisher.publisherName,commentItem.publisher.publisherAvatar);
				SpannableString text = CampusHelper.buildReplySummary(commentItem);
				holder.commentAvatar.setCacheUser(user);
				holder.commentMsgView.setText(text);
				holder.commentAvatar.setVisibility(View.VISIBLE);
				holder.commentMsgView.setVisibility(View.VISIBLE);
				holder.commentDivider.setVisibility(View.VISIBLE);
			}else{
				holder.commentAvatar.setVisibility(View.GONE);
				holder.commentMsgView.setVisibility(View.GONE);
				holder.commentDivider.setVisibility(View.INVISIBLE);
			}
			// onClick reads the topic tagged under R.id.cache_element. onDestroy clears these
			// three tags again.
			holder.praiseView.setTag(R.id.cache_element, topic);
			holder.shareView.setTag(R.id.cache_element, topic);
			holder.itemView.setTag(R.id.cache_element, topic);
		}

		/**
		 * Small label placed before a card's tags.
		 */
		public View createTagHeaderView(){
			TextView tv = new TextView(context);
			tv.setText(R.string.topic_title_tag);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			tv.setTextColor(getResources().getColor(R.color.theme_color_other_text));
			tv.setGravity(Gravity.CENTER);
			android.widget.LinearLayout.LayoutParams itemParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(0, 0, StringUtils.dipToPixels(context, 3), 0);
			tv.setLayoutParams(itemParams);
			return tv;
		}

		/**
		 * One tag chip for a related-topic card, with sizes converted from dp by
		 * StringUtils.dipToPixels.
		 */
		public View createTagView(String tag){
			TextView tv = new TextView(context);
			tv.setText(tag);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
			tv.setTextColor(getResources().getColor(R.color.title_tab_normal));
			tv.setMinWidth(StringUtils.dipToPixels(context, 30));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, StringUtils.dipToPixels(context, 4), StringUtils.dipToPixels(context, 4), StringUtils.dipToPixels(context, 4));
			android.widget.LinearLayout.LayoutParams itemParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(StringUtils.dipToPixels(context, 3), 0, StringUtils.dipToPixels(context,3), 0);
			tv.setLayoutParams(itemParams);
			return tv;
		}

		/**
		 * Group rows and regular floor rows carry a comment under R.id.id_comment. Clicking one
		 * whose createTime is not blank makes it the reply target and opens the comment bar. Views
		 * without that tag are related-topic cards, handled by id as praise, share or open.
		 */
		@Override
		public void onClick(View view) {
			TopicCommentCache comment = (TopicCommentCache) view.getTag(R.id.id_comment);
			if(comment != null){
				if(!StringUtils.isBlank(comment.createTime)){
					getPresenter().setReplyTarget(comment);
					showCommentBar();
				}
			}else{
				TopicMessageCache topic = (TopicMessageCache) view.getTag(R.id.cache_element);
				if(view.getId() == R.id.id_praise){
					getPresenter().praiseRelevantTopic(topic.getMessageId());
				}else if(view.getId() == R.id.id_share){
					getPresenter().shareRelevantTopic(topic);
				}else{
					getPresenter().openTopic(topic);
				}
			}
		}

		/**
		 * The presenter handles the long press first. If it declines, only the logged-in author of
		 * the comment gets the delete menu. Returns true when the press was consumed.
		 */
		@Override
		public boolean onLongClick(View view) {
			TopicCommentCache tag = (TopicCommentCache) view.getTag(R.id.id_comment);
			if(tag != null){
				boolean canDelete = ActTopicDetail.this.getPresenter().onCommentLongClick(tag);
				if (!canDelete) {
					if (LoochaSettings.getLoginUserId().equals(tag.publisher.publisherId)) {
						ActTopicDetail.this.showCommentMenu(tag);
						return true;
					}
				} else {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Shows related topics four per page, with previous and next buttons in the header. page is
	 * the zero-based page index, and pageNumView, previousButton and nextButton belong to the
	 * activity.
	 */
	public class RelevantTopicsAdapter extends BaseAdapter implements View.OnClickListener{

		private Context context;
		List<TopicMessageCache> topics;
		int page = 0;

		public RelevantTopicsAdapter(Context context){
			this.context = context;
			this.initTopics();
		}

		private void initTopics(){
			this.topics = new ArrayList<>();
		}

		/**
		 * Adopts the given list, then refreshes the page indicator and the rows.
		 */
		public void setTopics(List<TopicMessageCache> topics){
			this.topics = topics;
			this.updatePageIndicator();
			this.notifyDataSetChanged();
		}

		/**
		 * Gives the rows on the current page: at most four, so 10 topics on page 2 gives 10 - 8 =
		 * 2.
		 */
		@Override
		public int getCount() {
			if(topics == null){
				return 0;
			}else{
				int count = 4;
				if(topics.size() - page * 4 < count){
					count = topics.size() - page * 4;
				}
				return count;
			}
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			TextView titleText;
			if (convertView == null) {
				int paddingV = getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
				int paddingH = getResources().getDimensionPixelSize(R.dimen.dimens_10_dp);
				titleText = new TextView(context);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_small, 0);
				titleText.setGravity(Gravity.CENTER);
				titleText.setPadding(paddingH, paddingV, paddingH, paddingV);
				titleText.setSingleLine();
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
				titleText.setOnClickListener(this);
				titleText.setBackgroundResource(R.drawable.bg_more_topic_item_body);
				convertView = titleText;
			}else{
				titleText = (TextView) convertView;
			}
			// Row i of page p is topic p * 4 + i.
			TopicMessageCache topic = topics.get(page * 4 + i);
			TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) topic.getContent();
			titleText.setText(content.messageTitle);
			convertView.setTag(R.id.content,topic);
			return convertView;
		}

		/**
		 * Title rows carry their topic and open it. The previous and next buttons carry no topic
		 * tag and move back or forward one page.
		 */
		@Override
		public void onClick(View view) {
			TopicMessageCache topic = (TopicMessageCache) view.getTag(R.id.content);
			if(topic != null){
				getPresenter().openTopic(topic);
			}else{
				switch(view.getId()){
					case R.id.id_previous:
						if(page > 0){
							page--;
							this.notifyDataSetChanged();
							this.updatePageIndicator();
						}
						break;
					case R.id.id_next:
						// The last page index is ceil(size / 4) - 1, so with 10 topics the page
						// stops at 2.
						if(this.topics != null && Math.round(Math.ceil(this.topics.size() / 4f)) - 1 > page){
							page++;
							this.notifyDataSetChanged();
							this.updatePageIndicator();
						}
						break;
				}
			}
		}

		/**
		 * Shows page/pages, such as 2/3 for page index 1 of 10 topics, and greys out and disables
		 * the button at either end. An empty list shows 1/1 with both buttons black.
		 */
		public void updatePageIndicator(){
			if(this.topics == null || this.topics.size() == 0){
				pageNumView.setText("1/1");
				previousButton.setTextColor(Color.BLACK);
				nextButton.setTextColor(Color.BLACK);
			}else {
				long actualPage = this.page + 1;
				long pageCount = Math.round(Math.ceil(this.topics.size() * 1.0f / 4));
				pageNumView.setText(actualPage + "/" + pageCount);
				if (1 == actualPage) {
					previousButton.setTextColor(Color.BLACK);
					previousButton.setEnabled(false);
				} else {
					previousButton.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
					previousButton.setEnabled(true);
				}
				if (pageCount == actualPage) {
					nextButton.setTextColor(Color.BLACK);
					nextButton.setEnabled(false);
				} else {
					nextButton.setTextColor(getResources().getColor(R.color.topic_detail_relavant_topic));
					nextButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Feeds the header's horizontal tag strip; the activity's onItemClick searches for a tapped
	 * tag's text.
	 */
	static class TagAdapter extends BaseAdapter{
			Context context;
			List<String> tags;

			TagAdapter(Context context){
				this.context = context;
			}

			/**
			 * When appending, a new list is created only if none exists yet, and newTags is added
			 * to it. Without append, newTags replaces the list.
			 */
			public void setTags(List<String> newTags,boolean append){
				if(append){
					if(tags == null){
						tags = new ArrayList<>();
					}
					tags.addAll(newTags);
				}else{
					this.tags = newTags;
				}
				this.notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return tags == null ? 0 : tags.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv;
				if(convertView == null){
					tv = createTagView();
					convertView = tv;
				}else{
					tv = (TextView) convertView;
				}

				tv.setText(tags.get(position));
				return convertView;
			}

			/**
			 * Uses AbsHorizontalListView layout params because the chip is placed in a
			 * HorizontalListView.
			 */
			public TextView createTagView(){
				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				tv.setTextColor(context.getResources().getColor(R.color.title_tab_normal));
				tv.setMinWidth(StringUtils.dipToPixels(context, 30));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, StringUtils.dipToPixels(context, 4), StringUtils.dipToPixels(context, 4), StringUtils.dipToPixels(context, 4));
				AbsHorizontalListView.LayoutParams itemParams = new AbsHorizontalListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(itemParams);
				return tv;
			}
		}

	TopicCommentAdapter commentAdapter;
	RelevantTopicsAdapter relevantAdapter;
	TagAdapter tagAdapter;
	PullToRefreshExpandableListView listView;
	TextView titleView;
	HorizontalListView labelList;
	BigLoadableImageView imageView;
	TextView contentView;
	TextView nameView;
	View editorFlag;
	TextView timeView;
	View relevantRegion;
	TextView relevantHead;
	ExpandableHeightListView relevantBody;
	RelativeLayout relevantFoot;
	TextView pageNumView;
	Button previousButton;
	Button nextButton;
	/**
	 * Related-topic holders bound so far, released in onDestroy.
	 */
	private Set<NewTopicControl.TopicViewHolder> topicHolders = new HashSet<>();
	/**
	 * Group comment ids with an expand request in flight. This blocks repeat clicks until
	 * setChecked removes the id.
	 */
	private Set<String> expandingFloorTags = new HashSet<>();
	/**
	 * Ids whose floors have finished expanding. For these, getChildrenCount keeps counting read
	 * floors past two.
	 */
	private Map<String,Boolean> expandedFloors = new HashMap<>();

	/**
	 * Starts true because onCreate calls onRetry once, which flips it and collapses the related
	 * region.
	 */
	boolean relevantExpanded = true;
	/**
	 * Set through setEditMode; it adds the related-topics group at the end of the comment list.
	 */
	private boolean loadingMore = false;
	/**
	 * Footer items start with zero counts until addItem reloads them. onRetry uses header views
	 * bound in createPullToRefreshView, and the presenter is set last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.informationdetail);
		this.loadPage(0,false,0,0);
		this.showFootBar();
		this.onRetry();
		this.setPresenter(new TopicDetailPresenter());
	}

	/**
	 * Adds the praise, comment and share footer items with their counts. A praised topic gets the
	 * filled icon and the normal background.
	 */
	@Override
	public void loadPage(int praise,boolean praised,int comment,int shareCount){
		addFootBarItem(R.id.id_praise, praised? R.drawable.icon_praised : R.drawable.icon_praise, String.valueOf(praise),praised ? R.drawable.bg_list_button_normal : R.drawable.bg_list_button);
		addFootBarItem(R.id.id_comment, R.drawable.icon_comment, String.valueOf(comment),R.drawable.bg_list_button);
		addFootBarItem(R.id.id_share, R.drawable.icon_share, String.valueOf(shareCount),R.drawable.bg_list_button);
	}

	/**
	 * Footer clicks. The comment item clears the reply target, so the new comment goes to the
	 * topic itself.
	 */
	@Override
	public void onItemClick3(int id){
		switch(id){
			case R.id.id_praise:
				getPresenter().praiseTopic();
				break;
			case R.id.id_share:
				getPresenter().shareTopic();
				break;
			case R.id.id_comment:
				getPresenter().setReplyTarget(null);
				showCommentBar();
				break;
		}
	}
	@Override
	protected PullToRefreshBase.Mode getPullMode(){
		return PullToRefreshBase.Mode.BOTH;
	}
	/**
	 * Binds the list and its header. The topic header, the related-topic region and the tag strip
	 * all sit inside one header view. The comment adapter starts with no cursor, and setData fills
	 * it.
	 */
	@Override
	protected PullToRefreshBase<ExpandableListView> createPullToRefreshView() {
		listView = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setGroupIndicator(null);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		listView.getRefreshableView().setOnGroupClickListener(this);
		setCommentBarTouchDismissView(listView.getRefreshableView());
		View header = getLayoutInflater().inflate(R.layout.layout_topic_detail_head, null);
		listView.getRefreshableView().addHeaderView(header);

		titleView = (TextView) header.findViewById(R.id.id_title);
		labelList = (HorizontalListView) header.findViewById(R.id.id_label);
		imageView = (BigLoadableImageView) header.findViewById(R.id.id_image);
		contentView = (TextView) header.findViewById(R.id.id_content);
		nameView = (TextView) header.findViewById(R.id.id_name);
		editorFlag = header.findViewById(R.id.id_editor_flag);
		timeView = (TextView) header.findViewById(R.id.id_time);
		nameView.setOnClickListener(this);
		imageView.setOnClickListener(this);

		relevantRegion = header.findViewById(R.id.id_relative_topic_list_region);
		relevantHead = (TextView) header.findViewById(R.id.relevant_topics_head);
		relevantBody = (ExpandableHeightListView) header.findViewById(R.id.relevant_topics_body);
		relevantFoot = (RelativeLayout) header.findViewById(R.id.relevant_topics_foot);
		pageNumView = (TextView) header.findViewById(R.id.id_page_num);
		previousButton = (Button) header.findViewById(R.id.id_previous);
		nextButton = (Button) header.findViewById(R.id.id_next);
		relevantAdapter = new RelevantTopicsAdapter(this);
		relevantBody.setExpanded(true);
		relevantBody.setDividerHeight(0);
		relevantBody.setSelector(R.drawable.transparent);
		relevantBody.setAdapter(relevantAdapter);
		relevantHead.setOnClickListener(this);
		previousButton.setOnClickListener(relevantAdapter);
		nextButton.setOnClickListener(relevantAdapter);

		tagAdapter = new TagAdapter(this);
		labelList.setDividerWidth(StringUtils.dipToPixels(this, 5));
		labelList.setAdapter(tagAdapter);
		labelList.setSelector(R.drawable.transparent);
		labelList.setOnItemClickListener(this);

		commentAdapter = new TopicCommentAdapter(ActTopicDetail.this,null,R.layout.layout_topic_detail_comment_item_group,R.layout.layout_topic_detail_comment_item_child);
		listView.getRefreshableView().setAdapter(commentAdapter);
		return listView;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_topic_detail;
	}

	/**
	 * Fills the header from the topic and refreshes the footer counts from its realtime info. A
	 * null item changes nothing.
	 */
	@Override
	public void addItem(TopicMessageCache item){
		if(item != null){
			TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) item.getContent();
			String title = content.messageTitle;
			if(!TextUtils.isEmpty(title)){
				this.titleView.setText(title);
			}

			List<String> tags = item.getTags();
			if(tags != null){
				this.tagAdapter.setTags(tags, false);
			}

			// When a content of type 41 exists, the image view loads the first content of type 7
			// whose item differs from it and whose parsed SyncFile has type 3. If none matches,
			// the view's visibility stays as it was. Without type 41 the image is hidden.
			MContent thumbContent = content.findContentByType(41);
			if(thumbContent != null){
				String largeImage = thumbContent.getItem();

				for(MContent c : content.getContents()){
					if(String.valueOf(7).equals(c.getType()) && !TextUtils.equals(c.getItem(),largeImage)){
						SyncFile image = JsonSerializer.fromJsonSafe(c.getObject_data(),SyncFile.class);
						if(image != null && TextUtils.equals(String.valueOf(3),image.type)){
							this.imageView.startLoad(image.uri, image.sub_uri);
							this.imageView.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}else{
				this.imageView.setVisibility(View.GONE);
			}

			String content_ = content.textMessage;
			if(!TextUtils.isEmpty(content_)){
				SpannableString ss = EmojiSpanParser.parse(content_, this);
				this.contentView.setText(ss);
			}

			this.editorFlag.setVisibility(View.GONE);
			
			// Type 0 shows the author as anonymous, type 1 shows the author with the editor flag,
			// and any other type shows the author alone. A friend name wins over the stored
			// publisher name.
			switch (item.getType()) {
			case 0:
				this.nameView.setText(R.string.anonymous);
				break;
			case 1:
				String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUserEntity().publisherId);
				if (!StringUtils.isBlank(friendName)) {
					this.nameView.setText(friendName);
				} else {
					this.nameView.setText(item.getUserEntity().publisherName);
				}
				this.editorFlag.setVisibility(View.VISIBLE);

				break;
			default:
				String friendName1 = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUserEntity().publisherId);
				if (!StringUtils.isBlank(friendName1)) {
					this.nameView.setText(friendName1);
				} else {
					this.nameView.setText(item.getUserEntity().publisherName);
				}
				break;
			}

			this.timeView.setText(DateUtils2.formatDateSmart(item.getCreateTime()));

			CacheSpaceRealtime spaceRealtime = item.getRealtimeInfo();
			this.loadPage(spaceRealtime.getCommendationCount(), spaceRealtime.isCommended(), spaceRealtime.getCommentCount(), spaceRealtime.getShareCount());
		}
	}

	/**
	 * Tag chips are TextViews, so their text is the search term.
	 */
	@Override
	public void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id) {
		if(view instanceof TextView){
			String tag = ((TextView)view).getText().toString();
			this.getPresenter().searchTags(new String[]{tag});
		}
	}
	/**
	 * Each new group cursor goes through changeCursor, which clears the child caches and
	 * re-expands all groups.
	 */
	@Override
	public void setData(Cursor cursor,boolean isAll) {
		AppLogger.debug(TAG3,"=== setResultData - count: ",cursor.getCount());
		commentAdapter.changeCursor(cursor);
	}

	/**
	 * An empty list hides the related region but is still passed to the comment adapter. The extra
	 * group, when shown, then has no children and hides its title.
	 */
	@Override
	public void setItems(List<TopicMessageCache> topics) {
		if(topics.size() > 0){
			this.relevantRegion.setVisibility(View.VISIBLE);
			this.relevantAdapter.setTopics(topics);
		}else{
			this.relevantRegion.setVisibility(View.GONE);
		}
		if(commentAdapter != null){
			commentAdapter.setTopics(topics,false);
		}
	}

	/**
	 * Installs the read message ids and rebuilds the list, since visible floor counts depend on
	 * them.
	 */
	@Override
	public void setSelectedIds(Set<String> messages) {
		if(commentAdapter != null){
			commentAdapter.setReadSet(messages);
			commentAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Toggles the related-topics region open or closed, switching its arrow and background. It
	 * then requests a layout so the header resizes.
	 */
	private void onRetry(){
		this.relevantExpanded = !relevantExpanded;
		if(this.relevantExpanded){
			this.relevantHead.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_double_arrow_up,0);
			this.relevantHead.setBackgroundResource(R.drawable.bg_more_topic_item_head);
			this.relevantBody.setVisibility(View.VISIBLE);
			this.relevantFoot.setVisibility(View.VISIBLE);
		}else{
			this.relevantHead.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_double_arrow_down,0);
			this.relevantHead.setBackgroundResource(R.drawable.bg_more_topic_item);
			this.relevantBody.setVisibility(View.GONE);
			this.relevantFoot.setVisibility(View.GONE);
		}
		this.relevantRegion.requestLayout();
	}

	/**
	 * Handles header clicks and the expand placeholder of folded floor groups.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.id_image:
				this.getPresenter().showImage();
				break;
			case R.id.id_floor_view:
				// The plain tag is the group comment id set in getCommentChildView. The
				// R.id.id_floor tag is the floor id at the placeholder row.
				String messageId = (String) view.getTag();
				String floorId = (String) view.getTag(R.id.id_floor);
				// A second click on a group that is already expanding is ignored.
				if(messageId != null && floorId != null && !expandingFloorTags.contains(messageId)){
					expandingFloorTags.add(messageId);
					TextView tv = (TextView) view.findViewById(R.id.id_expand_floor);
					// The spinner is the drawable that getCommentChildView stored on the expand
					// label.
					com.animated.drawable.lib.core.AnimatedResourceDrawable progressDrawable = (com.animated.drawable.lib.core.AnimatedResourceDrawable)tv.getTag();
					if(tv != null){
						tv.setText(R.string.id_expanding_floor);
						tv.setCompoundDrawablesWithIntrinsicBounds(progressDrawable,null, null, null);
						progressDrawable.start();

					}
					this.getPresenter().expandFloor(messageId,floorId);
				}
				break;
			case R.id.relevant_topics_head:
				this.onRetry();
				break;
			case R.id.id_name:
				this.getPresenter().showPublisher();
				break;
		}
	}

	/**
	 * Consumes group clicks so groups never collapse; group rows handle taps through their own
	 * listeners.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}

	/**
	 * Offers the delete action for the comment through the activity's dialog helpers. The chosen
	 * id comes back through onItemSelected, with the comment as its tag.
	 */
	public void showCommentMenu(TopicCommentCache comment) {
		resetProgressDialog();
		showProgressDialog(R.id.id_delete, getString(R.string.menu_delete_comment_post),comment);
		showLoadingDialog();
	}

	@Override
	public void onItemSelected(int id, Object tag) {
		switch (id) {
			case R.id.id_delete:
				getPresenter().deleteComment((TopicCommentCache)tag);
				break;
		}
	}

	@Override
	public void showSelection(MessageCacheBean msg, CommentCache comment) {
		showCommentView(msg, comment,new TopicComment());
	}

	/**
	 * Opens the comment editor on the topic, replying to the presenter's reply target.
	 */
	void showCommentBar(){
		getPresenter().showCommentBar();
	}

	/**
	 * After a send, the list selects position 1; the topic header was added as a header view ahead
	 * of the comment groups.
	 */
	@Override
	public void onSendFinished(boolean isShown) {
		listView.getRefreshableView().setSelection(1);
	}

	/**
	 * Adds or removes the related-topics group. Only switching it on redraws here, keeping child
	 * cursors.
	 */
	@Override
	public void setEditMode(boolean isSetting) {
		loadingMore = isSetting;
		if(loadingMore){
			if(commentAdapter != null){
				commentAdapter.notifyDataSetChanged(false);
			}
		}
	}

	/**
	 * Forwards related topics to the extra group, replacing or appending.
	 */
	@Override
	public void appendItems(List<TopicMessageCache> topics, boolean append) {
		if(commentAdapter != null){
			commentAdapter.setTopics(topics,append);
		}
	}

	/**
	 * Forwards to updateTopicPraise for the related topic with this message id.
	 */
	@Override
	public void searchItems(String messageId,int commentCount,boolean commented) {
		if(commentAdapter != null){
			commentAdapter.updateTopicPraise(messageId,commentCount,commented);
		}
	}

	/**
	 * Forwards to incrementComment for the related topic with this message id.
	 */
	@Override
	public void removeItem(final String messageId) {
		if(commentAdapter != null){
			commentAdapter.incrementComment(messageId);
		}
	}

	/**
	 * Marks the group's floor expansion as finished: the id leaves expandingFloorTags and is
	 * recorded as expanded. The list is redrawn only when isChecked is true.
	 */
	@Override
	public void setChecked(final String item, boolean isChecked) {
		expandingFloorTags.remove(item);
		expandedFloors.put(item, true);
		if(isChecked){
			commentAdapter.notifyDataSetChanged(false);
		}
	}

    /**
     * Releases the related-topic holders by flagging them recycled and dropping their listeners
     * and topic tags. It then closes every cached child cursor through evictAll before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        for(NewTopicControl.TopicViewHolder holder : topicHolders){
            holder.recycled = true;
            holder.praiseView.setOnClickListener(null);
            holder.shareView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            holder.praiseView.setTag(R.id.cache_element,null);
            holder.shareView.setTag(R.id.cache_element,null);
            holder.itemView.setTag(R.id.cache_element,null);
        }
        topicHolders.clear();
        if(commentAdapter != null){
            commentAdapter.childCursors.evictAll();
        }
        super.onDestroy();
    }
}
