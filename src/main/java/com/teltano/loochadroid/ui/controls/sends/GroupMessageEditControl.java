/*
 * Group chat input that sends the collected input as a SpaceMessage tagged with groupType.
 * sendGroupMessage requires login, runs the base send to fill pendingItems, and submits them
 * through UploadManager. When hideAfterSend is set, the send button reads "cancel" while the text
 * is empty. Each send, even an empty one, then hides the keyboard and the control.
 * setMaxInputLength only takes effect after initViews has created contentEdit.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;

public class GroupMessageEditControl extends AbstractEditControl {

	/**
	 * Passed through as it is; it stays null unless setGroupType is called before sending.
	 */
	private String groupType;
	private boolean hideAfterSend;
	/**
	 * When true, an empty send with nothing pending shows a toast asking for text.
	 */
	private boolean checkEmpty = false;
	/**
	 * Byte limit for contentEdit; -1 means no filter.
	 */
	private int maxInputLength = -1;
	public GroupMessageEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupMessageEditControl(Context context) {
		super(context);
	}
	/**
	 * A value of -1 means no limit. The filter replaces any existing filters and is applied only
	 * if contentEdit already exists. The stored value is not applied later.
	 */
	public void setMaxInputLength(int maxInputLength) {
		this.maxInputLength = maxInputLength;
		// Calling this before contentEdit exists only stores the value.
		if(contentEdit!=null && maxInputLength!=-1){
			InputFilter[] filters = {new ByteLengthFilter(maxInputLength)};
			contentEdit.setFilters(filters);
		}
	}
	@Override
	protected Class<? extends Activity> getMultiAttacheMentActivity() {
		return ActCampusMusicPick.class;
	}


    @Override
    public void initViews() {
        super.initViews();
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// The label tracks the text only in hide-after-send mode.
				if(hideAfterSend) updateSendButtonText();
			}
		});
    }


	@Override
	public String sendMessage() {
		String result = sendGroupMessage();
		// The control hides whether or not anything was sent. An empty field therefore works as
		// the cancel that the button label shows.
		if(hideAfterSend){
			InputMethodManager imm = getInputMethodManager();
			imm.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
			setVisibility(GONE);
		}
		return result ;
	}

    public String  sendGroupMessage(){
		// A user who is not logged in is sent to login, and "" is returned without touching
		// pendingItems.
		if(!LoochaSettings.isLoggedIn()){
			CampusActivityManager.startLogin(getContext());
			return "";
		}
		String content = super.sendMessage();
        // The null check covers a pendingItems that the base send left null.
        if (pendingItems != null && !pendingItems.isEmpty()) {
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.setSpace_type(spaceType);
			spaceMessage.setMessage_type(messageType);
			spaceMessage.setOwner(spaceOwnerId);
			spaceMessage.setMessage(spaceMessageId);
			spaceMessage.setEnterprise_id(enterpriseId);
			spaceMessage.setGroupType(groupType);
			spaceMessage.setContent(new Content());
			// A listener that overrides nothing, so upload progress is ignored here.
			UploadManager.getInstance().submit(spaceMessage, pendingItems, new EmptyProgressListener() {
			});
			// A new list, so later input does not change the submitted items.
			pendingItems = new ArrayList<>();
		} else {
			// The toast needs both an empty result and checkEmpty.
			if(TextUtils.isEmpty(content) && checkEmpty) {
				ToastHelper.showToast(this.getContext(), R.string.pls_input_chat_text, Toast.LENGTH_SHORT);
			}
		}
		// Returns the base text even when nothing was submitted.
		return content;
    }

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
        case com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_face:
            hideKeyboard();
            toggleEmotion();
            break;
        default:
            super.onClick(view);
        }
	}

	public EditText getEditText() {
		return contentEdit;
	}

	public void setHideAfterSend(boolean hideAfterSend){
		this.hideAfterSend = hideAfterSend;
		updateSendButtonText();
	}
	private void updateSendButtonText(){
		// The send button must be a TextView for this cast to succeed.
		TextView sendButton =(TextView)this.sendButton;
		if(this.hideAfterSend){
			// Text is trimmed here, so whitespace alone still shows "cancel".
			String content = this.contentEdit.getEditableText().toString().trim();
			if(content.length()==0) {
				sendButton.setText(com.seltevo.portalclient.R.string.cancel);
			}else{
				sendButton.setText(com.teltano.loochadroid.R.string.message_send);
			}
		}else{
			sendButton.setText(com.teltano.loochadroid.R.string.message_send);
		}
	}

	public void setCheckEmpty(boolean checkEmpty) {
		this.checkEmpty = checkEmpty;
	}
}
