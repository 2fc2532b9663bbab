/*
 * Deletes a chat message given as a GpChatCache in the "cachePersonalMessage" extra. When the
 * attachment's type is 16 or 256 and its first converted item is a SyncFileCache, playback of that
 * file is stopped. Type 16 is checked against the music service's current file and message ids,
 * and type 256 against the audio download player's title and subtitle. The message is then passed
 * to the chat processor's saveChat. An intent without the extra does nothing.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;

import java.util.List;

public class DeletePersonalMessageCommand implements Command {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if (data.hasExtra("cachePersonalMessage")) {
			
			GpChatCache msg = (GpChatCache)data.getSerializableExtra("cachePersonalMessage");
			// stop playback of the attachment that belongs to the deleted message
			if(msg.attach != null &&
					(msg.attach.type == 16L || msg.attach.type == 256L)){
				List list = GpChatCache.toMessages(msg.attach);
				if(list.size() > 0){
					Object o = list.get(0);
					if(o instanceof SyncFileCache){
						SyncFile _file = ((SyncFileCache)o).syncFile;
						if(msg.attach.type == 16L){
							String id = MusicService.getInstance().getCurrentFileId();
							String cid =  MusicService.getInstance().getCurrentMessageId();
							// Both ids must match, so the same file playing for a different chat
							// keeps playing.
							if(TextUtils.equals(id,_file.file_id)&& TextUtils.equals(cid,msg.chatId)){
								MusicService.getInstance().stop();
							}
						}else if(msg.attach.type == 256L){
							String doc = AudioDownloadPlayer.getInstance().getTitle();
							String cid = AudioDownloadPlayer.getInstance().getSubtitle();
							if(TextUtils.equals(doc, _file.file_id) && TextUtils.equals(cid,msg.chatId)){
								AudioDownloadPlayer.getInstance().stop();
							}
						}
					}
				}	
			}
			
			ProcessorRegistry.getProcessor(GpChatProcessor.class).saveChat(msg);
		}
	}


}
