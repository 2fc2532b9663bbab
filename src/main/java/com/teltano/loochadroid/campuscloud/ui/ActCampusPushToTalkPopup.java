/*
 * Outgoing invite dialog for push-to-talk or video chat, built on Push2TalkPopupActivity.
 * onTargetReady lays it out with the same layout as the notification dialog and picks the heading
 * from the base class's activityClass. showCallerInfo then fills in the avatar and the name.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusPushToTalkPopup extends Push2TalkPopupActivity {
    protected TextView nameView;
    protected TextView sendButton;
    protected TextView cancelButton;
    protected UserAvatarLoadableImageView avatarView;
    protected TextView messageView;

    @Override
    protected void onTargetReady(String displayName) {
        this.setContentView(R.layout.layout_campus_push_to_talk_dialog);

        nameView = (TextView) this.findViewById(R.id.id_campus_friend_add_name);
        sendButton = (TextView) this.findViewById(R.id.id_campus_send);
        cancelButton = (TextView) this.findViewById(R.id.id_campus_cancel);
        avatarView = (UserAvatarLoadableImageView) this.findViewById(R.id.id_campus_friend_add_avatar);
        messageView = (TextView) this.findViewById(R.id.id_campus_message);

        // Any value other than these two leaves the layout's default heading.
        if (activityClass.equals("Push2TalkManager")) {
            nameView.setText(getString(R.string.string_invite_push_to_talk));
        } else if (activityClass.equals("CameraLiveManager")) {
            nameView.setText(getString(R.string.string_invite_video_chat));
        }
        nameView.setEnabled(false);
        sendButton.setClickable(true);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
            }
        });

        // Unlike in the notification dialog, cancel stays visible here and calls onCancel.
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    @Override
    protected void showCallerInfo(String avatar, String displayName) {
        avatarView.loadImage(avatar);
        // Uses the same limit of 12 as the notification dialog, but with a literal ellipsis
        // character and no user name line.
        messageView.setText(StringUtils.truncateBytes(displayName, 12, "\u2026", false));
    }
}
