/*
 * An Android list adapter that shows a user's uploaded space messages, one row per message, each
 * presenting its first image, video or music file with praise and share counts. For the space
 * owner, each row also has a checkbox that opens a menu to mark the message as favorite or delete
 * it. The adapter is the click, checkbox, music-state and template-loader listener for every row,
 * and it finds a row's message through the position tag set on each bind. Background tasks keep
 * only a weak reference to the adapter and refresh it when the server answers. Sharing is split
 * across two calls: a share click stores media fields, and onPageLoaded reads them later to build
 * the dialog.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserEditPhoto;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter instance serves as the listener for every clickable view and checkbox in every row,
 * so each handler tells views apart by id and rows by the position tag.
 */
public class AdapterTemplateUpload extends QueryArrayAdapter<SpaceMessage> implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MusicService.MusicStateChangeListener, StringTemplateLoader.Listener {
	/**
	 * Caches the row's child views; it is created once per inflated view and kept in the view's
	 * tag, so later binds skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView timeText;

		public View imageArea;

		public LoadableBigImageView thumbImage;

		public ImageView playIcon;

		public TextView praiseImage;

		public TextView shareImage;

		public View moreImage;

		public View musicArea;

		public MessageItemHolder musicHolder;

		public TextView voiceName;

		public TextView musicTips;

		public TextView praiseText;

		public TextView shareText;

		public CheckBox moreCheck;

		/**
		 * Visible only while moreCheck is checked; moreCheck's untyped tag points to this view so
		 * the checkbox listener can toggle it directly.
		 */
		public View menuArea;

		public TextView menuMain;

		public TextView menuDelete;
	}

	/**
	 * The last music state received in onStateChanged; these three fields are handed to every
	 * music row on bind and stay null until the first callback.
	 */
	protected MusicService.State playState;
	protected MusicService.Locale musicLocale;
	protected SyncFileCache playingFile;

	protected String activityId;
	protected String spaceId;
	protected String publisherId;
	/**
	 * The row whose message id equals this value shows the disabled "is favorite" menu text and
	 * the highlighted text colour.
	 */
	protected String favoriteMessageId;

	/**
	 * Computed only in setPublisherId, so owner controls stay hidden until that setter is called.
	 */
	protected boolean isOwner;
	protected String activityType;

	/**
	 * Both task fields are kept so that setFavorite and deleteMessage can ignore a new request
	 * while the previous one has not finished.
	 */
	private SetFavoriteTask setFavoriteTask;
	private DeleteMessageTask deleteTask;
	private ShareDialog shareDialog;
	private StringTemplateLoader shareHelper;

	/**
	 * Messages whose menu is open; this list outlives row recycling so getView can restore each
	 * checkbox, and contains and remove go by equals.
	 */
	private List<SpaceMessage> checkedMessages = new ArrayList<SpaceMessage>();

	/**
	 * Filled by a share click and read later in onPageLoaded; a second share click before the
	 * template arrives overwrites them.
	 */
	private String musicName;
	private String shareImageUri;
    private String shareVideoUri;
	private String friendName;

	@Override
	protected QueryCollection<SpaceMessage> createQuery() {
		return new Myspace();
	}

	public AdapterTemplateUpload(Context context) {
		super(context, R.layout.layout_temlate_upload_item,
				R.id.id_space_comment_item_time);
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
		// Owner only when a user is logged in and the login id equals the publisher id; a null
		// publisherId gives false, because equals(null) is false.
		isOwner = LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(publisherId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row view; the holder check below distinguishes a
		// fresh view from a recycled one.
		View itemView = super.getView(position, convertView, parent);

		ViewHolder holder = (ViewHolder) itemView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.timeText = (TextView) itemView
					.findViewById(R.id.id_space_comment_item_time);
			holder.imageArea = itemView
					.findViewById(R.id.id_space_comment_item_image_area);
			holder.thumbImage = (LoadableBigImageView) itemView
					.findViewById(R.id.id_learn_pa_thum);
			holder.playIcon = (ImageView) itemView
					.findViewById(R.id.id_top_ten_play);
			holder.praiseImage = (TextView) itemView
					.findViewById(R.id.id_item_praise_img);
			holder.shareImage = (TextView) itemView
					.findViewById(R.id.id_item_share_img);
			holder.moreImage = itemView
					.findViewById(R.id.id_item_more_img);
			holder.musicArea = itemView
					.findViewById(R.id.id_space_comment_item_music_area);
			holder.musicHolder = new MusicItemHolder(-1, itemView, getContext());
			holder.voiceName = (TextView) itemView
					.findViewById(R.id.id_message_item_voice_name);
			holder.musicTips = (TextView) itemView
					.findViewById(R.id.id_message_item_music_tips);
			holder.praiseText = (TextView) itemView
					.findViewById(R.id.id_item_praise);
			holder.shareText = (TextView) itemView
					.findViewById(R.id.id_item_share);
			holder.moreCheck = (CheckBox) itemView
					.findViewById(R.id.id_item_more);
			holder.menuArea = itemView.findViewById(R.id.id_item_menu_area);
			holder.menuMain = (TextView) itemView
					.findViewById(R.id.id_item_menu_main);
			holder.menuDelete = (TextView) itemView
					.findViewById(R.id.id_item_menu_delete);

			// Listeners are attached once per inflated view, not on every bind; the row each click
			// refers to comes from the position tag refreshed below.
			holder.musicHolder.setAlwaysShowControls(false);
			holder.thumbImage.setOnClickListener(this);
			holder.praiseImage.setOnClickListener(this);
			holder.shareImage.setOnClickListener(this);
			holder.moreImage.setOnClickListener(this);
			holder.praiseText.setOnClickListener(this);
			holder.shareText.setOnClickListener(this);
			holder.moreCheck.setOnCheckedChangeListener(this);
			holder.menuMain.setOnClickListener(this);
			holder.menuDelete.setOnClickListener(this);

			itemView.setTag(holder);
		}

		SpaceMessage item = getItem(position);

		// Re-enabled on every bind so a recycled view does not keep an earlier disabled state.
		holder.praiseText.setEnabled(true);
		holder.shareText.setEnabled(true);
		holder.praiseImage.setEnabled(true);
		holder.shareImage.setEnabled(true);

		if (item != null) {
			// getMessage() is the message id; comparing it with favoriteMessageId picks both the
			// menu text and the colours of the two music labels.
			boolean isFavorite = item.getMessage().equals(favoriteMessageId);
			holder.menuMain.setEnabled(!isFavorite);
			holder.menuMain
					.setText(isFavorite ? R.string.top_ten_is_favorite
							: R.string.top_ten_set_favorite);
			holder.musicTips
					.setTextColor(getContext().getResources().getColor(
							isFavorite ? R.color.tab_checked
									: com.teltano.loochadroid.R.color.black));
			holder.voiceName
					.setTextColor(getContext().getResources().getColor(
							isFavorite ? R.color.tab_checked
									: com.teltano.loochadroid.R.color.black));
			if (item.getRealtimeInfo() != null) {
				// A blank praise count is shown as "0"; for example a count of "" displays "0" and
				// "12" displays "12", on both the text and the icon view.
				String real = StringUtils.isBlank(item.getRealtimeInfo()
						.getCommendation_count()) ? "0" : item
						.getRealtimeInfo().getCommendation_count();
				if (String.valueOf(true).equals(
						item.getRealtimeInfo().getCommendation_flag())) {
				}
				holder.praiseText.setText(real);
				holder.praiseImage.setText(real);

				holder.shareText.setText(R.string.share);
				holder.shareImage.setText(R.string.share);
			} else {
				holder.praiseText.setText("0");
				holder.praiseImage.setText("0");
				holder.shareText.setText(R.string.share);
				holder.shareImage.setText(R.string.share);
			}
		}

		// Positions are stored on every bind because views are recycled; onClick reads this tag
		// back to call getItem for the right row.
		holder.thumbImage.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.praiseText.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.menuMain.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.menuDelete.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.shareText.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.praiseImage.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.shareImage.setTag(com.teltano.loochadroid.R.id.position, position);
		holder.moreImage.setTag(com.teltano.loochadroid.R.id.position, position);

		// The checkbox tags are set before setChecked, because setChecked can fire
		// onCheckedChanged, which reads both the menu-area tag and the position tag.
		if (isOwner) {
			boolean checked = checkedMessages.contains(item);
			holder.moreCheck.setVisibility(View.VISIBLE);
			holder.moreCheck.setTag(holder.menuArea);
			holder.moreCheck.setTag(com.teltano.loochadroid.R.id.position, position);
			holder.moreCheck.setChecked(checked);
			holder.menuArea.setVisibility(checked ? View.VISIBLE : View.GONE);
			holder.moreImage.setVisibility(View.VISIBLE);
		} else {
			holder.moreCheck.setVisibility(View.GONE);
			holder.moreImage.setVisibility(View.GONE);
		}

		// file types: 3 image, 5 video, 4 music
		List<SyncFile> files = SpaceMessageProcessor4.filterFilesByType(item,
				3, 5, 4);
		// The content time is parsed as a long and formatted as month, day and time for the
		// caption.
		String createTime = DateUtils2.formatMonthDayTime(ValueParser
				.parseLong(item.getContent().time));
		// Only the first matching file decides the row layout; its type is a string, so it is
		// compared with String.valueOf of the numeric type.
		if (files != null && !files.isEmpty()) {
			SyncFile sf = files.get(0);
			if (TextUtils.equals(sf.type, String.valueOf(3))) {
				holder.imageArea.setVisibility(View.VISIBLE);
				holder.musicArea.setVisibility(View.GONE);
				holder.thumbImage.loadImage(sf.uri);
				holder.playIcon.setVisibility(View.GONE);
				holder.timeText.setText(getContext().getString(
						R.string.template_upload_picture_time, createTime));
			} else if (TextUtils.equals(sf.type, String.valueOf(5))) {
				holder.imageArea.setVisibility(View.VISIBLE);
				holder.musicArea.setVisibility(View.GONE);
				// A video row shows the file's sub_uri as its thumbnail, plus the play icon that
				// image rows hide.
				holder.thumbImage.loadImage(sf.sub_uri);
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.timeText.setText(getContext().getString(
						R.string.template_upload_video_time, createTime));
			} else if (TextUtils.equals(sf.type, String.valueOf(4))) {
				// The message id is copied onto the file so that MusicItemHolder can include it in
				// the play report.
				sf.messageId = item.getMessage();
				holder.imageArea.setVisibility(View.GONE);
				holder.musicArea.setVisibility(View.VISIBLE);
				MessageItemHolder.PlaybackStyle style = new MessageItemHolder.PlaybackStyle(
						com.teltano.loochadroid.R.drawable.ic_music_play,
						R.drawable.ic_music_stop, 0);
				// The stored play state, locale and playing file go into the binding so the row's
				// controls match what MusicService last reported.
				holder.musicHolder.bindMusicFile(1,
						FileUtils.stripMediaExtension(sf.name), 0L, playState,
						musicLocale, playingFile, sf, style);
				holder.musicTips
						.setOnClickListener(holder.musicHolder.musicClickListener);
				holder.musicTips.setTag(R.id.syncfile, sf);
				holder.timeText.setText(getContext().getString(
						R.string.template_upload_music_time, createTime));
			}
		}

		// The last row gets the bottom background and a hidden divider, and other rows get the
		// middle one; with 5 items, only position 4 counts as last.
		if (position >= getCount() - 1) {
			itemView.findViewById(R.id.item_bg).setBackgroundResource(
					R.drawable.bg_learn_pa_bottom);
			itemView.findViewById(R.id.id_learn_pa_item_divider)
					.setVisibility(View.INVISIBLE);
		} else {
			itemView.findViewById(R.id.item_bg).setBackgroundResource(
					R.drawable.bg_learn_pa_mid);
			itemView.findViewById(R.id.id_learn_pa_item_divider)
					.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	/**
	 * Rebinds all rows so that the old favorite row and the new one both redraw.
	 */
	public void setFavoriteMessageId(String messageId) {
		favoriteMessageId = messageId;
		notifyDataSetChanged();
	}

	/**
	 * Builds two lists: galleryFiles holds only rows with an image or video, while messages holds
	 * every row, and picIndex is the tapped row's slot in galleryFiles. For rows 0 music, 1 image
	 * and 2 video, tapping position 2 gives picIndex 1.
	 */
	private void openGallery(int position) {
		ArrayList<Object> galleryFiles = new ArrayList<Object>(getCount());
		ArrayList<Object> messages = new ArrayList<Object>(getCount());
		int picIndex = 0;
		for (int i = 0; i < getCount(); i++) {
			SpaceMessage message = getQuery().getList().get(i);
			List<SyncFile> files = SpaceMessageProcessor4.filterFilesByType(
					message, new int[] { 3, 5 });
			if (files != null && !files.isEmpty()) {
				if (i == position) {
					// Read before the add, so the size equals the index the tapped file is about
					// to take.
					picIndex = galleryFiles.size();
				}
				SyncFile sf = files.get(0);
				SyncFileCache sfc = new SyncFileCache();
				sfc.localUri = sf.local_uri;
				sfc.syncFile = sf;
				galleryFiles.add(sfc);
			}

			CacheSpaceMessage cacheessMssage = new CacheSpaceMessage();
			cacheessMssage.messageId = message.getMessage();
			cacheessMssage.owner = message.getOwner();
			cacheessMssage.spaceType = message.getSpace_type();
			cacheessMssage.messageType = message.getMessage_type();

			messages.add(cacheessMssage);
		}

		// The gallery receives the file list, the start index, the publisher id and the per-row
		// message data, and is started through CampusActivityManager.startIfAllowed.
		Intent intent = new Intent(getContext(), GalleryBrowserEditPhoto.class);
		intent.putExtra("cacheFileList", galleryFiles);
		intent.putExtra("mediaSetId", 1L);
		intent.putExtra("pic_index", picIndex);
		intent.putExtra("space_publisher_id", publisherId);
		intent.putExtra("spacemessage_photo_list", messages);
		intent.putExtra("edit_flag", false);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_learn_pa_thum) {
			// Opens the gallery at the tapped row's picture.
			openGallery((Integer) view.getTag(com.teltano.loochadroid.R.id.position));
		} else if (view.getId() == R.id.id_item_praise
				|| view.getId() == R.id.id_item_praise_img) {
			// Praising needs a login; without one the login screen opens instead.
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			} else {
				SpaceMessage message = getItem((Integer) view
						.getTag(com.teltano.loochadroid.R.id.position));
				if (message == null || StringUtils.isBlank(message.getMessage())) {
					return;
				}
				// The network check happens here, so no task starts while offline and the user
				// gets a toast instead.
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					ToastHelper.showToast(BaseApplication.getInstance(),
							com.seltevo.portalclient.R.string.network_error_try_later,
							Toast.LENGTH_SHORT);
					return;
				}
				new PraiseTask(AdapterTemplateUpload.this, message)
						.execute(2, new String[0]);
			}
		} else if (view.getId() == R.id.id_item_share
				|| view.getId() == R.id.id_item_share_img) {
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			} else {
				SpaceMessage message = getItem((Integer) view
						.getTag(com.teltano.loochadroid.R.id.position));
				if (message == null || message.getContent() == null) {
					return;
				}
				List<SyncFile> files = SpaceMessageProcessor4
						.filterFilesByType(message, new int[] { 4, 6 });
				List<SyncFile> imageFiles = SpaceMessageProcessor4
						.filterFilesByType(message, new int[] { 3 });
				List<SyncFile> videoFiles = SpaceMessageProcessor4
						.filterFilesByType(message, new int[] { 5 });
				musicName = (files == null || files.isEmpty()) ? null : files
						.get(0).name;
				shareImageUri = (imageFiles == null || imageFiles.isEmpty()) ? null
						: imageFiles.get(0).uri;
				shareVideoUri = (videoFiles == null || videoFiles.isEmpty()) ? null
						: videoFiles.get(0).sub_uri;
				friendName = message.getContent().name;
				// The loader is created on first use and reused, with this adapter as its
				// listener.
				if (shareHelper == null) {
					shareHelper = new StringTemplateLoader(this);
				}
				shareHelper.loadPageWithExtra(spaceId, 7, message.getMessage());
			}
		} else if (view.getId() == R.id.id_item_menu_main) {
			SpaceMessage message = getItem((Integer) view
					.getTag(com.teltano.loochadroid.R.id.position));
			if (message != null && !StringUtils.isBlank(message.getMessage())) {
				setFavorite(message.getMessage(), activityId);
			}
		} else if (view.getId() == R.id.id_item_menu_delete
				|| view.getId() == R.id.id_item_more_img) {
			SpaceMessage message = getItem((Integer) view
					.getTag(com.teltano.loochadroid.R.id.position));
			message.setActivityId(activityId);
			showDeleteConfirm(message);
		}
	}

	/**
	 * The positive button calls deleteMessage, and cancel has no listener, so it only closes the
	 * dialog.
	 */
	private void showDeleteConfirm(final SpaceMessage message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title)
				.setMessageRes(R.string.sure_to_delete)
				.setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteMessage(message);
							}
						})
				.setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Stores the new playback state and rebinds every row so each music row redraws its play and
	 * stop controls.
	 */
	@Override
	public void onStateChanged(MusicService.State state,
			MusicService.Locale locale, SyncFileCache localFile) {
		playState = state;
		musicLocale = locale;
		playingFile = localFile;
		notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The untyped tag is the row's menu area set in getView, so the menu toggles at once
		// without waiting for a rebind.
		View tag = (View) button.getTag();
		if (tag != null) {
			tag.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		SpaceMessage message = getItem((Integer) button
				.getTag(com.teltano.loochadroid.R.id.position));
		if (message != null) {
			// The contains check keeps a message from being added twice when setChecked(true)
			// fires again during a rebind.
			if (isChecked) {
				if (!checkedMessages.contains(message)) {
					checkedMessages.add(message);
				}
			} else {
				checkedMessages.remove(message);
			}
		}
	}

	/**
	 * The dialog is built once and reused, with empty share callbacks. The flags come from the
	 * stored share fields, not the parameters: image and music give 16|2|4 = 22, and video alone
	 * gives 24.
	 */
	private void showShareDialog(String shareUri, String content, String title, String uri) {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(getContext(), 0);
			shareDialog.setProcessor(new ShareCallback() {
				@Override
				public void onFailed(String platform, int errorCode) {
				}

				@Override
				public void onComplete(String platform, Object data) {

				}
			});
		}
		// bit 16 is always set; 2 adds the image, 4 the music, 8 the video
		int flags = 16;
		if (!TextUtils.isEmpty(shareImageUri)) {
			flags = flags | 2;
		}
		if (!TextUtils.isEmpty(musicName)) {
			flags = flags | 4;
		}
        if (!TextUtils.isEmpty(shareVideoUri)) {
            flags = flags | 8;
        }
		shareDialog.setFlags(flags);
		shareDialog.setShareTag("activity Share");
		shareDialog.setShareUrl(shareUri);
		shareDialog.setShareText(content, title, null);
		// The image paths are passed after show(), with the single uri given by the caller.
		shareDialog.show();
		shareDialog.setImagePaths(new String[] { uri });
	}

	/**
	 * Starts a request only when no task exists or the last one has finished; taps made while a
	 * request is running are dropped.
	 */
	public void setFavorite(String messageId, String activityId) {
		if (setFavoriteTask == null
				|| setFavoriteTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			setFavoriteTask = new SetFavoriteTask(AdapterTemplateUpload.this,
					messageId, activityId);
			setFavoriteTask.execute(2, new Void[0]);
		}
	}

	public void deleteMessage(SpaceMessage message) {
		if (deleteTask == null
				|| deleteTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			deleteTask = new DeleteMessageTask(AdapterTemplateUpload.this,
					message);
			deleteTask.execute(2, new Void[0]);
		}
	}

	/**
	 * Returns 0 on success, 1 for a ConnectException or ResponseCodeException, and -1 for any
	 * other exception.
	 */
	private static class SetFavoriteTask extends
			AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {
		private WeakReference<AdapterTemplateUpload> adapterRef;
		private String messageId;
		private String activityId;

		public SetFavoriteTask(AdapterTemplateUpload adapter, String messageId,
				String activityId) {
			adapterRef = new WeakReference<AdapterTemplateUpload>(adapter);
			this.messageId = messageId;
			this.activityId = activityId;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = null;
			try {
				TelecomProcessor.getInstance().setTitleSong(messageId,
						activityId);
				result = 0;
			} catch (Exception exception) {
				exception.printStackTrace();
				if (exception instanceof ConnectException
						|| exception instanceof ResponseCodeException) {
					result = 1;
				} else {
					result = -1;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// On success it sets the same field that setFavoriteMessageId sets and refreshes
				// the list, provided the adapter has not been collected.
				if (adapterRef != null && adapterRef.get() != null) {
					adapterRef.get().favoriteMessageId = messageId;
					adapterRef.get().notifyDataSetChanged();
				}
			} else if (result == 1) {
				ToastHelper.showToast(BaseApplication.getInstance(),
						com.seltevo.portalclient.R.string.network_error_try_later,
						Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(),
						R.string.top_ten_set_favorite_error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * The background result is a UserCreditCount on success, the string "64" when the server
	 * reports an already-praised message, and null otherwise.
	 */
	private static class PraiseTask extends
			AsyncTaskHelper.BaseAsyncTask<String, Integer, Object> {
		private WeakReference<AdapterTemplateUpload> adapterRef;
		private SpaceMessage message;

		public PraiseTask(AdapterTemplateUpload adapter, SpaceMessage message) {
			adapterRef = new WeakReference<AdapterTemplateUpload>(adapter);
			this.message = message;
		}

		@Override
		protected Object doInBackground(String... params) {
			Object obj = null;
			if (message != null) {
				try {
					obj = SpaceMessageProcessor3.getInstance()
							.loadCreditCount(BaseApplication.getInstance(),
									message.getMessage());
					if (obj != null) {
						return obj;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof ServerResponseException) {
						String code = ((ServerResponseException) e)
								.getStatusMessage();
						// 64: already praised
						if (String.valueOf(64).equals(code)) {
							return code;
						}
					}
				}
				obj = null;
			}
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A missing realtime info object is created and attached to the message, so the new
			// count and flag survive and getView shows them on the refresh below.
			SpaceRealtimeInfo info;
			BaseApplication context;
			UserCreditCount count;
			if (message != null) {
				info = message.getRealtimeInfo();
				if (info == null) {
					info = new SpaceRealtimeInfo();
					message.setRealtimeInfo(info);
				}
				context = BaseApplication.getInstance();
				try {
					if (result != null && result instanceof UserCreditCount) {
						count = (UserCreditCount) result;
						info.setCommendation_count(count.count);
						info.setCommendation_flag(String.valueOf(true));
						if (!StringUtils.isBlank(count.now_credit)) {
							// The credit gain is shown only when the server returned a non-blank
							// now_credit.
							CampusAppDelegate.showCreditAddition(context,
									count.now_credit, count.commos);
						}
					} else if (String.valueOf(64).equals(result)) {
						info.setCommendation_flag(String.valueOf(true));
						ToastHelper.showToast(context, R.string.haspraised,
								Toast.LENGTH_SHORT, 1);
					} else {
						ToastHelper.showToast(context, R.string.requestfailed,
								Toast.LENGTH_SHORT, 1);
					}
					if (adapterRef != null && adapterRef.get() != null) {
						adapterRef.get().notifyDataSetChanged();
					}
				} catch (NumberFormatException exception) {
					exception.printStackTrace();
				} catch (Resources.NotFoundException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts user_id and message_id, plus an activity_id form field when the message has one. It
	 * returns 0 when a response object arrives, -1 when none does, the server status code parsed
	 * as an integer, 1 for connection or response-code errors, and -1 for anything else.
	 */
	public static class DeleteMessageTask extends
			AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {
		private WeakReference<ArrayAdapter<SpaceMessage>> adapterRef;
		private SpaceMessage message;

		public DeleteMessageTask(ArrayAdapter<SpaceMessage> adapter,
				SpaceMessage message) {
			adapterRef = new WeakReference<ArrayAdapter<SpaceMessage>>(adapter);
			this.message = message;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("user_id", LoochaSettings.getLoginUserId());
			dataMap.put("message_id", message.getMessage());
			List<FormField> formFields = new ArrayList<FormField>();
			if (!StringUtils.isBlank(message.getActivityId())) {
				FormField field = new StringFormField();
				field.setName("activity_id");
				field.setBody(message.getActivityId());
				formFields.add(field);
			}
			try {
				ServerResponse data = TelecomProcessor.getInstance()
						.postRequestWithParams(dataMap,
								CampusApiPaths.deleteTelecomMessage,
								formFields, ServerResponse.class);
				if (data != null) {
					return 0;
				} else {
					return -1;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				if (exception instanceof ServerResponseException) {
					String code = ((ServerResponseException) exception)
							.getStatusMessage();
					// The status message is treated as a number; for example "658" becomes 658,
					// which selects the delete-favorite message below.
					return Integer.parseInt(code);
				} else if (exception instanceof ConnectException
						|| exception instanceof ResponseCodeException) {
					return 1;
				}
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			int message;
			// Only 0 removes the message from the adapter; codes 2, 658 and 657 each select their
			// own toast text, and any other code selects the generic failure text.
			switch (result) {
			case 0:
				message = R.string.top_ten_music_delete_success;
				if (adapterRef != null && adapterRef.get() != null) {
					adapterRef.get().remove(this.message);
				}
				break;
			case 2:
				message = R.string.top_ten_music_delete_no_permission;
				break;
			case 658:
				message = R.string.top_ten_music_delete_favorite;
				break;
			case 657:
				message = R.string.top_ten_music_delete_last;
				break;
			default:
				message = R.string.fail_to_delete_space_message;
				break;
			}
			// Code 1 has no case above, so it takes the default text, but this branch replaces it
			// with the network toast.
			if (result == 1) {
				ToastHelper.showToast(BaseApplication.getInstance(),
						com.seltevo.portalclient.R.string.network_error_try_later,
						Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), message,
						Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * Reports one play of a message to musicPlayCount with the login user id; the result code is
	 * computed but onPostExecute only calls super.
	 */
	public static class PlayReportTask extends
			AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {
		private String messageId;

		public PlayReportTask(String messageId) {
			this.messageId = messageId;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("user_id", LoochaSettings.getLoginUserId());
			dataMap.put("message_id", messageId);
			try {
				if (TelecomProcessor.getInstance()
						.postRequest(dataMap, CampusApiPaths.musicPlayCount) != null) {
					return 0;
				} else {
					return -1;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				if (exception instanceof ServerResponseException) {
					String code = ((ServerResponseException) exception)
							.getStatusMessage();
					return Integer.parseInt(code);
				} else if (exception instanceof ConnectException
						|| exception instanceof ResponseCodeException) {
					return 1;
				}
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends a play report only after the user tapped play here. The flag set in handlePlayClick is
	 * consumed by the next updateMusicControls call. A report is sent only when a user is logged
	 * in, the state is PLAY, the file has a message id and user_id, and that user_id differs from
	 * the login user.
	 */
	public static class MusicItemHolder extends MessageItemHolder {
		private boolean awaitingPlay = false;

		public MusicItemHolder(int position, View view, Context context) {
			super(position, view, context);
		}

		@Override
		protected void handlePlayClick(View view) {
			awaitingPlay = true;
			super.handlePlayClick(view);
		}

		@Override
		public void updateMusicControls(ImageView icon,
				ProgressBar downloadProgress, TextView timeText, SeekBar seekBar,
				MusicService.State state, MusicService.Locale locale, SyncFileCache playingFile,
				SyncFile file) {
			super.updateMusicControls(icon, downloadProgress, timeText,
					seekBar, state, locale, playingFile, file);
			// The flag clears on the first update after a tap whatever the state, so a tap
			// followed by a non-PLAY update sends no report.
			if (awaitingPlay) {
				awaitingPlay = false;
				if (LoochaSettings.isLoggedIn()
						&& state == MusicService.State.PLAY
						&& !StringUtils.isBlank(file.messageId)
						&& !StringUtils.isBlank(file.user_id)
						&& !file.user_id.equals(LoochaSettings.getLoginUserId())) {
					new PlayReportTask(file.messageId)
							.execute(2, new Void[0]);
				}
			}
		}
	}

	@Override
	public void onPageLoaded(int page, String shareTo, Object data) {
		// Skips the dialog when the context is an Activity that is finishing; any other context
		// goes ahead.
		if (!(this.getContext() instanceof Activity) || (this.getContext() instanceof Activity && !((Activity) (this.getContext())).isFinishing())) {
			// Later assignments override earlier ones, so the prefix comes from the video first,
			// then the image, then the music. For example, a message with both music and an image
			// uses the image prefix.
			String prefix = StringUtils.isBlank(musicName) ? "" : getContext()
					.getString(R.string.template_share_music, musicName);
			prefix = StringUtils.isBlank(shareImageUri) ? prefix : getContext()
					.getString(R.string.template_share_image);
            prefix = StringUtils.isBlank(shareVideoUri) ? prefix : getContext()
                    .getString(R.string.template_share_video);
			// Without a friend name the loaded share text is dropped and an empty string is used
			// instead.
			shareTo = StringUtils.isBlank(this.friendName) ? "" : shareTo;

			String title = getContext().getString(R.string.template_head)
					.replace("{friend_name}", friendName)
					+ prefix;
			String text = shareTo.replace("{friend_name}", friendName);
			String shareUri = shareImageUri;
			// A leading "Hi" is cut off by removing its two characters; for example "Hi, look"
			// becomes ", look".
			if (text.startsWith("Hi")) {
				text = text.substring(2, text.length());
			}
			// data is passed as the share URL, and the stored image uri becomes the dialog's image
			// path.
			showShareDialog((String) data, text, title, shareUri);
		}
	}
}
