/*
 * Keeps the visitor list in the local "_visitor" table and exposes server calls that add, remove
 * or switch a visitor. onRefresh lazily creates one VisitorSyncTask and submits it to
 * LoochaExecutor. The task pages login-order users from the server and calls back into the
 * registered VisitorCache to fetch, save and signal changes. clear2 drops the task, so the next
 * refresh builds a new one. Writes and deletes match rows on _id together with _flag=1, and
 * hasData serves as the change broadcast on buzzFriendUri.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.LoginOrderUsers;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitorCache extends EntityProcessor2<Visitor> implements VisitorDao {

    /**
     * Pages the login-order users from the server into the visitor table.
     */
    private static class VisitorSyncTask extends SingleRoundRobinLoader {

        @Override
        public QueryCollection queryFromCloud(String start, String count, int length) throws Exception {
            return fetchRemoteUsers(start, count, length);
        }

        @Override
        public String getCacheKey() {
            // The key includes the logged-in user id, so each login gets its own key.
            return "_sync_buzz_friend_" + LoochaSettings.getLoginUserId();
        }

        public LoginOrderUsers fetchRemoteUsers(String start, String count, int length) throws Exception {
            // The task is a static class, so it reaches the cache through the registry. The cast
            // requires the registered VisitorDao to be a VisitorCache.
            VisitorCache buzzFriendCache = ((VisitorCache) ProcessorRegistry.getProcessor(VisitorDao.class));
            // Only start and length reach the request. count is not passed on.
            LoginOrderUsers loginOrderUsers = buzzFriendCache.fetchLoginOrderUsers(start, length);
            return loginOrderUsers;
        }

        @Override
        public void writeToDatabase(SQLiteDatabase database, List values) throws Exception {
            VisitorCache buzzFriendCache = ((VisitorCache) ProcessorRegistry.getProcessor(VisitorDao.class));
            buzzFriendCache.saveList(values, database);
        }

        @Override
        public void notifyChanged() throws Exception {
            VisitorCache buzzFriendCache = ((VisitorCache) ProcessorRegistry.getProcessor(VisitorDao.class));
            // hasData is called for its side effect of posting the change notification. Its result
            // is ignored.
            buzzFriendCache.hasData();
        }

        @Override
        public boolean isRunnable() {
            return true;
        }
    }

    @Override
    protected void saveEntity(Visitor entity, SQLiteDatabase database) throws Exception {
        updateVisitor(entity, database);
    }

    @Override
    protected void deleteEntity(Visitor entity, SQLiteDatabase database) throws Exception {
        deleteVisitor(entity, database);
    }

    protected void deleteVisitor(Visitor friend, SQLiteDatabase database) throws Exception {
        // Removes only the row carrying _flag=1, the same pair of conditions used by updateVisitor
        // when writing.
        database.delete(getTableName(), "_id=? AND _flag=?", new String[]{friend.getId()
                , String.valueOf(1)});
    }

    private LoginOrderUsers fetchLoginOrderUsers(String start, int length)
            throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> params = new ArrayList<FormField>();
        // A length of -1 sends no limit, and an empty or null start sends no after. For example,
        // start "" with length 20 sends only limit=20, while start "abc" with length -1 sends only
        // after=abc.
        if (length != -1) {
            FormField param = new StringFormField();
            param.setName("limit");
            param.setBody(String.valueOf(length));
            params.add(param);
        }
        if (!TextUtils.isEmpty(start)) {
            FormField param = new StringFormField();
            param.setName("after");
            param.setBody(start);
            params.add(param);
        }
        ServerResponseCampusUser result = requestWithParams(attrs
                , CampusApiPaths.order, params, ServerResponseCampusUser.class);
        return result.loginOrderUsers;
    }

    protected void updateVisitor(Visitor user, SQLiteDatabase database) throws Exception {
        String[] args = {user.getId(), String.valueOf(1)};
        // Writes the row for this id with _flag=1, using the values from buildContentValues.
        DatabaseHelper2.upsertWhere(database, getTableName(), buildContentValues(user)
                , "_id=? AND _flag=?", args);
    }

    protected ContentValues buildContentValues(Visitor user) {
        ContentValues values = new ContentValues();
        // The conversion is done by CacheVisitor.toContentValues, and its returned values are the
        // ones written.
        return new CacheVisitor(1).toContentValues(values, user);
    }

    @Override
    public boolean hasData() {
        // Posts a change on buzzFriendUri with no observer argument, so observers of that uri can
        // reload. The method always returns false.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.buzzFriendUri, null);
        return false;
    }

    @Override
    protected String getTableName() {
        return "_visitor";
    }

    @Override
    protected Class<Visitor> getElementClass() {
        return Visitor.class;
    }

    @Override
    protected synchronized void onRefresh() {
        if (syncTask == null) {
            syncTask = new VisitorSyncTask();
        }
        LoochaExecutor.getInstance().execute(syncTask);
    }

    @Override
    public synchronized void clear2() {
        syncTask = null;
    }

    private VisitorSyncTask syncTask;

    @Override
    public void addVisitor(String userId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("user_id", LoochaSettings.getLoginUserId());
        attrs.put("other_user_id", userId);
        // Each exception is rethrown, so onRefresh runs only after the server accepts the request.
        try {
            requestServer(attrs, CampusApiPaths.orderCreate);
            onRefresh();
        } catch (ConnectException e) {
            throw e;
        } catch (ResponseCodeException r) {
            throw r;
        } catch (ServerResponseException s) {
            if (TextUtils.equals("2010", s.getStatusMessage())) {

            }
            throw s;
        }
    }

    @Override
    public void removeVisitor(String userId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("user_id", LoochaSettings.getLoginUserId());
        attrs.put("other_user_id", userId);
        try {
            // As in addVisitor, the local table re-syncs only after a successful request.
            requestServer(attrs, CampusApiPaths.orderDelete);
            onRefresh();
        } catch (ConnectException e) {
            throw e;
        } catch (ResponseCodeException r) {
            throw r;
        } catch (ServerResponseException s) {
            if (TextUtils.equals("2011", s.getStatusMessage())) {

            }
            throw s;
        }
    }

    @Override
    public void updateVisitor(final String userId,final int switchValue) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("user_id", LoochaSettings.getLoginUserId());
        attrs.put("other_user_id", userId);

        List<FormField> params = new ArrayList<FormField>();
        FormField param = new StringFormField();
        param.setName("switch_value");
        param.setBody(String.valueOf(switchValue));
        params.add(param);

        // The server request runs first. If it throws, the local score is never written and no
        // change is signalled.
        requestServer(attrs, CampusApiPaths.orderSwitch,(Object) null, params, ServerResponse.class);

        // The local write and the change notification happen on a background thread, so this
        // method returns before they finish.
        DatabaseHelper2.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveSwitchValue(userId,switchValue);
                hasData();
            }
        });
    }

    /**
     * Matches on _id alone, not on _flag, and reads only the first matching row. It returns null
     * when no row matches. The cursor is closed in finally even if the query throws.
     */
    @Override
    public CacheVisitor fetchVisitor(String visitorId) {
        Cursor cursor = null;
        CacheVisitor visitor = null;
        SQLiteDatabase database_read = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            cursor = database_read.query(getTableName(), null, "_id=?", new String[]{visitorId}
                    , null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                visitor = new CacheVisitor(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return visitor;
    }

    private void saveSwitchValue(String visitorId,int val){
        // Requires a cached row for visitorId. The switch value is stored as that visitor's score.
        CacheVisitor visitor = fetchVisitor(visitorId);
        visitor.setScore(val);
        SQLiteDatabase database_write = DatabaseHelper2.getInstance().getWritableDatabase();
        // The values come from the cached visitor itself. null is passed where buildContentValues
        // passes a server Visitor.
        ContentValues values = visitor.toContentValues(new ContentValues(), null);
        DatabaseHelper2.upsert(database_write,getTableName(),values);

    }
}
