/*
 * Shows a group chat as a cursor-backed list, one row per message. newView builds a
 * GroupMessageHolder and wires the long-press menu and the failed-message resend dialog. bindView
 * fills it from the current cursor row, placing the current user's messages on the right and other
 * people's on the left. bindView also compares each row with the previous one to decide whether to
 * show a timestamp. Music playback changes arrive through onStateChanged and are handed to every
 * row's content holder on the next rebind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.ResolvedTextHolder;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapterGroupMessage extends AbstractCampusAdapter implements MusicService.MusicStateChangeListener {
	public final static String TAG = AdapterGroupMessage.class.getSimpleName();
	/**
	 * Latest playback state from the music service; passed to every row's content holder in
	 * bindView.
	 */
	private MusicService.State musicState;
	private MusicService.Locale musicLocale;
	private com.teltano.loochadroid.cachebean.SyncFileCache musicInfo;
	/**
	 * Created on first use and then shared by every row that shows the sending icon.
	 */
	private RotateAnimation sendingAnimation;
	/**
	 * Message times that have earned a visible timestamp; keyed by time value, not by message id,
	 * and only ever added to here.
	 */
	private HashSet<Long> timeShownIds = new HashSet<Long>();

	/**
	 * Cached child views for one row, stored as the row view's tag so bindView can skip
	 * findViewById.
	 */
	public static final class GroupMessageHolder {
		public View friendRequestTitle;
		public View groupBg;
		public UserAvatarView leftAvatar;
		public UserAvatarView rightAvatar;
		public TextView nameView;
		public ResolvedTextHolder contentHolder;
		public ImageView tempLeft;
		public ImageView tempRight;
		public ImageView tempLeftCover;
		public TextView timeView;
		public View messageHolder;
	}

	public AdapterGroupMessage(Context context) {
		super(context, R.layout.layout_personal_message_item);
	}

	/**
	 * Adds startTime (the current row) to timeShownIds when it is equal to endTime (the previous
	 * row), when it is at least 60 s later and the publisher differs, or when it is at least 5 min
	 * later whatever the publisher. For example, with the previous message at 10:00:00 and the
	 * current one at 10:02:00, the time is shown if the publishers differ and hidden if they are
	 * the same. A null publisher id leaves the set unchanged.
	 */
	private void markTimeShown(long startTime, String startId, long endTime, String endId) {
		// A time already in the set stays shown, so later rebinds cannot hide it.
		if(startId == null || endId == null || timeShownIds.contains(startTime)) {
			return;
		}
		if(startTime == endTime) {
			timeShownIds.add(startTime);
		}else if (endTime + 60 * 1000 <= startTime && !startId.equals(endId)) {
			//超过一分钟且发布者不同
			timeShownIds.add(startTime);
		} else if (endTime + 5 * 60 * 1000 <= startTime) {
			//超过五分钟
			timeShownIds.add(startTime);
		}
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		GroupMessageHolder holder = new GroupMessageHolder();
		holder.groupBg = view.findViewById(R.id.id_personal_message_item_group_bg);
		holder.friendRequestTitle = view.findViewById(R.id.id_friend_request_title);
		holder.messageHolder = view.findViewById(R.id.id_message_holder);
		holder.contentHolder = new ResolvedTextHolder(1, view, getContext());
		holder.contentHolder.textView.setBackgroundResource(android.R.color.transparent);
		holder.contentHolder.textView.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_pm_item_content_max_width));
		holder.leftAvatar = (UserAvatarView) view.findViewById(R.id.id_personal_message_item_left);
		holder.rightAvatar = (UserAvatarView) view.findViewById(R.id.id_personal_message_item_right);
		holder.nameView = (TextView) view.findViewById(R.id.id_friend_name);
		holder.timeView = (TextView) view.findViewById(R.id.id_personal_message_item_time);
		holder.tempLeft = (ImageView) view.findViewById(R.id.id_personal_message_item_temp_left);
		holder.tempLeftCover = (ImageView) view.findViewById(R.id.id_personal_message_item_temp_left_cover);
		holder.tempRight = (ImageView) view.findViewById(R.id.id_personal_message_item_temp_right);
		// The long press is on the bubble background, whose position tag is set in bindView.
		holder.groupBg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return prepareDialog(v);
			}
		});
		// Only responds once bindView has made the icon clickable and tagged it with a position,
		// which happens for failed messages.
		holder.tempLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor currentCursor = getCursor();
                // The listener is created once per view, so it reads the row position from the tag
                // at click time rather than capturing it.
                if(currentCursor.moveToPosition((Integer) v.getTag(com.teltano.loochadroid.R.id.position))) {
					final String spaceId = currentCursor.getString(currentCursor.getColumnIndex("_space_id"));
					final String spaceType = currentCursor.getString(currentCursor.getColumnIndex("_space_type"));
					final String messageType = currentCursor.getString(currentCursor.getColumnIndex("_message_type"));
					final String text = IconLoader.passThrough(currentCursor.getString(currentCursor.getColumnIndex("_text_message")));
					String publisherId = currentCursor.getString(currentCursor.getColumnIndex("_publisher_id"));
					String ownerId = currentCursor.getString(currentCursor.getColumnIndex("_owner_id"));
					int status = currentCursor.getInt(currentCursor.getColumnIndex("_status"));
					// Packs the row into the same message object prepareDialog builds, so both the
					// resend button and the long-press resend send identical extras.
					final CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
					spaceMessage.messageId = spaceId;
					spaceMessage.spaceType=spaceType;
					spaceMessage.messageType=messageType;
					spaceMessage.text=text;
					spaceMessage.schoolId="1";
					spaceMessage.status=status;
					spaceMessage.owner=ownerId;

                    new CustomDialog.Builder(getContext()).setTitle(com.teltano.loochadroid.R.string.alert_title).
                            setMessage(R.string.sure_to_resend).setPositiveButton(R.string.menu_group_chat_message_resend, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The command is dispatched only after the user confirms; cancel does
                            // nothing.
                            Intent intent = new Intent();
                            intent.putExtra("cache_space_message",spaceMessage);
                            CommandDispatcher.getInstance(mContext).execute(R.string.menu_group_chat_message_resend, intent, mContext, null);
                        }
                    }).setNegativeButton(com.seltevo.portalclient.R.string.cancel, null).create().show();

                }
            }
        });
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Views are recycled, so every visibility, drawable, clickability and animation is reset
		// first and then set for this row.
		GroupMessageHolder holder = (GroupMessageHolder) view.getTag();
		String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
		int status = cursor.getInt(cursor.getColumnIndex("_status"));
		String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));
		String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
		String voiceDuration = cursor.getString(cursor.getColumnIndex("_voice_duration"));
		int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
		String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
		long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
		int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
		int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
		int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
		String thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		String thumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
		int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
		String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		String publisherAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
		int position = cursor.getPosition();
		holder.leftAvatar.setVisibility(View.GONE);
		holder.rightAvatar.setVisibility(View.GONE);
		holder.nameView.setVisibility(View.GONE);
		holder.messageHolder.setVisibility(View.VISIBLE);
		holder.tempLeft.setVisibility(View.GONE);
		holder.tempLeftCover.setVisibility(View.GONE);
		holder.tempRight.setVisibility(View.GONE);
		holder.tempLeft.setClickable(false);
		holder.tempLeft.setImageDrawable(null);
		// Clears any spin left on a recycled icon by a row that was still sending.
		stopSendingAnimation(holder.tempLeft);
		LinearLayout bgLayout = (LinearLayout) holder.groupBg;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
		// Compares with the logged-in user id, so a null publisherId here yields false rather than
		// an exception.
		boolean isMe = LoochaSettings.getLoginUserId().equals(publisherId);
		holder.friendRequestTitle.setVisibility(View.GONE);
		if (isMe) {
			holder.tempLeft.setVisibility(View.VISIBLE);
			//正在发送
			if(status == -1){
				holder.tempLeft.setImageResource(R.drawable.ic_pm_sending);
				holder.tempLeftCover.setVisibility(View.VISIBLE);
				startSendingAnimation(holder.tempLeft);
			}else if(status == 1){
				//发送失败
				holder.tempLeft.setImageResource(R.drawable.ic_pm_failed);
				// Lets the click listener set up in newView find this row in the cursor.
				holder.tempLeft.setTag(com.teltano.loochadroid.R.id.position, position);
				holder.tempLeft.setClickable(true);
			}
			holder.groupBg.setBackgroundResource(R.drawable.ic_pmessage_chat_send_out_bg_sending);
			holder.rightAvatar.setVisibility(View.VISIBLE);
			holder.rightAvatar.setCacheUser(
					new FriendCache(LoochaSettings.getLoginUserId(),
							LoochaSettings.getCurrentUser().name,
							LoochaSettings.getCurrentUser().avatar));
			holder.leftAvatar.setVisibility(View.GONE);
			// Passing 0 removes the opposite alignment rule, which recycled layout params would
			// otherwise keep from a previous row.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		} else {
			holder.tempRight.setVisibility(View.VISIBLE);
			holder.leftAvatar.setVisibility(View.VISIBLE);
			holder.leftAvatar.setCacheUser(new FriendCache(publisherId, publisherName, publisherAvatar));
			holder.nameView.setVisibility(View.VISIBLE);
			String nameText;
			// Names longer than 12 characters are cut to the first 11 plus a colon; a 13-character
			// name becomes 11 characters followed by ":".
			if(publisherName != null && publisherName.length() > 12){
				nameText = publisherName.substring(0, 11) + ":";
			}else{
				nameText = publisherName + ":";
			}
			holder.nameView.setText(nameText);
			holder.groupBg.setBackgroundResource(R.drawable.ic_pmessage_chat_income_bg);
			holder.rightAvatar.setVisibility(View.GONE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		bgLayout.requestLayout();
		// The message body and the current music state are handed to the content holder, which
		// decides what to render.
		holder.contentHolder.bindMessage(spaceId,textMessage, voiceUrl, voiceDuration, musicCount, musicName, musicSize,
				musicState, musicLocale, musicInfo,
				contactCount, photoCount, videoCount, thumbUrl1, thumbUrl2, fileCount,status,
				publisherId,publisherName);
		holder.groupBg.setTag(com.teltano.loochadroid.R.id.position, position);
		// The publisher id is read again because the next steps move the cursor to the previous
		// row.
		String currentDateStr = cursor.getString(cursor.getColumnIndex("_update_time"));
		String currentPublisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		// On the first row the cursor stays put, so the row is compared with itself; the times are
		// equal and its timestamp is always shown.
		if(!cursor.isFirst()) {
			cursor.moveToPrevious();
		}
		String perDateStr = cursor.getString(cursor.getColumnIndex("_update_time"));
		String perPublisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		long currentDate = ValueParser.parseLong(currentDateStr);
		long perDate = ValueParser.parseLong(perDateStr);
		String currentDateDisplay = DateUtils2.formatMonthDayTime(currentDate);
		//超过5分钟或者上条消息不是同一个人
		markTimeShown(currentDate, currentPublisherId, perDate, perPublisherId);
		holder.timeView.setText(currentDateDisplay);
		// Hidden by default and shown only when markTimeShown has put this time in the set.
		holder.timeView.setVisibility(View.GONE);
		if (timeShownIds.contains(currentDate)) {
			holder.timeView.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.timeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean prepareDialog(View view) {
		super.prepareDialog(view);
		// Long presses in selection mode are left to the base class.
		if (selectionMode) {
			return false;
		}
		int pos = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
		if (!getCursor().moveToPosition(pos)) {
			AppLogger.warn(TAG, "couldn't move cursor to position ", pos);
			return false;
		}
		Cursor cursor = getCursor();
		final String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
		final String spaceType = cursor.getString(cursor.getColumnIndex("_space_type"));
		final String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
		final String text = IconLoader.passThrough(cursor.getString(cursor.getColumnIndex("_text_message")));
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		String ownerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
		int status = cursor.getInt(cursor.getColumnIndex("_status"));
		final CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
		spaceMessage.messageId = spaceId;
		spaceMessage.spaceType=spaceType;
		spaceMessage.messageType=messageType;
		spaceMessage.text=text;
		spaceMessage.schoolId="1";
		spaceMessage.status=status;
		spaceMessage.owner=ownerId;
		Intent intent = new Intent();
		intent.putExtra("cache_space_message",spaceMessage);

		// Builds the menu from the same row data placed into the intent; an empty menu shows
		// nothing.
		ArrayList<Integer> itemsIds = buildMenuItems(text, publisherId,ownerId,status);
		if (itemsIds.size() == 0) {
			return false;
		}
		dialog.show(getContext(), itemsIds, null, intent);
		return true;
	}

	/**
	 * Copy needs non-blank text. Delete needs the current user to be the publisher or the owner.
	 * Resend needs status 1, the failed state in bindView.
	 */
	protected ArrayList<Integer> buildMenuItems(String text, String publisherId,String ownerId,int status) {
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		if (!StringUtils.isBlank(text)) {
			itemIds.add(R.string.menu_space_message_copy);
		}
		if (publisherId.equals(LoochaSettings.getLoginUserId())
				|| ownerId.equals(LoochaSettings.getLoginUserId())) {
			itemIds.add(R.string.menu_space_message_delete);
		}
		if(status==1){
			itemIds.add(R.string.menu_group_chat_message_resend);
		}
		return itemIds;
	}


	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache info) {
		musicState = state;
		musicLocale = locale;
		musicInfo = info;
		// Rebinds every visible row so each content holder receives the new state.
		notifyDataSetChanged();
	}
	private void startSendingAnimation(android.widget.ImageView imageView) {
		if (sendingAnimation == null) {
			// Turns from 360 to 0 degrees about the icon's center, so it spins counter-clockwise,
			// once every 600 ms, repeating until cleared.
			sendingAnimation = new RotateAnimation(360f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			sendingAnimation.setInterpolator(new LinearInterpolator());
			sendingAnimation.setDuration(600);
			sendingAnimation.setRepeatCount(-1);
			sendingAnimation.setRepeatMode(Animation.RESTART);
		}
		imageView.startAnimation(sendingAnimation);
	}

	private void stopSendingAnimation(android.widget.ImageView imageView) {
		imageView.clearAnimation();
	}

}
