/*
 * Base for space message stores: subclasses name the table and map entities to rows, while this
 * class writes those rows, adjusts the _comment_count counter and builds the space message network
 * calls. saveEntity upserts messages that carry content and applies realtime info as an update by
 * id. addMessage reconciles a message first stored under a random placeholder id with the server
 * result, using existsLocally so one message does not end up in two rows. requestMessage and
 * requestMessagePage assemble header and form parameters for the single and paged queries.
 * countReplies posts to the praise endpoint and parses the count it returns.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SpaceMessageProcessor<E extends SpaceMessageBase> extends EntityProcessor2<E>
        implements com.teltano.loochadroid.provider.processor.SpaceMessageProcessor<E> {
    private static final String TAG = SpaceMessageProcessor.class.getSimpleName();
    protected PairCache dataHelper = new PairCache();

    protected abstract ContentValues toContentValues(E spaceMessageBase);

    @Override
    protected void saveEntity(E base, SQLiteDatabase db) throws Exception {

        // The two steps are independent. Content upserts the full row, and realtime info then
        // updates the row by id. An entity with neither writes nothing, and the update changes
        // nothing unless a row with that id exists.
        if (base.getContent() != null) {
            DatabaseHelper2.upsert(db, getTableName(), toContentValues(base));
        }
        if (base.getRealtimeInfo() != null) {
            db.update(getTableName(), toContentValues(base), "_id=?",
                    new String[]{base.getId()});
        }
    }

    @Override
    public void likeMessage(String messageId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // The counter is changed in SQL, so the stored value moves by one without being read
        // first. An unknown id matches no row.
        db.execSQL(
                "UPDATE " + getTableName()
                        + " SET _comment_count = _comment_count + 1 WHERE _id =? ",
                new Object[]{messageId});
        // A failure in hasData is printed and swallowed, so the counter change stands.
        try {
            hasData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unlikeMessage(String messageId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // There is no lower bound here, so a stored 0 becomes -1.
        db.execSQL(
                "UPDATE " + getTableName()
                        + " SET _comment_count = _comment_count - 1 WHERE _id =? ",
                new Object[]{messageId});
        try {
            hasData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(E spaceMessageBase) {
        toContentValues(spaceMessageBase);
    }

    protected <R extends BaseServerResponse> R requestMessage(
            String spaceOwnerId, String messageId, Class<R> responseClass)
            throws ServerResponseException, ResponseCodeException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        // The viewer is always the logged-in user; the owner id and message id come from the
        // caller.
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("space_owner_id", spaceOwnerId);
        params.put("message_id", messageId);
        List<FormField> formFields = new ArrayList<>();
        // Every single-message query sends the form field v with the value "2".
        FormField v = new StringFormField();
        v.setName("v");
        v.setBody("2");
        formFields.add(v);
        return requestWithParams(params, ApiEndpoint.MyspaceOwnerMessageQuery, formFields, responseClass);
    }

    protected <R extends BaseServerResponse> R requestMessagePage(
            String relatedId, int index, int limit, List<String> tags, Class<R> responseClass)
            throws ServerResponseException, ResponseCodeException, ConnectException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("message_id", relatedId);
        List<FormField> formFields = new ArrayList<>();
        // Tags are joined with commas and sent only when the list is non-empty; for example, [a,
        // b] becomes "a,b". Index, limit and version 2 are always sent.
        if (tags != null && tags.size() > 0) {
            String s = TextUtils.join(",", tags);
            FormField tagsField = new StringFormField();
            tagsField.setName("tags");
            tagsField.setBody(s);
            formFields.add(tagsField);
        }
        FormField indexField = new StringFormField();
        indexField.setName("index");
        indexField.setBody(String.valueOf(index));
        formFields.add(indexField);

        FormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(limit));
        formFields.add(limitField);
        FormField versionField = new StringFormField();
        versionField.setName("version");
        versionField.setBody(String.valueOf(2));
        formFields.add(versionField);
        return requestWithParams(params, ApiEndpoint.CampusCommentRelativeQuery, formFields, responseClass);
    }

    @Override
    public int countReplies(String messageId) throws ServerResponseException,
            ResponseCodeException, ConnectException {
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("user_id", LoochaSettings.getLoginUserId());
        headerParams.put("message_id", messageId);
        List<FormField> formFields = new ArrayList<>();
        FormField field = new StringFormField();
        field.setName("version");
        field.setBody(String.valueOf("1"));
        formFields.add(field);
        // Posts with no body to the praise create endpoint, sending version "1", and reads the
        // count from creditCount.
        ServerResponseCreditMessage response = requestServer(headerParams,
                ApiEndpoint.CampusPraiseSpaceMessageCreate, (Object) null,
                formFields, ServerResponseCreditMessage.class);
        // Returns -1 when the response, its creditCount or a parsable count is missing. For
        // example, "12" returns 12, while "abc" or a null count returns -1.
        if (response != null) {
            if (response.creditCount != null) {
                String count = response.creditCount.count;
                try {
                    return Integer.parseInt(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    public void addMessage(final E spaceMessageBase, final String randomId) {
        final ContentValues values = new ContentValues();
        // The status is written in both branches; the other columns only on success.
        values.put("_status", spaceMessageBase.getStatus());
        if (spaceMessageBase.getStatus() == 0
                && spaceMessageBase.getContent() != null) {
            // On success the values carry the server id, so updating the placeholder row renames
            // it to that id.
            values.put("_id", spaceMessageBase.getId());
            // The content bean has title, file and stationery enabled before it fills the content
            // columns from the message content.
            MContentBean contentBean = new MContentBean(true);
            contentBean.setMessageTitleEnabled(true);
            contentBean.setFileEnabled(true);
            contentBean.setStationeryEnabled(true);
            contentBean.fillContentValues(values, spaceMessageBase.getContent().content);
            final String messageId = spaceMessageBase.getId();
            runOnDbThread(new TaskExecutor.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    // If a row with the server id already exists, the placeholder is deleted
                    // instead of renamed, so the message is kept in only one row.
                    if (existsLocally(messageId, db)) {
                        db.delete(getTableName(), "_id=?", new String[]{randomId});
                        AppLogger.debug(TAG, "success, delete local space message");
                    } else {
                        db.update(getTableName(), values, "_id=?", new String[]{randomId});
                        AppLogger.debug(TAG, "success, update local space message");
                    }
                    hasData();
                    return false;
                }
            });
        } else {
            runOnDbThread(new TaskExecutor.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    // The failure path keeps the placeholder id and only records the returned
                    // status.
                    db.update(getTableName(), values, "_id=?", new String[]{randomId});
                    AppLogger.debug(TAG, "fail, update locals space message");
                    hasData();
                    return false;
                }

            });
        }
    }

    public boolean existsLocally(String messageId, SQLiteDatabase db) {
        // Fetches every column but only checks whether a first row exists. A null cursor counts as
        // not found.
        Cursor cursor = db.query(getTableName(), null, "_id =? ", new String[]{messageId}, null, null, null);
        boolean isExists = false;
        try {
            if (cursor != null) {
                isExists = cursor.moveToFirst();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }
}
