/*
 * Resends a failed chat message, held as a GpChatCache in "cachePersonalMessage", through the
 * upload manager's anonymous submit. Only a message with status 1 and a non-empty friend id is
 * resent. It counts as sent by this user when its user id equals the visitor anonymous id.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.upload.UploadManager;

import java.util.List;

public class ResendPersonalMessageCommand implements Command {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if (data.hasExtra("cachePersonalMessage")) {
			GpChatCache msg = (GpChatCache)data.getSerializableExtra("cachePersonalMessage");
			// status 1: sending failed
			if(msg.getStatus() == 1 && !TextUtils.isEmpty(msg.friendId)){
				List list = GpChatCache.toMessages(msg.attach);
				boolean isSender = TextUtils.equals(msg.userId, LoochaSettings.getVisitorAnonymousId());
				// An empty attachment list is passed on as null rather than as the empty list.
				if (!list.isEmpty()) {
					UploadManager.getInstance().submitAnonymous(msg, list, isSender, null);
				} else {
					UploadManager.getInstance().submitAnonymous(msg, null, isSender, null);
				}
			}
		}
	}
}
