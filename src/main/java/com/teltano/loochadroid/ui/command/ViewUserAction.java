/*
 * Opens the profile screen for the author of a space message. It puts the message's otherUserId
 * into the intent as "userId" and starts ActCampusProfile at once, with no confirmation dialog and
 * no request. A missing extra only logs a warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProfile;
import com.teltano.loochadroid.utils.AppLogger;

public class ViewUserAction extends ConfirmDialog {
	
	@Override
	public void execute(Intent intent,Context context,Object lastCommandResult) {
		if (intent.hasExtra("cache_space_message")) {
			CacheSpaceMessage spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
			// The intent is built on the given context, so the caller must supply one that can
			// start an activity.
			Intent profileIntent = new Intent(context, ActCampusProfile.class);
			profileIntent.putExtra("userId", spaceMessage.otherUserId);
			context.startActivity(profileIntent);			
		} else {
			AppLogger.warn(tag, "has no content");
		}
	}
}
