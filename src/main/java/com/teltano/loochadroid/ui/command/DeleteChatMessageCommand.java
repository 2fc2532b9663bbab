package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

/**
 * Deletes the given chat-room message from the local store; the room's other messages stay.
 */
public class DeleteChatMessageCommand implements Command {

	@Override
	public void execute(Intent intent, Context context,Object lastCommandResult) {
		if(intent.hasExtra("cache_element")) {
			final ChatRoomMessageCache chatRoomMessage = (ChatRoomMessageCache) intent.getSerializableExtra("cache_element");
			ChatRoomMessageDao chatRoomMessageDao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
			// The row's _id is the message's getId2 value turned into a string.
			chatRoomMessageDao.deleteMessage(String.valueOf(chatRoomMessage.getId2()));
		}
	}

}
