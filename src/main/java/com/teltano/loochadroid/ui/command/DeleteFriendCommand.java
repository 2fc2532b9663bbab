/*
 * Submits the Friend from the intent's "friend" extra unchanged to the upload manager as a
 * one-item list, or logs a warning when the extra is absent. Unlike the close-friend variant, it
 * sets no flag on the friend.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DeleteFriendCommand implements Command {
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(data.hasExtra("friend")){
			Friend friend = (Friend)data.getSerializableExtra("friend");
			List<Object> lst = new ArrayList<Object>();
			lst.add(friend);
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("FriendDeleteCommand", "has no friend");
		}
	}
}
