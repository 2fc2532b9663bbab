/*
 * Submits the NoticeCacheBean stored under the intent's "notice" extra to the upload manager as a
 * one-item list, and logs a warning when the extra is absent.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DeleteNoticeCommand implements Command {

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		if(data.hasExtra("notice")){
			// The extra must hold a NoticeCacheBean, and any other type throws a
			// ClassCastException that is not caught here.
			NoticeCacheBean conversation = (NoticeCacheBean)data.getSerializableExtra("notice");
			List<Object> lst = new ArrayList<Object>();
			lst.add(conversation);
			UploadManager.getInstance().submit(lst);
		} else {
			AppLogger.warn("ConversationDeleteCommand", "has no converstaion");
		}
	}
}
