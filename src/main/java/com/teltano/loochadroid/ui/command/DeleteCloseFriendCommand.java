/*
 * Flags the Friend from the intent's "friend" extra for close-friend deletion and submits it to
 * the upload manager as a one-item list. Without that extra it only logs a warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DeleteCloseFriendCommand implements Command {
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(data.hasExtra("friend")){
			Friend friend = (Friend)data.getSerializableExtra("friend");
			List<Object> lst = new ArrayList<Object>();

			// The flag is set before submit, so the submitted object already carries it.
			friend.setDeleteCloseFriend(true);
			
			lst.add(friend);
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("FriendDeleteCommand", "has no friend");
		}
	}
}
