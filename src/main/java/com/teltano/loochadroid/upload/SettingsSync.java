/*
 * Uploads a Settings object as JSON to the type-setting create endpoint, with user_id and type as
 * parameters. When the server returns settings, the information cache for the model's type is
 * cleared and the returned entries are saved on the database thread through SettingsSaveTask. Any
 * exception from the post returns -1. Every other path returns 0, including a null response.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.campus.Settings;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SettingProcessor;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.HashMap;
import java.util.List;

public class SettingsSync extends BaseUploadTask<Settings> {

    private String tag = SettingsSync.class.getSimpleName();
    @Override
    public int send(Settings model, List<MContent> contents, Object o) throws Exception {
        AppLogger.debug(tag,"upload setting.");
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("type",model.type);
        ServerResponseNews serverResponseShare;
        try{
            serverResponseShare = SettingProcessor.getInstance().postJson(params, ApiEndpoint.InformationTypeSettingCreate, model, ServerResponseNews.class);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        // A null response, or one without settings, skips the cache clear and the save but still
        // returns 0.
        if(serverResponseShare!=null){
            Settings settting = serverResponseShare.settings;
            if(settting!=null){
                // The cache is cleared by the type of the uploaded model, not by the type of the
                // returned settings.
                InformationCacheProcessor.getInstance().deleteByType(model.type);
                DatabaseHelper.getInstance().runAsync(new SettingsSaveTask(settting));
                return 0;
            }
        }
        return 0;
    }

    @Override
    public Class getEntityClass() {
        return Settings.class;
    }

    private static class SettingsSaveTask extends DatabaseTask{

        private Settings settings;
        public SettingsSaveTask(Settings settings){
            this.settings = settings;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            final SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            // Saves the inner settings list of the server response, not the uploaded model.
            SettingProcessor.getInstance().saveEntities(database, settings.settings);
            return false;
        }
    }
}
