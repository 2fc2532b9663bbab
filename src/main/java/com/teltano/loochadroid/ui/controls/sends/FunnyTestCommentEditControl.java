/*
 * Comment input for a space message. A face button toggles the emoji panel, and the voice toggle
 * and comment view are hidden. sendMessage lets the base class collect the input into
 * pendingItems. It then wraps them in a SpaceMessage that carries one Comment holding
 * getRepCommentId and submits them through UploadManager.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.SpaceMessage;

import java.util.ArrayList;
import java.util.List;

public class FunnyTestCommentEditControl extends AbstractEditControl {

	private View faceButton;

	public FunnyTestCommentEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunnyTestCommentEditControl(Context context) {
		super(context);
	}

	@Override
	protected Class<? extends Activity> getMultiAttacheMentActivity() {
		return ActCampusMusicPick.class;
	}

	@Override
	public void initViews() {
        super.initViews();
		faceButton = findViewById(R.id.id_loocha_widget_message_edit_face);
		faceButton.setOnClickListener(this);
		faceButton.setVisibility(View.VISIBLE);
		// These views come from the base layout and must exist after super.initViews.
		pttOrTxtButton.setVisibility(View.GONE);
		commentView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_loocha_widget_message_edit_face:
				hideKeyboard();
				toggleEmotion();
				break;
			default:
				super.onClick(view);
		}
	}

	@Override
	protected String sendMessage() {
		String result = null;
		String content = super.sendMessage();
		// When the base added nothing, null is returned even if it returned text.
		if (!pendingItems.isEmpty()) {
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.setSpace_type(spaceType);
			spaceMessage.setMessage_type(messageType);
			spaceMessage.setOwner(spaceOwnerId);
			spaceMessage.setMessage(spaceMessageId);
			spaceMessage.setEnterprise_id(enterpriseId);
			Comment comment = new Comment();
			// The comment carries only the id of the comment being replied to; the content travels
			// in pendingItems.
			comment.rep_comm_id = getRepCommentId();
			List<Comment> comments = new ArrayList<Comment>();
			comments.add(comment);
			spaceMessage.setComments(comments);
			UploadManager.getInstance().submit(spaceMessage, pendingItems, null);
			// A new list is assigned, so the submitted list is not changed by later edits;
			// refreshThumbnails then clears the shown attachments.
			pendingItems = new ArrayList<>();
			refreshThumbnails();
			result = content;
		}
		return result;
	}
}
