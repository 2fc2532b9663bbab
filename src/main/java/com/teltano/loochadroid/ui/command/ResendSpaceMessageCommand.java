/*
 * Resends a failed space message from the "cache_space_message" extra. A new SpaceMessage is
 * filled from the cached fields and given an empty Content. Alongside it go the resend items: the
 * text when it is not blank, then one SyncFileCache for each stored media content. Both are handed
 * to the upload manager. A status other than 1, or a missing extra, only logs a warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResendSpaceMessageCommand implements Command {

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if (data.hasExtra("cache_space_message")) {
			CacheSpaceMessage message = (CacheSpaceMessage)data.getSerializableExtra("cache_space_message");
			// status 1: sending failed
			if(message.status == 1){
				SpaceMessage msg = new SpaceMessage();
				msg.setMessage(message.messageId);
				msg.setSpace_type(message.spaceType);
				msg.setMessage_type(message.messageType);
				msg.setEnterprise_id(message.enterpriseId);
				msg.setOwner(message.owner);
				// The status copied here is always 1, because of the check above.
				msg.setStatus(message.status);
				
				msg.setContent(new com.teltano.loochadroid.model.server.Content());
				List<Object> resend = buildResendList(message.messageId,message.text);
				UploadManager.getInstance().submit(msg,resend,null);
			} else {
				AppLogger.warn("GroupChatReSendCommand", "not fail status");
			}
		} else {
			AppLogger.warn("GroupChatReSendCommand", "has no message");
		}
	}

	/**
	 * Media contents are looked up by message id, so the list holds the text first and then the
	 * files in the order the processor returns them. Each content's base must be a SyncFile, or
	 * the cast fails.
	 */
	private List<Object> buildResendList(String uuid,String message){
		
		List<MContent> files = SpaceMessageProcessor3.getInstance().getMediaMContents(uuid);
		List<Object> list = new ArrayList<Object>();
		if(!StringUtils.isBlank(message)){
			list.add(message);
		}
		
		for(MContent f : files){
			SyncFile s = (SyncFile)f.getBase();
			SyncFileCache mSyncFile = new SyncFileCache(s.local_uri, s, 1);
			list.add(mSyncFile);
			
		}
		
		return list;
	}

	
}
