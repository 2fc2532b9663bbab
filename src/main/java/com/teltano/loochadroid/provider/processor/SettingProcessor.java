/*
 * Keeps the user's information settings in the _information_setting table. loadSettings queries
 * the server for the logged-in user, returns the list at once and queues a task that replaces the
 * whole table. Pushed single settings go through the inherited parseAndSave, where the overridden
 * hooks route to the insert, delete and notify helpers. Notifications need the context that only
 * loadSettings sets.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.campus.Setting;
import com.teltano.loochadroid.model.server.campus.Settings;
import com.teltano.loochadroid.provider.CampusUris;

import java.util.HashMap;
import java.util.List;

public class SettingProcessor extends BaseEntityProcessor<Setting> {
    private static SettingProcessor instance = null;
    private Context context = null;

    /**
     * Created on first call and shared after that.
     */
    public static SettingProcessor getInstance() {
        if (instance == null) {
            instance = new SettingProcessor();
        }
        return instance;
    }


    public List<Setting> loadSettings(Context context) {
        // Keeps the application context so the stored field never holds an Activity; a null
        // argument leaves notifications off.
        this.context = context != null ? context.getApplicationContext() : null;
        List<Setting> settings = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        try {
            ServerResponseNews serverResponseNews = super.queryPage(params, ApiEndpoint.InformationSettingQuery, "1", null, Integer.MAX_VALUE, ServerResponseNews.class);
            if (serverResponseNews != null && serverResponseNews.settings != null) {
                // Returns without waiting for the table write, so the table may still hold old
                // rows until the task runs. Any exception or missing settings block gives null.
                DatabaseHelper.getInstance().runAsync(new SettingsWriteTask(serverResponseNews.settings));
                settings = serverResponseNews.settings.settings;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }


    @Override
    public void saveEntity(Setting s, SQLiteDatabase db) throws Exception {
        saveSetting(s, db);
    }

    @Override
    public boolean shouldSkip(Setting s) throws Exception {
        return notifySettingChanged(s);
    }

    @Override
    public void deleteEntity(Setting s, SQLiteDatabase db) throws Exception {
        deleteSetting(s, db);
    }

    @Override
    protected Class<Setting> getElementClass() {
        return Setting.class;
    }

    private class SettingsWriteTask extends TaskExecutor.DatabaseTask {
        private Settings settings;

        public SettingsWriteTask(Settings settings) {
            this.settings = settings;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                // Clears every row first, so the table ends up holding exactly the server's list:
                // with a and d stored and a, b, c received, it holds a, b, c. If an insert throws,
                // endTransaction runs unmarked and the old rows stay.
                db.delete("_information_setting", null, null);
                for (Setting setting : settings.settings) {
                    insertSetting(setting, db);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return false;
        }
    }

    public void saveSetting(Setting setting, SQLiteDatabase database) throws Exception {
        // A stored id goes to the inherited updateEntity; only a new id reaches insertSetting.
        if (existsSetting(setting)) {
            updateEntity(setting, database);
        } else {
            insertSetting(setting, database);
        }
    }

    public void insertSetting(Setting setting, SQLiteDatabase database) throws Exception {
        // OR REPLACE makes a repeated _id replace the old row instead of raising a constraint
        // error; _disable is always written as "0".
        String sql = "INSERT OR REPLACE INTO _information_setting (_id, _tag, _type, _disable ) VALUES (?,?,?,?)";
        database.execSQL(sql, new String[]{setting.getId(), setting.tag, setting.type, "0"});
    }

    public void deleteSetting(Setting setting, SQLiteDatabase database) throws Exception {
        deleteById(setting.getId(), database);
    }

    public void deleteById(String settingId, SQLiteDatabase database) throws Exception {
        // String.valueOf turns a null id into the text null, which sqlEscapeString quotes, so it
        // matches only an _id stored as that string.
        String sql = "DELETE FROM _information_setting WHERE _id= " + DatabaseUtils.sqlEscapeString(String.valueOf(settingId));
        database.execSQL(sql);
    }

    public boolean existsSetting(Setting setting) throws Exception {
        String sql = "SELECT _id FROM _information_setting WHERE _id = " + DatabaseUtils.sqlEscapeString(String.valueOf(setting.getId()));
        // Reads through DatabaseHelper's rawQuery2 rather than the database passed to saveSetting;
        // a null cursor counts as not found.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, null);
        boolean exists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0)
                exists = true;
            cursor.close();
        }
        return exists;
    }

    public boolean notifySettingChanged(Setting setting) throws Exception {
        if (context != null) {
            context.getContentResolver().notifyChange(CampusUris.SETTING_TAG, null);
        }
        // Always false; postNotify ignores the result and calls this only for the notification
        // after a commit.
        return false;
    }
}
