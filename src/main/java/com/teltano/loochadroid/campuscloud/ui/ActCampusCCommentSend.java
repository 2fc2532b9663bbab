/*
 * Collects the comment context passed in the launching Intent and hands it to the single
 * ChallengeCommentEditControl that fills the screen. The values are the hint, chat friend, reply
 * comment id, space and enterprise identifiers, and a keyboard flag. onCreate reads the extras
 * first. It then lets the base class initialise, builds the view with showLoading, and copies the
 * fields into the control through applyExitAnimation and applyCommentData. Activity results from
 * camera, gallery and picker screens are routed back into the same control. Sending, attachments
 * and keyboard handling all stay inside that control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.sends.ChallengeCommentEditControl;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
@ActivityConfig(needLogin = true)
public class ActCampusCCommentSend extends ActCampusBase {

	private String hintText;
	protected MediaResource chatFriend;
	protected String commentId;
	/**
	 * Defaults to true, and stays true unless the launching Intent explicitly carries the extra.
	 */
	private boolean showInputKeyboard = true;

	protected ChallengeCommentEditControl commentEditControl;
	protected String spaceId;
	protected String spaceOwnerId;
	protected String spaceType;
	protected String messageType;
	protected String enterpriseId;

	@Override
	protected int getStatusBarColor() {
		return R.color.transparent;
	}

	@Override
	protected View getStatusBarPaddingView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so every field is already set when the base class
		// and the later steps run.
		Intent intent = getIntent();
		if (intent != null) {
			hintText = intent.getStringExtra("hint_text");
			if (intent.hasExtra("chat_friend")) {
				chatFriend = (MediaResource) intent.getSerializableExtra("chat_friend");
			}
			if (intent.hasExtra("comment_id")) {
				commentId = intent.getStringExtra("comment_id");
			}
			if (intent.hasExtra("show_input_keyboard")) {
				showInputKeyboard = intent.getBooleanExtra("show_input_keyboard", true);
			}
			spaceId = intent.getStringExtra("space_id");
			spaceOwnerId = intent.getStringExtra("space_owner_id");
			spaceType = intent.getStringExtra("space_type");
			messageType = intent.getStringExtra("message_type");
			enterpriseId = intent.getStringExtra("enterprise_id");
		}

		super.onCreate(savedInstanceState);
		applyEnterAnimation();
		// showLoading is what creates commentEditControl, and applyExitAnimation on the next line
		// dereferences it without a null check, so these two calls must stay in this order.
		setContentView(showLoading());
		applyExitAnimation();
		if(commentEditControl != null ){
			// Posting to the control's queue defers the keyboard change until after onCreate
			// returns and the control is attached, rather than acting on a view that is not yet on
			// screen.
			commentEditControl.post(new Runnable() {
				@Override
				public void run() {
					if(showInputKeyboard) {
						commentEditControl.showKeyboard();
					}else{
						commentEditControl.hideKeyboard();
					}
				}
			});
		}
		initStatusBar();
	}

	protected View showLoading() {
		RelativeLayout layout = new RelativeLayout(this);
		// The control is given MATCH_PARENT in both directions, so the bottom-alignment rule only
		// matters if the control sizes itself smaller.
		RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		commentEditControl = new ChallengeCommentEditControl(this);
		layout.addView(commentEditControl, bottomLayout);
		return layout;
	}

	protected void applyExitAnimation() {
		applyCommentData();
	}

	@SuppressWarnings("unchecked")
	public void applyCommentData() {
		applyCommentFields(hintText, chatFriend, spaceId, spaceOwnerId, spaceType, messageType,enterpriseId, commentId);
	}

	/**
	 * A blank or null hint is replaced by an empty string so any earlier hint is cleared. Every
	 * other value is passed through unchanged, including nulls.
	 */
	public void applyCommentFields(String hintText, MediaResource chatFriend, String spaceId, String spaceOwnerId,String spaceType,String  messageType,String  enterpriseId, String commentId) {
		if (!StringUtils.isBlank(hintText)) {
			commentEditControl.setHintText(hintText);
		} else {
			commentEditControl.setHintText("");
		}
		commentEditControl.setChatFriend(chatFriend);
		commentEditControl.setSpaceMessageId(spaceId);
		commentEditControl.setSpaceOwnerId(spaceOwnerId);
		commentEditControl.setSpaceType(spaceType);
		commentEditControl.setMessageType(messageType);
		commentEditControl.setEnterpriseId(enterpriseId);
		commentEditControl.setRepCommentId(commentId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless they are RESULT_OK and the control exists. Codes 1 and 32 go
		// to the camera handler and codes 3 and 33 to the gallery handler, with 32 and 33 passed
		// on in place of RESULT_OK.
		if (resultCode == RESULT_OK && commentEditControl != null) {
			if (requestCode == 1) {
				commentEditControl.onCameraPhotoResult(RESULT_OK, data);
			} else if (data != null && requestCode == 3) {
				commentEditControl.onGalleryPhotoResult(RESULT_OK, data);
			} else if (requestCode == 32) {
				commentEditControl.onCameraPhotoResult(32, data);
			} else if (data != null && requestCode == 33) {
				commentEditControl.onGalleryPhotoResult(33, data);
			} else if (requestCode == 4) {
				// Files or contacts returned by a picker are attached and sent at once, without
				// another chance to edit.
				if (data.hasExtra("cacheFileList")) {
					ArrayList cacheFileList = (ArrayList) data.getSerializableExtra("cacheFileList");
					commentEditControl.addAttachments(cacheFileList);
					commentEditControl.sendMessage();
				}
			} else if (requestCode == 8) {
				if (data.hasExtra("pickCacheContacts")) {
					@SuppressWarnings("rawtypes")
					ArrayList pickCacheContacts = (ArrayList) data.getSerializableExtra("pickCacheContacts");
					commentEditControl.addAttachments(pickCacheContacts);
					commentEditControl.sendMessage();
				}
			}
		}
	}

	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is overridden after finishing. With both ids at 0, the page closes
		// without animation.
		applyExitAnimation2();
	}

	@Override
	protected void onDestroy() {
		if (commentEditControl != null) {
			// The control frees its resources before the base class tears the activity down.
			commentEditControl.releaseResources();
		}
		super.onDestroy();
	}

	@Override
	protected int[] getEnterAnimations() {
		return new int[] { 0, 0 };
	}

	@Override
	protected int[] getExitAnimations() {
		return new int[] { 0, 0 };
	}

	/**
	 * Reads a two-element array of enter and exit animation ids, which subclasses may replace by
	 * overriding the getters.
	 */
	protected void applyEnterAnimation() {
		int anims[] = getEnterAnimations();
		overridePendingTransition(anims[0], anims[1]);
	}

	protected void applyExitAnimation2() {
		int anims[] = getExitAnimations();
		overridePendingTransition(anims[0], anims[1]);
	}
}
