/*
 * Binds one reusable chat row to one kind of message (text, image or video thumbnail, voice, music
 * or share card) and handles taps on it. Each bind method lazily inflates its own ViewStub, hides
 * the other groups through showOnly, and clears the fields that belong to the other kinds, so a
 * recycled holder never acts on the previous message. onClick dispatches by view id: voice plays
 * through AudioDownloadPlayer and is tracked by playbackTracker, music goes to MusicService and is
 * tracked by message 0 of progressHandler, and share, goto and thumbnail taps read the
 * MContentList items to start an activity or a DespiseTask. All progress polling runs through
 * progressHandler, on the thread that created the holder.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.MContentList;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.service.MusicService.Locale;
import com.teltano.loochadroid.service.MusicService.State;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder.IconStyle;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder.PlaybackStyle;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;

/**
 * One holder per row view. It keeps the lazily inflated children and listens for their clicks,
 * long clicks and seek-bar drags itself.
 */
public class ChatMessageViewHolder implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	private View itemGroup;

	private TextView textMessage;

	private View imageGroup;
	private LoadableImageView thumbImage;
	private View videoPlayIcon;

	private View voiceGroup;
	private ProgressBar voicePrepareProgress;
	private ImageView voiceIcon;
	private TextView voiceTips;
	private String voiceUri;
	private SyncFile voiceFile;
	/**
	 * startIcon marks an idle voice clip and stopIcon marks one that is playing; hideVoiceProgress
	 * and updateDownloadProgress switch between them.
	 */
	private IconStyle voiceStyle = new IconStyle();

	private View musicGroup;
	private TextView musicTips;
	private SyncFile musicFile;
	private ProgressBar musicPrepareProgress;
	private ImageView musicIcon;
	private TextView musicNotify;
	private SeekBar musicSeek;
	/**
	 * Supplies the start and stop icons and the background that bindMusic passes to setMusicIcons.
	 */
	private PlaybackStyle musicStyle = new PlaybackStyle();

	private int viewType;
	private Context context;

	private View shareGroup;
	private TextView shareTitle;
	private View shareContent;
	private LoadableImageView shareThumb;
	private TextView shareDesc;
	private TextView shareGoto;
	/**
	 * Every bind method sets this to null. The click handlers parse it only when content is null
	 * and this string is non-empty.
	 */
	@Deprecated
	private String contentJson;
	/**
	 * Message items read by the share, goto and thumbnail click branches. bindImage and bindShare
	 * set it, and the other binds clear it.
	 */
	private MContentList content;

	/**
	 * The container must hold id_item_group, because every stub is looked up beneath that view.
	 */
	public ChatMessageViewHolder(Context context, View container, int viewType) {
		this.context = context;
		this.viewType = viewType;
		itemGroup = container.findViewById(R.id.id_item_group);
	}

	public void setGroupVisible(boolean flag) {
		itemGroup.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inflating a ViewStub takes it out of the hierarchy, so a second findViewById for it would
	 * return null. The null check on textMessage makes later calls reuse the inflated view.
	 */
	private void inflateTextStub() {
		if (textMessage == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_text);
			viewStub.setLayoutResource(R.layout.chat_inflate_text);
			textMessage = (TextView) viewStub.inflate();
			textMessage.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void inflateImageStub() {
		if (imageGroup == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_image);
			viewStub.setLayoutResource(R.layout.chat_inflate_image);
			imageGroup = viewStub.inflate();
			thumbImage = (LoadableImageView) imageGroup.findViewById(R.id.id_message_thumb);
			videoPlayIcon = imageGroup.findViewById(R.id.id_video_play);
			imageGroup.setOnClickListener(this);
			imageGroup.setOnLongClickListener(this);
		}
	}

	private void inflateVoiceStub() {
		if (voiceGroup == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_voice);
			viewStub.setLayoutResource(R.layout.chat_inflate_voice);
			voiceGroup = viewStub.inflate();
			voicePrepareProgress = (ProgressBar) voiceGroup.findViewById(R.id.id_prepare_progress);
			voiceIcon = (ImageView) voiceGroup.findViewById(R.id.id_voice_icon);
			voiceTips = (TextView) voiceGroup.findViewById(R.id.id_voice_tips);
			voiceIcon.setOnClickListener(this);
			voiceIcon.setOnLongClickListener(this);
		}
	}

	private void inflateMusicStub() {
		if (musicGroup == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_music);
			viewStub.setLayoutResource(R.layout.chat_inflate_music);
			musicGroup = viewStub.inflate();
			musicTips = (TextView) musicGroup.findViewById(R.id.id_music_tips);
			musicPrepareProgress = (ProgressBar) musicGroup.findViewById(R.id.id_music_prepare_progress);
			musicIcon = (ImageView) musicGroup.findViewById(R.id.id_music_icon);
			musicNotify = (TextView) musicGroup.findViewById(R.id.id_music_notify);
			musicSeek = (SeekBar) musicGroup.findViewById(R.id.id_music_seek);
			musicIcon.setOnClickListener(this);
			musicIcon.setOnLongClickListener(this);
			musicSeek.setOnSeekBarChangeListener(this);
		}
	}

	private void inflateShareStub() {
		if (shareGroup == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_share);
			viewStub.setLayoutResource(R.layout.chat_inflate_share);
			shareGroup = viewStub.inflate();

			shareTitle = (TextView) shareGroup.findViewById(R.id.id_share_title);
			shareContent = shareGroup.findViewById(R.id.id_share_content);
			shareThumb = (LoadableImageView) shareGroup.findViewById(R.id.id_share_thumb);
			shareDesc = (TextView) shareGroup.findViewById(R.id.id_share_desc);
			shareGoto = (TextView) shareGroup.findViewById(R.id.id_share_goto);

			shareContent.setOnClickListener(this);
			shareContent.setOnLongClickListener(this);
			shareGoto.setOnClickListener(this);
		}
	}

	/**
	 * Groups that were never inflated are still null and are skipped. Passing null hides every
	 * inflated group.
	 */
	private void showOnly(View v) {
		if (textMessage != null)
			textMessage.setVisibility(v == textMessage ? View.VISIBLE : View.GONE);
		if (imageGroup != null)
			imageGroup.setVisibility(v == imageGroup ? View.VISIBLE : View.GONE);
		if (voiceGroup != null)
			voiceGroup.setVisibility(v == voiceGroup ? View.VISIBLE : View.GONE);
		if (musicGroup != null)
			musicGroup.setVisibility(v == musicGroup ? View.VISIBLE : View.GONE);
		if (shareGroup != null)
			shareGroup.setVisibility(v == shareGroup ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clearing the voice, music and content fields stops a reused holder from replaying or
	 * reopening the message it showed before.
	 */
	public void bindText(String message) {
		inflateTextStub();
		showOnly(textMessage);

		voiceUri = null;
		musicFile = null;
		contentJson = null;
		content = null;
		voiceFile = null;

		// A non-null result switches on link handling, and its plain text replaces the message.
		// Both are then handed to EmojiSpanParser, so mention spans survive the emoji pass.
		SpannableString spannableMentionString = MentionParser.toSpannable(message);

		if (spannableMentionString != null) {
			message = spannableMentionString.toString();
			textMessage.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textMessage.setMovementMethod(null);
		}
		SpannableString spannableString = EmojiSpanParser.parse(spannableMentionString, message, context);
		textMessage.setText(spannableString);
	}

	/**
	 * Stores the items that the thumbnail click branch reads to build the gallery or video list.
	 */
	public void bindImage(String thumb, boolean isThumb, MContentList _content, int width, int height) {
		contentJson = null;
		content = _content;
		bindImageSize(thumb, isThumb, width, height);
	}

	private void bindImageSize(String thumb, boolean isThumb, int width, int height) {
		inflateImageStub();
		showOnly(imageGroup);

		voiceUri = null;
		musicFile = null;
		voiceFile = null;

		// When either size is zero, the layout params keep whatever the last bind left. Example:
		// width 800, height 600 and a limit of 400 give maxHeight 400*600/800 = 300, so the
		// thumbnail is 400x300. A 200x150 image keeps its size, because maxHeight (600) is larger
		// than 150.
		if (width != 0 && height != 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
			if (params != null) {
				final int maxWidth = context.getResources()
						.getDimensionPixelSize(com.teltano.loochashareutil.R.dimen.max_image_height);
				final int maxHeight = maxWidth * height / width;

				params.width = Math.min(width, maxWidth);
				params.height = Math.min(height, maxHeight);
			}
		}

		thumbImage.loadImage(thumb);
		// isThumb marks a video thumbnail and shows the play overlay on top of it.
		videoPlayIcon.setVisibility(isThumb ? View.VISIBLE : View.GONE);
	}

	public void bindVoice(final SyncFile syncFile) {
		inflateVoiceStub();
		showOnly(voiceGroup);

		musicFile = null;
		contentJson = null;
		content = null;

		if (syncFile != null) {
			voiceFile = syncFile;
			// Prefers the downloaded local file when it still exists on disk, and falls back to
			// the remote uri otherwise.
			voiceUri = (syncFile.local_uri != null && new File(syncFile.local_uri).exists()) ?
					syncFile.local_uri : syncFile.uri;
			try {
				// A null result throws at meta.duration. The catch below absorbs it, and the icon
				// and tips keep their earlier state.
				AudioFileMetadata meta = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
				String duration = String.valueOf(meta.duration);
				if (!TextUtils.isEmpty(duration)) {
					voiceIcon.setImageResource(voiceStyle.startIcon);
					voiceIcon.setVisibility(View.VISIBLE);
					if (voiceTips != null)
						voiceTips.setText(context.getString(R.string.message_voice_desc, duration));
				}
				// If the player is already handling this clip, for example after the row was
				// recycled and bound again, polling restarts so the progress view picks up again.
				final String url = AudioDownloadPlayer.getInstance().getUrl();
				if (!TextUtils.isEmpty(url) && voiceUri.equals(url))
					progressHandler.post(playbackTracker);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches the file against MusicService's current cache entry. Only the matching row shows
	 * playing, paused or preparing state; every other row resets to idle.
	 */
	public void bindMusic(String name, long size, State st, Locale loc, SyncFileCache cache, final SyncFile syncFile) {
		inflateMusicStub();
		showOnly(musicGroup);

		voiceUri = null;
		contentJson = null;
		content = null;
		voiceFile = null;
		musicFile = syncFile;

		musicIcon.setImageResource(musicStyle.startIcon);
		musicTips.setText(name);
		if(size > 0){
			musicNotify.setText(FileUtils.formatSize(size));
		} else {
			musicNotify.setText("");
		}
		musicGroup.setVisibility(View.VISIBLE);

		boolean match = false;
		if (cache != null && syncFile != null) {
			// A file with no file_id can only be a local one. It matches when a SyncFileCache
			// built from it hashes the same as the given cache and the locale is LOCAL. A server
			// file must match both file_id and messageId under SERVER.
			if (TextUtils.isEmpty(syncFile.file_id)) {
				SyncFileCache full = new SyncFileCache(syncFile.local_uri, syncFile, 0);
				if (loc == Locale.LOCAL && full.hashCode() == cache.hashCode())
					match = true;
			} else {
				if (loc == Locale.SERVER && syncFile.file_id.equals(cache.syncFile.file_id) &&
						syncFile.messageId.equals(cache.syncFile.messageId))
					match = true;
			}
		}

		if (match && st != State.STOP) {
			// The tag lets onStopTrackingTouch check that this bar belongs to the track now
			// playing.
			musicSeek.setTag(syncFile.messageId);
			// iconId stays 0 for PREPARE, so setMusicIcons leaves the image unchanged and only
			// sets the background.
			int iconId = 0, bgId = musicStyle.backgroundRes;
			if (st == State.PLAY) {
				iconId = musicStyle.stopIcon;
				// Sends the first progress tick after one second with the seek bar attached.
				// handleMessage then keeps re-sending it.
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, musicSeek), 1000);
			} else if (st == State.PAUSE) {
				iconId = musicStyle.startIcon;
				if (progressHandler.hasMessages(0))
					progressHandler.removeMessages(0);
			} else if (st == State.PREPARE) {
				// Posting runs this after bindMusic returns, that is, after the progress bar is
				// hidden at the end of the method. That order leaves the spinner visible while the
				// track prepares.
				progressHandler.post(new Runnable() {
					@Override
					public void run() {
						setMusicIcons(0, android.R.color.transparent);
						musicPrepareProgress.setVisibility(View.VISIBLE);
						musicPrepareProgress.setIndeterminate(true);
					}
				});
			}
			setMusicIcons(iconId, bgId);
		} else {
			// A row that does not match loses its tag and progress, and any pending tick is
			// cancelled so it cannot update this recycled bar.
			musicSeek.setTag(null);
			setMusicIcons(musicStyle.startIcon, musicStyle.backgroundRes);
			musicSeek.setProgress(0);
			if (progressHandler.hasMessages(0))
				progressHandler.removeMessages(0);
		}
		musicPrepareProgress.setVisibility(View.GONE);
	}

	/**
	 * A zero id means the image or background is left as it is.
	 */
	private void setMusicIcons(int iconId, int bgId) {
		if (iconId != 0)
			musicIcon.setImageResource(iconId);
		if (bgId != 0)
			musicIcon.setBackgroundResource(bgId);
	}

	/**
	 * Stores the items that the share and goto clicks read, then fills the card.
	 */
	public void bindShare(String title, String thumb, String desc, String gotoText, MContentList _content) {
		contentJson = null;
		content = _content;
		bindShareContent(title, thumb, desc, gotoText);
	}

	private void bindShareContent(String title, String thumb, String desc, String gotoText) {
		inflateShareStub();
		showOnly(shareGroup);

		voiceUri = null;
		musicFile = null;
		voiceFile = null;

		if (TextUtils.isEmpty(title)) {
			shareTitle.setVisibility(View.GONE);
		} else {
			shareTitle.setVisibility(View.VISIBLE);
			shareTitle.setText(title);
		}

		// With no thumbnail and no description, the card falls back to the last item of type 7. It
		// shows an audio icon and the file name only when that file's type parses to 4. A missing
		// item throws and is caught, and the card is left partly filled.
		if (TextUtils.isEmpty(thumb) && TextUtils.isEmpty(desc)) {
			try {
				if (content == null)
					content = JsonSerializer.fromJsonString(contentJson, MContentList.class);
				if (content != null) {
					MContent audio = content.findLastByType(7);
					SyncFile syncFile = (SyncFile) audio.getBase();
					if (ValueParser.parseInt(syncFile.type) == 4) {
						shareDesc.setMaxLines(4);
						shareContent.setVisibility(View.VISIBLE);
						shareThumb.setVisibility(View.VISIBLE);
						shareThumb.setImageResource(R.drawable.ic_share_audio);
						shareDesc.setText(syncFile.name);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The description may use 30 lines when it is shown alone, 7 lines beside a thumbnail,
			// and 4 lines for the audio fallback.
			if (TextUtils.isEmpty(thumb)) {
				shareDesc.setMaxLines(30);
				shareContent.setVisibility(View.VISIBLE);
				shareThumb.setVisibility(View.GONE);
				shareDesc.setText(desc);
			} else {
				shareDesc.setMaxLines(7);
				shareContent.setVisibility(View.VISIBLE);
				shareThumb.setVisibility(View.VISIBLE);
				shareThumb.loadImage(thumb);
				shareDesc.setText(desc);
			}
		}

		// When a goto button is shown, taps on the content area are switched off, so only the
		// button responds.
		if (TextUtils.isEmpty(gotoText)) {
			shareGoto.setVisibility(View.GONE);
			shareContent.setClickable(true);
		} else {
			shareContent.setClickable(false);
			shareGoto.setVisibility(View.VISIBLE);
			shareGoto.setText(gotoText);
		}
	}

	/**
	 * Inflates the share stub first, so this can be called before bindShare.
	 */
	public void setShareGotoBackground(int resId) {
		inflateShareStub();
		shareGoto.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_voice_icon) {
			// voiceFile is set only by bindVoice with a non-null file. This check keeps the voice
			// icon inactive for any other bind.
			if (!TextUtils.isEmpty(voiceUri) && voiceFile != null) {
				AudioDownloadPlayer.getInstance().play(voiceUri, context);
				AudioDownloadPlayer.getInstance().setInfo(voiceFile.file_id, voiceFile.messageId);
				// Starts the 300 ms polling that switches the voice icon and progress bar while
				// the clip buffers and plays.
				progressHandler.post(playbackTracker);
			}
		} else if (v.getId() == R.id.id_music_icon) {
			if (musicFile != null) {
				MusicService.getInstance().playFileWithLoop(musicFile, true);
			}
		} else if (v.getId() == R.id.id_share_content) {
			// Parses the items lazily. A parse failure leaves content null, and the checks below
			// then return without acting.
			if (content == null && !TextUtils.isEmpty(contentJson)){
				try {
					content = JsonSerializer.fromJsonString(contentJson, MContentList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (content == null || content.contents == null || content.contents.isEmpty())
				return;

			String data = "", url = null, json = null;
			PMShareMessageInfo spaceProperty = null;
			// A later item of the same type overwrites an earlier one, so the last item of each
			// type wins. data stays "" when no type 12 item exists.
			for (MContent mContent : content.contents) {
				int type = ValueParser.parseInt(mContent.getType());
				if (type == 54) {
					spaceProperty = (PMShareMessageInfo) mContent.getBase();
				} else if (type == 53) {
					url = mContent.getMessage();
				} else if (type == 59) {
					json = mContent.getMessage();//就先默认取最后一个
				} else if (type == 12) {
					data = mContent.getMessage();
				}
			}

			// A share-info item takes precedence over a JSON item.
			if (spaceProperty != null) {
				openShareMessage(spaceProperty, url, data);
			} else if (json != null) {
				CampusHelper.openFromJson(context, json);
			}

		} else if (v.getId() == R.id.id_share_goto) {
			if (content == null && !TextUtils.isEmpty(contentJson)){
				try {
					content = JsonSerializer.fromJsonString(contentJson, MContentList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (content == null || content.contents == null || content.contents.isEmpty())
				return;

			PMAppInfo appInfo = null;
			// The first type 27, item 3 entry with a non-empty message starts a DespiseTask and
			// returns at once, even if an app info item was already seen. Otherwise the last type
			// 43 app info opens in the web view.
			for (MContent mContent : content.contents) {
				int type = ValueParser.parseInt(mContent.getType());
				int item = ValueParser.parseInt(mContent.getItem());
				if (type == 27 && item == 3) {
					String url = mContent.getMessage();
					if (!TextUtils.isEmpty(url)) {
						new DespiseTask().execute(2, url);
						return;
					}
				} else if (type == 43) {
					appInfo = (PMAppInfo) mContent.getBase();
				}
			}

			if (appInfo != null) {
				Intent intent = new Intent(context, ActWebView.class);
				intent.putExtra("title", appInfo.name);
				intent.putExtra("intent_url", appInfo.link);
				context.startActivity(intent);
			}

		} else if (v.getId() == R.id.id_thumb_group) {
			if (content == null && !TextUtils.isEmpty(contentJson)){
				try {
					content = JsonSerializer.fromJsonString(contentJson, MContentList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (content == null || content.contents == null || content.contents.isEmpty())
				return;

			// Type 34 items are built from their message text, which serves as both local and
			// remote uri, with type "3". Type 7 items use the attached SyncFile as it is.
			ArrayList<SyncFile> images = new ArrayList<>();
			for (MContent mContent : content.contents) {
				int type = ValueParser.parseInt(mContent.getType());
				if (type == 34) {
					SyncFile file = new SyncFile();
					file.local_uri = mContent.getMessage();
					file.uri = mContent.getMessage();
					file.type = String.valueOf(3);
					file.file_id = mContent.getMessageId();
					images.add(file);
				} else if (type == 7) {
					SyncFile file = (SyncFile) mContent.getBase();
					images.add(file);
				}
			}

			// Only a single file of type "5" opens the video player. Any other non-empty list
			// opens the gallery.
			if (images != null && images.size() == 1) {
				SyncFile file = images.get(0);
				if (TextUtils.equals(file.type, String.valueOf(5))) {
					try {
						Intent intent = new Intent(context, ActVideoPlayer.class);
						intent.setDataAndType(Uri.parse(file.uri), "video/*");
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						AppHelper.showToastWithType(context.getString(com.teltano.loochadroid.R.string.video_err), 0, 1);
					}
					return;
				}
			}

			if (!images.isEmpty())
				FileOpener.openGallery(images, context);
		}
	}

	/**
	 * Hands the gesture to the row view, so the row's own long-click handling runs. Returning true
	 * consumes the event.
	 */
	@Override
	public boolean onLongClick(View v) {
		itemGroup.performLongClick();
		return true;
	}

	/**
	 * Bound to the thread that creates the holder. Message 0 refreshes the position text and
	 * progress every second, then posts itself again while the music row is shown and attached,
	 * until it is removed.
	 */
	private Handler progressHandler = new Handler() {
		// msg.obj is the seek bar that bindMusic attaches, and it is passed along to each
		// following tick.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (musicGroup == null || musicGroup.getVisibility() != View.VISIBLE
							|| musicGroup.getWindowToken() == null)
						break;
					MusicService service = MusicService.getInstance();
					musicNotify.setText(service.getPositionText() + "/" + service.getDurationText());
					if (msg.obj != null)
						((ProgressBar) msg.obj).setProgress(service.getProgressPercent());
					progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.obj), 1000);
				}
				break;
				default:
					break;
			}
		};
	};

	/**
	 * Polls the voice player while it is handling this row's clip. States 4 and 2 re-post every
	 * 300 ms. States 1 and 3, or a different url, restore the idle icon and stop polling. Any
	 * other state stops polling without changing the view.
	 */
	private Runnable playbackTracker = new Runnable() {
		@Override
		public void run() {
			final String url = AudioDownloadPlayer.getInstance().getUrl();
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(voiceUri) && url.endsWith(voiceUri)) {
				int state = AudioDownloadPlayer.getInstance().getState();
				if (state == 1 || state == 3) {
					progressHandler.post(hideVoiceProgress);
				} else if (state == 4) {
					progressHandler.post(updateDownloadProgress);
					progressHandler.postDelayed(this, 300);
				} else if (state == 2) {
					progressHandler.post(showIndeterminateProgress);
					progressHandler.postDelayed(this, 300);
				}
			} else {
				progressHandler.post(hideVoiceProgress);
			}
		}
	};

	private Runnable hideVoiceProgress = new Runnable() {
		@Override
		public void run() {
			if (voicePrepareProgress != null)
				voicePrepareProgress.setVisibility(View.GONE);
			// The idle icon also marks the end of playback, because this runs once the player
			// leaves the tracked states.
			voiceIcon.setImageResource(voiceStyle.startIcon);
		}
	};

	private Runnable updateDownloadProgress = new Runnable() {
		@Override
		public void run() {
			// The stop icon tells the user that tapping again acts on the clip that is playing.
			voiceIcon.setImageResource(voiceStyle.stopIcon);

			int duration = AudioDownloadPlayer.getInstance().getDuration();
			int current = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("tester", "current position:", current, "; duration:", duration);
			if (voicePrepareProgress != null) {
				voicePrepareProgress.setVisibility(View.VISIBLE);
				voicePrepareProgress.setIndeterminate(false);
				// Scales the position to the bar's maximum. Example: position 3000 of 12000 with a
				// maximum of 100 gives 25.
				voicePrepareProgress.setProgress(current * voicePrepareProgress.getMax() / duration);
			}
		}
	};

	private Runnable showIndeterminateProgress = new Runnable() {
		@Override
		public void run() {
			if (voicePrepareProgress != null) {
				voicePrepareProgress.setVisibility(View.VISIBLE);
				voicePrepareProgress.setIndeterminate(true);
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeks only when the bar's tag equals the message id that MusicService is playing, so
	 * dragging a stale bar cannot move another track.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (MusicService.getInstance() != null && seekBar.getTag() != null &&
				seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId())) {
			MusicService.getInstance().seekToPercent(seekBar.getProgress());
		}
	}

	/**
	 * Chooses the screen for a shared space message. An empty message id opens the raw url in the
	 * web view with data as the title. Otherwise, permanent-error types and news items go to the
	 * content detail screen; types 15, 13 and 4000 each open their own screen; and any other
	 * message opens the web space detail when a url is present, or the native space detail when it
	 * is not.
	 */
	private void openShareMessage(PMShareMessageInfo spaceProperty, String url, String data) {
		String spaceId = spaceProperty.message_id;
		String spaceType = spaceProperty.space_type;
		String messageType = spaceProperty.message_type;
		String userId = spaceProperty.space_owner_id;
		if (TextUtils.isEmpty(spaceId)) {
			Intent detailIntent = new Intent(context, ActWebView.class);
			detailIntent.putExtra("title", data);
			detailIntent.putExtra("intent_url", url);
			context.startActivity(detailIntent);
			return;
		}

		//不能跳到内容详情页面的内容
		if (SpaceMessageUploader.isPermanentError(messageType) || ValueParser.parseBoolean(spaceProperty.news_flag)) {
			// An empty message type opens nothing, but the method still returns, so none of the
			// branches below run.
			if (!TextUtils.isEmpty(messageType)) {
				Intent intent = new Intent(context, ActCampusContentInfoDetail.class);
				intent.putExtra("is_home_space", false);
				intent.putExtra("code", "3");
				intent.putExtra("infoId", spaceId);
				intent.putExtra("type", messageType);
				intent.putExtra("flowId", -1);
				CampusActivityManager.startIfAllowed(context, intent);
			}
			return;
		}

		if (String.valueOf(15).equals(messageType)) {
			Intent intent = new Intent(context, ActTopicDetail.class);
			intent.putExtra("space_owner_id", userId);
			intent.putExtra("message_id", spaceId);
			intent.putExtra("is_home_space", false);
			context.startActivity(intent);

		} else if (String.valueOf(13).equals(messageType)) {
			Intent intent = new Intent(context, ActCampusSpaceDouble.class);
			intent.putExtra("space_id", spaceId);
			intent.putExtra("space_owner_id", userId);
			intent.putExtra("is_home_space", false);
			context.startActivity(intent);

		} else if (String.valueOf(4000).equals(messageType)) {
			Intent intent = new Intent(context, ActCampusSpaceChallenge.class);
			intent.putExtra("pk_user_id", userId);
			intent.putExtra("pk_compete_id", spaceId);
			intent.putExtra("pk_extra_type", 0);
			context.startActivity(intent);

		} else if(!TextUtils.isEmpty(url)){
			CacheContent cacheContent = new CacheContent(spaceId, userId, null, spaceType, messageType, null, null, null);
			cacheContent.url = url;
			CampusHelper.openWebSpaceDetail(context, cacheContent);
		}else {
			Intent intent = new Intent(context, ActCampusSpaceDetail.class);
			intent.putExtra("is_home_space", false);
			// Only type 14 gets a title extra. The detail screen is opened the same way for every
			// other type.
			if (String.valueOf(14).equals(messageType))
				intent.putExtra("title", context.getString(R.string.message_boll));
			intent.putExtra("space_id", spaceId);
			intent.putExtra("space_owner_id", userId);
			context.startActivity(intent);
		}
	}

	/**
	 * Being static, the task holds no reference to the holder or its context, and its toast uses
	 * the application instance. doInBackground returns 0 on success, -2 on ConnectException and -1
	 * on the two server exceptions.
	 */
	private static class DespiseTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			PersonalMessageProcessor processor;
			try {
				processor = ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
				processor.recallMessage(params[0]);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
				return -2;
			} catch (ResponseCodeException e) {
				e.printStackTrace();
			} catch (ServerResponseException e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			int id = 0;
			// Only 0 and -2 have a message. A result of -1 leaves id at 0, so no toast is shown.
			switch (result) {
				case 0:
					id = com.teltano.loochadroid.R.string.string_pms_despise;
					break;
				case -2:
					id = com.seltevo.portalclient.R.string.network_error_try_later;
					break;
			}
			if (id != 0) {
				ToastHelper.showToast(BaseApplication.getInstance(), id, 0);
			}
		}
	}
}
