/*
 * Builds the rows of a comment list from SpaceMessage items loaded through a Myspace query. Each
 * item is flattened by FriendNewsManager.buildContentValues into publisher, time, text, voice,
 * thumbnail and music fields, which a shared MessageItemHolder then binds. The row position is
 * stored as a view tag under R.id.position, and every handler reads it back: a tap on the row
 * opens the detail screen, a tap on a thumbnail opens the gallery, and a long press opens an
 * options dialog whose first choice deletes the message. Music state arrives through
 * onStateChanged and is kept in fields, so later redraws show which track is playing.
 */
package com.teltano.loochadroid.ui.adapter;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;

public class AdapterTopTenComment extends QueryArrayAdapter<SpaceMessage> implements DialogInterface.OnClickListener, View.OnClickListener, MusicService.MusicStateChangeListener {
	/**
	 * Music state, locale and playing file are written only by onStateChanged and passed to
	 * bindMusicFile on each redraw. They stay null until the first callback.
	 */
	protected MusicService.State musicState;
	protected MusicService.Locale musicLocale;
	protected SyncFileCache playingMedia;
	protected OptionListDialog optionsDialog;
    /**
     * Keeps the last delete task so deleteMessage can refuse to start another one while that task
     * has not finished.
     */
    private AdapterTemplateUpload.DeleteMessageTask deleteTask;
	/**
	 * Copied into the CacheContent in openSpaceDetail. It stays null if setTopicId was never
	 * called.
	 */
	protected String topicId;
	/**
	 * Passes the comment row layout and the reply view's id to the query-backed base adapter.
	 */
	public AdapterTopTenComment(Context context) {
		super(context, R.layout.layout_learn_pa_topic_comment_item, R.id.id_space_comment_reply);
	}

	public void setTopicId(String topicId){
		this.topicId = topicId;
	}

	@Override
	protected QueryCollection<SpaceMessage> createQuery() {
		// The base adapter loads its items through this query collection.
		return new Myspace();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates a new row or hands back the recycled one. Everything below only
		// adds to that view.
		convertView = super.getView(position, convertView, parent);
		// A new long-click listener is attached on every call. Returning false leaves the long
		// press unconsumed, so Android goes on to handle it as well.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageMenu(v);
				return false;
			}
		});
		// Read back by showMessageMenu to find which item was long-pressed.
		convertView.setTag(com.teltano.loochadroid.R.id.position, position);
		CommentListAdapter.CommentViewHolder holder = null;
		// The untagged tag slot holds the view holder. It is null only on a row that has not been
		// set up yet.
		holder = (CommentListAdapter.CommentViewHolder) convertView.getTag();
		// The thumbnail views are not kept in the holder, so they are looked up again on every
		// call.
		View thumb_1 = convertView.findViewById(R.id.id_message_item_thumb_1);
		View thumb_2 = convertView.findViewById(R.id.id_message_item_thumb_2);
		// Setup runs once per row view. The click listeners can be shared because onClick finds
		// the item from the position tag, not from the listener.
		if (holder == null) {
			holder = new CommentListAdapter.CommentViewHolder();
			holder.group = convertView.findViewById(R.id.id_space_comment_item_group);
			holder.messageHolder = convertView.findViewById(R.id.id_layout_message_holder);
			holder.replyView = convertView.findViewById(R.id.id_space_comment_reply);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_space_comment_item_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.id_space_comment_item_time);
			holder.floorView = (TextView) convertView.findViewById(R.id.id_space_comment_item_floor);
			holder.content = new MessageItemHolder(-1, convertView,getContext());
			holder.avatarHolder = new AvatarHolder(R.id.id_space_comment_item_avatar, convertView);
			holder.group.setOnClickListener(this);
			thumb_1.setOnClickListener(this);
			thumb_2.setOnClickListener(this);
			if (holder.replyView != null)
				holder.replyView.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		// Positions are tagged again on every call because a recycled row may now stand for a
		// different item.
		thumb_1.setTag(com.teltano.loochadroid.R.id.position, position);
		thumb_2.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.group.setTag(com.teltano.loochadroid.R.id.position, position);
		// Any exception while reading or binding is caught and printed, leaving the row partly
		// bound. For example, a missing integer field makes getAsInteger return null, and unboxing
		// that null throws.
		try {
			SpaceMessage tgMessage = getItem(position);
			ContentValues messageValues = FriendNewsManager.buildContentValues(tgMessage);
			String userId = messageValues.getAsString("_publisher_id");
			String userName = messageValues.getAsString("_publisher_name");
			String userAvatar = messageValues.getAsString("_publisher_avatar");
			String createDate = messageValues.getAsString("_create_time");
			String textMessage = messageValues.getAsString("_text_message");
			String soundUrl = messageValues.getAsString("_voice_url");
			String soundDuration = messageValues.getAsString("_voice_duration");
			int audioCount = messageValues.getAsInteger("_music_count");
			String audioName = messageValues.getAsString("_music_name");
			long audioSize = messageValues.getAsLong("_music_size");
			int pictureCount = messageValues.getAsInteger("_photo_count");
			int videoCount = messageValues.getAsInteger("_video_count");
			String thumbUrl1 = messageValues.getAsString("_thumb_url_1");
			String thumbUrl2 = messageValues.getAsString("_thumb_url_2");
			String dateStr;
			try {
				// The create time must be a numeric string. If it is null or not numeric,
				// parseLong throws and the time shows as empty text.
				dateStr = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(createDate));
			} catch (Exception e) {
				e.printStackTrace();
				dateStr = "";
			}
			holder.timeView.setText(dateStr);
			holder.nameView.setText(userName);
			holder.avatarHolder.setUser(userAvatar, userName, userId);
			// Clears whatever an earlier item bound to this recycled row before the new content is
			// set.
			holder.content.reset();
			holder.content.setText(textMessage);
			// Voice is bound only when there is a voice URL. Otherwise the reset above leaves it
			// unbound.
			if(!StringUtil.isEmpty(soundUrl)){
				holder.content.bindVoice(soundUrl, soundDuration);
			}
			holder.content.bindThumbs(pictureCount, videoCount, thumbUrl1, thumbUrl2);
			if(audioCount>0){
				// Only the first attached file with type code 4 is bound. It is stamped with the
				// message id before binding, and no music is shown if no such file exists.
				List<SyncFile> imageSyncFileList = SpaceMessageProcessor4.filterFilesByType(tgMessage, new int[]{4});
				if(imageSyncFileList!=null && !imageSyncFileList.isEmpty()){
					SyncFile  syncAudioFile = imageSyncFileList.get(0);
					syncAudioFile.messageId = tgMessage.getMessage();
					holder.content.bindMusicFile(audioCount,audioName,audioSize, musicState, musicLocale, playingMedia, syncAudioFile, null);
				}
			}
		}catch (Exception e){
		    e.printStackTrace();
        }
		// The last row gets the bottom background and hides its divider. With 5 items, only
		// position 4 passes 4 >= 5 - 1.
		if (position >= getCount() - 1) {
			convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
			convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
			convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale local, SyncFileCache playingMedia) {
		musicState = state;
		musicLocale = local;
		this.playingMedia = playingMedia;
		// Redraws all visible rows so each music row picks up the new state from the fields above.
		AdapterTopTenComment.this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		SpaceMessage message = null;
		// The position comes from the tag set in getView on the group view and both thumbnails.
		message = getItem((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
		// A tap on the first thumbnail opens the gallery at picture 1, and a tap on the second
		// opens it at picture 2.
		int pic_index = 1;
		if (v.getId() == R.id.id_space_comment_item_group) {
			openSpaceDetail(message);
		} else {
			// 点击缩略图
			if (v.getId() == R.id.id_message_item_thumb_2)
				pic_index = 2;
			if (message != null) {
				// Collects the attached files with type codes 3 and 5. Each file is wrapped in a
				// SyncFileCache whose id is its own hash code.
				List<SyncFile> imageSyncFileList = SpaceMessageProcessor4.filterFilesByType(message, new int[]{3, 5});
				if(imageSyncFileList!=null && !imageSyncFileList.isEmpty()){
					List<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
					for (SyncFile syncFile : imageSyncFileList) {
						SyncFileCache cacheFile = new SyncFileCache(syncFile.local_uri, syncFile, 0);
						cacheFile.id = cacheFile.hashCode();
						cacheFileList.add(cacheFile);
					}
					Intent intent = new Intent(getContext(), GalleryBrowser.class);
					// The list is built as an ArrayList, so the cast is what lets it be passed as
					// an intent extra.
					intent.putExtra("cacheFileList", (ArrayList<SyncFileCache>) cacheFileList);
					intent.putExtra("mediaSetId", 1l);
					intent.putExtra("pic_index", pic_index);
					getContext().startActivity(intent);
				}
			}
		}
	}
	/**
	 * Called from the row's long-click listener. The row view carries the position tag, and a
	 * dialog is shown only when the item has content.
	 */
	public boolean showMessageMenu(View v) {
		if (optionsDialog == null)
			optionsDialog = new OptionListDialog(this);
		int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
		SpaceMessage spaceMessage = getItem(position);
		if (spaceMessage != null && spaceMessage.getContent() != null) {
			List<Integer> menus = new ArrayList<Integer>();
			Intent extra = new Intent();
			// The position travels inside the dialog's extra intent, and onClick reads it back
			// from optionsDialog.getIntent().
			extra.putExtra("position", position);
			// The delete entry is added only for a logged-in user who is either the content's
			// publisher or the message's owner. The dialog is still shown when the list is empty.
			if (!StringUtil.isEmpty(LoochaSettings.getLoginUserId())) {
				if (LoochaSettings.getLoginUserId().equals(spaceMessage.getContent().publisher) || LoochaSettings.getLoginUserId().equals(spaceMessage.getOwner()))
					menus.add(R.string.menu_space_message_delete);
			}
			optionsDialog.showOptions(getContext(), menus, null, null, extra);
		}
		return false;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Choice 0 is the first menu entry. Delete is the only entry this adapter ever adds.
		if (which == 0) {
			if (optionsDialog != null && optionsDialog.getIntent() != null) {
				// -1 is the default when the extra is missing, and that case is skipped.
				int position = optionsDialog.getIntent().getIntExtra("position", -1);
				if (position != -1 && getItem(position) != null) {
					deleteMessage(getItem(position));
				}
			}
		}
	}
	public void deleteMessage(final SpaceMessage message) {
        // A new delete starts only if no task exists or the last one has finished. Otherwise the
        // request is dropped.
        if (deleteTask == null || deleteTask.getStatus() == com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
            deleteTask = new AdapterTemplateUpload.DeleteMessageTask(this,message);
            deleteTask.execute(2, new Void[0]);
        }
	}
	protected void openSpaceDetail(SpaceMessage message) {
		// Converts the message to its cache form and attaches the current topic id before the
		// detail screen is opened.
		CacheContent cacheContent = SpaceMessageProcessor2.toCacheBean(message);
		cacheContent.topicId = topicId;
		Intent intent = new Intent(getContext(),ActCampusSpaceDetail.class);
		intent.putExtra("cacheContent",cacheContent);
		intent.putExtra("title",getContext().getString(R.string.leave_message));
		intent.putExtra("is_home_space",false);
		intent.putExtra("FROM","not_waterfall");
		getContext().startActivity(intent);
	}
}
