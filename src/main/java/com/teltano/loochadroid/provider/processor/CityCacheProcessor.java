/*
 * Caches the city list for a province in the local _citys table and refreshes it from the server
 * at most once per cacheTime window. loadCities reads the last sync stamp that SyncTimesManager
 * keeps under "_citys_" plus the province id. When that stamp is missing or stale, it requests
 * fresh cities and hands them to CitySaveTask on the DatabaseHelper executor. That task replaces
 * the province's rows, records a new stamp and notifies the city query URI. The inherited entity
 * hooks send single-city save, update and delete to the row helpers below, and the shared
 * singleton keeps the last Context given for change notifications.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class CityCacheProcessor extends BaseEntityProcessor {
    /**
     * Single shared instance, created lazily by getInstance; the background save task reaches the
     * processor through it, so the context field is shared too.
     */
    private static CityCacheProcessor instance;

    // 缓存一个月
    private long cacheTime = 30L * 24 * 60 * 60 * 1000;

    @Override
    protected Class<City> getElementClass() {
        return City.class;
    }

    @Override
    public void saveEntity(ServerEntity entity, SQLiteDatabase database) throws Exception {
        saveCity((City) entity, database);
    }

    @Override
    public void updateEntity(ServerEntity entity, SQLiteDatabase database) throws Exception {
        updateCity((City) entity, database);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase database) throws Exception {
        deleteCity((City) entity, database);
    }

    @Override
    public boolean shouldSkip(ServerEntity entity) throws Exception {
        // Always returns false after firing a change notification, so no city is ever reported as
        // skipped.
        return notifyCityChanged((City) entity);
    }

    public static CityCacheProcessor getInstance() {
        if (null == instance) {
            instance = new CityCacheProcessor();
        }
        return instance;
    }

    /**
     * Last Context passed to loadCities or queryCities; notifyCityChanged posts nothing while it
     * is still null.
     */
    private Context context;

    /**
     * Returns 0 for a blank province id, a still-fresh cache or an empty response, and -1 when the
     * request fails with a ConnectException. Otherwise it returns the number of cities received,
     * but those rows are saved asynchronously and may not be in the table yet when this returns.
     */
    public int loadCities(Context context, String provinceId) {
        this.context = context;
        int result = 0;
        if (StringUtils.isBlank(provinceId))
            return result;
        String cityCached = SyncTimesManager.getInstance().getAfter(
                "_citys_" + provinceId);
        // The stamp holds the epoch milliseconds of the last save. With cacheTime at 30 days, or
        // 2,592,000,000 ms, a stamp from 31 days ago triggers a refresh, while one from yesterday
        // returns 0 without any request.
        if (StringUtils.isBlank(cityCached)
                || (System.currentTimeMillis() - Long.parseLong(cityCached) > cacheTime)) {
            HashMap<String, String> map = new HashMap<>();
            // user_id is always sent as "0"; the query varies only by province.
            map.put("user_id", "0");
            map.put("province_id", provinceId);
            try {
                ServerResponseArea response = requestWithParams(map, ApiEndpoint.CampusSchoolCityQuery, null, ServerResponseArea.class);
                // Any null level in the response leaves result at 0 and writes nothing, so the old
                // rows and stamp stay in place.
                if (response != null && response.citys != null && response.citys.cities != null) {
                    DatabaseHelper.getInstance().runAsync(new CitySaveTask(provinceId, response.citys.cities));
                    result = response.citys.cities.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Other exceptions are only printed and also yield 0, so callers can tell only a
                // connection failure apart from "nothing loaded".
                if (e instanceof ConnectException) {
                    result = -1;
                }
            }
        }
        return result;

    }

    /**
     * Upsert keyed on the server id, with cityExists deciding between update and insert.
     */
    public void saveCity(City item, SQLiteDatabase database) throws Exception {
        if (cityExists(item)) {
            updateCity(item, database);
        } else {
            insertCity(item, database);
        }
    }

    public void updateCity(City item, SQLiteDatabase database) throws Exception {
        ContentValues values = buildValues(item);
        // buildValues returns null for a null city or a blank id, and then no row is touched.
        if (values != null)
            database.update("_citys", values, "_server_id=?",
                    new String[]{item.getId()});
    }

    public void insertCity(City item, SQLiteDatabase database) throws Exception {
        ContentValues values = buildValues(item);
        if (values != null)
            database.insert("_citys", null, values);
    }

    /**
     * Maps a city to the three stored columns; the local _id column is left out.
     */
    private ContentValues buildValues(City item) {
        if (item != null && !StringUtils.isBlank(item.getId())) {
            ContentValues values = new ContentValues();
            values.put("_server_id", item.getId());
            values.put("_name", item.name);
            values.put("_province_id", item.province_id);
            return values;
        }
        return null;
    }

    public void deleteCity(City item, SQLiteDatabase database) throws Exception {
        if (!StringUtils.isBlank(item.getId())) {
            database.delete("_citys", "_server_id=?",
                    new String[]{item.getId()});
        }
    }

    /**
     * Removes every cached row of one province; CitySaveTask calls it before re-inserting the
     * fresh list.
     */
    public void deleteCitiesByProvince(SQLiteDatabase db, String provinceId) throws Exception {
        String sql = "DELETE FROM _citys where _province_id = ?";
        db.execSQL(sql, new Object[]{provinceId});
    }

    public boolean cityExists(City item) throws Exception {
        boolean result = false;
        String where = "";
        where += " _server_id = ?";
        String sql = "SELECT _id FROM _citys WHERE 1=1 AND ";
        sql += where;
        // Queries through the shared DatabaseHelper rather than a passed database handle; any
        // matching row counts as existing, and the cursor is closed before returning.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,
                new String[]{String.valueOf(item.getId())});
        if (cursor != null) {
            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
        }
        return result;
    }

    public boolean notifyCityChanged(City item) throws Exception {
        if (context != null) {
            // Observers of CampusUris.CITY_QUERY are told to reload. The item argument is not
            // read, which lets CitySaveTask pass null.
            context.getContentResolver().notifyChange(CampusUris.CITY_QUERY, null);
        }
        return false;
    }

    public Cursor queryCities(Context context, String provinceId, String where) {
        this.context = context;
        // Rows are filtered by province only; the caller must close the returned cursor.
        String sql = "SELECT * FROM _citys where _province_id = ?";
        return DatabaseHelper.getInstance().rawQuery2(sql,
                new String[]{String.valueOf(provinceId)});
    }

    /**
     * Replaces one province's cached cities in a single background run, reporting priority -1 to
     * the executor.
     */
    private static class CitySaveTask extends TaskExecutor.DatabaseTask {

        private List<City> cities;
        private String provinceId;

        public CitySaveTask(String provinceId, List<City> cities) {
            this.provinceId = provinceId;
            this.cities = cities;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A null or empty list leaves the existing rows and sync stamp untouched, so a stale
            // stamp still makes the next loadCities call request again.
            if (cities != null && cities.size() > 0) {
                CityCacheProcessor.getInstance().deleteCitiesByProvince(db, provinceId);
                for (City item : cities) {
                    // Sets the province id from the request, because stored rows are later
                    // filtered and deleted by that column.
                    item.province_id = provinceId;
                    CityCacheProcessor.getInstance().insertCity(item, db);
                }
                // The stamp is written only after every insert, under the same key that loadCities
                // reads.
                SyncTimesManager.getInstance().saveSyncAfter(db, "_citys_" + provinceId,
                        String.valueOf(System.currentTimeMillis()));
                CityCacheProcessor.getInstance().notifyCityChanged(null);
            }
            return false;
        }
    }
}
