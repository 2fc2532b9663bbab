/*
 * Sends again a chat-room message whose earlier send failed. It handles only messages with status
 * -1, builds a ChatRoomMessage holding just the owner and id, and hands that to UploadManager
 * together with the message's sync items. Any other status, or an empty list of sync items,
 * submits nothing.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.upload.UploadManager;

import java.util.List;

public class ResendChatMessageCommand implements Command {

	@Override
	public void execute(Intent intent, Context context,Object lastCommandResult) {
		if(intent.hasExtra("cache_element")) {
			final ChatRoomMessageCache chatRoomMessage = (ChatRoomMessageCache) intent.getSerializableExtra("cache_element");
			// -1 marks a message whose sending failed
			if(chatRoomMessage.status == -1) {
				ChatRoomMessage roomMessage = new ChatRoomMessage();
				roomMessage.ownerId = chatRoomMessage.getOwnerId();
				// getId2 is the same value DeleteChatMessageCommand uses as the row's _id.
				roomMessage.id = chatRoomMessage.getId2();
				List<Object> uploadContents =  chatRoomMessage.getContents().getSyncItems();
				// With no sync items there is nothing to upload, so nothing is submitted.
				if(!uploadContents.isEmpty()){
					UploadManager.getInstance().submit(roomMessage, uploadContents);
				}
			}
		}
	}

}
