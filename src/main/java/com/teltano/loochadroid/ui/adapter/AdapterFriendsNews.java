/*
 * Renders a friends news feed from a Cursor, using three row kinds: avatar-change news (space type
 * 6, message type 512), group news (6/513), and all other rows, which use the inherited layout and
 * binding. getItemViewType reads each row's "_space_type" and "_message_type" columns, and newView
 * and bindView dispatch on that type to either the inherited code or the local create and bind
 * helpers, each of which keeps its holder in the root view's tag. Row content is the
 * "_content_data" blob, decoded through ContentProxy into a list of MContent that findContent
 * searches and ContentHolder filters. Clicks go through onClick using position tags written during
 * binding, then fall back to handleItemClick and openSpaceDetail for ordinary rows.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendNewsComment;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserMe;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.server.AvatarPicture;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.CoverLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.GroupLogoLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterFriendsNews extends AdapterSpaceMessageCampusHall {

	/**
	 * Views shared by the avatar and group layouts; bindViews must run on the inflated root before
	 * any field is read, since every field starts null.
	 */
	public static class BaseHolder{
		public com.teltano.loochadroid.ui.adapter.holder.AvatarHolder avatarHolder;
		public View groupView;
		public TextView nameView;
		public TextView timeView;
		public TextView descView;
		public void bindViews(View rootView){
			groupView = rootView.findViewById(R.id.id_space_message_item_group);
			avatarHolder = new com.teltano.loochadroid.ui.adapter.holder.AvatarHolder(R.id.id_space_message_item_avatar,rootView);
			nameView = (TextView)rootView.findViewById(R.id.id_space_message_item_name);
			timeView = (TextView)rootView.findViewById(R.id.id_space_message_item_time);
			descView = (TextView)rootView.findViewById(R.id.id_space_message_item_desc);
		}
	}
	/**
	 * Filled by createAvatarView after bindViews; messageHolder wraps the picture area so it can
	 * be hidden as a whole.
	 */
	public static class AvatarHolder extends BaseHolder{
		public View messageHolder;
		public LoadableImageView avatarImage;
	}
	/**
	 * Filled by createGroupView after bindViews with the group cover, logo and name views.
	 */
	public static class GroupHolder extends BaseHolder{
		public View messageHolder;
		public CoverLoadableImageView coverImage;
		public GroupLogoLoadableImageView logoImage;
		public TextView nameText;
	}

	/**
	 * Values of the "_pk_status" column read in bindView; any other value leaves the status text
	 * null, and it then falls back to a generic string.
	 */
	private final static int PK_STATUS_WAITTING_CHALLENGER = 1;
	private final static int PK_STATUS_NOW = 2;
	private final static int PK_STATUS_OVER = 3;
	
	public AdapterFriendsNews(Context context) {
		// Starts with the default row layout; newView switches the shared view resource for avatar
		// and group rows and restores this one for all others.
		super(context,R.layout.layout_space_message_item_friends_news_with_micro_video);
		setThumbOverlayEnabled(true);
	}

	@Override
	public int getItemViewType(int position) {
		// 1: avatar change news, 2: group news, 0: everything else
		int viewType = 0;
		// Type 0 is used when there is no cursor or the position cannot be reached; comparing
		// through String.valueOf(...).equals means a null column gives false rather than an
		// exception. Example: space "6" with message "513" gives 2.
		Cursor cursor = getCursor();
		if(cursor != null && cursor.moveToPosition(position)){
			String space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
			String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
			if(String.valueOf(6).equals(space_type)){
				if(String.valueOf(512).equals(message_type)){
					viewType = 1;
				}else if(String.valueOf(513).equals(message_type)){
					viewType = 2;
				}
			}
		}
		return viewType;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The default branch resets the view resource because createAvatarView and createGroupView
		// change it; without the reset, the next ordinary row would inflate the avatar or group
		// layout.
		switch(getItemViewType(cursor.getPosition())){
		case 1:
			return createAvatarView(context, cursor, parent);
		case 2:
			return createGroupView(context, cursor, parent);
		default:
			setViewResource(R.layout.layout_space_message_item_friends_news_with_micro_video);
			return super.newView(context, cursor, parent);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int pos = cursor.getPosition();
		// ContentHolder.updateText reads this tag later to find the cursor row that belongs to
		// this recycled view.
		view.setTag(com.teltano.loochadroid.R.id.position, pos);
		switch(getItemViewType(pos)){
		case 1:
			bindAvatar(view, context, cursor);
			return;
		case 2:
			bindGroup(view, context, cursor);
			return;
		default:
			// The inherited binding runs first. Every view this method may change is then reset,
			// because rows are recycled and state such as a grey background or hidden buttons
			// would otherwise carry over from an earlier row.
			super.bindView(view,context,cursor);
			ViewHolder vh = (ViewHolder) view.getTag();
			String space_type;
			String message_type;
			
			vh.contentHolder.textView.setBackgroundResource(0);
			vh.contentHolder.textView.setPadding(0,0,0,7);
			vh.contentHolder.textView.setVisibility(View.GONE);
			vh.contentHolder.textView.setOnClickListener(null);
			vh.contentHolder.textView.setClickable(false);
			vh.contentHolder.textView.setLongClickable(false);
			vh.contentHolder.textView.setMovementMethod(null);
			vh.contentHolder.textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			vh.descView.setText("");
			vh.pkLabelView.setVisibility(View.GONE);
			vh.pkLabelView.setVisibility(View.GONE);
			vh.pkStatusView.setText("");

			vh.preferView.setVisibility(View.VISIBLE);
			vh.commentView.setVisibility(View.VISIBLE);
			vh.forwardView.setVisibility(View.VISIBLE);
			space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
			message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
			
			if(vh.plainTitleView != null){
				vh.plainTitleView.setText("");
				vh.plainTitleView.setVisibility(View.GONE);
			}

			vh.messageLayout.setBackgroundColor(0);
			vh.contentHolder.pkIconView.setVisibility(View.GONE);
			// Set only for web-share rows and passed to updateThumbs to hide the second thumbnail.
			boolean thumb2GoneOnBound = false;
			// Only the descriptions listed here get specific text; any other space/message pair
			// keeps the empty description set above.
			if(String.valueOf(4).equals(space_type)) {
				if (String.valueOf(0).equals(message_type)) {
					vh.descView.setText(R.string.news_campus_hall);
				} else if (String.valueOf(1603).equals(message_type)) {
					vh.descView.setText(R.string.news_post_photo);
				}
			} else if(String.valueOf(0).equals(space_type)){
				if(String.valueOf(1000).equals(message_type)){
                    vh.descView.setText(R.string.news_change_signature);
                    vh.contentHolder.textView.setBackgroundResource(R.drawable.ic_campus_group_pop_bg_left);
                    vh.contentHolder.textView.setPadding(20,15,20,10);
                }else if(String.valueOf(14).equals(message_type)){
					vh.descView.setText(R.string.news_post_pair_ball);

				}else if(String.valueOf(13).equals(message_type)){
					vh.descView.setText(R.string.news_post_pair_double);

				}else if(String.valueOf(0).equals(message_type)){

					// getColumnIndex returns -1 when the cursor has no such column, so rows from
					// such cursors are treated as notes.
					int columnIndex = cursor.getColumnIndex("_web_link");
					String linkMessage = cursor.getString(cursor.getColumnIndex("_message_title"));
					if(columnIndex == -1 || StringUtils.isBlank(cursor.getString(columnIndex))){
						// note message
						vh.descView.setText(R.string.news_post_note);
					}else{
						// web share message
						if(vh.plainTitleView != null) {
							vh.plainTitleView.setText(linkMessage);
							vh.plainTitleView.setVisibility(View.VISIBLE);
							vh.plainTitleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
							vh.plainTitleView.setPadding(StringUtils.dipToPixels(getContext(),10),0,0,0);
						}
						vh.messageLayout.setBackgroundColor(Color.parseColor("#dcdcdc"));
						vh.contentHolder.pkIconView.setVisibility(View.GONE);
						vh.descView.setText(R.string.share_message_desc);
						thumb2GoneOnBound = true;
					}
				}else if(String.valueOf(4000).equals(message_type)){
					// Challenge row: the like, comment and forward buttons are hidden, and a blank
					// total score is shown as "0". For example, a blank score puts "0" into
					// set_challenge_desc.
					String totalScore = cursor.getString(cursor.getColumnIndex("_total_score"));
					String challengerAvatar = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
					final int pk_status = cursor.getInt(cursor.getColumnIndex("_pk_status"));
					String challengeStatus  = null;
					switch (pk_status) {
						case PK_STATUS_WAITTING_CHALLENGER:
							challengeStatus = getContext().getString(R.string.wait_challenger);
							break;
						case PK_STATUS_NOW:
							challengeStatus = getContext().getString(R.string.pk_now);
							break;
						case PK_STATUS_OVER:
							challengeStatus = getContext().getString(R.string.pk_over);
							break;
					}


					if(StringUtils.isBlank(totalScore)){
						totalScore = "0";
					}
					String betScore = getContext().getString(R.string.set_challenge_desc,totalScore);


					vh.descView.setText(betScore);
					vh.pkLabelView.setVisibility(View.VISIBLE);

					vh.preferView.setVisibility(View.GONE);
					vh.commentView.setVisibility(View.GONE);
					vh.forwardView.setVisibility(View.GONE);
					vh.pkLabelView.setVisibility(View.VISIBLE);
					if(StringUtils.isBlank(challengeStatus)){
						challengeStatus = getContext().getString(R.string.str_campus_music_unkown_suffix);
					}
					vh.pkStatusView.setText(challengeStatus);
					vh.contentHolder.pkIconView.setVisibility(View.VISIBLE);
					// A blank second thumbnail URL, read here as the challenger's avatar, means no
					// challenger has joined yet, so the disabled accept icon is shown.
					if(StringUtils.isBlank(challengerAvatar)){
						vh.contentHolder.pkIconView.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
					}
				}
			}
			
			// The text view was hidden above and is shown again only when it holds non-blank text.
			if(!StringUtils.isBlank(vh.contentHolder.textView.getText().toString())) {
				vh.contentHolder.textView.setVisibility(View.VISIBLE);
			}
			// This runs last, so a shared row's description replaces any description chosen above.
			int shared_message_flag_index = cursor.getColumnIndex("_shared_message");
			if(shared_message_flag_index != -1) {
				int shared_message_flag = cursor.getInt(shared_message_flag_index);
				if (shared_message_flag == 1) {
					vh.descView.setText(R.string.news_share);
				}
			}
			updateThumbs(view, context, cursor, thumb2GoneOnBound);
		}
	}
	/**
	 * For web shares the second thumbnail is removed entirely. Otherwise, when only the first
	 * thumbnail is visible, the second becomes INVISIBLE so it still takes up its layout space.
	 */
	protected void updateThumbs(View view, Context context, Cursor cursor,boolean thumb2GoneOnBound) {
		ViewHolder vh = (ViewHolder) view.getTag();
		LoadableImageView thumbImage1 = (LoadableImageView)view.findViewById(R.id.id_message_item_thumb_1);
		LoadableImageView thumbImage2 = (LoadableImageView)view.findViewById(R.id.id_message_item_thumb_2);
		if(thumb2GoneOnBound){
			thumbImage2.setVisibility(View.GONE);
		}else if(thumbImage1.getVisibility() == View.VISIBLE && View.GONE == thumbImage2.getVisibility()) {
			thumbImage2.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Fills the name, time and avatar shared by the avatar and group rows. Long.parseLong throws
	 * on a null or non-numeric create time; the catch then leaves the relative time empty.
	 * CampusHelper.applyVerifyName runs after the name text is set.
	 */
	private void bindPublisher(BaseHolder holder,Context context, Cursor cursor) {
		
		cursor.getString(cursor.getColumnIndex("_space_id"));
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		String publisherPhoto = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
		String createTime = cursor.getString(cursor.getColumnIndex("_create_time"));
		// 更新发布时间
		String relativeTime = "";
		try {
			relativeTime = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(createTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(holder.avatarHolder != null){

			int queryFieldIndex = cursor.getColumnIndex("_flag");
			if (queryFieldIndex != -1) {	
				cursor.getString(queryFieldIndex);	
			}
			holder.avatarHolder.setUser(publisherPhoto,publisherName, publisherId);
		}
		FriendCache user = new FriendCache(publisherId,publisherName,publisherPhoto);
		holder.nameView.setText(user.getDisplayName());
		holder.timeView.setText(relativeTime);
		CampusHelper.applyVerifyName(holder.nameView,publisherId);
	}

	/**
	 * Switches the shared view resource before createItemView inflates the row. The group area and
	 * the avatar image both use this adapter as their click listener, and onClick tells them
	 * apart.
	 */
	private View createAvatarView (Context context, Cursor cursor, ViewGroup parent) {
		
		setViewResource(R.layout.layout_space_message_item_friends_news_avatar);
		View rootView = super.createItemView(context,cursor, parent);
		AvatarHolder holder = new AvatarHolder();
		holder.bindViews(rootView);
		holder.groupView.setOnClickListener(this);
		holder.messageHolder = rootView.findViewById(R.id.id_layout_message_holder);
		holder.avatarImage = (LoadableImageView)rootView.findViewById(R.id.id_message_item_avatar);
		holder.avatarImage.setOnClickListener(this);
		rootView.setTag(holder);
		return rootView;
	}
	/**
	 * The group area is tagged with the row position for onClick. The first content of type 22 is
	 * read as an AvatarPicture and copied into a SyncFile of type "3", which is loaded into the
	 * image and stored in its tag so FileOpener can open it.
	 */
	private void bindAvatar(View view, Context context, Cursor cursor) {
		AvatarHolder vh = (AvatarHolder) view.getTag();
		int position = cursor.getPosition();
		vh.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
		vh.groupView.setTag(com.teltano.loochadroid.R.id.position, position);
		bindPublisher(vh,context,cursor);
		vh.descView.setText(R.string.news_change_avatar);
		
		vh.avatarImage.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
		MContent content = findContent(position,22);
		// With no type-22 content, the whole picture area is hidden.
		if(content == null){
			vh.messageHolder.setVisibility(View.GONE);
		}else{
			try{
				AvatarPicture base = (AvatarPicture)content.getBase();
				SyncFile file = new SyncFile();
				file.type = String.valueOf(3);
				file.sub_uri = base.sub_uri;
				file.uri = base.uri;
				file.user_id = base.user_id;
				if(file != null){
					vh.messageHolder.setVisibility(View.VISIBLE);
					// onClick case 1 reads this tag to call clickAvatar on the shared avatar
					// holder.
					vh.groupView.setTag(R.id.object, vh.avatarHolder);
					vh.avatarImage.setTag(R.id.object, file);
					vh.avatarImage.loadImage(file.uri);
				}
			}catch(Exception e){
				// A failed cast or a null base hides only the avatar image.
				vh.avatarImage.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same pattern as createAvatarView, with the group layout and only the group area made
	 * clickable.
	 */
	private View createGroupView (Context context, Cursor cursor, ViewGroup parent) {
		setViewResource(R.layout.layout_space_message_item_friends_news_group);
		View rootView = super.createItemView(context,cursor, parent);
		GroupHolder holder = new GroupHolder();
		holder.bindViews(rootView);
		holder.groupView.setOnClickListener(this);
		holder.messageHolder = rootView.findViewById(R.id.id_layout_message_holder);
		holder.coverImage = (CoverLoadableImageView)rootView.findViewById(R.id.id_loocha_group_cover);
		holder.logoImage = (GroupLogoLoadableImageView)rootView.findViewById(R.id.id_loocha_groups_item_logo);
		holder.nameText = (TextView)rootView.findViewById(R.id.id_loocha_groups_item_name);
		rootView.setTag(holder);
		return rootView;
	}
	/**
	 * Binds a row from its first type-13 content, read as a Group. The description changes to
	 * "join" when the group owner differs from the publisher: owner "a" and publisher "b" give
	 * join, while a null owner keeps the create text.
	 */
	private void bindGroup(View view, Context context, Cursor cursor) {
		GroupHolder vh = (GroupHolder) view.getTag();
		int position = cursor.getPosition();
		vh.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
		vh.groupView.setTag(com.teltano.loochadroid.R.id.position, position);
		bindPublisher(vh,context,cursor);
		vh.descView.setText(R.string.news_create_group);
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		MContent content = findContent(position,13);
		if(content == null){
			vh.messageHolder.setVisibility(View.GONE);
		}else{
			Group group = (Group)content.getBase();
			if(group != null){
				vh.groupView.setTag(R.id.object, group);
				if(group.owner_id != null && !group.owner_id.equals(publisherId)){
					vh.descView.setText(R.string.news_join_group);
				}
				vh.messageHolder.setVisibility(View.VISIBLE);
				vh.coverImage.loadImage(group.cover);
				vh.logoImage.loadImage(group.logo);
				vh.nameText.setText(group.name);
			}
		}
	}

	@Override
    public void onClick(final View v) {
        try {
            if(v.getId() == R.id.id_message_item_avatar){
                final SyncFile attachment = (SyncFile)v.getTag(R.id.object);
                FileOpener.open(attachment,getContext());
            }else{
                Integer position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                switch(getItemViewType(position)){
                case 1:
                    com.teltano.loochadroid.ui.adapter.holder.AvatarHolder avatarHolder = (com.teltano.loochadroid.ui.adapter.holder.AvatarHolder) v.getTag(R.id.object);
                    avatarHolder.clickAvatar();
                    return;
                case 2:
                    Group group = (Group)v.getTag(R.id.object);
                    Intent intent =new Intent ();
                    // League-verified groups are opened through AdapterNewGroup.openGroup; all
                    // other groups are passed as the "group" extra.
                    if(TextUtils.equals(group.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))){
                        AdapterNewGroup.openGroup(getContext(), group);
                    }else{
                        intent.putExtra("group", group);
                        getContext().startActivity(intent);

                    }
                    return;
                default:
                    Cursor cursor = getCursor();
                    // The cursor is moved to the tapped row before handleItemClick reads its
                    // columns.
                    if(cursor.moveToPosition(position)) {
                        handleItemClick(cursor,position);
                    }
                    return;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

    @Override
    protected void handleItemClick(Cursor cursor, int position) {
        if(cursor == null) return;
        int status  = cursor.getInt(cursor.getColumnIndex("_status"));
        if(status == 0) {
            String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
            String spaceOwnerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
            String space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
            String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
            if (String.valueOf(1603).equals(message_type)) {
                ArrayList<CacheSpaceMessage> photoList = new ArrayList<CacheSpaceMessage>();
                CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
                cacheSpaceMessage.ownerId = spaceOwnerId;
                cacheSpaceMessage.spaceId = spaceId;
                cacheSpaceMessage.spaceType = space_type;
                cacheSpaceMessage.messageType = message_type;
                // The counts are zero and "no_cache_data" is true, so the gallery starts with
                // these placeholders rather than cached figures.
                cacheSpaceMessage.flag = "1";
                cacheSpaceMessage.commentCount = 0;
                cacheSpaceMessage.praiseCount = 0;
                cacheSpaceMessage.praised = false;
                cacheSpaceMessage.shareCount = 0;
                photoList.add(cacheSpaceMessage);

                ArrayList<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
                cacheFileList.add(new SyncFileCache());
                Intent viewPagerIntent = new Intent(getContext(), GalleryBrowserMe.class);
                viewPagerIntent.putExtra("cacheFileList", cacheFileList);
                viewPagerIntent.putExtra("mediaSetId", 1L);
                viewPagerIntent.putExtra("pic_index", 0);
                viewPagerIntent.putExtra("spacemessage_photo_list", photoList);
                viewPagerIntent.putExtra("space_publisher_id", spaceOwnerId);
                viewPagerIntent.putExtra("no_cache_data", true);
                getContext().startActivity(viewPagerIntent);
            } else {
                super.handleItemClick(cursor,position);
            }
        }
    }

    @Override
    protected String getItemTitle(CacheContent c) {
		return null;
	}

	@Override
	protected void openSpaceDetail(CacheContent cacheContent,int position) {
		Cursor cursor = getCursor();
		if(cursor.moveToPosition(position)){
			cacheContent.contentBytes = cursor.getBlob(cursor.getColumnIndex("_content_data"));
		}
		Intent intent = new Intent(getContext(), ActCampusFriendNewsComment.class);
		intent.putExtra("cacheContent", cacheContent);
		String title = getItemTitle(cacheContent);
		if(!StringUtils.isBlank(title)){
			intent.putExtra("title", title);
		}
		if(cacheContent!=null && cacheContent.stationery!=null){
			intent.putExtra("stationery", cacheContent.stationery);
		}
		// putExtra replaces an existing key, so this title overrides any title added earlier.
		if(SpaceMessage.isPairBollMessage(cacheContent.spaceType, cacheContent.messageType)) {
			intent.putExtra("title", getContext().getString(R.string.message_boll));
		}
		if(cursor.moveToPosition(position)) {
			int challengeExtraTypeIndex = cursor.getColumnIndex("_challenge_extra_type");
			if (challengeExtraTypeIndex != -1 && cursor.getInt(challengeExtraTypeIndex) == 9) {
				intent.putExtra("image_gif", true);
			}
		}
		intent.putExtra("is_home_space",cacheContent.isHomeSpace);
		intent.putExtra("FROM", "not_waterfall");
		getContext().startActivity(intent);
	}

	@Override
	protected MessageItemHolder createMessageHolder(View rootView) {
		// Each row gets a ContentHolder, which reads its content from this adapter's cursor rather
		// than looking it up by object id.
		return new ContentHolder(1, rootView, getContext());
	}
	
	/**
	 * Overrides the media, attachment and file queries so each one filters the decoded content of
	 * the row this view is bound to; objectId is ignored.
	 */
	private class ContentHolder extends MessageItemHolder{

		private View itemView;
		public ContentHolder(int margin, View rootView, Context context) {
			super(margin, rootView, context);
			itemView = rootView;
		}

		@Override
		public List<MContent> queryMedia(String objectId) {
			// Media means attachments with file type "3" or "5", plus non-blank type-34 entries.
			return filterContents(String.valueOf(3),String.valueOf(5));
		}

		@Override
		protected List<MContent> queryAttachments(String objectId) {
			return filterContents(String.valueOf(2));
		}
		@Override
		protected List<MContent> queryFiles(String objectId) {
			return filterContents(String.valueOf(4));
		}
		/**
		 * Returns null when the view has no position tag, the row cannot be reached, or decoding
		 * throws; callers then get null as well.
		 */
		private List<MContent> updateText(){

			if(itemView == null || itemView.getTag(com.teltano.loochadroid.R.id.position) == null){
				return null;
			}
			int position = (Integer)itemView.getTag(com.teltano.loochadroid.R.id.position);
			Cursor cursor = AdapterFriendsNews.this.getCursor();
			if(cursor.moveToPosition(position)){
				byte[] contentdata =  cursor.getBlob(cursor.getColumnIndex("_content_data"));
				ContentProxy contentProxy = new ContentProxy();
				contentProxy.setContentBytes(contentdata);
				Content c = null;
				try{
					c = contentProxy.convertProxy();
				}catch(Exception e){
					e.printStackTrace();
				}
				return c == null ? null : c.content;
			}
			return null;
		}
		/**
		 * Keeps type-7 entries whose SyncFile type is among the requested types, and every type-34
		 * entry with a non-blank message whatever types are asked for. Example: queryFiles on [7
		 * with type "4", 7 with type "3", 34 with message "x"] keeps the first and the third.
		 */
		private List<MContent> filterContents(String... sync_types) {

			List<MContent> contents = updateText();
			List<MContent> toContents = null;
			if(contents != null){
				List<String> types = Arrays.asList(sync_types);
				toContents = new ArrayList<MContent>();
				for(MContent c : contents){
					if(String.valueOf(7).equals(c.getType())){
						// attachment: keep it when its file type is requested
						if(types.contains(((SyncFile)c.getBase()).type)){
							toContents.add(c);
						}
					}else if(String.valueOf(34).equals(c.getType())){
						if(!StringUtils.isBlank(c.getMessage())){
							SyncFile syncFile = new SyncFile();
							syncFile.local_uri = c.getMessage();
							syncFile.uri = c.getMessage();
							syncFile.type = String.valueOf(3);
							syncFile.file_id = c.getMessageId();
							toContents.add(c);
						}
					}
				}
			}
			return toContents;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	/**
	 * Returns the first entry whose type string equals the number, so 22 matches "22"; it returns
	 * null when nothing matches or there is no content.
	 */
	private MContent findContent(int position, int attachmentType){
		
		List<MContent> contents = getContents(position);
		if(contents == null){
			return null;
		}
		for(MContent c : contents){
			if(String.valueOf(attachmentType).equals(c.getType())){
				return c;
			}
		}
		return null;
	}
	/**
	 * Unlike updateText, conversion errors are not caught here and reach the caller.
	 */
	private List<MContent> getContents(int position){
		Cursor cursor = getCursor();
		if(cursor.moveToPosition(position)){
			byte[] contentdata =  cursor.getBlob(cursor.getColumnIndex("_content_data"));
			ContentProxy contentProxy = new ContentProxy();
			contentProxy.setContentBytes(contentdata);
			Content c = contentProxy.convertProxy();
			return c == null ? null : c.content;
		}
		return null;
	}

}
