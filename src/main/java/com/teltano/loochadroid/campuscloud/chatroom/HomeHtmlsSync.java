/*
 * Downloads the activity HTML list for the logged-in user and queues it so that saveEntity upserts
 * each entry into _home_html. hasData tells observers of the home HTMLs URI to reload. Unlike the
 * per-parent variant, rows are upserted with no where clause and the queued filter covers the
 * whole table.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.HomeHtmlsCacheBean;
import com.teltano.loochadroid.campuscloud.dao.HomeHtmlsDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.HomeHtmls;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class HomeHtmlsSync extends EntityProcessor2<HomeHtmls> implements HomeHtmlsDao {

    @Override
    protected void saveEntity(HomeHtmls record, SQLiteDatabase database) throws Exception {
        // A plain upsert is used here with no extra match columns, unlike the per-parent table.
        DatabaseHelper2.upsert(database, getTableName(), toContentValues(record));
    }

    protected ContentValues toContentValues(HomeHtmls entity) {
        HomeHtmlsCacheBean homeCache = new HomeHtmlsCacheBean();
        ContentValues values = new ContentValues();
        return homeCache.toContentValues(values, entity);
    }

    @Override
    public boolean hasData() {
        // Always reports true after the change notification, whatever the table holds.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.homeHtmlsUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_home_html";
    }

    @Override
    public int countHomeHtmls() throws ServerResponseException, ResponseCodeException, ConnectException {
        int count = 0;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        ServerResponseCampusActivity response = requestWithParams(params, CampusApiPaths.htmlActivity, null, ServerResponseCampusActivity.class);
        // The entries are read from the activityNewUser part of the response, not from homeHtmls.
        if (response != null && response.activityNewUser != null) {
            // "1=1" makes the filter match every row of the table; an empty list is not queued at
            // all.
            if (!response.activityNewUser.getList().isEmpty())
                enqueueQuery(response.activityNewUser, null, 0, null, "1=1", HomeHtmlsDao.class);
            // Returns the number of entries received, or 0 when the response or activityNewUser is
            // missing.
            count = response.activityNewUser.getList().size();
        }
        return count;
    }
}
