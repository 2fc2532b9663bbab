package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;

/**
 * Base space-message editor that packages the collected pendingItems into a SpaceMessage and hands
 * them to UploadManager.
 */
public class SpaceContentEditControl extends AbstractEditControl{
    private String groupType;
	public SpaceContentEditControl(Context context) {
		super(context);
	}
	public SpaceContentEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected Class<? extends Activity> getMultiAttacheMentActivity() {
		return ActCampusMusicPick.class;
	}
	@Override
	protected String sendMessage() {
		String result = null;
		// super.sendMessage() runs before the empty check, so it still runs when nothing is sent.
		String groupId = super.sendMessage();
		// Empty pendingItems give a toast and a null result. Callers treat null as "not sent".
		if (pendingItems.isEmpty()) {
			ToastHelper.showToast(getContext(), R.string.add_content_empty_toast, Toast.LENGTH_SHORT, 1);
		} else {
			SpaceMessage message = new SpaceMessage();
			message.setSpace_type(spaceType);
			message.setMessage_type(messageType);
			message.setOwner(spaceOwnerId);
			message.setMessage(spaceMessageId);
			message.setEnterprise_id(enterpriseId);
            message.setGroupType(groupType);
			message.setActivityId(activityId);
			message.setContent(new Content());
			// Subclass hook that runs after the base fields are set, so it can override them.
			fillMessage(message);
			UploadManager.getInstance().submit(message, pendingItems, null);
			// A fresh list, not clear(), because the submitted list has been handed to the upload
			// queue.
			pendingItems = new ArrayList<Object>();
			result = groupId;
		}
		return result;
	}
	/**
	 * No-op by default. Subclasses add extra message fields here.
	 */
	protected void fillMessage(SpaceMessage message){};


    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupType(){
        return groupType;
    }
}
