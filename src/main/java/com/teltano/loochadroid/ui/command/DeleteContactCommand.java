/*
 * Queues a contact deletion with the upload manager when the intent's "contact_id" extra is not
 * blank. Otherwise it only logs a warning, and nothing is submitted.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteContactCommand implements Command {
	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(!StringUtils.isBlank(data.getStringExtra("contact_id"))){
			// The submitted Contact is newly built and carries only the intent's contact id, which
			// the delete needs.
			Contact friend = new Contact();
			friend.id = data.getStringExtra("contact_id");
			List<Object> lst = new ArrayList<Object>();
			lst.add(friend);
			// The upload manager takes a list of objects, and here it holds just the one contact.
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("ContactDeleteCommand", "has no contact id");
		}
	}
}
