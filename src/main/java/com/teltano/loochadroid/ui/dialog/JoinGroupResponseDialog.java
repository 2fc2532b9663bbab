package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Notice;

public class JoinGroupResponseDialog extends AddFriendWithVoiceDialog {
    private String message;
    private String applicantName;
    private String extraInfo;
    private Button ignoreButton;
    private Button agreeButton;
    private Button refuseButton;
    public static enum ResponseAction{AGREE, REFUSE, IGNORE, DEFAULT};
    private Notice notice;

    /**
     * Stays DEFAULT if the dialog is closed by any path other than the three buttons.
     */
    private ResponseAction result = ResponseAction.DEFAULT;

    public JoinGroupResponseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INVISIBLE rather than GONE keeps the region's space in the layout while the
        // join-response buttons take its place.
        findViewById(R.id.id_add_friend_button_region).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_join_group_response_button_region).setVisibility(View.VISIBLE);
        ignoreButton=(Button)findViewById(R.id.id_join_group_ignore_bt);
        ignoreButton.setOnClickListener(this);
        agreeButton=(Button)findViewById(R.id.id_join_group_agree_bt);
        agreeButton.setOnClickListener(this);
        refuseButton=(Button)findViewById(R.id.id_join_group_refuse_bt);
        refuseButton.setOnClickListener(this);
        ((View) messageEdit.getParent()).setVisibility(View.GONE);
        ((View) addVoiceButton.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendButton.setText(getContext().getString(R.string.group_examine_accept));
        cancelButton.setText(getContext().getString(R.string.group_examine_refuse));
        ignoreButton.setVisibility(View.VISIBLE);
        // The applicant's message is shown read-only, and voice input is hidden.
        messageEdit.setText(message);
        messageEdit.setEnabled(false);
        addVoiceButton.setVisibility(View.INVISIBLE);

        // Requires showResponse to have set notice first, or this throws a NullPointerException.
        avatarView.loadImage(notice.getAvatar());
        nameView.setText(getContext().getString(R.string.group_join_response, notice.getUser_name(), applicantName));
    }

    /**
     * extraInfo is not displayed; it is only stored so the caller can read it back through
     * getExtraInfo.
     */
    public void showResponse(Notice notice, String applicantMessage, String applicantName, String extraInfo){
        this.notice = notice;
        this.message = applicantMessage;
        this.applicantName = applicantName;
        this.extraInfo = extraInfo;
        super.show();
    }

    public ResponseAction getResponseAction() {
        return result;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Notice getNotice() {
        return notice;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.id_join_group_refuse_bt:
                result = ResponseAction.REFUSE;
                dismiss();
                break;
            case R.id.id_join_group_ignore_bt:
                result = ResponseAction.IGNORE;
                dismiss();
                break;
            case R.id.id_join_group_agree_bt:
                result = ResponseAction.AGREE;
                dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
