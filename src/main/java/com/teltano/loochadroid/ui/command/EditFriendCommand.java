/*
 * Opens ActCampusEdit for the Friend in the intent's "friend" extra. It forwards the friend under
 * the same key and waits for a result with request code 50.
 */
package com.teltano.loochadroid.ui.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.model.server.Friend;

public class EditFriendCommand implements Command {

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(data.hasExtra("friend")){
			Friend friend = (Friend)data.getSerializableExtra("friend");
			Intent intent = new Intent(ctx,ActCampusEdit.class);
			intent.putExtra("friend", friend);
			((Activity)ctx).startActivityForResult(intent, 50);
		}
	}

	


}
