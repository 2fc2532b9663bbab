/*
 * Downloads the HTML entries that belong to one parent id, marks the returned list with that
 * parent id, and queues it for saveEntity to upsert into _home_html_user. Rows are keyed by both
 * _id and _parent_id, so the same entry id can appear under several parents. hasData tells
 * observers of the home HTML user URI to reload.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.campuscloud.dao.HomeHtmlDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.HomeHtml;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class HomeHtmlUserSync extends EntityProcessor2<HomeHtml> implements HomeHtmlDao {
    @Override
    protected void saveEntity(HomeHtml record, SQLiteDatabase database) throws Exception {
        // The parent id is bound as a string because the where arguments are strings, even though
        // it is a long on the entity.
        DatabaseHelper2.upsertWhere(database, getTableName(), toContentValues(record), "_id=? AND _parent_id=?", new String[]{record.getId(), String.valueOf(record.parentId)});
    }

    /**
     * The column mapping comes from HomeHtmlCache; this method only supplies a fresh ContentValues
     * to fill.
     */
    protected ContentValues toContentValues(HomeHtml entity) {
        HomeHtmlCache homeCache = new HomeHtmlCache();
        ContentValues values = new ContentValues();
        return homeCache.toContentValues(values, entity);
    }

    @Override
    public boolean hasData() {
        // Always reports true after the change notification, whatever the table holds.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.homeHtmlUserUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_home_html_user";
    }

    @Override
    public int countHomeHtml(long parentId) throws ServerResponseException, ResponseCodeException, ConnectException {
        int count = 0;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("id", String.valueOf(parentId));
        ServerResponseCampusActivity response = requestWithParams(params, CampusApiPaths.htmlAll, null, ServerResponseCampusActivity.class);
        if (response != null && response.homeHtmls != null) {
            // The requested parent id is written onto the returned list before it is queued, so
            // the queued page carries the parent it was fetched for.
            response.homeHtmls.id = parentId;
            // An empty list skips enqueueQuery entirely. The filter is concatenated directly, and
            // because parentId is a long it is always a bare number.
            if (!response.homeHtmls.getList().isEmpty())
                enqueueQuery(response.homeHtmls, null, 0, null, "_parent_id=" + parentId, HomeHtmlDao.class);
            // Returns the number of entries received, or 0 when the response or its homeHtmls part
            // is missing.
            count = response.homeHtmls.getList().size();
        }
        return count;
    }
}
