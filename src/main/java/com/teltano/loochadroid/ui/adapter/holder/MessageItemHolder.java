/*
 * Binds one chat or space message to the views of a list row: text with mentions and emoji, a
 * voice clip, thumbnails or a micro video, a music file and an attachment count, and handles the
 * clicks that play audio, open media or list files. bindMessage drives the binding: it calls
 * reset, then each section in a fixed order, and every section looks up its views by id and
 * tolerates most missing ones. Audio state is kept in sync by polling. A static shared handler
 * runs the voice runnables every 300 ms, and the per-instance progressHandler refreshes the music
 * position every second. messageType chooses which processor answers the content queries behind
 * the music, media and attachment clicks.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.task.MContentLoadTask;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.FileListViewDialog;
import com.teltano.loochadroid.ui.widget.MicroVideoView;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.loochadroid.drawable.LoadingDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageItemHolder {
	/**
	 * Static, so every holder shares one handler; the no-argument constructor ties it to the
	 * looper of the thread that first loads this class. The voice runnables and the deferred
	 * PREPARE update are posted here.
	 */
	protected static Handler mainHandler = new Handler();
	public Context context;
	/**
	 * Read by queryFiles, queryMedia and queryAttachments to pick a processor; values 1, 2, 4 and
	 * 5 are routed, and any other value makes those queries return null.
	 */
	private int messageType = -1;
	public TextView textView; // 文本内容
	public TextView moreView;
	public View.OnClickListener thumbClickListener; // 缩略图点击事件
	public View.OnClickListener musicClickListener; // 音乐点击事件
	public View.OnClickListener filePlayClickListener;
	public View.OnClickListener voiceClickListener; // 语音点击事件
	public View.OnClickListener fileClickListener; // 附件查看
	public View thumbGroup; // 缩略图容器
	public LoadableImageView thumb1; // 缩略图
	public LoadableImageView thumb2;
	public TextView thumbTips; // 缩略图提示信息
	public ImageView videoPlayIcon1;
	public ImageView videoPlayIcon2;
	public View voiceGroup; // 语音容器
	public ImageView voiceIcon; // 语音图标
	public TextView voiceTips; // 语音信息
	public ProgressBar prepareProgress;
	public View musicGroup; // 音乐容器
	public ImageView musicIcon; // 音乐图标
	public ProgressBar musicPrepareProgress;
	public TextView musicTips; // 音乐信息
	public TextView musicTime;
	public SeekBar musicSeek; // 播放进度
	/**
	 * Used for the music icon; bindMusicFile replaces it when given a style, and the replacement
	 * stays for later binds of this holder.
	 */
	public PlaybackStyle playbackStyle; // 音频播放样式
	/**
	 * Used for the voice icon; bindVoiceStyled replaces it when given a style, and the runnables
	 * below read whichever style is current.
	 */
	public IconStyle iconStyle;
	public View fileGroup; // 文件信息
	public ImageView fileIcon; // 文件图标
	public TextView fileTips; // 文件描述
	public MicroVideoView microVideo;
	public ImageView pkIconView; // 挑战图标
	public View normalContentView; // 普通内容

	/**
	 * Read by setTextWithLinks on the next text set; when true, the text first goes through
	 * MentionParser.
	 */
	private boolean linkEnabled = false;

	/**
	 * Message 0 drives a self-repeating progress poll: each run writes "position/duration" from
	 * MusicService into musicTime, sets the bar held in msg.obj to the service's percent, and
	 * queues the same message 1000 ms later. The chain ends when removeMessages(0) is called, or
	 * when the weakly held bar has been collected.
	 */
	protected Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (musicTime != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(MusicService.getInstance().getPositionText()).append("/")
							.append(MusicService.getInstance().getDurationText());
					musicTime.setText(sb.toString());
				}
				// A message without a bar refreshes the time text once and is not requeued.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ProgressBar musicPlayProgressSeek = ((WeakReference<ProgressBar>) msg.obj)
							.get();
					if (musicPlayProgressSeek != null) {
						musicPlayProgressSeek.setProgress(MusicService
								.getInstance().getProgressPercent());
						// Requeuing with the same msg.obj keeps one weak reference for the whole
						// chain, so this handler never keeps the bar alive by itself.
						progressHandler.sendMessageDelayed(
								progressHandler.obtainMessage(0, msg.obj), 1000);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Every view is looked up by id and may be null when the row layout lacks it, which is why
	 * most binders check for null first. The listeners are created before bindClickListeners
	 * attaches them at the end.
	 */
	public MessageItemHolder(int messageType, View root, Context cxt) {
		this.messageType = messageType;
		context = cxt;
		playbackStyle = new PlaybackStyle();
		iconStyle = new IconStyle();
		textView = (TextView) root
				.findViewById(R.id.id_message_item_plain_text);
		// 点击“更多”
		moreView = (TextView) root
				.findViewById(R.id.id_message_item_text_more);
		// The toggle is wired only when both views exist, matching the guard in updateText; each
		// click flips expanded and redraws through updateText.
		if (textView != null && moreView != null) {
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					expanded = !expanded; // toggle
					updateText();
				}
			});
		}
		// The clicked thumbnail's tag is the message id set by bindThumbsWithTag; a blank id is
		// ignored by startTask.
		this.thumbClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String messageId = (String) v.getTag();
				startTask(messageId);
			}
		};
		this.musicClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePlayClick(v);
			}

		};
		// Reads the message id from the default tag and the owner id from the position tag.
		// bindClickListeners does not attach this listener, so whoever attaches it must also set
		// both tags.
		this.filePlayClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message_id = (String) v.getTag();
				String owner_id = (String) v.getTag(com.teltano.loochadroid.R.id.position);
				playFile(message_id, owner_id);
			}
			
		};
		// The url comes from the indexPosition tag written by bindVoiceStyled.
		this.voiceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				playVoice(url, MessageItemHolder.this.context);
			}
		};
		this.fileClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String messageId = (String) view.getTag();
				showFileList(messageId);
			}
		};
		thumbGroup = root
				.findViewById(R.id.id_message_item_thumb_group);
		thumb1 = (LoadableImageView) root
				.findViewById(R.id.id_message_item_thumb_1);
		thumb2 = (LoadableImageView) root
				.findViewById(R.id.id_message_item_thumb_2);
		this.thumbTips = (TextView) root
				.findViewById(R.id.id_message_item_thumb_tips);
		this.videoPlayIcon1 = (ImageView) root.findViewById(R.id.id_message_item_video_play_1);
		this.videoPlayIcon2 = (ImageView) root.findViewById(R.id.id_message_item_video_play_2);
		// -- voice group --
		voiceGroup = root
				.findViewById(R.id.id_message_item_voice_group);
		voiceIcon = (ImageView) root
				.findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
		voiceTips = (TextView) root
				.findViewById(R.id.id_message_item_voice_tips);
		prepareProgress = (ProgressBar) root.findViewById(R.id.operation_prepare_progress);
		// -- music group --
		musicGroup = root
				.findViewById(R.id.id_message_item_music_group);
		musicIcon = (ImageView) root
				.findViewById(R.id.id_message_item_music_icon);
		musicPrepareProgress = (ProgressBar) root.findViewById(R.id.id_music_operation_prepare_progress);
		musicTips = (TextView) root
				.findViewById(R.id.id_message_item_music_tips);
		musicTime = (TextView) root
				.findViewById(R.id.id_music_notify_group);
		musicSeek = (SeekBar) root
				.findViewById(R.id.id_message_item_music_seek);
		// On release, playback seeks only when this bar's tag, the message id set by bindMusic or
		// bindMusicStyled, equals the service's current message id, so dragging another row's bar
		// leaves playback alone. The bar's progress is passed as a percent.
		if (musicSeek != null) {
			musicSeek
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if (MusicService.getInstance() != null) {
								if (seekBar.getTag() != null)
									if ((seekBar.getTag().toString())
											.equals(MusicService.getInstance()
													.getCurrentMessageId())) {
										MusicService.getInstance().seekToPercent(
												seekBar.getProgress());
									}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
						}
					});
		}
		fileGroup = root
				.findViewById(R.id.id_message_item_file_group);
		fileIcon = (ImageView) root
				.findViewById(R.id.id_message_item_file_icon);
		fileTips = (TextView) root
				.findViewById(R.id.id_message_item_file_tips);
		microVideo = (MicroVideoView)root.findViewById(R.id.id_micro_video);
		pkIconView = (ImageView) root.findViewById(R.id.id_message_item_pk_icon);
		normalContentView = root.findViewById(R.id.id_message_item_normal_content);
		bindClickListeners();
	}

	private String content;
	/**
	 * Starts true, so text set through setText before any setContent shows in full.
	 */
	private boolean expanded = true;

	public void setContent(String content) {
		this.content = content;
		// Each new content starts collapsed, unless setExpandText(true) asked for the whole text.
		// The default of true applies only until setContent is first called.
		this.expanded = expandText; // collapse
		updateText();
	}

	/**
	 * Copied into expanded by every setContent call.
	 */
	private boolean expandText = false;

	public void setExpandText(boolean expandText) {
		this.expandText = expandText;
	}

	/**
	 * Long text is cut at 140 characters. For example, a 200-character message that is collapsed
	 * shows its first 140 characters plus "..." with the open label followed by ">>"; when
	 * expanded it shows all 200 with "<<" before the close label. A message of exactly 140
	 * characters shows whole and hides the toggle. A null content returns after the toggle has
	 * been made visible, leaving the old text in place.
	 */
	private void updateText() {
		if (textView != null && moreView != null) {
			moreView.setVisibility(View.VISIBLE);
			String msg = content;
			if (msg == null) {
				return;
			}

			if (msg.length() > 140) {
				moreView.setVisibility(View.VISIBLE);
				if (expanded) {
					// Goes through setSpannableText, so mentions and emoji are applied to the
					// shown text, including the cut version.
					setText(msg);
					moreView.setText("<<"
							+ context.getResources().getString(
									R.string.close_up));
				} else {
					String subString = msg.substring(0, 140);
					setText(subString + "...");
					moreView.setText(context.getResources().getString(
							R.string.open_up)
							+ ">>");
				}
			} else {
				setText(msg);
				moreView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Protected so subclasses can change the wiring; each listener is attached only when its view
	 * exists.
	 */
	protected void bindClickListeners() {
		if (this.thumb1 != null) {
			this.thumb1.setOnClickListener(thumbClickListener);
		}
		if (this.thumb2 != null) {
			this.thumb2.setOnClickListener(thumbClickListener);
		}
		if (this.voiceIcon != null) {
			this.voiceIcon.setOnClickListener(this.voiceClickListener);
		}
		if (this.musicIcon != null) {
			this.musicIcon.setOnClickListener(this.musicClickListener);
		}
		if(this.fileIcon != null) {
			this.fileIcon.setOnClickListener(this.fileClickListener);
		}
	}

	/****************************************************************/
	/** Text operations. **/
	/****************************************************************/

	/**
	 * Keeps the backing model data for the thumbnail. Doesn't have special
	 * meaning at this level.
	 */
	private String imageUri;

	/**
	 * Kept only for showMedia, which falls back to opening this single image when a message has no
	 * media rows.
	 */
	public void setImageUri(String uri) {
		this.imageUri = uri;
	}

	/**
	 * Set the text message.
	 * 
	 * @param text
	 *            new text
	 */
	public void setText(String text) {
		setTextWithLinks(text, null, null);
	}

	/**
	 * Only turns link movement on; passing false leaves the current movement method as it is.
	 */
	public void setLinkMovable(boolean linkMovable) {
		if (linkMovable && textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Does not redraw the text already shown; the flag takes effect on the next setText or
	 * setTextWithLinks.
	 */
	public void setLinkEnabled(boolean enabled) {
		this.linkEnabled = enabled;
		if (enabled && textView != null) {
		}
	}

	private boolean isLinkEnabled() {
		return linkEnabled;
	}

	/**
	 * Subclasses that return true make setSpannableText build a sender mention span when a user id
	 * and name are given.
	 */
	protected boolean isSelectable() {
		return false;
	}

	// bind content(includes user)
	protected void setTextInfo(String text, String userId, String userName,
			String messageId) {
		// messageId is accepted for subclasses; this version binds only the text and sender.
		this.setTextWithLinks(text, userId, userName);
	}

	public void setTextWithLinks(String text, String userId, String userName) {
		setSpannableText(textView, context, isLinkEnabled(), isSelectable(),
				text, userId, userName);
	}

	/**
	 * Builds the shown text in three steps. With links enabled, MentionParser converts the text,
	 * and the spannable's plain string replaces realText; a null result clears the movement
	 * method. If isSelectable is true and both user fields are non-blank, a sender mention span
	 * over realText is built. Otherwise the mention spannable is kept, and it may be null. Finally
	 * EmojiSpanParser gets that spannable and realText; a non-null result is shown, and otherwise
	 * plain realText is shown. textView must not be null.
	 */
	public static void setSpannableText(TextView textView, Context cxt,
			boolean isLinkEnable, boolean isSelectable, String text,
			final String userId, final String userName) {
		SpannableString spannable = null;
		String realText = text;
		if (isLinkEnable) {
			if ((spannable = MentionParser.toSpannable(text)) != null) {
				realText = spannable.toString();
			} else {
				textView.setMovementMethod(null);
			}
		}
		SpannableString lastSpannable = null;
		if (isSelectable && !StringUtils.isBlank(userId)
				&& !StringUtils.isBlank(userName)) {
			UserEntity from = new UserEntity(userId, userName);
			lastSpannable = MentionParser.buildMentionSpan(cxt, realText, from);
		} else {
			lastSpannable = spannable;
		}

		lastSpannable = EmojiSpanParser.parse(lastSpannable, realText, cxt);
		if (lastSpannable != null) {
			textView.setText(lastSpannable);
			textView.setVisibility(View.VISIBLE);
		} else {
			// A null text hides the view and sets emptyText, so a recycled row never keeps the
			// previous message's words.
			if (realText != null) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
			textView.setText(realText == null ? emptyText : realText);
		}
	}

	/****************************************************************/
	/** Voice operations. **/
	/****************************************************************/
	private String voiceUrl;

	/**
	 * Set the voice.
	 * 
	 * @param url
	 *            url or local path
	 * @param desc
	 *            voice's description
	 */
	public void bindVoice(String url, String desc) {
		bindVoiceStyled(url, desc, null);
	}
	
	/**
	 * A blank url changes nothing, so the voice group keeps the state left by reset. voiceUrl is
	 * stored for any non-blank url, but the icon, tips and group are shown only when desc is
	 * non-blank; voiceIcon must then exist.
	 */
	public void bindVoiceStyled(String url, String desc, IconStyle style) {
		if(!StringUtils.isBlank(url)) {
			if (style != null) {
				iconStyle = style;
			}
			voiceUrl = url;
			if (!StringUtils.isBlank(desc)) {
				voiceIcon.setImageResource(iconStyle.startIcon);
				voiceIcon.setTag(com.teltano.loochadroid.R.id.indexPosition, url);
				voiceIcon.setVisibility(View.VISIBLE);
				if (voiceTips != null) {
					voiceTips.setText(context.getString(
							R.string.message_voice_desc, desc));
				}
				if (voiceGroup != null) {
					voiceGroup.setVisibility(View.VISIBLE);
				}
			}
			// For a recycled row whose clip is already the player's url, polling restarts so the
			// icon shows playing or preparing at once instead of the idle image.
			String currentUrl = AudioDownloadPlayer.getInstance().getUrl();
			if(voiceStateUpdater != null && !StringUtils.isBlank(currentUrl) && voiceUrl.equals(currentUrl)) {
				mainHandler.post(voiceStateUpdater);
			}
		}
		
	}
	
	/**
	 * Starts playback first, so the first poll reads the player's new url and state.
	 */
	private void playVoice(String url,Context cxt) {
		AudioDownloadPlayer.getInstance().play(url,cxt);
		if(voiceStateUpdater != null) {
			mainHandler.post(voiceStateUpdater);
		}
	}
	
	/**
	 * Polls the player for this row's clip. It runs only while the player's url ends with
	 * voiceUrl; otherwise it posts the idle update and stops, which also ends the chain once the
	 * holder is rebound to another clip. Per the inline notes, states 1 and 3 post idle and stop,
	 * 4 posts a progress update and 2 a preparing update, and those two reschedule after 300 ms.
	 * Any other state posts nothing and ends the chain.
	 */
	private Runnable voiceStateUpdater = new Runnable() {
		
		@Override
		public void run() {
			String currentUrl = AudioDownloadPlayer.getInstance().getUrl();
				if(!StringUtils.isBlank(currentUrl) && !StringUtils.isBlank(voiceUrl)  && currentUrl.endsWith(voiceUrl)) {
					int state = AudioDownloadPlayer.getInstance().getState();
					if(state == 1 ||
					   state == 3) {
						//未播放时的状态
						mainHandler.post(idleStateUpdater);
					} else if(state == 4) {
						//正在播放，正常状态
						mainHandler.post(progressStateUpdater);
						mainHandler.postDelayed(this,300);
					} else if(state == 2) {
						//请求或者准备数据为状态
						mainHandler.post(preparingStateUpdater);
						mainHandler.postDelayed(this,300);
					}
				} else {
					mainHandler.post(idleStateUpdater);
				}
		}
	};
	
	/**
	 * Hides the progress bar when the layout has one and restores the start icon of the current
	 * iconStyle; voiceIcon must exist.
	 */
	private Runnable idleStateUpdater = new Runnable() {
		
		@Override
		public void run() {
			if(prepareProgress != null) {
				prepareProgress.setVisibility(View.GONE);
			}
			voiceIcon.setImageResource(iconStyle.startIcon);
		}
	};
	
	/**
	 * Shows the stop icon and a determinate bar. The progress is computed in integers, with the
	 * multiplication before the division: with max 100, current 15000 and duration 60000, this
	 * gives 15000 * 100 / 60000 = 25.
	 */
	private Runnable progressStateUpdater = new Runnable() {
		
		@Override
		public void run() {
			voiceIcon.setImageResource(iconStyle.stopIcon);
			int duration = AudioDownloadPlayer.getInstance().getDuration();
			int current = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("robin", "current position:",current,"; duration:",duration);
			if(prepareProgress != null) {
				prepareProgress.setVisibility(View.VISIBLE);
				prepareProgress.setIndeterminate(false);
				prepareProgress.setProgress(current * prepareProgress.getMax()/duration);
			}
		}
	};
	
	/**
	 * While the player is fetching or preparing data, the bar spins with no fixed value.
	 */
	private Runnable preparingStateUpdater = new Runnable() {
		
		@Override
		public void run() {
			if(prepareProgress != null) {
				prepareProgress.setVisibility(View.VISIBLE);
				prepareProgress.setIndeterminate(true);		
			}
		}
	};
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setVoiceVisibility(int show) {
		if(voiceGroup != null) {
			voiceGroup.setVisibility(show);
		}
	}

	/****************************************************************/
	/** Thumbnail operations. **/
	/****************************************************************/

	/**
	 * Display the thumbnail, if any.
	 * 
	 * @param photoCount
	 *            image count
	 * @param videoCount
	 *            video count
	 * @param thumb1Uri
	 *            thumbnail 1's url
	 * @param thumb2Uri
	 *            thumbnail 2's url, may be empty
	 */
	public void bindThumbs(int photoCount, int videoCount,
			String thumb1Uri, String thumb2Uri) {
		// A null tag leaves both thumbnails untagged, so thumbClickListener's startTask ignores
		// their clicks.
		bindThumbsWithTag(photoCount, videoCount, thumb1Uri, thumb2Uri, null);
	}

	/**
	 * Read by bindVideo and by bindMessage's video check; only the overload that takes a video url
	 * writes it.
	 */
	public String videoUrl;

	/**
	 * Plays from the videoUrl field rather than a parameter, so that field must be set first.
	 * microVideo and thumbGroup must exist, and the thumbnail group is hidden so only the video
	 * shows.
	 */
	protected void bindVideo(final String thumbUrl, String messageId) {
		microVideo.setVisibility(View.VISIBLE);
		thumbGroup.setVisibility(View.GONE);
		microVideo.setThumb(thumbUrl);
		microVideo.setUrl(videoUrl);
		MicroVideoManager.getInstance().loadVideo(microVideo, videoUrl, 1);
	}


	/**
	 * @see #bindThumbs(int, int, String, String)
	 * @param tag
	 *            提供扩展接口，tag一般是关联的messageId
	 */
	protected void bindThumbsWithTag(int photoCount, int videoCount,
			String thumb1Uri, String thumb2Uri, String tag) {
		// Hidden first so a row that held a video earlier does not keep it when thumbnails are
		// bound.
		if(microVideo != null){
			microVideo.setVisibility(View.GONE);
		}
		// With both counts zero nothing is shown, and the group keeps whatever visibility reset
		// left.
		if (photoCount > 0 || videoCount > 0) {
			// The photo text comes before the video text; with 3 photos and 1 video, the tip is
			// the photo string for 3 followed directly by the video string for 1.
			StringBuilder sb = new StringBuilder();
			if (photoCount > 0) {
				sb.append(context.getString(
						R.string.message_photo_desc, photoCount));
			}
			if (videoCount > 0) {
				sb.append(context.getString(
						R.string.message_video_desc, videoCount));
			}
			thumbTips.setText(sb.toString());
			// Both thumbnails carry the tag that thumbClickListener reads as the message id.
			thumb1.setTag(tag);
			thumb2.setTag(tag);
			if (!StringUtils.isBlank(thumb1Uri)) {
				thumb1.loadImage(thumb1Uri);
				thumb1.setVisibility(View.VISIBLE);
			} else {
				thumb1.setVisibility(View.GONE);
			}
			if (!StringUtils.isBlank(thumb2Uri)) {
				thumb2.loadImage(thumb2Uri);
				thumb2.setVisibility(View.VISIBLE);
			} else {
				// Loading null clears the image a recycled row may still hold before the view is
				// hidden; thumb1 is only hidden in the same case.
				thumb2.loadImage(null);
				thumb2.setVisibility(View.GONE);
			}
			thumbGroup.setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * The message id in the default tag, set by bindMusic, takes priority and plays the first
	 * queried file. Otherwise the SyncFile tag set by bindMusicFile is played with looping on. An
	 * empty tag and a null file do nothing.
	 */
	protected void handlePlayClick(View v) {
		String messageId = (String) v.getTag();
		if (!StringUtils.isBlank(messageId)) {
			playFirstFile(messageId);
		}else{
			final SyncFile file = (SyncFile) v.getTag(R.id.syncfile);
			if(file != null){
				MusicService.getInstance().playFileWithLoop(file, true);
			}
		}
	}


	/****************************************************************/
	/** Music operations. **/
	/****************************************************************/
	/**
	 * Bind the music. Nothing is bound when fileCount is less than 1.
	 * 
	 * @param fileName
	 *            文件名
	 * @param fileSize
	 *            文件大小
	 */
	private void bindMusic(int fileCount, String fileName, long fileSize,
			MusicService.State playStatus, MusicService.Locale playLocale,
			SyncFileCache playFileCache, String messageId) {
		// Tags the icon and the bar with the message id, then runs a content query through
		// findFirstFile so the icon also carries the actual SyncFile.
		if (fileCount >= 1) {
			if (musicIcon != null) {
				musicIcon.setTag(messageId);
			}
			if (musicSeek != null) {
				musicSeek.setTag(messageId);
			}
			bindMusicFile(fileCount, fileName, fileSize, playStatus, playLocale,
					playFileCache,findFirstFile(messageId),null);
		}
	}

	public void setMusicBackground(int resource) {
		if (musicGroup != null) {
			musicGroup.setBackgroundResource(resource);
		}
	}

	/**
	 * The no-argument constructor passes the play drawable as startIcon and the stop drawable as
	 * stopIcon, in that order.
	 */
	public static class IconStyle {
		public int stopIcon;
		public int startIcon;

		public IconStyle() {
			this(R.drawable.ic_message_item_voice_play_my_space,
			 R.drawable.ic_message_item_voice_stop_my_space);
		}
		

		public IconStyle(int startIcon, int stopIcon) {
			super();
			this.startIcon = startIcon;
			this.stopIcon = stopIcon;
		}
		
	}
	/** 封装音频播放按钮样式 */
	public static class PlaybackStyle extends IconStyle {
		public int backgroundRes;

		public PlaybackStyle(int startIcon, int stopIcon,
				int backgroundRes) {
			super(startIcon, stopIcon);
			this.backgroundRes = backgroundRes;
		}

		public PlaybackStyle() {
			this(com.teltano.loochashareutil.R.drawable.icon_campus_music_play,
					com.teltano.loochashareutil.R.drawable.icon_campus_music_pause,
					com.teltano.loochadroid.R.drawable.bg_campus_music_playorpause);
		}
	}
	


	/**
	 * Only the seek bar gets the message id here; the icon gets the given SyncFile through
	 * bindMusicFile, and handlePlayClick uses it whenever the icon's default tag is blank.
	 */
	public void bindMusicStyled(int fileCount, String fileName, long fileSize,
			MusicService.State playStatus, MusicService.Locale playLocale,
			SyncFileCache playFileCache,SyncFile file,String messageId,  PlaybackStyle style) {

		if (musicSeek != null) {
			musicSeek.setTag(messageId);
		}
		bindMusicFile(fileCount, fileName, fileSize, playStatus, playLocale,
				playFileCache,file,style);
	}
	
	/**
	 * Does nothing when fileCount is below 1. The time view first shows the formatted file size;
	 * the progress poll later overwrites it with position/duration once this file is playing.
	 */
	public void bindMusicFile(int fileCount, String fileName, long fileSize,
			MusicService.State playStatus, MusicService.Locale playLocale,
			SyncFileCache playFileCache, SyncFile file, PlaybackStyle style) {
		if (fileCount >= 1) {
			if(style != null) {
				playbackStyle = style;
			}
			if (musicIcon != null) {
				musicIcon.setImageResource(playbackStyle.startIcon);
				musicIcon.setTag(R.id.syncfile, file);
			}
			if (musicTips != null) {
				musicTips.setText(fileName);
			}
			if (musicTime != null) {
				musicTime.setText(FileUtils.formatSize(fileSize));
			}
			if (musicGroup != null) {
				musicGroup.setVisibility(View.VISIBLE);
			}
			// The icon's final image and the bar's state are decided here from the service state,
			// after the defaults above.
			updateMusicControls(musicIcon,musicPrepareProgress,musicTime,musicSeek,playStatus, playLocale, playFileCache, file);
		}
	}

	/**
	 * Sets the visibility only when it differs from the current one.
	 */
	public void setMusicVisibility(boolean isVisibility) {
		if(musicGroup != null) {
			int vi = isVisibility ? View.VISIBLE : View.GONE;
			if(vi != musicGroup.getVisibility()) {
				musicGroup.setVisibility(vi);
			}
		}
	}

	/**
	 * A file counts as current only when both the cache and the file are given. A file with a
	 * blank file_id must match with locale LOCAL and a cache built from its local_uri whose
	 * hashCode equals the playing cache's. Any other file must match with locale SERVER and equal
	 * both file_id and messageId.
	 */
	public void updateMusicControls(final ImageView icon, final ProgressBar prepare, final TextView time, final SeekBar seek,
			MusicService.State playStatus, MusicService.Locale playLocale,
			SyncFileCache playFileCache,SyncFile file) {
		boolean isCurrentPlay = (playFileCache != null && file != null)
				&& (StringUtils.isBlank(file.file_id) ? playLocale == MusicService.Locale.LOCAL
						&& new SyncFileCache(file.local_uri, file,0)
								.hashCode() == playFileCache.hashCode()
						: playLocale == MusicService.Locale.SERVER
								&& file.file_id
										.equals(playFileCache.syncFile.file_id)
								&& file.messageId
										.equals(playFileCache.syncFile.messageId));
		// Hides the spinner first, so a recycled row never keeps a spinner from its last bind.
		showPrepare(prepare,musicTips,false);
		// A row that is not playing, or a stopped service, shows the start icon, resets the bar to
		// 0 and cancels this holder's progress poll.
		if (!isCurrentPlay || playStatus == MusicService.State.STOP) {
			setImageAndBackground(icon,playbackStyle.startIcon,playbackStyle.backgroundRes);
			if (seek != null) {
				seek.setProgress(0);
			}
			if (progressHandler.hasMessages(0)) {
				progressHandler.removeMessages(0);
			}
		} else {
			int imageResource = 0;
			int backgroundRes = playbackStyle.backgroundRes;
			if (playStatus == MusicService.State.PREPARE) {
				// The post runs after the synchronous call at the end of this branch, which has
				// set the style background; an image of 0 keeps the current image, so the row ends
				// with its old image on a transparent background and a spinner.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						MessageItemHolder.setImageAndBackground(icon,0, android.R.color.transparent);
						showPrepare(prepare,musicTips,true);
					}
				});
			} else if (playStatus == MusicService.State.PLAY) {
				imageResource = playbackStyle.stopIcon;
				if (seek != null) {
					// Starts a one-second progress chain that updates this seek bar.
					progressHandler.sendMessageDelayed(
							progressHandler.obtainMessage(0,
									new WeakReference<SeekBar>(seek)), 1000);
				}
			}else if(playStatus == MusicService.State.PAUSE){
				imageResource = playbackStyle.startIcon;
				if (progressHandler.hasMessages(0)) {
					progressHandler.removeMessages(0);
				}
			}
			setImageAndBackground(icon,imageResource,backgroundRes);
		}
		updateControls(playStatus,isCurrentPlay);
	}
	
	/**
	 * A given progress bar is preferred. Without one, the tips text gets this holder's animated
	 * drawable on its right side, started when shown and stopped when hidden.
	 */
	public void showPrepare(ProgressBar prepare,TextView tips,boolean isShow){		
		if(prepare != null){
			prepare.setVisibility(isShow ? View.VISIBLE : View.GONE);
			prepare.setIndeterminate(true);
		}else if(tips != null){
			if(isShow){
				tips.setCompoundDrawablesWithIntrinsicBounds(null, null, getProgressDrawable(), null);
				getProgressDrawable().start();
			}else{
				tips.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				getProgressDrawable().stop();
			}
		}
	}
	
	/**
	 * A resource of 0 means leave that property unchanged, which callers use to change only the
	 * background.
	 */
	public static void setImageAndBackground(ImageView icon,int imageRes,int backgroudRes){
		if(icon != null){
			if(imageRes != 0) {
				icon.setImageResource(imageRes);
			}
			if(backgroudRes != 0) {
				icon.setBackgroundResource(backgroudRes);
			}
		}
	}

	/**
	 * true keeps the seek bar always visible; false shows it only while this row's file is the one
	 * playing.
	 */
	private boolean alwaysShowControls = true;
	public void setAlwaysShowControls(boolean showControls){
		alwaysShowControls = showControls;
	}
	
	private void updateControls(MusicService.State playStatus, boolean isCurrentPlay) {
		if(musicSeek != null) {
			if(!alwaysShowControls){
				musicSeek.setVisibility(playStatus == MusicService.State.PLAY && isCurrentPlay ? View.VISIBLE : View.GONE);
			}else{
				musicSeek.setVisibility(View.VISIBLE);
			}
		}
		
	}
	private LoadingDrawable progressDrawable;
	/**
	 * Created once per holder, from the application's resources.
	 */
	public LoadingDrawable getProgressDrawable(){
		if(progressDrawable == null){
			progressDrawable = new LoadingDrawable(BaseApplication.getInstance().getResources(), R.drawable.ic_progress_small_b);
		}
		return progressDrawable;
	}

	/**
	 * For a positive count, fileIcon, fileTips and fileGroup must exist. The icon's tag is the
	 * message id that fileClickListener passes to showFileList.
	 */
	private void bindFile(int fileCount, String messageId) {
		if (fileCount > 0) {
			fileIcon.setTag(messageId);
			fileTips.setText(context.getString(R.string.message_file_desc,
					fileCount));
			fileGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries the owner's rows, stamps messageId onto each SyncFile returned by getBase, and
	 * returns the first one, or null when there are no rows.
	 */
	public SyncFile findFile(String messageId,String userId){
		List<MContent> files = SpaceMessageProcessor3.getInstance().getMContentsByOwner(messageId,userId,String.valueOf(7),
				4);
		SyncFile syncFile = null;
		if (files != null && !files.isEmpty()) {
			ArrayList<SyncFile> syncFiles = new ArrayList<SyncFile>();
			for (MContent mContent : files) {
				SyncFile file = (SyncFile) mContent.getBase();
				file.messageId = messageId;
				syncFiles.add(file);
			}
			syncFile = syncFiles.size() <= 0 ? null : syncFiles.get(0);
		}
		return syncFile;
	}

	/**
	 * Same as findFile, but goes through queryFiles, so it depends on messageType and returns null
	 * for types that are not routed.
	 */
	public SyncFile findFirstFile(String messageId){
		List<MContent> files = queryFiles(messageId);
		SyncFile syncFile = null;
		if (files != null && !files.isEmpty()) {
			ArrayList<SyncFile> syncFiles = new ArrayList<SyncFile>();
			for (MContent mContent : files) {
				SyncFile file = (SyncFile) mContent.getBase();
				file.messageId = messageId;
				syncFiles.add(file);
			}
			syncFile = syncFiles.size() <= 0 ? null : syncFiles.get(0);
		}
		return syncFile;
	}
	
	/**
	 * Types 1, 2 and 5 read from SpaceMessageProcessor3 and type 4 from InformationCacheProcessor,
	 * with the same fixed type and kind arguments.
	 */
	protected List<MContent> queryFiles(String messageId){
		List<MContent> files = null;
		switch (messageType) {
		case 1:
		case 2:
		case 5:
			files = SpaceMessageProcessor3.getInstance().getMContentsByType(messageId,
					String.valueOf(7), 4);
			break;
		case 4:
			files = InformationCacheProcessor.getInstance().queryMContents(messageId,
					String.valueOf(7),
					4);
			break;
		default:
			break;
		}
		return files;
	}
	
	/**
	 * 播放音乐
	 */
	public void playFile(String messageId,String userId) {
		// Plays only a file with a non-blank file_id, so a file known only by its local path is
		// ignored here.
		SyncFile file = findFile(messageId,userId);
		if (file != null && !StringUtils.isBlank(file.file_id)) {	
			MusicService.getInstance().playFile(file);
		}
	}
	
	/**
	 * 播放第一个音乐
	 */
	public void playFirstFile(String messageId){
		SyncFile file = findFirstFile(messageId);
		if (file != null && !StringUtils.isBlank(file.file_id)) {	
			MusicService.getInstance().playFile(file);
		}
	}
	
	/**
	 * Gives this holder to the task along with the id; a blank id does nothing.
	 */
	private void startTask(String messageId) {
		if (!StringUtils.isBlank(messageId)) {
			new MContentLoadTask(context, this).execute(messageId);
		}
	}

	/**
	 * Without a video url parameter, this overload leaves the videoUrl field as a previous call
	 * set it; no sender is passed.
	 */
	public void bindMessage(String messageId,
			String text, String voiceUrl, String voiceDesc,
			int musicFileCount, String musicFileName,
			long musicLegth, MusicService.State playStatus, MusicService.Locale playLocale,SyncFileCache playFileCache,
			int mediaCount, int photoCount, int videoCount, String defultImage,String group, int fileCount, int extraFlag) {
		bindMessage(messageId,text,voiceUrl,voiceDesc,musicFileCount,musicFileName,musicLegth,playStatus,playLocale,
				playFileCache,mediaCount,photoCount,videoCount,defultImage,group,fileCount,extraFlag,null,null);
	}

	public void bindMessage(String messageId,
			String text, String voiceUrl, String voiceDesc,
			int musicFileCount, String musicFileName,
			long musicLegth, MusicService.State playStatus, MusicService.Locale playLocale,SyncFileCache playFileCache,
			int mediaCount, int photoCount, int videoCount, String defultImage,String group, int fileCount, int extraFlag,String videoUrl) {
		// Stored before delegating so that bindMessage and bindVideo read the new url.
		this.videoUrl = videoUrl;
		bindMessage(messageId,text,voiceUrl,voiceDesc,musicFileCount,musicFileName,musicLegth,playStatus,playLocale,
				playFileCache,mediaCount,photoCount,videoCount,defultImage,group,fileCount,extraFlag,null,null);
	}

	public void bindMessage(String messageId,
							String text, String voiceUrl, String voiceDesc,
							int musicFileCount, String musicFileName,
							long musicLegth, MusicService.State playStatus, MusicService.Locale playLocale,SyncFileCache playFileCache,
							int mediaCount, int photoCount, int videoCount, String defultImage,String group, int fileCount, int extraFlag,String userId,String userName) {
		// 0. clear the previous content
		reset();
		// 1. bind the content including user.
		setTextInfo(text,userId,userName,messageId);
		// 2. bind voice
		bindVoice(voiceUrl, voiceDesc);
		// 3. bind thumbnails
		if (!StringUtils.isBlank(videoUrl) && microVideo != null) {
			bindVideo(defultImage, messageId);
		}else{
			bindThumbsWithTag(photoCount, videoCount, defultImage, group,
					messageId);
		}
		// 4. bind music
		bindMusic(musicFileCount, musicFileName, musicLegth, playStatus,
				playLocale, playFileCache, messageId);
		// 5. bind file
		bindFile(fileCount, messageId);
	}
		
	/**
	 * Sizes are in dip units; textView must exist.
	 */
	public void setTextSize(int size){
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
	}

	private FileListViewDialog fileListDialog;

	/**
	 * Created on first use and reused for every later list from this holder.
	 */
	public FileListViewDialog getFileListDialog() {
		if (fileListDialog == null) {
			fileListDialog = new FileListViewDialog(context);
		}
		return fileListDialog;
	}

	/**
	 * Rows whose type is "34" become new SyncFiles with their message as both uri and local_uri,
	 * type "3" and the message id as file_id; the other rows use their own SyncFile stamped with
	 * messageId. Without rows, a non-blank imageUri is opened alone in GalleryBrowser as a
	 * one-item cache list whose id is its own hashCode.
	 */
	public void showMedia(String messageId,List<MContent> mediaFiles) {
		if (mediaFiles != null && !mediaFiles.isEmpty()) {
			ArrayList<SyncFile> syncFiles = new ArrayList<SyncFile>();
			for (MContent mContent : mediaFiles) {
					if (String.valueOf(34).equals(
							mContent.getType())) {
						SyncFile file = new SyncFile();
						file.local_uri = mContent.getMessage();
						file.uri = mContent.getMessage();
						file.type = String.valueOf(3);
						file.file_id = mContent.getMessageId();
						syncFiles.add(file);
					}else {
						SyncFile file = (SyncFile) mContent.getBase();
						file.messageId = messageId;
						syncFiles.add(file);
					}
			}
			FileOpener.openGallery(syncFiles,context);
		}else if(!StringUtils.isBlank(imageUri)) {
			SyncFile file = new SyncFile();
			file.uri = imageUri;
			ArrayList<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
			SyncFileCache cacheFile = new SyncFileCache(imageUri, file,0);
			cacheFile.id = cacheFile.hashCode();
			cacheFileList.add(cacheFile);
			Intent it = new Intent(context, GalleryBrowser.class);
			it.putExtra("cacheFileList", cacheFileList);
			it.putExtra("mediaSetId", 1l);
			it.putExtra("pic_index", 1);
			context.startActivity(it);
		}
	}

	/**
	 * Types 1 and 2 query two row types, type 4 queries the information cache, and type 5 reads
	 * one type and then drops the item that matches the message's highlight image.
	 */
	public List<MContent> queryMedia(String messageId){
		List<MContent> mediaFiles = null;
		switch (messageType) {
		case 1:
		case 2:
			mediaFiles = SpaceMessageProcessor3.getInstance().getMContentsByTypes(messageId,
					String.valueOf(7),
					String.valueOf(34), 3, 5);
			break;
		case 4:
			mediaFiles = InformationCacheProcessor.getInstance().queryMContentsByType(messageId,
					String.valueOf(7),
					3, 5);
			break;
		case 5:
			mediaFiles = SpaceMessageProcessor3.getInstance().getMContentsByType(messageId,
					String.valueOf(7),3);
			List<MContent> highlight = SpaceMessageProcessor3.getInstance().getMContentsByType(messageId, String.valueOf(41),0);
			// Without a highlight row, type 5 returns the queried list unchanged.
			if (highlight == null || highlight.isEmpty()) {
				break;
			}
			String highlightImage = highlight.get(0).getItem();
			for (MContent mContent : mediaFiles) {
				if (!StringUtils.isBlank(highlightImage) && StringUtils.equalsOrBothBlank(highlightImage,mContent.getItem())) {
					// Removes only the first match, and the break after it ends the loop at once,
					// so iteration never continues over the list it just changed.
					mediaFiles.remove(mContent);
					break;
				}
			}
			break;
		default:
			break;
		}
		return mediaFiles;
	}

	/**
	 * Each attachment's SyncFile is stamped with the message id before the dialog shows them; an
	 * empty or null result shows nothing.
	 */
	private void showFileList(String messageId) {
		List<MContent> files = queryAttachments(messageId);
		if (files != null && !files.isEmpty()) {
			ArrayList<SyncFile> syncFiles = new ArrayList<SyncFile>();
			for (MContent mContent : files) {
				SyncFile file = (SyncFile) mContent.getBase();
				file.messageId = messageId;
				syncFiles.add(file);
			}
			getFileListDialog().showFiles(syncFiles,
					context.getString(R.string.file_files));
		}
	}

	/**
	 * Routed the same way as queryFiles, with a different last argument.
	 */
	protected List<MContent> queryAttachments(String messageId){
		List<MContent> files = null;
		switch (messageType) {
		case 1:
		case 2:
		case 5:
			files = SpaceMessageProcessor3.getInstance().getMContentsByType(messageId,String.valueOf(7), 2);
			break;
		case 4:
			files = InformationCacheProcessor.getInstance().queryMContents(messageId,String.valueOf(7), 2);
			break;
		default:
			break;
		}
		return files;
	}
	
	/**
	 * Shared by every holder; used by reset and as the fallback text when setSpannableText gets
	 * null.
	 */
	private static String emptyText = "";
	/**
	 * Null-safe; the value is set as given, null included.
	 */
	public static void setTextOrEmpty(TextView textView, String value) {
		if (textView != null) {
			textView.setText(value);
		}
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Clears only the text, tips and group visibility; the micro video is hidden later by
	 * bindThumbsWithTag, and the music controls are restored by the music binders.
	 */
	public void reset() {
		setTextOrEmpty(textView, emptyText);
		setTextOrEmpty(thumbTips, emptyText);
		setTextOrEmpty(voiceTips, emptyText);
		setTextOrEmpty(musicTips, emptyText);
		setTextOrEmpty(fileTips, emptyText);
		setViewVisibility(textView, View.GONE);
		setViewVisibility(thumbGroup, View.GONE);
		setViewVisibility(voiceGroup, View.GONE);
		setViewVisibility(musicGroup, View.GONE);
		setViewVisibility(fileGroup, View.GONE);
	}
	
	public void stopMusic(){
		// The idle update restores the voice icon and hides its progress bar before the music
		// service is stopped.
		mainHandler.post(idleStateUpdater);
		MusicService.getInstance().stop();
	}
}
