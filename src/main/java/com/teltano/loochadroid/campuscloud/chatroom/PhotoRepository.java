/*
 * Fetches campus photo data from the server and copies part of it into the local _photo_info
 * table. fetchPhotoList builds a form request from filter arguments and stamps the request type
 * onto each returned row. For types other than 3, 4 and 5 it then queues the page through
 * enqueueQuery, and those rows are written by saveEntity using toContentValues.
 * fetchPhotoSimpleList keeps its next page index in a PairCache keyed per viewed user, so a page
 * other than "0" can only be fetched after a "0" call has stored an index. fetchPhotoDetail also
 * writes the visit count back to stored rows on the database thread, and hasData announces changes
 * through the content resolver.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.campuscloud.dao.PhotoDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponsePhoto;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoInfos;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfos;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StorageTarget;
import com.teltano.loochadroid.utils.PairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoRepository extends EntityProcessor2<PhotoInfo> implements PhotoDao {
    /**
     * Holds the paging index for fetchPhotoSimpleList between calls, one entry per
     * "photosimpleinfo_" key; it lives as long as this repository instance.
     */
    private StorageTarget cache = new PairCache();

    @Override
    public PhotoInfos fetchPhotoList(int type, int gender, String schoolName, String tag, int distance,
                                     String lat, String lon, String pagingToken) throws ResponseCodeException, ServerResponseException, ConnectException {
        // Returns null without any request when a required filter is missing: type 3 or 5 with an
        // empty schoolName, or type 4 with an empty tag. Otherwise it sends type, gender, index
        // (the pagingToken as given), limit, distance and v=1, plus x and y only when both
        // coordinates are non-empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> fields = new ArrayList<>();

        StringFormField typeField = new StringFormField();
        typeField.setName("type");
        typeField.setBody(String.valueOf(type));
        fields.add(typeField);

        if (type == 3) {
            if (TextUtils.isEmpty(schoolName)) return null;
            StringFormField schoolField = new StringFormField();
            schoolField.setName("school_name");
            schoolField.setBody(schoolName);
            fields.add(schoolField);
        }
        if (type == 5) {
            if (TextUtils.isEmpty(schoolName)) return null;
            StringFormField schoolField = new StringFormField();
            schoolField.setName("school_name");
            schoolField.setBody(schoolName);
            fields.add(schoolField);
        } else if (type == 4) {
            if (TextUtils.isEmpty(tag)) return null;
            StringFormField tagField = new StringFormField();
            tagField.setName("tag_id");
            tagField.setBody(tag);
            fields.add(tagField);
        }
        StringFormField genderField = new StringFormField();
        genderField.setName("gender");
        genderField.setBody(String.valueOf(gender));
        fields.add(genderField);

        StringFormField offsetField = new StringFormField();
        offsetField.setName("index");
        offsetField.setBody(pagingToken);
        fields.add(offsetField);

        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        // Page size is fixed at 24 rows per request.
        limitField.setBody(String.valueOf(24));
        fields.add(limitField);

        // x carries the longitude and y the latitude; if either is empty neither is sent, e.g. lat
        // "30.1" with lon "" adds no position fields.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            StringFormField xField = new StringFormField();
            xField.setName("x");
            xField.setBody(lon);
            fields.add(xField);

            StringFormField yField = new StringFormField();
            yField.setName("y");
            yField.setBody(lat);
            fields.add(yField);
        }
        StringFormField disField = new StringFormField();
        disField.setName("distance");
        disField.setBody(String.valueOf(distance));
        fields.add(disField);
        StringFormField version = new StringFormField();
        version.setName("v");
        version.setBody("1");
        fields.add(version);

        ServerResponsePhoto response = requestWithParams(params, CampusApiPaths.photoInfo, fields, ServerResponsePhoto.class);
        PhotoInfos photoInfos = null;
        // An empty list is treated the same as no response: nothing is stamped or queued and null
        // is returned.
        if (response != null && response.photoInfos != null && !response.photoInfos.getList().isEmpty()) {
            photoInfos = response.photoInfos;
            // The request type is stamped onto every row because it is part of the row key used in
            // saveEntity.
            for (PhotoInfo info : photoInfos.getList()) {
                info.type = type;
            }
            // lists filtered by school or tag are not cached
            if (type != 3 && type != 4 && type != 5) {
                // Queues the page under a where clause matching its type and gender. pagingToken
                // must parse as an int here, so a non-numeric token throws NumberFormatException,
                // but only on this cached path and only after the request has been made.
                this.enqueueQuery(response.photoInfos,
                        "", Integer.parseInt(pagingToken), null,
                        "_type=" + type + " AND _photo_gender='" + gender + "'", PhotoDao.class);
            }
        }
        return photoInfos;
    }
    @Override
    protected void saveEntity(PhotoInfo entity, SQLiteDatabase db) throws Exception {
        // Rows are keyed by photo id, request type and gender, so the same photo can be stored
        // once per list it appeared in; e.g. photo 7 fetched under type 1 and type 2 yields two
        // rows.
        String[] ids = new String[]{entity.getId(),String.valueOf(entity.type),entity.pGender};
        DatabaseHelper2.upsertWhere(db, getTableName(),
                toContentValues(entity),
                "_id=? AND _type=? AND _photo_gender=?",
                ids);
    }

    protected ContentValues toContentValues(PhotoInfo info) {
        // Builds the row values through CachePersonalPhoto, writing into a fresh ContentValues on
        // each call.
        return new CachePersonalPhoto().toContentValues(new ContentValues(), info);
    }

    @Override
    public boolean hasData() {
        // Notifies observers of personalPhotoUri and returns true whether or not anything changed;
        // updateCount calls it after each count write.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.personalPhotoUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_photo_info";
    }

    @Override
    public PhotoSimpleInfos fetchPhotoSimpleList(String userId, String pagingToken) throws ResponseCodeException, ServerResponseException, ConnectException {
        // A pagingToken of "0" restarts at index "0" and resets the cached entry. Any other token
        // is not sent; the index stored under the user's key is sent instead, and null is returned
        // with no request if none is stored. The token is still parsed as an int when the response
        // is handed to loadEntities.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("other_user_id", userId);
        String key = "photosimpleinfo_" + userId;
        Pair<String, String> result = cache.parseKey(key);
        String index;
        if("0".equals(pagingToken)){
            index = "0";
            cache.writeBatch(null,key,"0",null);
        } else {
            // result was read before any reset, so it only matters on this branch.
            index = result != null ? result.first : null;
            if (index == null) {
                return null;
            }
        }
        List<FormField> fields = new ArrayList<>();
        StringFormField offsetField = new StringFormField();
        offsetField.setName("index");
        offsetField.setBody(index);
        fields.add(offsetField);
        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(24));
        fields.add(limitField);
        ServerResponsePhoto response = requestWithParams(params, CampusApiPaths.photoAll, fields, ServerResponsePhoto.class);
        PhotoSimpleInfos photoSimpleInfos = null;
        if (response != null && response.photoSimpleInfos != null) {
            // nextToken and prevToken are filled with the viewed user id and the item class name.
            // loadEntities receives them with the key, the server's next index and the shared
            // cache, and the next non-zero call reads its index from this same cache and key.
            PagedList<PhotoSimpleInfo> pagedList = new PagedList<>();
            pagedList.nextToken = userId;
            pagedList.prevToken = PhotoSimpleInfo.class.getName();
            pagedList.items = response.photoSimpleInfos.infos;
            ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(pagedList,  key,response.photoSimpleInfos.index, null, "false", Integer.parseInt(pagingToken), cache);
            photoSimpleInfos = response.photoSimpleInfos;
        }
        return photoSimpleInfos;
    }
    private void updateCount(final long photoId, final String count){
        // Does nothing for a null or empty count. Otherwise it schedules a database task and
        // returns without waiting for it.
        if(!TextUtils.isEmpty(count)){
            runOnDbThread(new DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("_count",count);
                    // Matches on _id alone, so every stored variant of the photo, across all types
                    // and genders, gets the new count.
                    db.update(PhotoRepository.this.getTableName(),values,"_id=?",new String[]{String.valueOf(photoId)});
                    PhotoRepository.this.hasData();
                    return false;
                }
                @Override
                public int getPriority() {
                    return 0;
                }
            });

        }
    }
    @Override
    public PhotoDetail fetchPhotoDetail(long id) throws ResponseCodeException, ServerResponseException, ConnectException {
        // Requests the detail with display=1 and returns it, or null when the server sends no
        // response or no detail.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("photo_id", String.valueOf(id));
        List<FormField> fields = new ArrayList<>();
        StringFormField displayField = new StringFormField();
        displayField.setName("display");
        displayField.setBody("1");
        fields.add(displayField);
        ServerResponsePhoto response = requestWithParams(params, CampusApiPaths.photoDetail, fields, ServerResponsePhoto.class);
        PhotoDetail detail = null;
        if (response != null) {
            if (response.photoDetail != null) {
                // A non-null detail also pushes its visitCount into the stored rows through
                // updateCount before returning.
                updateCount(id,response.photoDetail.visitCount);
            }
            detail = response.photoDetail;
        }
        return detail;
    }

    @Override
    public PhotoInfo fetchPhoto(long  id) throws ResponseCodeException, ServerResponseException, ConnectException {
        // Sends only the photo id in the query parameters, with no form fields, and returns the
        // single photo from the response or null; nothing is stored locally.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("photo_id", String.valueOf(id));
        ServerResponsePhoto response = requestWithParams(params, CampusApiPaths.photoInfoById, null, ServerResponsePhoto.class);

        PhotoInfo photoInfo = null;
        if (response != null) {
            photoInfo = response.photoInfo;
        }
        return photoInfo;
    }
}
