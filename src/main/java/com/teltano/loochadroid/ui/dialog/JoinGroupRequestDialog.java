/*
 * Adapts the voice-enabled add-friend dialog to a group join request. It shows the group's name
 * and a non-rotating group logo in place of the inherited avatar. onCreate hides the message input
 * and voice button containers. showRequest stores the group before show() so that onStart can fill
 * the views from it.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.GroupLogoRotateLoadableImageView;

public class JoinGroupRequestDialog extends AddFriendWithVoiceDialog {
    private String requestGroupName;
    private String requestGroupId;
    /**
     * Shadows the inherited avatarView; super.avatarView below names the base one, which this
     * class keeps hidden.
     */
    private GroupLogoRotateLoadableImageView avatarView;

    public JoinGroupRequestDialog(Context context) {
        super(context);
    }

    public void showRequest(String requestGroupId, String requestGroupName){
        this.requestGroupId = requestGroupId;
        this.requestGroupName = requestGroupName;
        super.show();
    }

    @Override
    public void updateMessageHint() {
        if(messageEdit != null){
            messageEdit.setHint(getContext().getResources().getString(R.string.group_request_verify));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        nameView.setText(getContext().getString(R.string.group_join_request, requestGroupName));
        // Set after super.onStart, so this is the last visibility applied to the base avatar on
        // each start.
        super.avatarView.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        avatarView.loadImage(requestGroupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarView = (GroupLogoRotateLoadableImageView)findViewById(R.id.id_campus_group_add_avatar);
        avatarView.setNeedRotate(false);
        avatarView.setVisibility(View.VISIBLE);
        ((View) messageEdit.getParent()).setVisibility(View.GONE);
        super.avatarView.setVisibility(View.GONE);
        ((View) addVoiceButton.getParent()).setVisibility(View.GONE);
    }
}
