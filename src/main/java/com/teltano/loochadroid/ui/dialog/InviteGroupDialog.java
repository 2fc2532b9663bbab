/*
 * Reuses AddFriendDialog to show a group invitation, filling the inherited name and avatar views
 * with the group's name and id.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.R;

public class InviteGroupDialog extends AddFriendDialog {
    private String groupId;
    private String groupName;

    public InviteGroupDialog(Context context) {
        super(context);
    }

    /**
     * Stores the group first, because onStart, which runs when show() displays the dialog, reads
     * these fields.
     */
    public void showInvite(String groupId, String groupName){
        this.groupId = groupId;
        this.groupName = groupName;
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        nameView.setText(getContext().getString(R.string.group_invite_request, groupName));
        avatarView.loadImage(groupId);
    }
}
