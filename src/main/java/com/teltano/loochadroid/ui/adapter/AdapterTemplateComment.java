/*
 * Binds a list of comment messages fetched through a Myspace query, showing each one's publisher,
 * relative time, text, voice clip, two thumbnails and one music file. Music playback state arrives
 * through onStateChanged, is kept in three fields and is passed to every music binding when the
 * list redraws. Tapping a row opens the message detail screen, and tapping a thumbnail opens a
 * gallery of the message's type 3 and 5 files. Option 0 of the options dialog runs a
 * DeleteMessageTask for the row whose position the dialog's intent carries, with at most one task
 * running at a time.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class AdapterTemplateComment extends QueryArrayAdapter<SpaceMessage> implements DialogInterface.OnClickListener, View.OnClickListener, MusicService.MusicStateChangeListener {
	/**
	 * The last state reported by MusicService, kept so getView can pass it to each music binding.
	 */
	protected MusicService.State musicState;
	protected MusicService.Locale musicLocale;
	protected SyncFileCache musicInfo;
	/**
	 * The last task that was started; startUpload reads its status to decide whether a new one may
	 * start.
	 */
	private AdapterTemplateUpload.DeleteMessageTask uploadTask;
	/**
	 * Compared with the logged-in user id in openDetail to decide whether the detail screen gets a
	 * space owner.
	 */
	protected String ownerId;
	protected OptionListDialog optionsDialog;

	public AdapterTemplateComment(Context context) {
		super(context, R.layout.layout_learn_pa_topic_comment_item, R.id.id_space_comment_reply);
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	protected QueryCollection<SpaceMessage> createQuery() {
		return new Myspace();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The position goes into the tag keyed by R.id.position, so it does not collide with the
		// plain tag that holds the view holder.
		v.setTag(com.teltano.loochadroid.R.id.position, position);
		CommentListAdapter.CommentViewHolder viewHolder = (CommentListAdapter.CommentViewHolder) v.getTag();
		View view_thumb1 = v.findViewById(R.id.id_message_item_thumb_1);
		View view_thumb2 = v.findViewById(R.id.id_message_item_thumb_2);
		// A row with no holder in its plain tag gets one built here, and its click listeners are
		// wired only this once.
		if (viewHolder == null) {
			viewHolder = new CommentListAdapter.CommentViewHolder();
			viewHolder.group = v.findViewById(R.id.id_space_comment_item_group);
			viewHolder.messageHolder = v.findViewById(R.id.id_layout_message_holder);
			viewHolder.replyView = v.findViewById(R.id.id_space_comment_reply);
			viewHolder.nameView = (TextView) v.findViewById(R.id.id_space_comment_item_name);
			viewHolder.timeView = (TextView) v.findViewById(R.id.id_space_comment_item_time);
			viewHolder.floorView = (TextView) v.findViewById(R.id.id_space_comment_item_floor);
			viewHolder.content = new MessageItemHolder(-1, v, getContext());
			viewHolder.avatarHolder = new AvatarHolder(R.id.id_space_comment_item_avatar, v);

			viewHolder.group.setOnClickListener(AdapterTemplateComment.this);
			view_thumb1.setOnClickListener(AdapterTemplateComment.this);
			view_thumb2.setOnClickListener(AdapterTemplateComment.this);
			if (viewHolder.replyView != null) {
				viewHolder.replyView.setVisibility(View.GONE);
			}
			v.setTag(viewHolder);
		}

		// Positions are written again on every bind because a recycled row may now show a
		// different item, and onClick reads these tags.
		view_thumb1.setTag(com.teltano.loochadroid.R.id.position, position);
		view_thumb2.setTag(com.teltano.loochadroid.R.id.position, position);
		viewHolder.group.setTag(com.teltano.loochadroid.R.id.position, position);
		try {
			SpaceMessage message = getItem(position);
			// The message is flattened into ContentValues, and the fields below are read by column
			// key.
			ContentValues values = FriendNewsManager.buildContentValues(message);

			String _owner_id = values.getAsString("_publisher_id");
			String _owner_name = values.getAsString("_publisher_name");
			String _owner_avatar = values.getAsString("_publisher_avatar");
			String _create_time = values.getAsString("_create_time");
			String _content = values.getAsString("_text_message");
			String _voice_url = values.getAsString("_voice_url");
			String _voice_duration = values.getAsString("_voice_duration");
			// getAsInteger and getAsLong return boxed values, so a missing key throws on unboxing
			// and the outer catch leaves the row partly bound.
			int photo_count = values.getAsInteger("_photo_count");
			int video_count = values.getAsInteger("_video_count");
			int _music_count = values.getAsInteger("_music_count");
			String _music_name = values.getAsString("_music_name");
			long _music_size = values.getAsLong("_music_size");
			String _thumb_url_1 = values.getAsString("_thumb_url_1");
			String _thumb_url_2 = values.getAsString("_thumb_url_2");

			String date = "";
			// A create time that does not parse as a long leaves the time text empty.
			try {
				date = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(_create_time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.timeView.setText(date);
			viewHolder.nameView.setText(_owner_name);
			viewHolder.avatarHolder.setUser(_owner_avatar, _owner_name, _owner_id);
			// The content holder is reset on every bind because the voice and music bindings below
			// are skipped when a message has none.
			viewHolder.content.reset();
			viewHolder.content.setContent(_content);
			//binding data
			if (!android.text.TextUtils.isEmpty(_voice_url)) {
				viewHolder.content.bindVoice(_voice_url, _voice_duration);
			}
			viewHolder.content.bindThumbs(photo_count, video_count, _thumb_url_1, _thumb_url_2);
			if (_music_count > 0) {
				// Only the first type 4 file is bound, and it is stamped with the message id
				// before binding.
				List<SyncFile> cachesMusic = SpaceMessageProcessor4.filterFilesByType(message, new int[]{4});
				if (cachesMusic != null && !cachesMusic.isEmpty()) {
					SyncFile file = cachesMusic.get(0);
					file.messageId = message.getMessage();
					viewHolder.content.bindMusicFile(_music_count, _music_name, _music_size, musicState, musicLocale, musicInfo, file, null);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The last row gets the bottom background and a hidden divider; with 5 items that is
		// position 4.
		if (position >= getCount() - 1) {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
		} else {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache info) {
		musicState = state;
		musicLocale = locale;
		musicInfo = info;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The position comes from the keyed tag that getView sets on the group view and on both
		// thumbnails.
		SpaceMessage item = getItem((Integer) view.getTag(com.teltano.loochadroid.R.id.position));
		if (view.getId() == R.id.id_space_comment_item_group) {
			openDetail(item);
		} else {
			// The second thumbnail opens the gallery at index 2, and any other clicked view opens
			// it at 1.
			int thumb_index = (view.getId() == R.id.id_message_item_thumb_2) ? 2 : 1;
			if (item != null) {
				List<SyncFile> cacheFiles = SpaceMessageProcessor4.filterFilesByType(item, new int[]{3, 5});
				if (cacheFiles != null && !cacheFiles.isEmpty()) {
					List<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
					for (SyncFile f : cacheFiles) {
						// Each file is wrapped with its local uri, and the wrapper's hash code
						// serves as its id.
						SyncFileCache co = new SyncFileCache(f.local_uri, f, 0);
						co.id = co.hashCode();
						cacheFileList.add(co);
					}
					Intent intent = new Intent(getContext(), GalleryBrowser.class);
					intent.putExtra("cacheFileList", (java.io.Serializable) cacheFileList);
					intent.putExtra("mediaSetId", (long) 1);
					intent.putExtra("pic_index", thumb_index);
					getContext().startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the first option acts; the row position comes from the dialog's intent and defaults
		// to -1 when absent.
		if (which == 0) {
			if (optionsDialog != null && optionsDialog.getIntent() != null) {
				int position = optionsDialog.getIntent().getIntExtra("position", -1);
				if (position != -1 && getItem(position) != null) {
					startUpload(getItem(position));
				}
			}
		}
	}

	public void startUpload(SpaceMessage item) {
		// A new task starts only when none exists or the previous one has finished; otherwise the
		// call is ignored.
		if (uploadTask == null || uploadTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			uploadTask = new AdapterTemplateUpload.DeleteMessageTask(this, item);
			uploadTask.execute(2, new Void[0]);
		}
	}

	protected void openDetail(SpaceMessage item) {
		// Nothing opens when the message cannot be turned into a CacheContent.
		CacheContent cacheContent = SpaceMessageProcessor2.toCacheBean(item);
		if (cacheContent != null) {
			// The owner id is attached only when the logged-in user owns this space; a null
			// ownerId never matches.
			if (LoochaSettings.getLoginUserId().equals(ownerId)) {
				cacheContent.spaceOwnerId = ownerId;
			}
			Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
			intent.putExtra("cacheContent", cacheContent);
			intent.putExtra("title", getContext().getString(R.string.leave_message));
			intent.putExtra("is_home_space", false);
			intent.putExtra("FROM", "not_waterfall");
			getContext().startActivity(intent);
		}
	}
}
