/*
 * An edit control for space-message comments that switches between a comment-mode view and a
 * send-mode view. sendMessage builds a SpaceMessage for the configured space, attaches a Comment
 * carrying the reply target id, and queues the trimmed text, the hint and the chat friend with any
 * pending attachments. It submits all of these together through UploadManager. After a send made
 * outside comment mode, it falls back to comment mode with no reply target.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochashareutil.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceCommentEditControl extends AbstractEditControl {

	public SpaceCommentEditControl(Context context) {
		super(context);
	}

	public SpaceCommentEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both views are looked up in initViews, so setCommentMode must not run before it.
	 */
	protected View commentModeView;
	protected View sendModeView;

	@Override
	public void initViews() {
		super.initViews();
		commentModeView = findViewById(R.id.id_loocha_widget_message_edit_controls_comment_mode);
		sendModeView = findViewById(R.id.id_loocha_widget_message_edit_controls_send_mode);
	}

	@Override
	protected Class<? extends Activity> getMultiAttacheMentActivity() {
		return ActCampusMusicPick.class;
	}

	@Override
	protected String takeInputText() {
		return contentEdit.getText().toString().trim();
	}

	@Override
	public String sendMessage() {
		String text = super.sendMessage();

		// The hint, such as a reply prefix, is put in front of the typed text outside comment mode
		// or when the host set a hint through setHintText.
		if ((!commentMode || hintSet) && !StringUtils.isBlank(text) && !StringUtils.isBlank(getEditHint())) {
			text = getEditHint() + text;
		}

		// Non-blank text is queued before attachments added later in this method, and the field is
		// cleared.
		if (!StringUtils.isBlank(text)) {
			pendingItems.add(text);
			contentEdit.setText("");
		}

		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.setSpace_type(spaceType);
		spaceMessage.setMessage_type(messageType);
		spaceMessage.setOwner(spaceOwnerId);
		spaceMessage.setMessage(spaceMessageId);
		spaceMessage.setEnterprise_id(enterpriseId);

		Comment rawComment = new Comment();
		rawComment.rep_comm_id = getRepCommentId();

		List<Comment> l_comment = new ArrayList<Comment>();
		l_comment.add(rawComment);
		spaceMessage.setComments(l_comment);

		// A comment-only send with no pendingItems and no text submits nothing.
		if (null != pendingItems && !pendingItems.isEmpty()) {
			// When there is no text but there are pendingItems, the hint is sent as the text part.
			if ((!commentMode || hintSet) && !StringUtils.isBlank(getEditHint()) && StringUtils.isBlank(text)) { //非评论模式下且没有文字内容时,加入提示文字
				pendingItems.add(getEditHint());
			}

			// The chat friend is queued last, and only when its name is not blank.
			if (null != chatFriend && !StringUtils.allBlank(chatFriend.name)) {
				pendingItems.add(chatFriend);
			}
			UploadManager.getInstance().submit(spaceMessage, pendingItems, null);

			// A fresh list is created after submitting, so later edits never touch the submitted
			// list.
			pendingItems = new ArrayList<>();
			if (!commentMode) {
				resetToComment();
			}
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
		return text;
	}

	/**
	 * Clears the reply target and hint and shows the comment-mode view; the hint is cleared last.
	 */
	public void resetToComment() {
		setChatFriend(null);
		setRepCommentId("");
		commentMode = true;
		setCommentMode(commentMode);
		setEditHint("");
	}

	/**
	 * Both modes hide the thumbnail row; only the visible mode view and the flag differ.
	 */
	public void setCommentMode(boolean commentMode) {
		if (commentMode) {
			thumbnailGroup.setVisibility(View.GONE);
			commentModeView.setVisibility(View.VISIBLE);
			sendModeView.setVisibility(View.GONE);
			this.commentMode = true;
		} else {
			thumbnailGroup.setVisibility(View.GONE);
			commentModeView.setVisibility(View.GONE);
			sendModeView.setVisibility(View.VISIBLE);
			this.commentMode = false;
		}
	}

	public void setEditHint(String editHint) {
		if (null != contentEdit) {
			contentEdit.setHint(editHint);
		}
	}

	public String getEditHint() {
		String editHint = "";
		if (null != contentEdit) {
			editHint = contentEdit.getHint().toString();
			// With no explicit hint but a chat friend set, the hint falls back to the reply string
			// built around the at-sign form of the friend's name.
			if (StringUtils.isBlank(editHint) && null != chatFriend) {
				editHint = getContext().getString(R.string.replied,
						getContext().getString(com.teltano.loochadroid.campuscloud.R.string.at_sign, chatFriend.name));
			}
		}
		return editHint;
	}

	public boolean getCommentMode() {
		return commentMode;
	}

	/**
	 * Starts in comment mode; resetToComment and setCommentMode are the only methods shown that
	 * change it.
	 */
	private boolean commentMode = true;
}
