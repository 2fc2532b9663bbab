/*
 * Stores labelled result messages for a group in a local table and fetches them from the server.
 * syncMessages only queries: it reads the cursor stored under "result_message_" plus the group id,
 * pages from there with message type 1710, and returns the Myspace without saving it. The caller
 * then hands that Myspace to cacheMessages. cacheMessages queues a MessageCacheTask that makes one
 * entity per type-0 content item, writes the new cursor and upserts all entities in one
 * transaction before notifying the result-message URI. sendMessage posts a new message to a group
 * as JSON. Rows are keyed by message id alone.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.constellation.ResultMessageEntity;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultMessageProcessor extends BaseEntityProcessor {

    /**
     * Created by getInstance on first use and reused by MessageCacheTask when saving.
     */
    private static ResultMessageProcessor instance;

    @Override
    public void saveEntity(ServerEntity ent, SQLiteDatabase db) throws Exception {
        save((ResultMessageEntity) ent, db);
    }

    @Override
    public void updateEntity(ServerEntity ent, SQLiteDatabase db) throws Exception {
        update((ResultMessageEntity) ent, db);
    }

    @Override
    public void deleteEntity(ServerEntity ent, SQLiteDatabase db) throws Exception {
        delete((ResultMessageEntity) ent, db);
    }

    public static ResultMessageProcessor getInstance() {
        if (instance == null) instance = new ResultMessageProcessor();
        return instance;
    }

    /**
     * Upsert keyed only on message id: exists6 decides between update and insert. The check uses a
     * readable database from LoochaDatabaseHelper, not the db argument.
     */
    public void save(ResultMessageEntity resultMessageEntity, SQLiteDatabase db) throws Exception {

        boolean is = exists6(resultMessageEntity);

        if (is) update(resultMessageEntity, db);
        else insert(resultMessageEntity, db);
    }

    public void update(ResultMessageEntity resultMessageEntity, SQLiteDatabase db) throws Exception {
        // Because the key is the message id alone, a second entity with the same message id
        // overwrites the first row's label and time rather than adding a row.
        db.update("_activity_result_message", toContentValues(resultMessageEntity), "_message_Id=?", new String[]{resultMessageEntity.messageId});
    }

    public void insert(ResultMessageEntity resultMessageEntity, SQLiteDatabase db) throws Exception {
        // "_message_Id" is only the null-column hint for an empty insert; toContentValues always
        // puts five keys.
        db.insert("_activity_result_message", "_message_Id", toContentValues(resultMessageEntity));
    }

    public void delete(ResultMessageEntity activityMember, SQLiteDatabase db) throws Exception {
        db.delete("_activity_result_message", "_message_Id=?", new String[]{activityMember.messageId});
    }

    /**
     * Writes five columns. _disable comes from getDisabled(), which MessageCacheTask never sets,
     * so cached rows carry the entity's default for it.
     */
    public ContentValues toContentValues(ResultMessageEntity resultMessageEntity) {
        ContentValues values = new ContentValues();
        values.put("_message_Id", resultMessageEntity.messageId);
        values.put("_group_Id", resultMessageEntity.groupId);
        values.put("_disable", resultMessageEntity.getDisabled());
        values.put("_label", resultMessageEntity.label);
        values.put("_time", resultMessageEntity.time);
        return values;
    }

    /**
     * Counts rows with this message id. A cursor error is printed and treated as 0, so save
     * inserts.
     */
    public boolean exists6(ResultMessageEntity resultMessageEntity) throws Exception {

        SQLiteDatabase db = LoochaDatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("_activity_result_message", null, "_message_Id=?", new String[]{resultMessageEntity.messageId}, null, null, null);
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount(); // 获取到结果
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count > 0;
    }

    @Override
    protected Class<ResultMessageEntity> getElementClass() {
        return ResultMessageEntity.class;
    }

    /**
     * Posts the message as a JSON body to the group endpoint as the logged-in user and returns the
     * spacemessage from the reply. Unlike the sync methods, it lets exceptions from the request
     * reach the caller.
     */
    public SpaceMessage sendMessage(SpaceMessage message, String groupId) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("group_id", groupId);
        ApiEndpoint endPoint = CampusApiPaths.myspaceGroup;
        ServerResponseSpace response = postJson(params, endPoint, message, ServerResponseSpace.class);
        return response.spacemessage;
    }

    public Myspace syncMessages(final String groupId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("group_id", groupId);
        // Restricts the server listing to this message type; the value is sent as a string.
        params.put("message_type", "1710");
        ApiEndpoint endPoint = CampusApiPaths.myspaceGroupType;
        // One cursor per group. It is read here and written later by MessageCacheTask under the
        // same key.
        String dbKey = "result_message_" + groupId;
        String after = SyncTimesManager.getInstance().getAfter(dbKey);
        if (StringUtils.isBlank(after)) {
            after = "1";
        }

        try {
            // Pages forward from the stored cursor with no before bound and a limit of 2147483646,
            // so the server can return everything new in one call.
            ServerResponseSpace response = queryPage(params, endPoint, after, null, Integer.MAX_VALUE - 1, ServerResponseSpace.class);

            if (response != null) {

                return response.myspace;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null on a null response or any exception. Passing that null to cacheMessages stores
        // nothing and leaves the cursor unchanged.
        return null;
    }

    /**
     * Returns at once; the parsing and writing happen in MessageCacheTask on the helper's async
     * runner.
     */
    public void cacheMessages(final Myspace myspace, final String groupId) {

        LoochaDatabaseHelper.getInstance().runAsync(new MessageCacheTask(myspace, groupId));
    }

    /**
     * Flattens one Myspace into result-message rows for a single group; it runs on the helper's
     * background runner.
     */
    public static class MessageCacheTask implements Runnable {

        private Myspace myspace;
        private String groupId;

        public MessageCacheTask(Myspace myspace, String groupId) {
            this.myspace = myspace;
            this.groupId = groupId;
        }

        @Override
        public void run() {
            List<ResultMessageEntity> list = new ArrayList<>();

            if (myspace != null && myspace.messages != null) {
                for (SpaceMessage spaceMessage : myspace.messages) {
                    // Messages with no content wrapper or no content list contribute nothing.
                    if (spaceMessage.getContent() == null || spaceMessage.getContent().content == null) {
                        continue;
                    }
                    for (MContent mContent : spaceMessage.getContent().content) {
                        ResultMessageEntity entity;
                        // only content of type 0 is stored
                        if (String.valueOf(0).equals(mContent.getType())) {
                            entity = new ResultMessageEntity();
                            // The row's id comes from the outer message, its label from the
                            // content item, and its time from the content wrapper. For example, a
                            // message whose items have types "0", "1" and "0" yields two entities
                            // with the same id and time, and only the last label survives the
                            // upsert.
                            entity.messageId = spaceMessage.getMessage();
                            entity.label = mContent.getMessage();
                            entity.time = spaceMessage.getContent().time;
                            entity.groupId = groupId;
                            list.add(entity);
                        }
                    }
                }
            }
            final SQLiteDatabase db = LoochaDatabaseHelper.getInstance().getWritableDatabase();
            String dbKey = "result_message_" + groupId;
            // A null myspace writes no cursor. The cursor
            // is written even when nothing is stored.
            if (myspace != null) {
                SyncTimesManager.getInstance().writeBatch(db, dbKey, myspace.getAfter(), myspace.getBefore());
            }
            // An empty list skips the transaction and sends no change notification.
            if (list.size() > 0) {
                db.beginTransaction();
                try {
                    ResultMessageProcessor.getInstance().saveEntities(db, list);
                    db.setTransactionSuccessful();
                    // The notification is sent only when saveEntities did not throw.
                    BaseApplication.getInstance().getContentResolver().notifyChange(CampusUris.RESULT_MESSAGE_QUERY, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
