/*
 * A dialog variant of the space comment editor that uses its own layout and holds at most one
 * pending attachment, each new one replacing the last. After sending, it hides the keyboard and
 * finishes the hosting Activity, so getContext must be an Activity.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.SyncFileCache;

public class SpaceCommentDialogEditControl extends SpaceCommentEditControl {
	private SyncFileCache currentItem;

	public SpaceCommentDialogEditControl(Context context) {
		super(context);
	}

	public SpaceCommentDialogEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_dialog_message_edit_controls;
	}

	@Override
	protected void clearAttachment() {
		// Attachments are not cleared or selected here; both hooks only redraw the thumbnails.
		refreshThumbnails();
	}

	@Override
	protected void selectLatestAttachment() {
		refreshThumbnails();
	}

	@Override
	public void onAttachmentAdded(SyncFileCache item, int actionId) {
		if (null != item) {
			// Adding a new item replaces the previous one instead of accumulating pendingItems.
			if (null != currentItem) {
				pendingItems.remove(currentItem);
			}
			currentItem = item;
			pendingItems.add(currentItem);
		}
		refreshThumbnails();
	}

	@Override
	public String sendMessage() {
		// The base send submits the message and replaces pendingItems before the Activity is
		// finished.
		super.sendMessage();
		//唯一的一条消息发送后返回
		inputMethodManager.hideSoftInputFromInputMethod(contentEdit.getWindowToken(), 3);
		((Activity) getContext()).finish();
		// Unlike the base method, this returns null instead of the sent text.
		return null;
	}

}
