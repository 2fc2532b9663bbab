/*
 * Base for processors that keep server entities of one table in a local SQLite database and fetch
 * them from the server. Writes and deletes are wrapped in DatabaseTask objects and passed to
 * DatabaseHelper2's background runner. Each task writes first, then calls hasData, and for single
 * adds also process. An entity whose disabled flag is the string "true" is deleted instead of
 * saved, both singly and in lists. The static requestServer, requestPaged and requestWithParams
 * helpers send a request, check the HTTP code, parse the JSON reply and pass it through
 * checkResponse, which throws on any status other than "0". Subclasses supply the table name and
 * how one entity is saved.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity ids are strings; deleteById removes the row whose _id column equals that id in the table
 * named by getTableName.
 */
public abstract class EntityProcessor2<E extends ServerEntity<String>> extends ObjectParser implements EntityProcessor<E> {
    /**
     * Rows requested per page: getPageSize picks largePageSize on Wi-Fi and smallPageSize
     * otherwise, checking the network on every call. Both fields are public and non-final, so
     * other code may change them at run time.
     */
    public static int smallPageSize = 12;
    public static int largePageSize = 48;
    /**
     * Wall-clock millis of the latest refresh call, whether skipped or not; it starts at 0, so the
     * first refresh always runs onRefresh.
     */
    private long lastRefreshTime = 0;

    @Override
    public Object load(String what) {
        // Delegates to loadEntity, so a parsed entity is also queued for storage, not just
        // returned.
        return loadEntity(what);
    }

    public static int getPageSize() {
        return NetworkUtils.isWifi(BaseApplication.getInstance()) ? largePageSize : smallPageSize;
    }

    /**
     * Default removal by id only; saveList and addAt send disabled entities here, so an override
     * can also clear rows tied to the entity.
     */
    protected void deleteEntity(E e, SQLiteDatabase db) throws Exception {
        deleteById(e.getId(), db);
    }

    protected void deleteById(String id, SQLiteDatabase db) throws
            Exception {
        db.delete(getTableName(), "_id=?", new String[]{id});
    }

    @Override
    public void add2(final E object) {
        // Priority 0 is used for single adds; remove uses -1 and collection saves default to -3.
        addAt(object, 0);
    }

    @Override
    public void addAt(final E e, int priority) {
        // The write runs later on the database thread through runOnDbThread, so addAt returns
        // before the row is written.
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                DatabaseHelper2 databaseHelper2 = DatabaseHelper2.getInstance();
                SQLiteDatabase db = databaseHelper2.getWritableDatabase();
                // Only the exact string "true" marks an entity disabled; null, "false" or "TRUE"
                // lead to saveEntity.
                if ("true".equals(e.getDisabled())) {
                    deleteEntity(e, db);
                } else {
                    saveEntity(e, db);
                }
                // hasData and process run after the write so listeners see the row already stored or
                // removed.
                hasData();
                process(e);
                return false;
            }
        };
        task.setPriority(priority);
        runOnDbThread(task);
    }

    /**
     * Deletes the rows matching whereClause and whereArgs, then notifies through hasData; this
     * task reports a fixed priority of 0 through getPriority rather than setPriority.
     */
    @Override
    public void updateFields(final String whereClause, final String[] whereArgs) {
        runOnDbThread(new TaskExecutor.DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                // A subclass whose table name is null or empty skips both the delete and the
                // hasData notice.
                if (!TextUtils.isEmpty(getTableName())) {
                    DatabaseHelper2 databaseHelper2 = DatabaseHelper2.getInstance();
                    SQLiteDatabase db = databaseHelper2.getWritableDatabase();
                    db.delete(getTableName(), whereClause, whereArgs);
                    hasData();
                }
                return false;
            }
        });

    }

    /**
     * Parses what through ObjectParser.load. A non-null entity is logged under the tag Notify,
     * queued with add2 and returned at once, before it is stored. Any exception from parsing or
     * queueing is printed, and the method returns null, the same as when nothing was parsed.
     */
    @SuppressWarnings("unchecked")
    public E loadEntity(String what) {
        E e = null;
        try {
            e = (E) super.load(what);
            if (e == null) {
                return null;
            } else {
                AppLogger.info("Notify", what);
                add2(e);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            e = null;
        }
        return e;
    }

    public <F extends QueryCollection<E>> void enqueueQuery(F collection, String reqParam, int offset, StorageTarget storageTarget, String idsWhere, Class<? extends ProcessorMarker> target) {
        // Defaults clearTableFirst to false; the next overload then defaults priority to -3.
        enqueueQuery(collection, reqParam, offset, storageTarget, idsWhere, target, false);
    }

    public <F extends QueryCollection<E>> void enqueueQuery(F collection, String reqParam, int offset, StorageTarget storageTarget, String idsWhere, Class<? extends ProcessorMarker> target, boolean clearTableFirst) {
        enqueueQuery(collection, reqParam, offset, storageTarget, idsWhere, target, clearTableFirst, -3);
    }

    /**
     * Works out the save flag for CollectionSaveTask, then queues the task; a null collection
     * queues nothing. save starts as offset == 0. A DB target keeps it only if getAll() is "false"
     * or clearTableFirst is set. A Cache target keeps it only if the first part of the key parsed
     * from reqParam is "0", and a key that cannot be parsed counts as "0". A null target leaves it
     * unchanged. Example: offset 0, DB target, getAll() "true", clearTableFirst false gives save
     * false.
     */
    public <F extends QueryCollection<E>> void enqueueQuery(F collection, String reqParam, int offset, StorageTarget storageTarget, String idsWhere, Class<? extends ProcessorMarker> target, boolean clearTableFirst, int priority) {
        if (collection != null) {
            boolean save = offset == 0;
            if (storageTarget != null) {
                switch (storageTarget.getStorageType()) {
                    case DB: {
                        // String.valueOf(false) is the literal "false", so a null getAll() also
                        // clears save here unless clearTableFirst is true.
                        save &= String.valueOf(false).equals(collection.getAll()) || clearTableFirst;
                        break;
                    }
                    case Cache: {
                        Pair<String, String> requestParam = storageTarget.parseKey(reqParam);
                        String offSet = requestParam != null ? requestParam.first : "0";
                        save &= String.valueOf("0").equals(offSet);
                        break;
                    }
                }
            }
            // getUserId is read now, on the calling thread, so the task keeps the user who was
            // logged in when it was queued.
            runOnDbThread(new CollectionSaveTask(collection, reqParam, save, storageTarget, idsWhere, target, clearTableFirst, getUserId(), priority));
        }
    }

    public <F extends QueryCollection<E>> void enqueueQuery(F collection, Class<? extends ProcessorMarker> target) {
        // Queues the collection with nulls in place of the other settings and priority -3; the
        // next overload takes the priority from the caller.
        if (collection != null)
            runOnDbThread(new CollectionSaveTask(collection, null, null, target, getUserId(), -3));
    }

    public <F extends QueryCollection<E>> void enqueueQuery(F collection, int priority, Class<? extends ProcessorMarker> target) {
        if (collection != null)
            runOnDbThread(new CollectionSaveTask(collection, null, null, target, getUserId(), priority));
    }

    public void onCollection(QueryCollection<E> collection) {

    }

    /**
     * Writes every entity of the page through saveList. It then records the page in storageTarget
     * with its after and before values, but only when StringUtils.allBlank does not hold for both
     * or getAll() is "true". With a null target only the entities are stored, and an exception
     * from saveList stops the method before writeBatch.
     */
    protected <F extends QueryCollection<E>> void saveCollection(F collection, String reqParam, StorageTarget storageTarget,
                                                                 SQLiteDatabase db) throws Exception {
        saveList(collection.getList(), db);
        if (storageTarget != null) {
            if (!StringUtils.allBlank(collection.getAfter(), collection.getBefore()) ||
                    String.valueOf(true).equals(collection.getAll())) {
                storageTarget.writeBatch(db, reqParam, collection.getAfter(), collection.getBefore());
            }
        }
    }


    /**
     * Single path by which all tasks built here reach the background runner; overriding it moves
     * every add, delete and collection save at once.
     */
    protected void runOnDbThread(Runnable r) {
        DatabaseHelper2.runInBackground(r);
    }

    @Override
    public void remove(final E e) {
        // Queued at priority -1, where add2 uses 0.
        deleteAsync(e, -1);
    }

    /**
     * Deletes without looking at the disabled flag, and calls hasData but not process, unlike
     * addAt.
     */
    public void deleteAsync(final E e, int priority) {
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                DatabaseHelper2 databaseHelper2 = DatabaseHelper2.getInstance();
                SQLiteDatabase db = databaseHelper2.getWritableDatabase();
                deleteEntity(e, db);
                hasData();
                return false;
            }
        };
        task.setPriority(priority);
        runOnDbThread(task);
    }

    /**
     * Runs on the database thread with a writable database, and only for entities whose disabled
     * flag is not "true".
     */
    protected abstract void saveEntity(E e, SQLiteDatabase db) throws Exception;


    protected void saveList(List<E> list, SQLiteDatabase db) throws Exception {
        // A null or empty list writes nothing. Entities are handled in list order, and an
        // exception from one stops the rest and propagates to the caller.
        if (list != null && !list.isEmpty()) {
            AppLogger.debug("robin", "server entity size is ", list.size());
            for (int i = 0; i < list.size(); ++i) {
                E e = list.get(i);
                if ("true".equals(e.getDisabled())) {
                    deleteEntity(e, db);
                } else {
                    saveEntity(e, db);
                }
            }
        }
    }

    public static <S> ServerResponse requestServer(Map<String, String> headerParams, ApiEndpoint url)
            throws ConnectException, ResponseCodeException, ServerResponseException {
        return requestServer(headerParams, url, ServerResponse.class);
    }

    @SuppressWarnings("unchecked")
    public static <S, T extends BaseServerResponse> T requestServer(Map<String, String> headerParams,
                                                                    ApiEndpoint url, Class<T> t) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        // Sends header params only, with no form fields or body.
        StatusEntityPair result = HttpManager.executeSimple(url, headerParams);
        int resultCode = result.getCode();
        // A negative code is reported as ConnectException rather than as an HTTP error.
        if (resultCode < 0) {
            throw new ConnectException();
        }
        // 409 is let through like 200 because handleErrorStatus acts on status 996 only when the
        // HTTP code is 409, so that body must still be parsed.
        if (resultCode != 200 && resultCode != 409) {
            throw new ResponseCodeException(resultCode);
        }
        String jsonString = HttpUtils.entityToString(result.getEntity());
        AppLogger.debug("BaseProcessor", "response jsonString is ", jsonString);
        // If parsing yields null, checkResponse throws with code -10000.
        T serverResponse = JsonSerializer.fromJsonSafe(jsonString, t);
        checkResponse(serverResponse, resultCode);
        return serverResponse;
    }

    public static <S> ServerResponse requestServer(Map<String, String> headerParams, ApiEndpoint url,
                                                   List<FormField> fieldList) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        return requestServer(headerParams, url, fieldList, ServerResponse.class);
    }

    @SuppressWarnings("unchecked")
    public static <S, T extends BaseServerResponse> T requestServer(Map<String, String> headerParams,
                                                                    ApiEndpoint url, List<FormField> fieldList, Class<T> t) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        // Same checks as the header-only form, but the fields go through executeAuthorized.
        StatusEntityPair result = HttpManager.executeAuthorized(url, headerParams, fieldList);
        int resultCode = result.getCode();
        if (resultCode < 0) {
            throw new ConnectException();
        }
        if (resultCode != 200 && resultCode != 409) {
            throw new ResponseCodeException(resultCode);
        }
        String jsonString = HttpUtils.entityToString(result.getEntity());
        AppLogger.debug("BaseProcessor", "response jsonString is ", jsonString);
        T serverResponse = JsonSerializer.fromJsonSafe(jsonString, t);
        checkResponse(serverResponse, resultCode);
        return serverResponse;
    }

    public static <S> ServerResponse requestServer(Map<String, String> headerParams, ApiEndpoint url, S t)
            throws ConnectException, ResponseCodeException, ServerResponseException {
        return requestServer(headerParams, url, t, ServerResponse.class);
    }

    public static <S, T extends BaseServerResponse> T requestServer(Map<String, String> headerParams,
                                                                    ApiEndpoint url, S t, Class<T> target) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        return requestServer(headerParams, url, t, null, target);
    }

    @SuppressWarnings("unchecked")
    public static <S, T extends BaseServerResponse> T requestServer(Map<String, String> headerParams,
                                                                    ApiEndpoint url, S t, List<FormField> fieldList, Class<T> target) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        // t is turned into JSON and sent as the request body together with fieldList, which may be
        // null.
        String jsonString = JsonSerializer.toJsonSafe(t);
        AppLogger.debug("BaseProcessor", "jsonString is ", jsonString);
        StatusEntityPair result = HttpManager.executeBodyWithParams(url, headerParams, jsonString, fieldList);
        int resultCode = result.getCode();
        if (resultCode < 0) {
            AppLogger.debug("BaseProcessor", "ConnectException error code = ", resultCode);
            throw new ConnectException();
        }
        if (resultCode != 200 && resultCode != 409) {
            AppLogger.debug("BaseProcessor", "HttpException error code = ", resultCode);
            throw new ResponseCodeException(resultCode);
        }
        String responseContent = HttpUtils.entityToString(result.getEntity());
        AppLogger.debug("BaseProcessor", "response jsonString is ", responseContent);
        T serverResponse = JsonSerializer.fromJsonSafe(responseContent, target);
        checkResponse(serverResponse, resultCode);
        return serverResponse;
    }

    public static ServerResponse requestPaged(Map<String, String> headerParams, ApiEndpoint url, String after, String before, int pageSize)
            throws ConnectException, ResponseCodeException, ServerResponseException {
        return requestPaged(headerParams, url, after, before, pageSize, ServerResponse.class);
    }

    /**
     * Builds the form fields limit, then before, then after, leaving out a blank cursor. Example:
     * pageSize 12, after "x9", before null gives limit=12 and after=x9 only.
     */
    public static <T extends BaseServerResponse> T requestPaged(Map<String, String> headerParams, ApiEndpoint url,
                                                                String after, String before, int pageSize, Class<T> t) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        List<FormField> fieldList = new ArrayList<FormField>();
        FormField pageSizeField = new StringFormField();
        pageSizeField.setName("limit");
        pageSizeField.setBody(String.valueOf(pageSize));
        fieldList.add(pageSizeField);
        if (!StringUtils.isBlank(before)) {
            FormField beforeField = new StringFormField();
            beforeField.setName("before");
            beforeField.setBody(before);
            fieldList.add(beforeField);
        }
        if (!StringUtils.isBlank(after)) {
            FormField fromField = new StringFormField();
            fromField.setName("after");
            fromField.setBody(after);
            fieldList.add(fromField);
        }
        return requestWithParams(headerParams, url, fieldList, t);
    }

    public static <T extends BaseServerResponse> T requestWithParams(Map<String, String> headerParams, ApiEndpoint url,
                                                                     List<FormField> fieldList, Class<T> t) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        return requestWithParams(headerParams, url, fieldList, null, t);
    }

    /**
     * Same status checks as requestServer, but a failure while reading or parsing the body is
     * printed and leaves response null. checkResponse then turns that into a
     * ServerResponseException with code -10000.
     */
    public static <T extends BaseServerResponse> T requestWithParams(Map<String, String> headerParams, ApiEndpoint url,
                                                                     List<FormField> fieldList, List<FormField> files, Class<T> t) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        StatusEntityPair result = HttpManager.executeAuthorized(url, headerParams, fieldList);
        int resultCode = result.getCode();
        if (resultCode < 0) {
            throw new ConnectException();
        }
        if (resultCode != 200 && resultCode != 409) {
            throw new ResponseCodeException(resultCode);
        }
        T response = null;
        try {
            String responseContent = HttpUtils.entityToString(result.getEntity());
            AppLogger.debug("BaseProcessor", "response jsonString is ", responseContent);
            response = parseResponse(responseContent, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkResponse(response, resultCode);
        return response;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseServerResponse> T parseResponse(String responseContent, Class<T> t) throws Exception {
        return JsonSerializer.fromJsonSafe(responseContent, t);
    }

    /**
     * Status "0" is success. A null response or status throws code -10000 with no response
     * attached. Any other status first runs handleErrorStatus and then throws with the status as
     * an int, or -1 if it is not numeric. Example: status "994" shows a toast and then throws with
     * code 994.
     */
    public static <T extends BaseServerResponse> void checkResponse(T serverResponse, int httpCode) throws ServerResponseException {
        if (serverResponse == null || serverResponse.getStatus() == null) {
            throw new ServerResponseException(String.valueOf(-10000), -10000, null);
        }
        String status = serverResponse.getStatus();
        if (!"0".equals(status)) {
            handleErrorStatus(serverResponse, httpCode);
            throw new ServerResponseException(status, ValueParser.parseInt(status, -1), serverResponse);
        } else {
            // On success any credit counts are dispatched: all_credit through AppUtil with first
            // argument 1, and now_credit with commos through AppConfig; empty values are skipped.
            UserCreditCount userCreditCount = serverResponse.creditCount;
            if (userCreditCount != null) {
                if (!TextUtils.isEmpty(userCreditCount.all_credit)) {        // 总的积分
                    AppUtil.dispatchEvent(1, userCreditCount.all_credit);
                }
                if (!TextUtils.isEmpty(userCreditCount.now_credit)) {        //当前积分
                    AppConfig.dispatchEvent(userCreditCount.now_credit, userCreditCount.commos);
                }
            }
        }
    }

    /**
     * Has only side effects and never throws; checkResponse calls it with a non-null response.
     * Statuses 52, 273 and 995 call broadcastIllegalVersion, and 996 launches the main activity
     * only with HTTP 409. Statuses 994 and 993 show the response text as a toast with type 1 and
     * 2. Any other status does nothing here.
     */
    public static <T extends BaseServerResponse> void handleErrorStatus(T serverResponse, int httpCode) {
        String status = serverResponse.getStatus();
        if (String.valueOf(52).equals(status)
                || String.valueOf(273).equals(status)
                || String.valueOf(995).equals(status)) {
            AppUtil.getInstance().broadcastIllegalVersion();
        } else if (httpCode == 409 && String.valueOf(996).equals(status)) {
            PushMessageProcessor.launchMainActivity(serverResponse.response);
        } else if (TextUtils.equals(String.valueOf(994), status)) {
            AppHelper.showToastWithType(serverResponse.response, 0, 1);
        } else if (TextUtils.equals(String.valueOf(993), status)) {
            AppHelper.showToastWithType(serverResponse.response, 0, 2);
        }
    }

    /**
     * Overridable source of the user id stamped on queued collection saves.
     */
    protected String getUserId() {
        return LoochaSettings.getLoginUserId();
    }

    @Override
    public void clear2() {
    }

    @Override
    public final void refresh() {
        long currentTime = System.currentTimeMillis();
        // onRefresh runs only when more than 5000 ms have passed since the previous call, and
        // lastRefreshTime moves on every call, skipped ones too. Example: calls at 10000, 13000
        // and 17000 ms run onRefresh only at 10000, since each gap from the call before is under 5
        // s. Math.abs also lets a clock moved back by more than 5 s through.
        if (Math.abs(currentTime - lastRefreshTime) > 5 * 1000) {
            onRefresh();
        }
        lastRefreshTime = currentTime;
    }

    protected void onRefresh() {
    }


    protected abstract String getTableName();

    /**
     * Ids that are null, empty or "0" count as absent without a query. Otherwise any row with that
     * _id makes it true, and the cursor is closed in finally even if moveToFirst throws.
     */
    protected boolean existsInDb(SQLiteDatabase db, String id) {
        if (TextUtils.isEmpty(id) || String.valueOf(0).equals(id)) {
            return false;
        }
        boolean exists = false;
        Cursor cursor = db.query(getTableName(), new String[]{"_id"}, "_id=?", new String[]{id}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
}
