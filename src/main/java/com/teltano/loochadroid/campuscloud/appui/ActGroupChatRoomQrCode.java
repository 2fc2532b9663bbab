/*
 * A screen that shows a group chat room's QR code with the room's name and avatar. onCreate sets
 * the body layout, installs ChatRoomQrCodePresenter and then binds the views. The presenter fills
 * the screen through showBitmap and showChatRoom. The three popup menu items map to the
 * presenter's start, pause and stop.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.PlaybackPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ChatRoomQrCodePresenter;
import com.teltano.loochadroid.campuscloud.view.ChatRoomAvatarView;

public class ActGroupChatRoomQrCode extends SlidingContentActivity<PlaybackPresenter<ChatRoomAvatarView>> implements ChatRoomAvatarView {

    private ImageView qrImage;
    private TextView nameView;
    private UserAvatarView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_chats_room_qrcode);
        setPresenter(new ChatRoomQrCodePresenter());
        setTitleResId(R.string.group_chat_qrcode);
        onRetry();
    }

    /**
     * Binds the views and registers the share, save and scan popup items. It runs once from
     * onCreate after setBodyLayout, because findViewById needs the body layout.
     */
    private void onRetry() {
        qrImage = (ImageView) findViewById(R.id.id_my_qr_code);
        nameView = (TextView) findViewById(R.id.id_name);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        avatarView.setDefaultImage(R.drawable.ic_chat_room_default);
        addPopupItem(R.id.id_share, getString(R.string.share_qr_code));
        addPopupItem(R.id.id_save, getString(R.string.save_qr_code));
        addPopupItem(R.id.id_scan, getString(R.string.scan_qr_code));
    }


    @Override
    public void showBitmap(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
    }

    @Override
    public void showChatRoom(GroupCache groupCache) {
        // A null room is ignored, so the name and avatar keep their current content.
        if (groupCache != null) {
            nameView.setText(groupCache.getDisplayName());
            avatarView.setAvatar(groupCache.avatar);
        }
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        // Share calls start, save calls pause and scan calls stop on the presenter; any other id
        // does nothing.
        switch (featureId) {
            case R.id.id_share:
                getPresenter().start();
                break;
            case R.id.id_save:
                getPresenter().pause();
                break;
            case R.id.id_scan:
                getPresenter().stop();
                break;
        }
    }

}
