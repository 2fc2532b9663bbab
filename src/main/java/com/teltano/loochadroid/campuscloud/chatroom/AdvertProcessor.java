/*
 * Fetches the home advert list from the server and mirrors it into the _advert_info table.
 * countAdverts sends the last saved server time and saves the new time at once. It then hands the
 * database write to DatabaseHelper2.runInBackground, which clears the table when the time changed,
 * upserts each advert through saveEntity and calls hasData to notify adverInfoUri observers. The
 * count it returns is the size of the server list, taken without waiting for that write.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.dao.AdvertDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.AdvertInfoes;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.AppHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertProcessor extends EntityProcessor2<AdvertInfo> implements AdvertDao{
	/**
	 * Converts the advert with AdvertCache.toContentValues and upserts the values through
	 * DatabaseHelper2, so a repeated advert refreshes its row.
	 */
	@Override
	protected void saveEntity(AdvertInfo advert,SQLiteDatabase db) throws Exception {
		AdvertCache advertCache = new AdvertCache();
		ContentValues values = advertCache.toContentValues(null,advert);
		DatabaseHelper2.upsert(db, getTableName(), values);
	}

	/**
	 * Notifies adverInfoUri observers and returns false. It runs in the finally block after every
	 * background write, including failed ones.
	 */
	@Override
	public boolean hasData() {
		BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.adverInfoUri, null);
		return false;
	}
	@Override
	protected String getTableName() {
		return "_advert_info";
	}

	@Override
	public int countAdverts() throws ConnectException, ResponseCodeException, ServerResponseException {


        HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		// The sync key combines the login user id and the app version code, so another user or an
		// upgraded build starts again from time 0.
		String keyFetchAfter = "queryHomeAdverInfo_v3_"+LoochaSettings.getLoginUserId()+ "_"+AppHelper.getVersionCodeSafe(BaseApplication.getInstance());
		// The first element of the parsed pair is the last server time; a missing key or an empty
		// value becomes "0".
		Pair<String,String> lastViewInfoAbstract = SyncTimesManager.getInstance().parseKey(keyFetchAfter);
		String lastTime = "0";
		if (lastViewInfoAbstract!=null){
			lastTime = lastViewInfoAbstract.first;
			if (TextUtils.isEmpty(lastTime)){
				lastTime = "0";
			}
		}
		// The form fields are platform=1, v=3 and the time cursor.
		List<FormField> formList = new ArrayList<FormField>();
		FormField platformfield = new StringFormField();
		platformfield.setName("platform");
		platformfield.setBody("1");
		formList.add(platformfield);
		FormField versionField = new StringFormField();
		versionField.setName("v");
		versionField.setBody("3");
		formList.add(versionField);
		FormField timeField = new StringFormField();
		timeField.setName("time");
		timeField.setBody(lastTime);
		formList.add(timeField);
		ServerResponseCampusActivity response = requestWithParams(params, CampusApiPaths.advert, formList, ServerResponseCampusActivity.class);
		int totalCount = 0;
        // Nothing is saved and 0 is returned unless the response, its advertInfoes and their infos
        // list are all present.
        if(response!=null && response.advertInfoes!=null && response.advertInfoes.infos!=null){
			final AdvertInfoes infoes = response.advertInfoes;
			// The new time is saved on the calling thread, before the background write starts.
			SyncTimesManager.getInstance().saveSyncAfter(DatabaseHelper2.getInstance().getWritableDatabase(), keyFetchAfter, String.valueOf(infoes.time));
			final String previousTime = lastTime;
			DatabaseHelper2.runInBackground(new Runnable() {
				@Override
				public void run() {
					SQLiteDatabase database = null;
					try{
						database = DatabaseHelper2.getInstance().openTransaction();
						// When the server time equals the time that was sent, the stored rows are
						// kept and the adverts are upserted over them. Otherwise the table is
						// emptied first; for example, sending 5 and receiving 7 clears it.
						if (!TextUtils.equals(previousTime, String.valueOf(infoes.time))){
							database.delete(getTableName(), null, null);
						}
						for(AdvertInfo info:infoes.infos){
							saveEntity(info,database);
						}
						// An exception skips this call, so the transaction is not marked
						// successful; the exception itself is dropped.
						DatabaseHelper2.getInstance().markTransactionSuccessful(database);
					}catch(Exception e){
					}finally{
						if(database!=null){
							DatabaseHelper2.getInstance().finishTransaction(database);
						}
						hasData();
					}
				}
			});
            // This is the number of infos in this response, counted while the background write may
            // still be running.
            totalCount = response.advertInfoes.infos.size();
		}
		return totalCount;
	}
}
