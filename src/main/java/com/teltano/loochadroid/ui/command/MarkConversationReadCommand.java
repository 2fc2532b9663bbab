/*
 * Re-enables the ConversationCache from the "conversation" extra and submits it to the upload
 * manager. When its top-up value is positive, ConversationStickCommand first runs with the same
 * arguments.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.upload.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class MarkConversationReadCommand implements Command {

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if (data.hasExtra("conversation")) {
			ConversationCache conversation = (ConversationCache)data.getSerializableExtra("conversation");
			if(conversation.getTopUp() > 0){
				// The stick command gets the original intent, so it reads the same extras itself.
				new ConversationStickCommand().execute(data, ctx, extra);
			}
			conversation.enabled = true;
			List<Object> lst = new ArrayList<Object>();
			lst.add(conversation);
			UploadManager.getInstance().submit(lst);
		}
	}


}
