/*
 * Submits the one PersonalMessage in the "cachePersonalMessage" extra to the upload manager as a
 * one-item list, or logs a warning when the extra is absent. Other commands read a GpChatCache
 * under this same key, so the caller must store the matching type.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DeleteSinglePersonalMessageCommand implements Command {

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if (data.hasExtra("cachePersonalMessage")) {
			PersonalMessage message = (PersonalMessage)data.getSerializableExtra("cachePersonalMessage");
			List<Object> lst = new ArrayList<Object>();
			lst.add(message);
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("ConversationDeleteCommand", "has no converstaion");
		}
	}
}
