/*
 * Fetches one page of game rankings for a given type from the server, tags each entry with that
 * type, and hands the page to the inherited queue so that saveEntity writes it into the _game_rank
 * table, keyed by id and type. The paging position is kept in a PairCache under
 * "game_rank_<type>". A start of "0" resets it, while any other start reads the stored index and
 * does nothing if none is stored. queryRank reads the stored rows back in rank order, and hasData
 * signals changes through the game rank content URI.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GameRankCacheBean;
import com.teltano.loochadroid.campuscloud.dao.GameRankDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.UserDatabase;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.GameRank;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.StorageTarget;
import com.teltano.loochadroid.utils.PairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameRankCache extends EntityProcessor2<GameRank> implements GameRankDao {
    /**
     * Holds the paging index for each rank type; countRank reads it with parseKey and passes it on
     * to enqueueQuery together with the cache key.
     */
    private StorageTarget cache = new PairCache();

    @Override
    protected void saveEntity(GameRank record, SQLiteDatabase database) throws Exception {
        // Matching on both _id and _type lets the same player id have one row in each ranking
        // type, so loading one type does not overwrite another.
        ContentValues values = new ContentValues();
        DatabaseHelper2.upsertWhere(database, getTableName(), new GameRankCacheBean().toContentValues(values, record),
                "_id=? AND _type=?", new String[]{record.getId(), record.type});
    }

    @Override
    public boolean hasData() {
        // Observers of the game rank URI are told to reload, and the method reports true no matter
        // what the table holds.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.gameRankUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_game_rank";
    }

    @Override
    public int countRank(String type, String start) throws ConnectException, ResponseCodeException, ServerResponseException {
        int count;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        String cacheKey = "game_rank_" + type;
        String startIndex = null;
        Pair<String, String> pair = cache.parseKey(cacheKey);
        // A start of "0" means the first page: the index is forced to "0" and "0" is written for
        // this type's key before the request. Any other start needs a stored index. For example, a
        // cached pair whose first is "40" sends index 40, while no pair or a null first returns 0
        // without contacting the server.
        if ("0".equals(start)) {
            startIndex = "0";
            cache.writeBatch(null, cacheKey, "0", null);
        } else if (pair == null || (startIndex = pair.first) == null) {
            return 0;
        }
        List<FormField> formFields = new ArrayList<>();
        FormField formField = new StringFormField();
        formField.setName("type");
        formField.setBody(type);
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("limit");
        formField.setBody(String.valueOf(smallPageSize));
        formFields.add(formField);
        formField = new StringFormField();
        formField.setName("index");
        formField.setBody(startIndex);
        formFields.add(formField);
        ServerResponseCampusUser response = requestWithParams(params, CampusApiPaths.wordFriend, formFields, ServerResponseCampusUser.class);
        if (response != null && response.gameRanks != null && response.gameRanks.getList() != null) {
            Iterator<GameRank> iterator = response.gameRanks.getList().iterator();
            // The server entries arrive without a type, so it is set here; both the _type match in
            // saveEntity and the _type filter below depend on it.
            while (iterator.hasNext()) {
                iterator.next().type = type;
            }
            // The type is escaped as an SQL literal because this filter is built by concatenation
            // rather than bound as an argument.
            enqueueQuery(response.gameRanks, cacheKey,
                    Integer.parseInt(start), cache, "_type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type)),
                    GameRankDao.class);
            // The result is the size of the page just fetched, and 0 when the response or its list
            // is missing, so callers can stop paging when they get 0.
            count = response.gameRanks.getList().size();
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Cursor queryRank(String type) {
        // Higher scores come first, and among equal scores the row with the earlier _update_time
        // ranks higher.
        return UserDatabase.getInstance().getReadableDatabase().query(getTableName(), null, "_type=?", new String[]{type}, null, null, "_score DESC, _update_time ASC ");
    }
}
