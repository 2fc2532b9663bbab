/*
 * Deletes space messages locally and on the server, and reacts to the server's answer. Types 200
 * and 201 send their activity id to a dedicated delete path, while other types use the parent's
 * request. Type 1707 is not removed locally up front: its local removal and refresh broadcast wait
 * for a successful upload, and a failure shows a toast chosen by response status.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;

import java.util.HashMap;

public class SpaceMessageDeleter extends SpaceMessageSync{
	private Handler handler ;

	@Override
	public void saveLocal(Object data) throws Exception {
		removeMessage((SpaceMessage) data);
	}

	/**
	 * Created lazily on first call and bound to the main looper, so posted toast runnables run on
	 * the UI thread.
	 */
	public Handler getHandler(){
		if(handler==null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	@Override
	protected StatusEntityPair buildRequest(SpaceMessage message, HashMap<String, String> params) throws Exception {
		StatusEntityPair pair;
		// The constant is compared against the type, so a null message type falls to the parent
		// request instead of throwing.
		if(String.valueOf(201).equals(message.getMessage_type())
				|| String.valueOf(200).equals(message.getMessage_type())
				){
			params.put("activity_id", message.getActivityId());
			pair = HttpManager.executeSimple(CampusApiPaths.deleteTelecomMessage, params);
		} else {
			pair = super.buildRequest(message,params);
		}
		return pair;
	}

	@Override
	public void removeMessage(SpaceMessage message) throws Exception {
		// Type 1707 is skipped here and removed only in onUploaded, after the server has accepted
		// the delete.
		if(!String.valueOf(1707).equals(message.getMessage_type())) {
			super.removeMessage(message);
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// Waterfall rows keyed by this message id are deleted with the same writable database.
			WaterfallProcessor.getInstance().deleteByInfoId(message.getId(), db);
		}
	}

	@Override
	public void onUploaded(SpaceMessage message, ServerResponse response) {
		super.onUploaded(message, response);
		if(SpaceMessageHandler.isPairMessageType(message.getMessage_type())){
			// Exceptions are printed, not rethrown, so a failed cleanup does not break the upload
			// callback.
			try {
				SpaceMessageProcessor3.getInstance().clearSpaceTable(message.getMessage_type());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(String.valueOf(1707).equals(message.getMessage_type())){
			try {
				super.removeMessage(message);
				WaterfallProcessor.sendRefreshBroadcast(message.getId(),false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUploadFailed(SpaceMessage message, ServerResponse response) {
		super.onUploadFailed(message,response);
		// -1 means no toast, and only type 1707 sets a message; for example status "478" selects
		// the undelete string, and an unknown or null status selects the generic failure string.
		int msgResId = -1;
		if(String.valueOf(1707).equals(message.getMessage_type())){
			String status = response.getStatus();
			if(String.valueOf(59).equals(status)){
				msgResId = R.string.beauty_activity_message_unvalid;
			}else if(String.valueOf(478).equals(status)){
				msgResId = R.string.beauty_activity_message_undelete;
			}else if(String.valueOf(479).equals(status)){
				msgResId = R.string.beauty_activity_message_pass_undelete;
			}else{
				msgResId = R.string.fail_to_delete_space_message;
			}
		}
		if(msgResId != -1){
			getHandler().post(new SpaceMessageUploader.ToastRunnable(msgResId));
		}
	}
}
