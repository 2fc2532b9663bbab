/*
 * Loads the campus home-page waterfall feed of news and space messages from three endpoints and
 * caches it as CachedSpaceMessage rows in the _waterfall table. Each count method picks paging
 * parameters from the times SyncTimesManager keeps for its own table key, then fetchWaterfall
 * sends the request and wraps the reply in a WaterfallPage with news and messages merged newest
 * first. Non-empty pages go to the inherited enqueueQuery together with the table key, sync flag
 * and a _type selection, and the raw space messages are also handed to two async save tasks.
 * saveEntity updates a row in place when one with the same info id, type and code type already
 * exists, and inserts otherwise.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.dao.CacheDao;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseWaterfall;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.Entity_HomePage;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.FunnyTestProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 瀑布流.
 */
public class WaterfallDao extends EntityProcessor2<CachedSpaceMessage> implements CacheDao {

    /**
     * Adapts a home-page reply to QueryCollection, carrying its after, before and all cursors and
     * one merged list.
     */
    private static class WaterfallPage implements QueryCollection<CachedSpaceMessage> {

        private String after;
        private String before;
        private String all;
        private List<CachedSpaceMessage> list;

        /**
         * dataSource is the request type, and it is stamped on every entity built from this page.
         */
        public WaterfallPage(Entity_HomePage source, int dataSource) {
            this.setAfter(source.getAfter());
            this.setBefore(source.getBefore());
            this.setAll(source.getAll());

            list = new ArrayList<CachedSpaceMessage>();

            //新闻
            if (source.news != null) {
                for (News news : source.news) {
                    CachedSpaceMessage entity = new CachedSpaceMessage(dataSource);
                    entity.bindNews(news);
                    list.add(entity);
                }
            }
            //空间消息
            if (source.campusSpaceMessage != null) {
                for (SpaceMessage message : source.campusSpaceMessage) {
                    CachedSpaceMessage spaceMessage = new CachedSpaceMessage(dataSource);
                    spaceMessage.bindMessage(message);
                    list.add(spaceMessage);
                }
            }
            if (list.size() > 0) {
                // News is appended before messages, and the sort is stable, so items with equal
                // times keep that news-first order.
                Collections.sort(list, new WaterfallItemComparator());
            }
        }


        @Override
        public String getAfter() {
            return after;
        }

        @Override
        public void setAfter(String after) {
            this.after = after;
        }

        @Override
        public String getBefore() {
            return before;
        }

        @Override
        public void setBefore(String before) {
            this.before = before;
        }

        @Override
        public String getAll() {
            return all;
        }

        @Override
        public void setAll(String all) {
            this.all = all;
        }

        @Override
        public List<CachedSpaceMessage> getList() {
            return list;
        }

    }

    private static class WaterfallItemComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((CachedSpaceMessage) o1, (CachedSpaceMessage) o2);
        }


        /**
         * Orders by descending time. For example, times 200 and 100 give -1, so 200 comes first.
         * Comparing the values directly avoids the overflow that subtracting two longs and
         * narrowing to int could cause.
         */
        public int compareByTime(CachedSpaceMessage o1, CachedSpaceMessage o2) {
            long sp1 = o1.getTime();
            long sp2 = o2.getTime();
            if (sp1 == sp2)
                return 0;
            else
                return sp1 < sp2 ? 1 : -1;
        }
    }

    @Override
    protected void saveEntity(CachedSpaceMessage entity, SQLiteDatabase db) throws Exception {
        ContentValues cv = entity.toContentValues(new ContentValues(), null);
        String infoId = cv.getAsString("_info_id");
        String type = cv.getAsString("_type");
        String codeType = cv.getAsString("_code_type");
        boolean hit = false;
        // The lookup is tried only when all three key columns are non-empty; otherwise the entry
        // is always inserted as a new row.
        if(!TextUtils.isEmpty(infoId) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(codeType)){
            String tableName = getTableName();
            String where = "_info_id=? AND _type=? AND _code_type=?";
            String[] whereArgs = new String[]{infoId,type,codeType};
            Cursor cursor = null;
            try{
                cursor = db.query(tableName, null, where, whereArgs, null, null, null);
                if(cursor != null && cursor.getCount() > 0){
                    // Every row matching the three keys is overwritten with the new values.
                    db.update(tableName,cv,where,whereArgs);
                    hit = true;
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        if(!hit){
            db.insert(getTableName(), null, cv);
        }
    }

    /**
     * 删除一条瀑布流数据
     */
    @Override
    public int deleteWithDatabase(String space_id, SQLiteDatabase database) {
        // Matches on _info_id alone, so rows of every type for that id are removed; the refresh
        // broadcast fires only when at least one row was deleted.
        int ret = database.delete(getTableName(), "_info_id=?", new String[]{space_id});
        if (ret > 0)
            WaterfallProcessor.sendRefreshBroadcast(space_id, false);
        return ret;
    }

    @Override
    public boolean hasData() {
        BaseApplication.getInstance().getContentResolver().notifyChange(
                ExtendedContentUris.waterfallUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_waterfall";
    }

    /**
     * Sent as the "v" field by countByKey and countByOwner; countByTypeAndKey sends altVersion
     * instead.
     */
    private static final String defaultVersion = String.valueOf(7);

    @Override
    public int countByKey(String key) throws ConnectException, ResponseCodeException, ServerResponseException {
        int syncFlag = ValueParser.parseInt(key);
        String tableName = "_waterfall_0";
        // The stored time pair for the "_waterfall_0" key; only its second value is used here, as
        // the before cursor.
        Pair<String, String> times = SyncTimesManager.getInstance().parseKey(tableName);
        String index = null;
        String before = null;
        String after = null;
        // For a non-zero sync flag with a stored value T, the request asks for items before T;
        // otherwise it asks from after "1", which is the initial page.
        if (syncFlag != 0 && !TextUtils.isEmpty(times.second)) {
            before = times.second;
        } else {
            after = String.valueOf(1);
        }
        return fetchWaterfall(tableName,syncFlag,after,before,index,defaultVersion,0, ApiEndpoint.CampusMyspaceHomeQuery);
    }

    @Override
    public int countByOwner(String key) throws ConnectException, ResponseCodeException, ServerResponseException {
        int syncFlag = ValueParser.parseInt(key);
        String tableName = "_waterfall_1";
        Pair<String, String> times = SyncTimesManager.getInstance().parseKey(tableName);
        String after = null;
        String before = null;
        // This feed pages by index: it defaults to "0" and uses the stored first value when the
        // sync flag is non-zero and that value is present.
        String index = String.valueOf(0);
        if (syncFlag != 0 && !TextUtils.isEmpty(times.first)) {
            index = times.first;
        }
        return fetchWaterfall(tableName,syncFlag,after,before,index,defaultVersion,1, ApiEndpoint.CampusMyspaceHotpageQuery);
    }

    private static final String altVersion = String.valueOf(2);

    @Override
    public int countByTypeAndKey(int type, String key) throws ConnectException, ResponseCodeException, ServerResponseException {
        int syncFlag = ValueParser.parseInt(key);
        // Each type gets its own sync key, for example type 3 gives "_waterfall_3"; the same type
        // is also sent to the server and stamped on the cached entities.
        String tableName = "_waterfall_" + type;
        Pair<String, String> times = SyncTimesManager.getInstance().parseKey(tableName);
        String index = null;
        String before = null;
        String after = null;
        if (syncFlag != 0 && !TextUtils.isEmpty(times.second)) {
            before = times.second;
        } else {
            after = String.valueOf(1);
        }
        return fetchWaterfall(tableName,syncFlag,after,before,index,altVersion,type, ApiEndpoint.CampusMyspaceHomepageQuery);
    }


    /**
     * Adds the index, after, before and v fields only when they are non-empty, while limit always
     * comes from getPageSize. Returns the number of news and message items in the reply, or 0 when
     * the reply or its homePage is null.
     */
    private int fetchWaterfall(String tableName,int syncFlag,String after,String before,String index,
                               String version,int type,ApiEndpoint apiPath) throws ConnectException, ResponseCodeException, ServerResponseException {
        int total = 0;
        Map<String, String> kvs = new HashMap<String, String>();

        List<FormField> attachments = new ArrayList<FormField>();
        FormField f;
        if (!TextUtils.isEmpty(index)) {
            f = new StringFormField();
            f.setName("index");
            f.setBody(index);
            attachments.add(f);
        }
        if (!TextUtils.isEmpty(after)) {
            f = new StringFormField();
            f.setName("after");
            f.setBody(after);
            attachments.add(f);
        }

        if (!TextUtils.isEmpty(before)) {
            f = new StringFormField();
            f.setName("before");
            f.setBody(before);
            attachments.add(f);
        }
        f = new StringFormField();
        f.setName("limit");
        f.setBody(String.valueOf(getPageSize()));
        attachments.add(f);
        if (!TextUtils.isEmpty(version)) {
            f = new StringFormField();
            f.setName("v");
            f.setBody(version);
            attachments.add(f);
        }
        kvs.put("user_id", LoochaSettings.getLoginUserId());
        // The same type value also builds the "_type=" selection passed to enqueueQuery, so each
        // feed's rows stay scoped to its type.
        kvs.put("type",String.valueOf(type));
        final ServerResponseWaterfall serverResponse = requestWithParams(kvs, apiPath, attachments, ServerResponseWaterfall.class);
        if (serverResponse != null && serverResponse.homePage != null) {
            Entity_HomePage result = serverResponse.homePage;
            QueryCollection<CachedSpaceMessage> collection = new WaterfallPage(result, type);

            // An empty page skips enqueueQuery and both save tasks, returning 0.
            if (collection.getList().size() > 0) {
                enqueueQuery(collection, tableName, syncFlag, SyncTimesManager.getInstance(), "_type=" + type, CacheDao.class);
                // Both tasks receive the raw campusSpaceMessage list and run asynchronously
                // through DatabaseHelper, so they may finish after this method has returned.
                SpaceMessageProcessor3.MessageListTask messageListTask = new SpaceMessageProcessor3.MessageListTask(result.campusSpaceMessage);
                DatabaseHelper.getInstance().runAsync(messageListTask);
                FunnyTestProcessor.SpaceMessageListSaveTask messageTask = new FunnyTestProcessor.SpaceMessageListSaveTask(result.campusSpaceMessage);
                DatabaseHelper.getInstance().runAsync(messageTask);
            }
            total = collection.getList().size();
        }
        return total;
    }
}
