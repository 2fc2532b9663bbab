/*
 * Reads the friend passed as the "chat_friend" extra once at first start and keeps only its url as
 * the id every action uses; clicks then branch on the view id. The stick row flips the setting
 * held by LoochaSettings at once. The clear row only opens a confirmation dialog, and its positive
 * button submits a conversation bean to UploadManager. Until onFirstStart has found the extra,
 * friendId is null and every click is ignored.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.DialogInterface;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ISingleChatRoomSettingsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ISingleChatRoomSettingsView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the chat with the "chat_friend" of the launching intent: pins the conversation or
 * clears its messages.
 */
public class ChatRoomSettingsPresenter extends LoaderPresenter<ISingleChatRoomSettingsView> implements ISingleChatRoomSettingsPresenter<ISingleChatRoomSettingsView> {

    /**
     * The url of the friend MediaResource, not a separate id field; null when the intent carried
     * no friend.
     */
    private String friendId;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // getSerializableExtra returns null for a missing extra, which is handled below; an extra
        // of another type would make the cast throw.
        MediaResource friend = (MediaResource) getContext().getIntent().getSerializableExtra("chat_friend");
        if (friend != null) {
            friendId = friend.url;
        }
    }

    @Override
    public void onViewClick(int viewId) {
        if (friendId == null) {
            return;
        }
        if (viewId == R.id.id_group_chat_stick) {
            // No dialog here: each tap flips the stored value, so two quick taps bring it back to
            // where it was.
            LoochaSettings.toggleStickMessage(friendId);
        } else if (viewId == R.id.id_group_chat_clear_record) {
            new CustomDialog.Builder(getContext())
                    .setTitle(R.string.alert_title)
                    .setMessage(R.string.if_clear_all_pm)
                    .setPositiveButton(R.string.clear_up, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // As when a chat is cleared: its messages go, the conversation stays.
                            ConversationCache conversation = new ConversationCache();
                            conversation.id = friendId;
                            // Only id and category are set; PickupChatListPresenter's delete also
                            // sets the time and enabled, which this bean leaves at their defaults.
                            conversation.category = 0;
                            List<Object> beans = new ArrayList<Object>();
                            beans.add(conversation);
                            // submit takes a list of beans, so the single conversation is wrapped
                            // in one.
                            UploadManager.getInstance().submit(beans);
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }
}
