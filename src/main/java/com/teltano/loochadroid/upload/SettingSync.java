/*
 * Deletes a Setting on the server and locally. syncRemote posts the delete through
 * ContactProcessor and, on status "0", clears the information cache for the setting's type.
 * saveLocal queues a database task that deletes the setting row and sends a change notification.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.Setting;
import com.teltano.loochadroid.provider.processor.ContactProcessor;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SettingProcessor;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;

public class SettingSync extends BatchHandler {


	@Override
	public Class getEntityClass() {
		return Setting.class;
	}

	@Override
	public void syncRemote(Object o) throws Exception {
		this.uploadSetting((Setting)o);
	}

	@Override
	public void saveLocal(Object o) throws Exception {
		this.saveSetting((Setting)o);
	}

	@Override
	public void onComplete(Object o) throws Exception {

	}

	/**
	 * Queues SettingSaveTask on DatabaseHelper.runAsync, so the local delete happens
	 * asynchronously.
	 */
	public void saveSetting(Setting setting) throws Exception {
		DatabaseHelper.getInstance().runAsync(new SettingSaveTask(setting));
	}

	private static class SettingSaveTask extends DatabaseTask {
		private Setting setting;

		public SettingSaveTask(Setting setting) {
			this.setting = setting;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			SettingProcessor.getInstance().deleteSetting(setting, database);
			// The null argument sends a general setting-changed notification rather than one for a
			// particular setting.
			SettingProcessor.getInstance().notifySettingChanged((Setting)null);
			return false;
		}
	}


	public void uploadSetting(Setting setting) throws Exception {
		String id = setting.getId();
		String userId = LoochaSettings.getLoginUserId();
		// A blank setting id or no logged-in user returns silently without sending a request.
		if (StringUtils.isBlank(id) || StringUtils.isBlank(userId)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("setting_id", id);
		ServerResponse response = ContactProcessor.getInstance().postRequest(params,ApiEndpoint.InformationSettingDelete);
		// A null response or any status other than "0" leaves the cache untouched.
		if (response != null) {
			String status = response.getStatus();
			if ("0".equals(status)) {
				InformationCacheProcessor.getInstance().deleteByType(setting.type);
			}
		}
	}
}
