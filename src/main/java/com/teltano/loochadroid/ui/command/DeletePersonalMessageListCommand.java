/*
 * Copies the PersonalMessage list from the "cache_personal_messagelist" extra into a list of
 * objects and submits it in a single upload-manager call. A missing extra only logs a warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DeletePersonalMessageListCommand implements Command {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(data.hasExtra("cache_personal_messagelist")){
			ArrayList<PersonalMessage> messageList = (ArrayList<PersonalMessage>) data.getSerializableExtra("cache_personal_messagelist");
			List<Object> lst = new ArrayList<Object>();
			// Nothing checks the size, so an empty list still reaches submit.
			for(PersonalMessage message:messageList){
				lst.add(message);
			}
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("ConversationDeleteCommand", "has no converstaion");
		}
	}
}
