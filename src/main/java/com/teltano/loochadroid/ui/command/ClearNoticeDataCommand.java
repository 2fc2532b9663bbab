/*
 * Clears notice state: it marks every stored notice read through the writable database, tells
 * listeners that notices changed, then disables notification type 2 in the message notice manager.
 * Any exception along the way is printed and swallowed.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;

public class ClearNoticeDataCommand implements Command {
	
	public ClearNoticeDataCommand(){
		
	}

	@Override
	public void execute(Intent data, Context ctx, Object extra) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			NoticesProcessor.getInstance().markAllRead(db);
			// A null notice stands for the change, and the cast selects the Notice overload.
			NoticesProcessor.getInstance().notifyNoticeChanged((Notice) null);
			MessageNoticeManager.getInstance().disableTypes(new int[]{
					2
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
