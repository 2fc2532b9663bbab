/*
 * Keeps a local "_action_credit" table of per-action credit rules in step with the server and
 * answers lookups of the maximum credit decrease for an action type. A single shared instance
 * schedules an ActionCreditProvider loader on LoochaExecutor. The loader pages the rules from the
 * server through queryPage, stores them through the inherited saveEntities and, in notifyChanged,
 * clears the in-memory price cache so later lookups read the fresh rows. Fetching a page also
 * raises app-wide events with the user's credit totals, and reportCredit posts a credit report for
 * a message.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ActionCredit;
import com.teltano.loochadroid.model.server.ActionCredits;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCredit;
import com.teltano.loochadroid.provider.CloudSyncLoader;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionCreditProcessor extends BaseEntityProcessor{

    @Override
    public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception{
        // Casts without checking, so callers must pass ActionCredit entities.
        saveToDatabase((ActionCredit) entity,db);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception{
        deleteFromDatabase((ActionCredit) entity, db);
    }

    private static final String TAG = ActionCreditProcessor.class.getSimpleName();

    private static ActionCreditProcessor instance;

    /**
     * Synchronized lazy creation, so concurrent first calls still get the same instance.
     */
    public synchronized static ActionCreditProcessor getInstance() {
        if (null == instance) {
            instance = new ActionCreditProcessor();
        }
        return instance;
    }

    private ActionCreditProcessor() {
    }

    /**
     * Both fields are touched only inside the synchronized refresh and cancelRefresh methods; the
     * task object is reused across refreshes until cancelled.
     */
    private ActionCreditProvider refreshTask;
    private long lastRefreshTime;

    public synchronized void refresh() {
        long time = System.currentTimeMillis();
        long duration = 5000l;
        // Runs only if more than 5000 ms passed since the previous call; Math.abs also covers a
        // clock set backwards. lastRefreshTime is updated even when skipped, so with calls at 0,
        // 4000 and 8000 ms only the first runs, because each gap is 4000 ms.
        if(Math.abs(time - lastRefreshTime) > duration) {
            if(refreshTask == null){
                refreshTask = new ActionCreditProvider();
            }
            LoochaExecutor.getInstance().execute(refreshTask);
        }
        lastRefreshTime = time;
    }

    public synchronized void cancelRefresh(){
        // The next refresh builds a new loader.
        refreshTask = null;
    }

    private ActionCredits queryActionCredits(String before,String after, int limit) throws Exception{
        HashMap<String, String> headers = new HashMap<String, String>();
        // The server identifies the user from the user_id header rather than a form field.
        headers.put("user_id",LoochaSettings.getLoginUserId());
        AppLogger.debug(TAG, "query Begin");
        ServerResponseCredit serverResponse = queryPage(headers, ApiEndpoint.CreditQuery, before, after, limit, ServerResponseCredit.class);
        AppLogger.debug(TAG,"query end");
        ActionCredits action = null ;
        if(serverResponse != null && serverResponse.actions != null) {
            action = serverResponse.actions;
            // The AppConfig event needs both now_credit and loginTimes to be non-blank, but the
            // AppUtil event on the following line fires whenever actions is present.
            if(!StringUtils.isBlank(action.now_credit) && !StringUtils.isBlank(action.loginTimes))
              AppConfig.dispatchEvent(action, action.commos);
            AppUtil.dispatchEvent(1, new Object[] {action.all_credit});
        }
        return action;
    }

    public void reportCredit(String messageId, String personalId) throws Exception {
        // A blank messageId sends nothing and raises no error.
        if(!StringUtils.isBlank(messageId)) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", LoochaSettings.getLoginUserId());
            headers.put("message_id",messageId);
            List<FormField> listParams = new ArrayList<FormField>();
            StringFormField formField = new StringFormField();
            formField.setName("credit");
            formField.setBody(personalId);
            listParams.add(formField);

            // The cast on null selects the postJson overload with form fields, so the request has
            // no JSON body and carries only the credit field.
            BaseServerResponse serverResponse = postJson(headers, ApiEndpoint.MyspaceTopHomepageUpdate, (Object) null, listParams, BaseServerResponse.class);
            if(serverResponse != null) {
                AppUtil.dispatchEvent(1, new Object[]{serverResponse.response});
            }
        }
    }

    public void saveToDatabase(ActionCredit action,SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id", action.getId());
        values.put("_name", action.action_name);
        values.put("_type",action.action_type);
        values.put("_add_credit_max",action.add_credit_max);
        values.put("_add_credit_min",action.add_credit_min);
        values.put("_decrease_credit_max",action.decrease_credit_max);
        values.put("_decrease_credit_min",action.decrease_credit_min);
        // replace inserts the row or overwrites one that clashes on a unique key, and returns -1
        // on error; a failure is only logged, not thrown.
        long resultId = db.replace("_action_credit",null,values);
        if(resultId != -1){
            AppLogger.debug(TAG, "onSaveOrUpdateToDatabase: " , resultId);
        } else{
            AppLogger.debug(TAG,"onSaveOrUpdateToDatabase fail");
        }
    }

    public void deleteFromDatabase(ActionCredit entity, SQLiteDatabase db) throws Exception {
        db.delete("_action_credit","_id = ?",new String[] {entity.getId()});
    }

    @Override
    protected Class<ActionCredit> getElementClass() {
        return ActionCredit.class;
    }

    /**
     * Maps action type to its decrease-credit maximum; only successful lookups are stored.
     */
    private Map<String, Long> priceCache = new HashMap<String, Long>(10);

    private void clearPriceCache() {
        priceCache.clear();
    }

    /**
     * Returns -1 when the type has no row. That result is not cached, so an unknown type queries
     * the database on every call.
     */
    public long getDecreaseCreditMax(String type) {
        long maxCredit = -1;
        if (priceCache.containsKey(type)) {
            maxCredit = priceCache.get(type);
        } else {
            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(
                    "SELECT _decrease_credit_max FROM _action_credit WHERE _type = ?", new String[]{type});
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    maxCredit = cursor.getLong(0);
                    // keep the cache small by dropping one entry
                    if (priceCache.keySet().size() > 10) {
                        priceCache.remove(priceCache.keySet().iterator().next());
                    }
                    priceCache.put(type, maxCredit);
                }
                cursor.close();
            }
        }
        return maxCredit;
    }

    /**
     * Static, so it has no outer instance and reaches the processor through getInstance.
     */
    private static class ActionCreditProvider extends CloudSyncLoader {

        @Override
        public QueryCollection queryFromCloud(String before, String after, int limit) throws Exception {
            return queryActionCredits(before, after, limit);
        }

        @Override
        public String getCacheKey() {
            return "action_credit_price";
        }

        public ActionCredits queryActionCredits(String before, String after, int limit) throws Exception {
            // Passes a fixed page size of 9 to the processor.
            return ActionCreditProcessor.getInstance().queryActionCredits(before, after, 9);
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List data) throws Exception {
            ActionCreditProcessor.getInstance().saveEntities(db, data);
        }

        @Override
        public void notifyChanged() throws Exception {
            // Called after new rows are written, so cached prices cannot outlive the table
            // contents.
            ActionCreditProcessor.getInstance().clearPriceCache();
        }

        @Override
        public boolean isRunnable() {
            return true;
        }
    }

}
