/*
 * Shows a friend request form with the friend's avatar and name, a message field with a character
 * counter, send and cancel buttons and an optional secret check box. onCreate binds the views
 * once, and onStart refreshes them from the stored fields on every showing. A caller shows it with
 * showWithFriend, which stores the friend, clears result and shows the dialog. Send or cancel
 * records an outcome in result and dismisses, so callers read isSent, getResult and getMessage
 * after dismissal.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarRotateLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

public class AddFriendDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected UserAvatarRotateLoadableImageView avatarView;
    protected TextView nameView;
    protected EditText messageEdit;
    protected TextView limitView;

    protected Button sendButton;
    protected Button cancelButton;
    protected CheckBox secretCheckBox;
    protected MediaResource friend;
    /**
     * Outcome of the current showing: 0 none, 1 sent, 2 cancelled, 3 sent with the secret box
     * checked; onClick sets it, showWithFriend and reset clear it.
     */
    protected int result = 0;
    /**
     * Only used for the counter text that onStart writes.
     */
    protected int maxLength = 30;
    
    private String messageText;
    private boolean messageEnabled = true;
    private String sendText;
    private String cancelText;
    private boolean secretChecked = false;
    /**
     * Set by setSecretMode and read in onCreate, so it only takes effect if set before the dialog
     * is first created.
     */
    private boolean secretMode = false;

    public AddFriendDialog(Context context) {
        super(context, com.teltano.loochashareutil.R.style.TransNoTitleBar);
    }
    
    public AddFriendDialog(Context context, int theme) {
    	super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayoutId can be overridden to supply another layout, which must hold the same view
        // ids looked up below.
        setContentView(getLayoutId());
        avatarView = (UserAvatarRotateLoadableImageView) findViewById(R.id.id_campus_friend_add_avatar);
        avatarView.setNeedRotate(false);
        nameView = (TextView) findViewById(R.id.id_campus_friend_add_name);
        messageEdit = (EditText) findViewById(R.id.id_campus_message);
        // Writes the length after each edit, for example typing "hello" shows "5/30". limitView is
        // looked up a few lines later, but the watcher only runs on later edits, when it is
        // already set.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitView.setText(s.toString().length() + "/30");
            }
        });
        messageEdit.setOnClickListener(this);
        limitView = (TextView) findViewById(R.id.id_campus_message_limit);
        sendButton = (Button) findViewById(R.id.id_campus_send);
        secretCheckBox = (CheckBox) findViewById(R.id.id_campus_send_secret_fried);
        cancelButton = (Button) findViewById(R.id.id_campus_cancel);
        // Secret mode swaps the cancel button for the check box, so cancelling must happen some
        // other way.
        if(secretMode){
        	secretCheckBox.setVisibility(View.VISIBLE);
        	cancelButton.setVisibility(View.GONE);
        }
    }

    protected int getLayoutId() {
        return R.layout.layout_campus_friends_add_dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each showing starts with an empty message and a zeroed counter before the stored values
        // are applied.
        limitView.setText("0/" + maxLength);
        messageEdit.setText("");

        if (friend != null) {
            // The title resource is a format string that receives friend.title; subclasses can
            // change it through getTitleResId.
            nameView.setText(getContext().getString(getTitleResId(), friend.title));
            avatarView.loadImage(friend.extra);
        }
        
        if (messageText != null) {
        	// The cursor goes to the end of the preset text so typing appends to it.
        	messageEdit.setText(messageText);
        	messageEdit.setSelection(messageEdit.getText().length());
        }
        
        messageEdit.setEnabled(messageEnabled);	
        // A disabled message field also loses its hint and counter.
        if (messageEnabled) {
        	limitView.setVisibility(View.VISIBLE);
        } else {
        	messageEdit.setHint("");
        	limitView.setVisibility(View.GONE);
        }
        
        // A blank label keeps the text from the layout.
        if (!StringUtils.isBlank(sendText)) {
        	sendButton.setText(sendText);
        }
        sendButton.setOnClickListener(this);
        
        if (!StringUtils.isBlank(cancelText)) {
        	cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
        secretCheckBox.setOnCheckedChangeListener(this);
    }
    
    public int getTitleResId() {
        return R.string.add_friends_with_name;
    }

    public void updateMessageHint() {
        if (messageEdit != null) {
            messageEdit.setHint(messageEnabled ? getContext().getResources().getString(R.string.campus_friend_add_message) : "");
        }
    }

    public MediaResource getFriend() {
        return friend;
    }

    /**
     * A null friend shows nothing and leaves result unchanged.
     */
    public void showWithFriend(MediaResource friend) {
        if(friend != null){
            this.friend = friend;
            // Cleared before showing so isSent and getResult describe this showing only.
            result = 0;
            super.show();
        }
    }

    /** Clears the outcome of an earlier showing, for callers that show it another way. */
    public void reset() {
        result = 0;
    }

    public boolean isSent() {
        return result == 1;
    }

    public String getMessage() {
        // Before onCreate has bound the field, an empty string is returned.
        return (messageEdit != null) ? messageEdit.getText().toString() : "";
    }

    public int getResult() {
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_campus_message:
                messageEdit.setHint("");
                break;
            case R.id.id_campus_send:
                // A secret send gives 3, for which isSent is false; callers must check getResult
                // to see it.
                result = secretChecked ? 3 : 1;
                this.dismiss();
                break;
            case R.id.id_campus_cancel:
                result = 2;
                this.dismiss();
                break;
            default:
                break;
        }
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only this flag is read at send time, not the check box itself.
		secretChecked = isChecked;
	}
	
	public void setSecretMode () {
		secretMode = true;
	}
}
