/*
 * Composes a reply in a paired post. The top shows the original message (image, avatar, name,
 * time, text and an optional voice clip) from a CacheContent set before inflation, and the bottom
 * collects the reply's image, text and voice. Views are looked up in initImageList and filled in
 * inflateContent. Publishing validates images and voice, checks the text, links the message to the
 * original's owner and id, sends it and closes the activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.widget.VoicePlayerView;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class PairSendControl extends PairBollView {
	protected CacheContent cacheContent;
	private EditText contentEdit;
	private TextView nameView2;
	private TextView timeView3;
	private LoadableBigImageView bigImage;
	private UserAvatarLoadableImageView avatarView3;
	private VoicePlayerView voicePlayer;

	public PairSendControl(Context context, ArrayList<SyncFileCache> list, SpaceMessage spaceMessage) {
		super(context, list, spaceMessage);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_double_send;
	}

	/**
	 * Must be set before inflateContent. Without it the original is not shown and publishing never
	 * sends.
	 */
	public void setCacheContent(CacheContent cacheContent) {
		this.cacheContent = cacheContent;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		if (cacheContent != null) {
			// A blank voice url hides the audio button, and validateImages then requires no
			// recording.
			if (!StringUtils.isBlank(cacheContent.voiceUrl)) {
				voicePlayer.setProgress(0);
				voicePlayer.setVoicePath(cacheContent.voicePath);
			} else {
				audioButton.setVisibility(View.GONE);
			}

			bigImage.loadImage(cacheContent.thumbUrl);
			avatarView3.loadImage(cacheContent.userAvatar);
			nameView2.setText(cacheContent.userName);
			// Mentions are stripped from the original text before it is placed in the edit field.
			contentEdit.setText(MentionParser.removeMentions(cacheContent.textMessage));
			// A createTime that is not a number is caught, and the time view keeps its previous
			// text.
			try {
				timeView3.setText(DateUtils2.formatWithPattern(Long.parseLong(cacheContent.createTime),
						getContext().getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initImageList() {
		super.initImageList();

		// The voice player is wired to this layout's voice views. Tapping its icon plays the
		// original message's voice url.
		voicePlayer = new VoicePlayerView(new Handler());
		voicePlayer.voiceGroup = findViewById(R.id.id_pair_message_item_voice_group);
		voicePlayer.voiceTips = (TextView) findViewById(R.id.id_pair_message_item_voice_tips);
		voicePlayer.voiceSeek = (ProgressBar) findViewById(R.id.id_pair_message_item_voice_seek);
		voicePlayer.voiceIcon = (ImageView) findViewById(R.id.id_pair_message_item_voice_icon);
		voicePlayer.voiceIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(cacheContent.voiceUrl, voicePlayer, getContext());
			}
		});

		bigImage = (LoadableBigImageView) findViewById(R.id.id_pair_image_show);
		avatarView3 = (UserAvatarLoadableImageView) findViewById(R.id.id_pair_space_message_item_avatar);
		nameView2 = (TextView) findViewById(R.id.id_pair_space_message_item_name);
		timeView3 = (TextView) findViewById(R.id.id_pair_space_message_item_time);
		contentEdit = (EditText) findViewById(R.id.id_pair_campus_edit_content);
	}

	@Override
	protected void resetVoice() {
		// Hides the voice view and restores the push-to-record label.
		voiceView.setVisibility(GONE);
		audioButton.setText(com.teltano.loochadroid.R.string.push_to_audio);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_campus_publish:
				// Checks run in order: images and voice first, then non-blank text, then at least
				// 8 characters. "hi there" (8 characters) passes, while "hello" (5) is refused.
				if (validateImages()) {
					String text = editText.getText().toString();
					if (text == null || StringUtils.isBlank(text.trim())) {
						ToastHelper.showToast(getContext(), R.string.double_space_no_text, Toast.LENGTH_SHORT);
					} else if (text.length() < 8) {
						ToastHelper.showToast(getContext(), R.string.pair_boll_text_unenough, Toast.LENGTH_SHORT);
					} else if (cacheContent != null) {
						spaceMessage.setOwner(cacheContent.ownerId);
						spaceMessage.setPairMessage(cacheContent.messageId);
						// The activity is finished right after the send call returns.
						sendToServer();
						((Activity) getContext()).finish();
					}
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected boolean validateImages() {
		boolean succeed;
		if (cacheFileList == null || cacheFileList.isEmpty()) {
			ToastHelper.showToast(getContext(), R.string.double_space_no_image, Toast.LENGTH_SHORT);
			succeed = false;
		} else {
			// Only the first image is kept. Extra images are removed from the list before sending.
			if (cacheFileList.size() > 1) {
				SyncFileCache albumCover = cacheFileList.get(0);
				cacheFileList.clear();
				cacheFileList.add(albumCover);
			}

			// A voice recording is required only when the original message had one.
			boolean needVoice = !StringUtils.isBlank(cacheContent.voiceUrl);
			if (needVoice) {
				if (voiceList == null || voiceList.isEmpty()) {
					ToastHelper.showToast(getContext(), R.string.double_space_no_voice, Toast.LENGTH_SHORT);
					succeed = false;
				} else {
					succeed = true;
				}
			} else {
				succeed = true;
			}
		}
		return succeed;
	}
}
