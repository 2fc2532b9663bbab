/*
 * Handles Friend entities. saveLocal updates local friend data, and syncRemote deletes or changes
 * the friend on the server. Both return immediately when FriendProcessor2.isFriend accepts the
 * friend's flag. Each then splits on isDeleteCloseFriend: false removes the friend, and true
 * resets the close-friend state. Related conversation and contact records are handed to
 * UploadManager.submit as one-item lists.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.ContactProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendHandler extends BatchHandler {
    private static final String TAG = FriendHandler.class.getSimpleName();

    @Override
    public void syncRemote(Object o) throws Exception {
        deleteFriend((Friend) o);
    }

    @Override
    public void saveLocal(Object o) throws Exception {
        saveFriend((Friend) o);
    }

    public void saveFriend(Friend friend) throws Exception {
        FriendProcessor2 friendProcessor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        if (friendProcessor2.isFriend(friend.flag)) {
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        // The removal path deletes the friend row, reapplies the stick state for the friend's user
        // id, and queues the matching conversation record.
        if (!friend.isDeleteCloseFriend()) {
            FriendProcessor.getInstance().deleteFriend(friend, database);
            ProcessorRegistry.getProcessor(FriendProcessor2.class).applyStickState(friend.friend);
            LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
            ConversationCache cacheBean = localDatabaseProcessor.getRecord(friend.friend);
            if (cacheBean != null) {
                // In CacheBeanHandler, enabled set to true makes saveLocal delete the conversation
                // row instead of marking it read.
                cacheBean.enabled = true;
                List<Object> list = new ArrayList<Object>();
                list.add(cacheBean);
                UploadManager.getInstance().submit(list);
            }
        } else {
            // The close-friend path sets both close states to 0 in the database and on the entity,
            // then passes the entity to add2.
            FriendProcessor.getInstance().updateCloseStates(friend, 0, 0, database);
            friend.usmsstate = String.valueOf(0);
            friend.fsmsstate = String.valueOf(0);
            ProcessorRegistry.getProcessor(FriendProcessor2.class).add2((ServerEntity) friend);
        }
        // Notification runs on both paths with a null friend.
        FriendProcessor.getInstance().notifyFriendChanged((Friend) null);
    }

    public void deleteFriend(Friend friend) throws Exception {
        AppLogger.debug(TAG, "Start: deleteFriend");
        FriendProcessor2 friendProcessor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        if (friendProcessor2.isFriend(friend.flag)) {
            return;
        }
        // An empty record id throws IllegalArgumentException, so the server request is never sent.
        if (TextUtils.isEmpty(friend.getId())) {
            throw new IllegalArgumentException();
        }
        if (!friend.isDeleteCloseFriend()) {// 准友，删除
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", LoochaSettings.getLoginUserId());
            param.put("friend_record_id", friend.getId());
            EntityProcessor2.requestServer(param, ApiEndpoint.FriendDelete);
            // The toggle runs only when messages are stuck, so the friend always ends up unstuck.
            if (LoochaSettings.isMessageStuck(friend.friend)) {
                LoochaSettings.toggleStickMessage(friend.friend);
            }
            // A matching contact is submitted for upload, and ContactHandler deletes such a
            // contact locally and on the server.
            Contact contact = ContactProcessor.getInstance().findByUserId(friend.friend);
            if (contact != null) {// 删除通讯录
                List<Object> list = new ArrayList<Object>();
                list.add(contact);
                UploadManager.getInstance().submit(list);
            }
        } else {// 密友，取消
            friendProcessor2.addFriend(friend);
        }
        AppLogger.debug(TAG, "End: deleteFriend");
    }

    @Override
    public Class getEntityClass() {
        return Friend.class;
    }

    @Override
    public void onComplete(Object o) throws Exception {
    }
}
