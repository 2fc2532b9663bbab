/*
 * Incoming notification dialog for a push-to-talk or video chat request, built on
 * PeerRequestActivity. onClassName sets up the dialog and picks its heading from the class name it
 * receives. onRemoteInfo then fills in the caller's avatar, display name and user name.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusPushToTalkNotification extends PeerRequestActivity {

    protected TextView nameView;
    protected TextView sendButton;
    protected TextView cancelButton;
    protected UserAvatarLoadableImageView avatarView;
    protected TextView messageView;

    @Override
    protected void onClassName(String className) {
        this.setContentView(R.layout.layout_campus_push_to_talk_dialog);

        nameView = (TextView) this.findViewById(R.id.id_campus_friend_add_name);
        sendButton = (TextView) this.findViewById(R.id.id_campus_send);
        cancelButton = (TextView) this.findViewById(R.id.id_campus_cancel);
        avatarView = (UserAvatarLoadableImageView) this.findViewById(R.id.id_campus_friend_add_avatar);
        messageView = (TextView) this.findViewById(R.id.id_campus_message);

        // Any class name other than these two leaves the layout's default heading.
        if (className.equals("Push2TalkManager")) {
            nameView.setText(getString(R.string.string_notification_push_to_talk));
        } else if (className.equals("CameraLiveManager")) {
            nameView.setText(getString(R.string.string_notification_video_chat));
        }
        nameView.setEnabled(false);
        sendButton.setText(getString(R.string.confirm));
        sendButton.setClickable(true);
        // Confirm calls showLoading. With cancel hidden below, it is the only action button.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
            }
        });

        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void onRemoteInfo(String userName, String displayName, String userIcon) {
        avatarView.loadImage(userIcon);
        // The display name is cut by truncateBytes at a limit of 12 with the ellipsis string
        // resource, then shown above the user name, which goes on a second line.
        displayName = StringUtils.truncateBytes(displayName, 12, getResources().getString(R.string.one_char_with_three_dot), false);
        String text = displayName + "\n " + userName;
        messageView.setText(text);
    }
}
