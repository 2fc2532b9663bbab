/*
 * Keeps the photo tag list in the local _photo_tag table and sends tag changes for single photos
 * to the server. A refresh runs a PhotoTagLoader on the shared executor. The loader pages through
 * fetchTags, writes pages through saveList and saveEntity, and calls hasData to notify observers
 * of photoTagUri. It reaches back to this repository through ProcessorRegistry, so the processor
 * registered for PhotoTagDao must be a PhotoTagRepository or the casts throw. addPhotoTag and
 * removePhotoTag only call the server and touch no local rows.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePhoto;
import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoTags;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoTagRepository extends EntityProcessor2<PhotoTag> implements PhotoTagDao {
    /**
     * Holds no reference of its own; every callback looks up the registered repository again.
     */
    private static class PhotoTagLoader extends SingleRoundRobinLoader {
        @Override
        public QueryCollection queryFromCloud(String nextToken, String preToken, int limit) throws Exception {
            // preToken is not passed on; only the forward token and the limit reach fetchTags.
            return fetchPage(nextToken, preToken, limit);
        }

        @Override
        public String getCacheKey() {
            // Keyed per logged-in user, so a different login gets its own cache key.
            return "_photo_tag_"+ LoochaSettings.getLoginUserId();
        }

        public PhotoTags fetchPage(String nextToken, String preToken, int limit) throws Exception {
            return ((PhotoTagRepository) ProcessorRegistry.getProcessor(PhotoTagDao.class))
                    .fetchTags(nextToken, limit);
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List list) throws Exception {
            ((PhotoTagRepository) ProcessorRegistry.getProcessor(PhotoTagDao.class))
                    .saveList(list, db);
        }

        @Override
        public void notifyChanged() throws Exception {
            ((PhotoTagRepository) ProcessorRegistry.getProcessor(PhotoTagDao.class))
                    .hasData();
        }
    }

    @Override
    protected void saveEntity(PhotoTag photoTag, SQLiteDatabase db) throws Exception {
        // Plain upsert on the row's values, with no extra where clause.
        DatabaseHelper2.upsert(db, getTableName(), toContentValues(photoTag));
    }

    private ContentValues toContentValues(PhotoTag photoTag){
        return new CachePhotoTag().toContentValues(new ContentValues(),photoTag);
    }

    @Override
    public boolean hasData() {
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.photoTagUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_photo_tag";
    }

    private PhotoTagLoader taskCache;

    @Override
    protected synchronized void onRefresh() {
        if (taskCache == null) {
            taskCache = new PhotoTagLoader();
        }
        LoochaExecutor.getInstance().execute(taskCache);
    }

    @Override
    public void clear2() {
        // Drops the loader so the next onRefresh builds a new one.
        taskCache = null;
    }

    @Override
    public void addPhotoTag(long photoId, long tagId) throws ConnectException, ResponseCodeException, ServerResponseException {
        // The photo id goes in the query parameters and the tag id in the form body. The response
        // object is not inspected, so the call returns normally whenever requestServer does not
        // throw.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("photo_id", String.valueOf(photoId));

        List<FormField> fields = new ArrayList<>();
        StringFormField field = new StringFormField();
        field.setName("tag_id");
        field.setBody(String.valueOf(tagId));
        fields.add(field);

        requestServer(params, CampusApiPaths.photoSetTag, (Object) null, fields, ServerResponse.class);
    }

    @Override
    public void removePhotoTag(long photoId, long tagId) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Same parameters as addPhotoTag, but sent to the delete endpoint through the shorter
        // requestServer overload.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("photo_id", String.valueOf(photoId));

        List<FormField> fields = new ArrayList<>();
        StringFormField field = new StringFormField();
        field.setName("tag_id");
        field.setBody(String.valueOf(tagId));
        fields.add(field);

        requestServer(params, CampusApiPaths.photoTagsDelete, fields);
    }
    private PhotoTags fetchTags(String pagingToken, int limit) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<>();
        // Sends user_id "0" when no campus login is active.
        params.put("user_id", LoochaSettings.isCampusLoggedIn()?LoochaSettings.getLoginUserId() : "0");
        List<FormField> fields = new ArrayList<>();
        // A limit of -1 omits the limit field, and an empty or null token omits after; e.g. limit
        // -1 with token "" sends no form fields at all.
        if (limit != -1) {
            StringFormField limitField = new StringFormField();
            limitField.setName("limit");
            limitField.setBody(String.valueOf(limit));
            fields.add(limitField);
        }
        if (!TextUtils.isEmpty(pagingToken)) {
            StringFormField afterField = new StringFormField();
            afterField.setName("after");
            afterField.setBody(pagingToken);
            fields.add(afterField);
        }
        ServerResponsePhoto response = requestWithParams(params, CampusApiPaths.photoTagAll, fields, ServerResponsePhoto.class);
        PhotoTags photoTags = response.photoTags;
        return photoTags;
    }
}
