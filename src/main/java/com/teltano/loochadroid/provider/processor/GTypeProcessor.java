/*
 * Caches gift types from the server in the _gtype table and serves them back as a cursor.
 * fetchGTypes reads the after pointer stored per default enterprise and requests a page through
 * CommodityProcessor's queryPage. It then queues GTypesSaveTask, which in one transaction deletes
 * disabled types, replaces the others and saves the new after pointer. The task notifies
 * GIFT_TYPE_QUERY afterwards. appContext is set by either queryTypes or fetchGTypes, and
 * notifyChanged does nothing until one of them has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.model.server.GTypes;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;

public class GTypeProcessor {

    private Context appContext;
    private static GTypeProcessor instance;

    public static GTypeProcessor getInstance() {
        if (instance == null) {
            instance = new GTypeProcessor();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the processor.
     */
    private GTypeProcessor() {

    }

    /**
     * Skips the row whose _id is '1' and returns the oldest _time first. limit is concatenated as
     * text, so "24" gives "LIMIT 24".
     */
    public Cursor queryTypes(Context context, String limit) {
        appContext = context;
        String selection = "SELECT * FROM _gtype WHERE _id <> '1' "
                + "ORDER BY _time ASC "
                + "LIMIT " + limit;
        Cursor cursor = DatabaseHelper.getInstance().query(selection);
        return cursor;
    }

    public int fetchGTypes(Context context) {
        int result = 0;
        appContext = context;
        HashMap<String, String> params = new HashMap<String, String>();
        String userID = LoochaSettings.getLoginUserId();
        params.put("user_id", userID);
        try {
            String enterprise = LoochaSettings.getDefaultEnterprise();
            // Each default enterprise keeps its own pointer, so switching enterprises starts
            // paging from its own position.
            String syncKey = "_gtype " + enterprise;
            String pointer = SyncTimesManager.getInstance().getAfter(syncKey);
            // the stored pointer is passed in the direction slot; "1" when none is stored
            String direction = StringUtils.isBlank(pointer) ? "1" : pointer;
            CampusServerResponse serverResponse = CommodityProcessor.getInstance().queryPage(params, ApiEndpoint.CommodityGiftTypeQuery, direction,
                    null, 24, CampusServerResponse.class);
            if (null != serverResponse && null != serverResponse.gtypes) {
                DatabaseHelper.getInstance().runAsync(new GTypesSaveTask(serverResponse.gtypes, syncKey));
                // The count includes disabled entries and is taken before the async save has run.
                // A ConnectException returns -1, and other failures return 0.
                result = serverResponse.gtypes.getList().size();
            }
        } catch (Exception e) {
            if (e instanceof ConnectException) {
                result = -1;
            }
        }
        return result;
    }

    public void saveGType(GType type, SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id", type.id);
        values.put("_name", type.name);
        values.put("_time", type.time);
        values.put("_disabled", type.disabled);
        // replace inserts the row or, on a constraint conflict, removes the conflicting row before
        // inserting, so re-sent types overwrite their earlier values.
        db.replace("_gtype", null, values);
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is not cached.
     */
    public int deleteGType(GType type, SQLiteDatabase db) {
        String wherClause = "_id=?";
        int result = db.delete("_gtype", wherClause, new String[]{ type.id });
        return result;
    }

    public void notifyChanged() {
        if(appContext != null) {
            appContext.getContentResolver().notifyChange(CampusUris.GIFT_TYPE_QUERY, null);
        }
    }

    private static class GTypesSaveTask extends TaskExecutor.DatabaseTask {

        private GTypes types;
        private String syncKey;

        private GTypesSaveTask(GTypes types, String syncKey) {
            this.types = types;
            this.syncKey = syncKey;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            boolean changed = false;
            if(types != null && types.getList() != null && !types.getList().isEmpty()) {
                // The deletes, replaces and pointer update share one transaction, so the saved
                // pointer goes with the rows it covers.
                SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
                try {
                    for(GType type : types.getList()) {
                        // The server marks removed types with disabled "true", and these are
                        // dropped locally instead of stored.
                        if("true".equals(type.disabled)) {
                            getInstance().deleteGType(type, db);
                        } else {
                            getInstance().saveGType(type, db);
                        }
                    }
                    if(!StringUtils.isBlank(types.getAfter())) {
                        SyncTimesManager.getInstance().saveSyncAfter(db, syncKey, types.getAfter());
                    }

                    // This is reached only when every step above finished. An exception skips it
                    // and goes straight to endTransaction in finally.
                    DatabaseHelper.getInstance().markTransactionSuccessful(db);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseHelper.getInstance().endTransaction(db);
                }
                // Observers are notified even when the save failed, but only when the page held at
                // least one type.
                getInstance().notifyChanged();
            }
            return changed;
        }
    }

}
