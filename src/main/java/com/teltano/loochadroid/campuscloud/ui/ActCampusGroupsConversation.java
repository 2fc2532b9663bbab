/*
 * Shows the group-message conversation list. On creation it clears any pending group-message
 * notification, sets the title, inflates a GroupConversationsControl as the page body and attaches
 * that control's presenter as a sub-presenter of a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.GroupConversationsControl;
import com.teltano.loochadroid.utils.NotificationUtils;

@ActivityConfig(needLogin = true)
public class ActCampusGroupsConversation extends SlidingContentActivity {
	private GroupConversationsControl conversationControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationUtils.getInstance().clearGroupMsgNotification();
		setTitleResId(R.string.conversation_group_message);
		conversationControl = new GroupConversationsControl(this);
		conversationControl.inflateContent(this);
		setBody(conversationControl);
		// setPresenter has to run first, because the next line reads the presenter back through
		// getPresenter().
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(conversationControl.getPresenter());
	}
}
