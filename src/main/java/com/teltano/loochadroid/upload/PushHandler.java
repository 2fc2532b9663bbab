/*
 * Queues an outgoing chat message as a persistent upload task. create builds a local GpChat from
 * the cached chat, marked outgoing, read and status -1, and adds it to the chat processor; send
 * later posts a copy carrying only the id, attachment and recipient, then merges the server result
 * into the local chat. On failure the local chat is merged with a null result, and two server
 * status codes trigger a toast or a broadcast.
 */
package com.teltano.loochadroid.upload;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;

import java.net.ConnectException;
import java.util.List;
import java.util.UUID;

public class PushHandler extends BaseUploadTask<GpChatCache> {

    @Override
    public Object create(GpChatCache chatCache, List<MContent> attach) throws Exception {
        GpChat chat = new GpChat();
        chat.otherId = chatCache.friendId;
        chat.otherName = chatCache.friendName;
        chat.otherAvatar = chatCache.friendAvatar;
        chat.userId = chatCache.userId;
        // A zero cache time falls back to the current time from SntpTimeService.
        chat.time = chatCache.getTime() == 0 ? Long.toString(SntpTimeService.getInstance().getCurrentTime()) : Long.toString(chatCache.getTime());
        chat.direction = String.valueOf(true);
        chat.read = String.valueOf(true);
        chat.status = -1;
        // Attachments passed to the task take precedence over those already on the cache.
        if (attach != null) {
            chat.attach = GpChatCache.buildAttach(attach);
        } else {
            chat.attach = chatCache.attach;
        }

        // An empty chatId gets a fresh random UUID as the local id.
        chat.setId(TextUtils.isEmpty(chatCache.chatId) ? UUID.randomUUID().toString() : chatCache.chatId);
        GpChatProcessor chatProcessor = ProcessorRegistry.getProcessor(GpChatProcessor.class);
        chatProcessor.addAt(chat, -3);
        return chat;
    }

    @Override
    public int send(GpChatCache chatCache, List<MContent> attach, Object createdObject) throws Exception {
        GpChat createChat = (GpChat) createdObject;
        GpChat chat = new GpChat();
        chat.setId(createChat.getId());

        // The created chat's attachment is refreshed the same way as in create, so the local copy
        // and the request match.
        if (attach != null) {
            createChat.attach = GpChatCache.buildAttach(attach);
        } else {
            createChat.attach = chatCache.attach;
        }

        chat.attach = createChat.attach;
        chat.otherId = createChat.otherId;

        try {
            GpChatProcessor chatProcessor = ProcessorRegistry.getProcessor(GpChatProcessor.class);
            // isUser is true when the chat's user is the visitor anonymous id.
            boolean isUser = TextUtils.equals(chatCache.userId, LoochaSettings.getVisitorAnonymousId());
            GpChat result = chatProcessor.createChat(isUser, chat, createChat.otherId);
            chatProcessor.mergeChats(result, createChat);
            return 0;
        } catch (ConnectException e) {
            // A toast appears only for cached chats that already had an id; the connection error
            // is rethrown either way.
            if (!TextUtils.isEmpty(chatCache.chatId)) {
                AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
            }
            throw e;
        } catch (ResponseCodeException r) {
            throw r;
        } catch (ServerResponseException se) {
            throw se;
        }
    }

    @Override
    public boolean onFailure(GpChatCache chatCache, Object createdObject, int taskType, long processType, boolean onSend) {
        GpChat chat = (GpChat) createdObject;
        ProcessorRegistry.getProcessor(GpChatProcessor.class).mergeChats(null, chat);
        return true;
    }

    @Override
    public Class getEntityClass() {
        return GpChatCache.class;
    }

    @Override
    public void handleStatusCode(int statusCode) {
        switch (statusCode) {
            // 7009 shows a short toast; 7008 broadcasts the code as upload_status on
            // actionStatusCode; other codes are ignored.
            case 7009:
                AppHelper.showToastWithType(BaseApplication
                        .getInstance().getString(R.string.not_receive_message),
                        Toast.LENGTH_SHORT, 1);
                break;
            case 7008:
                Intent intentAction = new Intent();
                intentAction.setAction(BroadcastActions.actionStatusCode);
                intentAction.putExtra("upload_status", String.valueOf(statusCode));
                BaseApplication.getInstance().sendBroadcast(intentAction);
                break;
        }
    }

    @Override
    public boolean isPersistent() {
        // Persistent, unlike the base default of false.
        return true;
    }
}
