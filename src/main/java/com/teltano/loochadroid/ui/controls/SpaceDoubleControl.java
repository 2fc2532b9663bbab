/*
 * Shows one two-sided comparison entry: it queries a single row for messageId, copies its columns
 * into a CompeteCache, and renders both sides' images, avatars, names, gender and constellation
 * icons, voice clips, texts and the praise, comment and share counts. inflateContent binds the
 * views, registers a ContentObserver on the query URI whose onChange calls startQuery, and starts
 * the first load; onShow unregisters that observer, dismisses the share dialog, cancels a pending
 * praise task and recycles the images. Praise runs in an AsyncTask and sharing reports back
 * through ShareCallback.onComplete; each changes counts in spaceMessage and passes them to
 * sendRealtimeUpdate, which queues two database tasks. Voice clips play through the shared
 * AudioDownloadPlayer, and a Runnable re-posted every 300 ms while playing or paused polls its
 * state to drive the matching VoicePlayerView.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CompeteCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.ui.widget.VoicePlayerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for the image, both voice icons and the three action buttons,
 * and passed to ShareDialog.setProcessor, which makes it the share callback target.
 */
public class SpaceDoubleControl extends AbstractAsyncControl implements View.OnClickListener, ShareCallback {

	/**
	 * Must be set before the query runs, because clearSelectionArgs appends it as the selection
	 * argument.
	 */
	private String messageId;
	/**
	 * Stays null until the first non-empty query result; after that the same object is reused and
	 * its fields are overwritten by each later result and by praise and share updates.
	 */
	private CompeteCache spaceMessage;
	private ChallengeImageView contentImage;

	private UserAvatarView avatarLeftView;
	private TextView nameLeftView;
	private TextView constellationLeftView;

	private UserAvatarView avatarRightView;
	private TextView nameRightView;
	private TextView constellationRightView;

	private VoicePlayerView championVoicePlayer;
	private TextView championMessageView;
	private VoicePlayerView challengerVoicePlayer;
	private TextView challengerMessageView;
	private TextView preferButton;
	private TextView commentButton;
	private TextView shareButton;

	/**
	 * Passed to contentImage.setSourceSize only inside inflateContent, so setCutSize affects the
	 * image only if it is called before inflation.
	 */
	private int cutWidth;
	private int cutHeight;
	private PraiseTask praiseTask;
	/**
	 * Maps an audio URL to the view that first played it; playVoice fills it, and
	 * voiceProgressTask uses it to find the view for the player's current URL.
	 */
	protected Map<String, VoicePlayerView> voicePlayers;
	/**
	 * Created with the instance, so observer callbacks, the voice polling task and the
	 * share-complete button update all run on the thread that built this control.
	 */
	private Handler handler = new Handler();
	/**
	 * Any change notified for the query URI or its descendants makes the control re-run its query,
	 * so the row re-renders without an explicit refresh.
	 */
	private ContentObserver contentObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			startQuery();
		}
	};
	private ShareDialog shareDialog;
	private String shareType;
	private View contentView;

	public SpaceDoubleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpaceDoubleControl(Context context) {
		super(context);
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public CompeteCache getCompeteCache() {
		return spaceMessage;
	}

	public void setCutSize(int width, int height) {
		this.cutWidth = width;
		this.cutHeight = height;
	}

	/**
	 * Undoes the registration made by beginLeftSwitch; onShow calls it first.
	 */
	protected void showEmpty2() {
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
		}
	}

	/**
	 * Registers with notifyForDescendants set to true, so changes to child URIs of the query URI
	 * also trigger a re-query.
	 */
	protected void beginLeftSwitch() {
		if (contentObserver != null) {
			getContext().getContentResolver().registerContentObserver(getAsyncQueryUri(), true, contentObserver);
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_space_double_head;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		contentView = findViewById(R.id.id_space_double_cut_photo_area);
		contentImage = (ChallengeImageView) findViewById(R.id.id_space_double_image_content);
		avatarLeftView = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_left);
		nameLeftView = (TextView) findViewById(R.id.id_space_message_item_name_left);
		constellationLeftView = (TextView) findViewById(R.id.id_space_message_item_constellation_left);
		avatarRightView = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_right);
		nameRightView = (TextView) findViewById(R.id.id_space_message_item_name_right);
		constellationRightView = (TextView) findViewById(R.id.id_space_message_item_constellation_right);

		// Each voice player is assembled by hand from four views in the layout and shares the
		// control's handler.
		championVoicePlayer = new VoicePlayerView(handler);
		championVoicePlayer.group = findViewById(R.id.id_message_item_champion_voice_group);
		championVoicePlayer.icon = (ImageView) findViewById(R.id.id_message_item_champion_voice_icon);
		championVoicePlayer.seek = (ProgressBar) findViewById(R.id.id_message_item_champion_voice_seek);
		championVoicePlayer.tips = (TextView) findViewById(R.id.id_message_item_champion_voice_tips);

		championMessageView = (TextView) findViewById(R.id.id_campus_champion_message);

		challengerVoicePlayer = new VoicePlayerView(handler);
		challengerVoicePlayer.group = findViewById(R.id.id_message_item_challenger_voice_group);
		challengerVoicePlayer.icon = (ImageView) findViewById(R.id.id_message_item_challenger_voice_icon);
		challengerVoicePlayer.seek = (ProgressBar) findViewById(R.id.id_message_item_challenger_voice_seek);
		challengerVoicePlayer.tips = (TextView) findViewById(R.id.id_message_item_challenger_voice_tips);

		challengerMessageView = (TextView) findViewById(R.id.id_campus_challenger_message);
		preferButton = (TextView) findViewById(R.id.id_button_prefer);
		commentButton = (TextView) findViewById(R.id.id_button_comment);
		shareButton = (TextView) findViewById(R.id.id_button_share);

		contentImage.setOnClickListener(this);
		championVoicePlayer.icon.setOnClickListener(this);
		challengerVoicePlayer.icon.setOnClickListener(this);
		preferButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		contentImage.setSourceSize(cutWidth, cutHeight);
		beginLeftSwitch();
		loadFirstPage();
	}

	@Override
	public void onShow() {
		showEmpty2();
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		super.onShow();
		if (praiseTask != null && !praiseTask.isCancelled()) {
			praiseTask.cancel(true);
			praiseTask = null;
		}
		if (contentImage != null) {
			contentImage.recycleImages();
		}
	}

	@Override
	public void clearSelectionArgs() {
		super.clearSelectionArgs();
		selectionArgs.add(messageId);
	}

	@Override
	public int getAsyncQueryToken() {
		return 11101;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.DOUBLE_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 11102;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.DOUBLE_UPDATE;
	}

	@Override
	public void onQueryResult(Cursor cursor) {
		try {
			if (cursor == null || cursor.getCount() == 0) {
				if (isFirstRequest()) {
					setmFirstRequest(false);
					loadFirstPage();
				}
				return;
			}
			if (cursor.moveToFirst()) {
				// Every column, numeric ones included, is read as a string; parsing happens later
				// in renderMessage and the button updaters.
				String _space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
				String _pk_create_time = cursor.getString(cursor.getColumnIndex("_pk_create_time"));
				String _champion_id = cursor.getString(cursor.getColumnIndex("_champion_id"));
				String _champion_name = cursor.getString(cursor.getColumnIndex("_champion_name"));
				String _champion_avatar = cursor.getString(cursor.getColumnIndex("_champion_avatar"));
				String _champion_gender = cursor.getString(cursor.getColumnIndex("_champion_gender"));
				String _champion_consellation = cursor.getString(cursor.getColumnIndex("_champion_consellation"));
				String _challenger_id = cursor.getString(cursor.getColumnIndex("_challenger_id"));
				String _challenger_name = cursor.getString(cursor.getColumnIndex("_challenger_name"));
				String _challenger_avatar = cursor.getString(cursor.getColumnIndex("_challenger_avatar"));
				String _challenger_gender = cursor.getString(cursor.getColumnIndex("_challenger_gender"));
				String _challenger_consellation = cursor.getString(cursor.getColumnIndex("_challenger_consellation"));
				String _thumb_url_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
				String _thumb_url_2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
				String _thumb_1_width = cursor.getString(cursor.getColumnIndex("_thumb_1_width"));
				String _thumb_1_height = cursor.getString(cursor.getColumnIndex("_thumb_1_height"));
				String _thumb_2_width = cursor.getString(cursor.getColumnIndex("_thumb_2_width"));
				String _thumb_2_height = cursor.getString(cursor.getColumnIndex("_thumb_2_height"));
				String _comment_count = cursor.getString(cursor.getColumnIndex("_comment_count"));
				String _prefer_flag = cursor.getString(cursor.getColumnIndex("_prefer_flag"));
				String _prefer_count = cursor.getString(cursor.getColumnIndex("_prefer_count"));
				String _share_flag = cursor.getString(cursor.getColumnIndex("_share_flag"));
				String _share_count = cursor.getString(cursor.getColumnIndex("_share_count"));
				String _champion_voice_url = cursor.getString(cursor.getColumnIndex("_champion_voice_url"));
				String _champion_voice_duration = cursor.getString(cursor.getColumnIndex("_champion_voice_duration"));
				String _challenge_voice_url = cursor.getString(cursor.getColumnIndex("_challenge_voice_url"));
				String _challenge_voice_duration = cursor.getString(cursor.getColumnIndex("_challenge_voice_duration"));
				String _champion_text = cursor.getString(cursor.getColumnIndex("_champion_text"));
				String _challenger_text = cursor.getString(cursor.getColumnIndex("_challenger_text"));

				// Created lazily so every caller that already holds the CompeteCache from
				// getCompeteCache sees later updates.
				if (spaceMessage == null) {
					spaceMessage = new CompeteCache();
				}
				spaceMessage.spaceId = _space_id;
				spaceMessage.createTime = _pk_create_time;

				spaceMessage.championId = _champion_id;
				spaceMessage.championName = _champion_name;
				spaceMessage.championAvatar = _champion_avatar;
				spaceMessage.championGender = _champion_gender;
				spaceMessage.championConstellation = _champion_consellation;


				spaceMessage.challengerId = _challenger_id;
				spaceMessage.challengerName = _challenger_name;
				spaceMessage.challengerAvatar = _challenger_avatar;
				spaceMessage.challengerGender = _challenger_gender;
				spaceMessage.challengerConstellation = _challenger_consellation;

				spaceMessage.thumbUrl1 = _thumb_url_1;
				spaceMessage.thumbUrl2 = _thumb_url_2;
				spaceMessage.thumb1Width = _thumb_1_width;
				spaceMessage.thumb1Height = _thumb_1_height;
				spaceMessage.thumb2Width = _thumb_2_width;
				spaceMessage.thumb2Height = _thumb_2_height;

				spaceMessage.commentCount = _comment_count;
				spaceMessage.preferFlag = _prefer_flag;
				spaceMessage.preferCount = _prefer_count;
				spaceMessage.shareFlag = _share_flag;
				spaceMessage.shareCount = _share_count;

				spaceMessage.championVoiceUrl = _champion_voice_url;
				spaceMessage.championVoiceDuration = _champion_voice_duration;
				spaceMessage.challengerVoiceUrl = _challenge_voice_url;
				spaceMessage.challengerVoiceDuration = _challenge_voice_duration;

				spaceMessage.championText = _champion_text;
				spaceMessage.challengerText = _challenger_text;

				// Listeners are notified with the filled cache before the views are redrawn from
				// it.
				notifyQueryComplete(spaceMessage);
				renderMessage();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Each image's size is parsed separately, so a missing or non-numeric width or height on one
	 * side skips only that side's image; for example, thumb1Width "abc" loads only the right
	 * image.
	 */
	protected void renderMessage() {
		if (spaceMessage != null) {
			try {
				int w = Integer.parseInt(spaceMessage.thumb1Width);
				int h = Integer.parseInt(spaceMessage.thumb1Height);
				contentImage.loadLeftImage(spaceMessage.thumbUrl1,w,h);
			}catch (NumberFormatException ex){
				ex.printStackTrace();
			}
			try {
				int w = Integer.parseInt(spaceMessage.thumb2Width);
				int h = Integer.parseInt(spaceMessage.thumb2Height);
				contentImage.loadRightImage(spaceMessage.thumbUrl2,w,h);
			}catch (NumberFormatException ex){
				ex.printStackTrace();
			}

			// The champion is shown on the left, the challenger on the right, each wrapped in a
			// FriendCache for the avatar and display name.
			FriendCache championCacheUser = new FriendCache(spaceMessage.championId, spaceMessage.championName, spaceMessage.championAvatar);

			avatarLeftView.setCacheUser(championCacheUser);
			nameLeftView.setText(championCacheUser.getDisplayName());
			// Gender 1 puts the blue boy icon after the name, 2 the red girl icon, and any other
			// number clears it; a blank or non-numeric value leaves whatever icon was there
			// before.
			if (!StringUtils.isBlank(spaceMessage.championGender)) {
				try {
					switch (Integer.parseInt(spaceMessage.championGender)) {
						case 1:
							nameLeftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
							break;
						case 2:
							nameLeftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
							break;
						default:
							nameLeftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							break;
					}
				} catch (NumberFormatException ex) {
				}
			}

			if (!StringUtils.isBlank(spaceMessage.championConstellation)) {
				try {
					// The parsed index goes to Constellation.fromIndex, whose icon is placed
					// before the text and whose name becomes the label.
					Constellation constellation = Constellation.fromIndex(Integer.parseInt(spaceMessage.championConstellation));
					constellationLeftView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(constellation.getIconRes()), null, null, null);
					constellationLeftView.setText(constellation.getName());
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}

			FriendCache challengerCacheUser = new FriendCache(spaceMessage.challengerId, spaceMessage.challengerName, spaceMessage.challengerAvatar);

			avatarRightView.setCacheUser(challengerCacheUser);
			nameRightView.setText(challengerCacheUser.getDisplayName());
			if (!StringUtils.isBlank(spaceMessage.challengerGender)) {
				try {
					switch (Integer.parseInt(spaceMessage.challengerGender)) {
						case 1:
							// Mirrors the left side: here the gender icon sits before the name
							// instead of after it.
							nameRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_boy_blue, 0, 0, 0);
							break;
						case 2:
							nameRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_girl_red, 0, 0, 0);
							break;
						default:
							nameRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							break;
					}
				} catch (NumberFormatException ex) {
				}
			}

			if (!StringUtils.isBlank(spaceMessage.challengerConstellation)) {
				try {
					Constellation constellation = Constellation.fromIndex(Integer.parseInt(spaceMessage.challengerConstellation));
					constellationRightView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(constellation.getIconRes()), null, null, null);
					constellationRightView.setText(constellation.getName());
				} catch (NumberFormatException ex) {
				}
			}

			// Both voice groups are shown only when both URLs are non-blank; if either is missing,
			// both are hidden together.
			if (StringUtils.isBlank(spaceMessage.championVoiceUrl) || StringUtils.isBlank(spaceMessage.challengerVoiceUrl)) {
				championVoicePlayer.setGroupVisibility(View.GONE);
				challengerVoicePlayer.setGroupVisibility(View.GONE);
			} else {
				championVoicePlayer.setGroupVisibility(View.VISIBLE);
				challengerVoicePlayer.setGroupVisibility(View.VISIBLE);
				championVoicePlayer.setDuration(spaceMessage.championVoiceDuration);
				challengerVoicePlayer.setDuration(spaceMessage.challengerVoiceDuration);
			}


			// Mentions are stripped from both texts before display.
			championMessageView.setText(MentionParser.removeMentions(spaceMessage.championText));
			challengerMessageView.setText(MentionParser.removeMentions(spaceMessage.challengerText));

			updatePraiseButton();
			updateCommentButton();
			updateShareButton();

			requestLayout();
		}
	}

	/**
	 * Starts clickable with the plain label; a preferFlag of "true" makes it unclickable with the
	 * already-praised label. A positive count is appended, so count "5" gives the label followed
	 * by "5", while "0" or an unparsable count gives the label alone. A null spaceMessage is
	 * caught the same way and leaves the plain label.
	 */
	protected void updatePraiseButton() {
		if (preferButton != null) {
			preferButton.setClickable(true);
			String prefText = getContext().getString(R.string.praised);
			try {
				if ("true".equals(spaceMessage.preferFlag)) {
					preferButton.setClickable(false);
					prefText = getContext().getString(R.string.haspraised);
				}
				int preferCount = Integer.parseInt(spaceMessage.preferCount);
				if (preferCount > 0) {
					prefText = prefText + String.valueOf(preferCount);
				}
			} catch (Exception ex) {
			}
			preferButton.setText(prefText);
		}
	}

	/**
	 * The count is always appended, falling back to 0 when it cannot be parsed, so a null
	 * commentCount shows the label followed by "0".
	 */
	protected void updateCommentButton() {
		if (commentButton != null) {
			commentButton.setClickable(true);
			int commentCount = 0;
			try {
				commentCount = Integer.parseInt(spaceMessage.commentCount);
			} catch (Exception ex) {
			}
			commentButton.setText(getContext().getString(R.string.comment) + String.valueOf(commentCount));
		}
	}

	/**
	 * Same scheme as the comment button, using shareCount.
	 */
	protected void updateShareButton() {
		if (shareButton != null) {
			shareButton.setClickable(true);
			int shareCount = 0;
			try {
				shareCount = Integer.parseInt(spaceMessage.shareCount);
			} catch (Exception ex) {
			}
			shareButton.setText(getContext().getString(R.string.share) + String.valueOf(shareCount));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_message_item_champion_voice_icon) {
			playVoice(spaceMessage.championVoiceUrl, championVoicePlayer, getContext());
		} else if (v.getId() == R.id.id_message_item_challenger_voice_icon) {
			playVoice(spaceMessage.challengerVoiceUrl, challengerVoicePlayer, getContext());
		} else if (v.getId() == R.id.id_button_prefer) {
			// Only an entry not yet praised starts a request; a running task is cancelled without
			// interruption before a new one is started with the space id.
			if (spaceMessage != null && !"true".equals(spaceMessage.preferFlag)) {
				if (praiseTask != null && !praiseTask.isCancelled()) {
					praiseTask.cancel(false);
				}
				praiseTask = new PraiseTask();
				praiseTask.execute(spaceMessage.spaceId);
			}
		} else if (v.getId() == R.id.id_button_comment) {
			openComment();
		} else if (v.getId() == R.id.id_button_share) {
			// The share type is stored in the field and also passed to the dialog as its tag.
			shareType = "double_space_share";
			if (spaceMessage != null) {
				showShareDialog(shareType);
			}
		} else if (v.getId() == -1001) {
			// left image of the challenge view
			if (spaceMessage != null) {
				openGallery(spaceMessage.spaceId, spaceMessage.championId, spaceMessage.thumbUrl1);
			}
		} else if (v.getId() == -1002) {
			// right image of the challenge view
			if (spaceMessage != null) {
				openGallery(spaceMessage.spaceId, spaceMessage.challengerId, spaceMessage.thumbUrl2);
			}
		}
	}

	private void openGallery(String messageId, String ownerId, String uri) {
		// Asks the processor for the owner's media in this message. When any exist, each base
		// object is cast to SyncFile, tagged with the message id and opened as a gallery;
		// otherwise a one-item list is built from the thumbnail URL and GalleryBrowser is started
		// directly. The messageId parameter shadows the field, and callers pass spaceId.
		List<MContent> list = SpaceMessageProcessor3.getInstance().getMContentsByOwner(messageId, ownerId, String.valueOf(7), 3);
		if (list != null && !list.isEmpty()) {
			ArrayList<SyncFile> fileList = new ArrayList<SyncFile>();
			SyncFile syncFile;
			for (MContent file : list) {
				syncFile = (SyncFile) file.getBase();
				syncFile.messageId = messageId;
				fileList.add(syncFile);
			}
			FileOpener.openGallery(fileList, getContext());
		} else {
			SyncFile syncFile = new SyncFile();
			syncFile.uri = uri;
			ArrayList<SyncFileCache> syncFileCaches = new ArrayList<SyncFileCache>();
			SyncFileCache cache = new SyncFileCache(uri, syncFile, 0);
			// The cache's id is taken from its own hashCode, so the single entry has an id without
			// any database row.
			cache.id = cache.hashCode();
			syncFileCaches.add(cache);
			Intent intent = new Intent(getContext(), GalleryBrowser.class);
			intent.putExtra("cacheFileList", syncFileCaches);
			intent.putExtra("mediaSetId", 1l);
			intent.putExtra("pic_index", 1);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onComplete(String apiKey, Object data) {
		spaceMessage.shareFlag = "true";
		int shareCount = 0;
		try {
			shareCount = Integer.parseInt(spaceMessage.shareCount);
		} catch (NumberFormatException ex) {
		}
		shareCount++;
		String strShareCount = String.valueOf(shareCount);
		spaceMessage.shareCount = strShareCount;
		sendRealtimeUpdate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateShareButton();
			}
		});
	}

	@Override
	public void onFailed(String apiKey, int errorCode) {

	}

	/**
	 * Runs one praise request off the UI thread and applies the result to spaceMessage and the
	 * praise button.
	 */
	private class PraiseTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestPraise(params);
		}

		/**
		 * Returns the server's result object on success. A ServerResponseException whose code is
		 * 64 returns that code as the string "64", so onPostExecute can tell it apart; every other
		 * failure returns null.
		 */
		protected Object requestPraise(String... params) {
			Object result = null;
			try {
				result = SpaceMessageProcessor3.getInstance().loadCreditCount(getContext(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					ServerResponseException res = (ServerResponseException) e;
					result = String.valueOf(res.getCode());
					if (String.valueOf(64).equals(result)) {
						return result;
					}
				}
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			preferButton.setText(R.string.requesting);
			preferButton.setClickable(false);
		}

		@Override
		protected void onPostExecute(Object inviteResult) {
			super.onPostExecute(inviteResult);
			try {
				if (inviteResult != null && inviteResult instanceof UserCreditCount) {
					UserCreditCount UserCreditCount = (UserCreditCount) inviteResult;
					if (!StringUtils.isBlank(UserCreditCount.count)) {
						// Only a non-blank count from the server is adopted; it marks the entry
						// praised and persists the change, while a blank count leaves the state as
						// it was.
						spaceMessage.preferCount = UserCreditCount.count;
						spaceMessage.preferFlag = "true";
						sendRealtimeUpdate();
					}
				} else if (String.valueOf(64).equals(inviteResult)) {
					// the server refuses a second praise
					ToastHelper.showToast(getContext(), getResources().getString(R.string.haspraised), Toast.LENGTH_SHORT, 1);
				}else{
					ToastHelper.showToast(getContext(), getResources().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
				}
				updatePraiseButton();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The dialog is created once and reused, with this control as its processor so onComplete
	 * receives the result. The challenger's name becomes pairName, or "" when it is null or empty,
	 * and the snapshot of the image area becomes imageUrl.
	 */
	private void showShareDialog(String shareType) {
		try {
			if (shareDialog == null) {
				shareDialog = new ShareDialog(getContext(), 2);
				shareDialog.setProcessor(this);
			}
			String challenge_name = spaceMessage != null && !TextUtils.isEmpty(spaceMessage.challengerName)  ? spaceMessage.challengerName : "";
			CacheContent cacheContent = new CacheContent(
					spaceMessage.spaceId,
					spaceMessage.championId,
					spaceMessage.championId,
					String.valueOf(0),
					String.valueOf(13),
					spaceMessage.championName,
					spaceMessage.championAvatar,
					spaceMessage.createTime);
			cacheContent.pairName = challenge_name;
			// A new snapshot is taken each time the dialog opens, so it matches what is shown at
			// that moment.
			cacheContent.imageUrl = getDrawingCacheUrl();
			cacheContent.shared = "true".equals(spaceMessage.shareFlag);
			cacheContent.shareText = getResources().getString(
					R.string.space_double_share_message);

			shareDialog.setShareSource(cacheContent);
			shareDialog.setShareTag(shareType);
			shareDialog.show();

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns on the drawing cache of the image area, saves its bitmap to a file named only from the
	 * space id, then turns the cache off. The save must come before destroyDrawingCache, which
	 * releases that bitmap.
	 */
	private String getDrawingCacheUrl() {
		contentView.setDrawingCacheEnabled(true);
		Bitmap bmp = contentView.getDrawingCache();
		String url = BitmapUtils.saveBitmapToCacheWithQuality("space_double_" + spaceMessage.spaceId
				+ ".png", bmp, 0, true);
		contentView.setDrawingCacheEnabled(false);
		contentView.destroyDrawingCache();
		return url;
	}

	/**
	 * Does nothing before the first row is loaded; otherwise it opens the comment screen with the
	 * champion as space owner, and CampusActivityManager.startIfAllowed decides whether it
	 * actually starts.
	 */
	public void openComment() {
		if (spaceMessage != null) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusCCommentSend.class);
			intent.putExtra("space_owner_id", spaceMessage.championId);
			intent.putExtra("message_type", String.valueOf(13));
			intent.putExtra("space_type", String.valueOf(0));
			intent.putExtra("space_id", spaceMessage.spaceId);
			intent.putExtra("enterprise_id", "1");
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	/**
	 * The map is created lazily, and a URL stays bound to the first view that played it. Playback
	 * goes through the shared player, and the polling task is posted at once so the view updates
	 * without waiting.
	 */
	protected void playVoice(String uri, VoicePlayerView voicePlayerView, Context context) {
		if (voicePlayers == null)
			voicePlayers = new HashMap<String, VoicePlayerView>();
		if (!voicePlayers.containsKey(uri)) {
			voicePlayers.put(uri, voicePlayerView);
		}
		AudioDownloadPlayer.getInstance().play(uri, context);
		if (voiceProgressTask != null) {
			handler.post(voiceProgressTask);
		}
	}


	// Polls the player state and updates the voice views while playing or paused
	private Runnable voiceProgressTask = new Runnable() {

		// Remembers the view last shown as playing, so it can be reset when another clip starts or
		// when the current URL has no view.
		private VoicePlayerView lastVoicePlayer = null;

		@Override
		public void run() {
			String uri = AudioDownloadPlayer.getInstance().getUrl();
			VoicePlayerView player = voicePlayers.get(uri);
			if (player == null) {
				if (lastVoicePlayer != null) {
					lastVoicePlayer.reset();
				}
				return;
			}
			if (!StringUtils.isBlank(uri)) {
				switch (AudioDownloadPlayer.getInstance().getState()) {
					case 1:
					case 3:
						player.reset();
						break;
					case 4:
						player.showPlaying();
						if (lastVoicePlayer != null) {
							if (player != lastVoicePlayer)
								lastVoicePlayer.reset();
						}
						lastVoicePlayer = player;
						handler.postDelayed(this, 300);
						break;
					case 2:
						player.showPaused();
						handler.postDelayed(this, 300);
						break;
				}
			} else {
				player.reset();
			}

		}
	};

	/**
	 * Queues two database tasks: a count update for the waterfall data and a CompeteInfo carrying
	 * counts and flags. Both read spaceMessage when called, so it must run after the fields are
	 * updated, as onComplete and PraiseTask do.
	 */
	private void sendRealtimeUpdate() {
		DatabaseHelper.getInstance().addTask(new WaterfallProcessor.UpdateCountsTask(spaceMessage.spaceId, spaceMessage.preferCount, spaceMessage.commentCount,spaceMessage.shareCount));

		CompeteInfo competeMessage = new CompeteInfo();
		competeMessage.setMessage(spaceMessage.spaceId);
		SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
		realtimeInfo.setComment_count(spaceMessage.commentCount);
		realtimeInfo.setCommendation_count(spaceMessage.preferCount);
		realtimeInfo.setCommendation_flag(spaceMessage.preferFlag);
		realtimeInfo.setShare_count(spaceMessage.shareCount);
		realtimeInfo.setShare_flag(spaceMessage.shareFlag);
		competeMessage.setRealtimeInfo(realtimeInfo);
		DatabaseHelper.getInstance().addTask(new CompeteInfoProcessor.CompeteInfoMessage(competeMessage));


	}

}
