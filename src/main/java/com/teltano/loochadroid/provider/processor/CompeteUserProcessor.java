/*
 * Keeps a local "_participants" SQLite table of campus-activity participants in step with the
 * server and serves cursors over it. Server pages come in through the inherited query helpers.
 * They are handed to database tasks run by DatabaseHelper's executor, which write the rows, store
 * the paging cursors under the key "CompeteUser_"+activityId and then call shouldSkip(null) to
 * notify content observers. The singleton's Context is set only by the query methods, so no
 * notification is sent until one of those has run. Voting posts to the server and can queue a
 * local vote-count update.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseIdList;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.CompeteUser;
import com.teltano.loochadroid.model.server.campus.CompeteUsers;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.CloudSyncLoader;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.utils.pinyin.PinyinUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are written through saveEntity/deleteEntity, either directly or via the inherited
 * saveEntities, always on a database passed in by the caller.
 */
public class CompeteUserProcessor extends BaseEntityProcessor<CompeteUser> {
    /**
     * Set by queryUsersByGender, searchUsers and searchUsersByPinyin; read by shouldSkip, which
     * sends nothing while this is still null.
     */
    private Context context;

    private final static String TAG = CompeteUserProcessor.class.getSimpleName();

    private static CompeteUserProcessor instance = null;

    /**
     * Lazily creates the one shared instance; the static tasks below reach the processor only
     * through this method.
     */
    public static CompeteUserProcessor getInstance(){
        if(instance == null){
            instance = new CompeteUserProcessor();
        }
        return instance;
    }

    /**
     * Fetches up to 1000 users and queues their save, returning the count fetched before the rows
     * are actually written. It returns 0 when no list comes back or on a non-connection error, and
     * -1 on ConnectException. Flag "0" pages forward from the stored after cursor; any other flag
     * pages backward from the stored before cursor.
     */
    public int syncCompeteUsers(String activityId,String flag){
        final int limit = 1000;
        int result = 0;
        CompeteUsers list;
        String after = null;
        String before = null;
        if(String.valueOf(0).equals(flag)){
            after = SyncTimesManager.getInstance().getAfter("CompeteUser_"+activityId);
            // With no stored cursor, e.g. on first sync of an activity, paging starts from after
            // "1" with before left null.
            if(StringUtils.isBlank(after)){
                after = "1";
            }
        }else{
            before = SyncTimesManager.getInstance().getBefore("CompeteUser_"+activityId);
        }
        try{
            list = fetchCompeteUsers(activityId,after,before,limit);
            if(list != null && list.users != null){
                // The save runs asynchronously, so the caller gets the size while the table may
                // still hold old rows.
                DatabaseHelper.getInstance().execute(new SaveCompeteUsersTask(activityId,list));
                return list.users.size();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Only a connection failure is reported as -1; every other exception falls through to
            // the default 0.
            if(e instanceof ConnectException){
                result = -1;
            }
        }
        return result;
    }

    @Override
    protected Class<CompeteUser> getElementClass() {
        return CompeteUser.class;
    }

    /**
     * 投票
     */
    public String submitVote(Context context, String activityId, String activityRecordId, String schoolGroupId, boolean isUpdateCacheData) throws Exception{
        // Posts the vote and returns the server's response field unchanged as the new count
        // string. With isUpdateCacheData, that count is queued for the local row whose _id is
        // activityRecordId.
        HashMap<String,String> pm = new HashMap<String,String>(4);
        pm.put("user_id", LoochaSettings.getLoginUserId());
        pm.put("activity_id",activityId);
        pm.put("activity_record_id",activityRecordId);
        pm.put("school_group_id",schoolGroupId);
        ServerResponse response = postRequestWithParams(pm, ApiEndpoint.CampusActivityVoteCreate, null,ServerResponse.class);
        String voteCount = response.response;
        if(isUpdateCacheData){
            queueVoteUpdate(activityRecordId, voteCount);
        }
        return voteCount;
    }

    /**
     * 查询总计
     */
    public int getRestVoteCount(String activityId) throws Exception {
        // Asks for one page (after "1", limit 24) of the user's vote info and parses
        // rest_vote_count. It returns -2 when the response or userVoteInfoes is missing; a
        // non-numeric count throws NumberFormatException to the caller.
        HashMap<String, String> pm = new HashMap<String, String>(3);
        pm.put("user_id", LoochaSettings.getLoginUserId());
        pm.put("activity_id", activityId);
        pm.put("school_group_id","0");
        ServerResponseCampusUser response = queryPage(pm,ApiEndpoint.CampusActivityVoteInfoQuery,"1",null,24, ServerResponseCampusUser.class);
        int cnt = -2;
        if(response != null && response.userVoteInfoes != null) {
            cnt = Integer.valueOf(response.userVoteInfoes.rest_vote_count);
        }
        return cnt;
    }

    /**
     * Ignores its argument and always returns false. Its real effect is to notify the three
     * participant URIs, which is why the tasks below call it with null after writing.
     */
    @Override
    public boolean shouldSkip(CompeteUser competeUser) throws Exception {
        // Notifies the participant list observers
        if(context != null){
            context.getContentResolver().notifyChange(CampusUris.PARTICIPANTS_QUERY, null);
            context.getContentResolver().notifyChange(CampusUris.SPECIAL_PARTICIPANTS_QUERY, null);
            context.getContentResolver().notifyChange(CampusUris.BEAUTY_QUERY, null);
        }
        return false;
    }

    /**
     * REPLACE removes any row that conflicts on _id before inserting, so re-saving a user rewrites
     * every column. Columns skipped below, such as a blank _pinyin or _url, do not keep their
     * earlier values.
     */
    @Override
    public void saveEntity(CompeteUser entity, SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id",entity.getId());
        values.put("_activity_id",entity.activityId);
        values.put("_user_id",entity.user_id);
        values.put("_user_name",entity.user_name);
        values.put("_user_avatar",entity.avatar);
        values.put("_schoolname",entity.school_name);
        values.put("_departname",entity.depart_name);
        values.put("_vote_count",entity.vote_count);
        values.put("_enter_time",entity.enter_time);
        try{
            // A null or non-numeric enter_time throws, is caught and leaves _enter_day unset.
            // searchUsers's trailing "AND v._enter_day" then leaves such rows out.
            String enterDay = DateUtils2.formatFullDate(Long.valueOf(entity.enter_time));
            values.put("_enter_day",enterDay);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Every save resets the announced flag; SaveCompeteUsersTask calls markAnnounced
        // afterwards to set it again on older rows.
        values.put("_is_announced",0);
        values.put("_is_promotion",entity.promotion);
        values.put("_gender",entity.gender);
        // Lower-cased pinyin is what the "_pinyin like" search clauses match against.
        String pinyin = PinyinUtil.toPinyin(entity.user_name);
        if(!StringUtils.isBlank(pinyin)){
            values.put("_pinyin",pinyin.toLowerCase());
        }
        if(!StringUtils.isBlank(entity.url)){
            values.put("_url",entity.url);
        }
        long result = db.replace("_participants", null, values);
        AppLogger.debug(TAG, new Object[]{"onSaveOrUpdateToDatabase res : ", Long.valueOf(result)});
    }

    /**
     * Flags as announced the rows of the activity whose _enter_time is below enterTime, with the
     * bound value passed as a string.
     */
    private void markAnnounced(String activityId, String enterTime, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("_is_announced",1);
        int result = db.update("_participants", values,"_activity_id =? AND _enter_time <? ", new String[]{activityId,enterTime});
        AppLogger.debug(TAG, new Object[]{"onUpdateAnnounced res : ", Integer.valueOf(result)});
    }

    /**
     * Changes only _vote_count and leaves the rest of the row as it was.
     */
    @Override
    public void updateEntity(CompeteUser entity,SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_vote_count",entity.vote_count);
        long result = db.update("_participants", values, "_id = ?",new String[]{entity.getId()});
        AppLogger.debug(TAG, new Object[]{"onUpdateToDatabase res : ", Long.valueOf(result)});
    }

    @Override
    public void deleteEntity(CompeteUser entity, SQLiteDatabase db) throws Exception{
        db.delete("_participants","_id=?",new String[]{entity.getId()});
    }

    /**
     * Does nothing for a blank activityId; otherwise removes one gender's rows for that activity.
     */
    public void deleteUsers(SQLiteDatabase db,String activityId, String gender) {
        if(!StringUtils.isBlank(activityId)){
            db.delete("_participants","_activity_id=? AND _gender=?",new String[]{activityId,gender});
        }
    }

    /**
     * 更新投票总数
     */
    public void updateVoteCount(String id, int voteCount, SQLiteDatabase db) throws Exception {
        // id is matched against the row _id; VoteCountUpdateTask passes the activity record id
        // here.
        ContentValues contentValues = new ContentValues();
        contentValues.put("_vote_count", voteCount);
        long result = db.update("_participants", contentValues, "_id = ?",
                new String[]{id});
        AppLogger.debug(TAG, new Object[]{"onUpdateToDatabase res : ", Long.valueOf(result)});
    }

    /**
     * Runs on DatabaseHelper's executor in a fixed order: store cursors, stamp activityId, save
     * rows, mark announced, then notify observers.
     */
    private static class SaveCompeteUsersTask extends TaskExecutor.DatabaseTask {

        private CompeteUsers competeUsers;
        private String activityId;

        public SaveCompeteUsersTask(String activityId, CompeteUsers competeUsers) {
            this.activityId = activityId;
            this.competeUsers = competeUsers;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if(competeUsers != null){
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                // A blank after cursor is not stored, so the previous forward position survives a
                // page that returns none.
                if(!StringUtils.isBlank(competeUsers.getAfter())){
                    SyncTimesManager.getInstance().saveSyncAfter(db, "CompeteUser_"+activityId,competeUsers.getAfter());
                }
                // The before cursor is stored only while the server does not report getAll() as
                // "true".
                if(!String.valueOf(true).equals(competeUsers.getAll())){
                    SyncTimesManager.getInstance().saveSyncBefore(db, "CompeteUser_"+activityId,competeUsers.getBefore());
                }
                // Fills _activity_id for every row; users from the compete-users query arrive
                // without it.
                for(CompeteUser u:competeUsers.users){
                    u.activityId = activityId;
                }
                CompeteUserProcessor.getInstance().saveEntities(db, competeUsers.users);
                // Must follow saveEntities, because each save resets _is_announced to 0.
                if(!StringUtils.isBlank(competeUsers.announcedTime)){
                    CompeteUserProcessor.getInstance().markAnnounced(activityId,competeUsers.announcedTime,db);
                }
                CompeteUserProcessor.getInstance().shouldSkip((CompeteUser) null);
            }

            return false;
        }
    }

    /**
     * Used by both syncCompeteUsers and ParticipantsPageLoader; returns null when there is no
     * response.
     */
    private CompeteUsers fetchCompeteUsers(String activityId, String after, String before, int limit) throws Exception {
        HashMap<String, String> pm = new HashMap<String, String>(3);
        pm.put("user_id", LoochaSettings.getLoginUserId());
        pm.put("activity_id", activityId);
        pm.put("school_group_id","0");
        ServerResponseCampusUser response = queryPage(pm,ApiEndpoint.CampusActivityCompeteUsersQuery,after,before, limit,ServerResponseCampusUser.class);
        return response != null?response.competeUsers:null;
    }

    /**
     * Its activityId field carries the row _id given to queueVoteUpdate, not an activity id.
     */
    private static class VoteCountUpdateTask extends TaskExecutor.DatabaseTask {

        private String activityId;
        private String voteCount;

        public VoteCountUpdateTask(String activityId, String voteCount) {
            this.activityId = activityId;
            this.voteCount = voteCount;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A null or non-numeric count, e.g. "abc", throws in parseInt, is caught and is
            // written as 0.
            int vote = 0;
            try{
                vote = Integer.parseInt(voteCount);
            }catch (Exception e){
                e.printStackTrace();
            }
            CompeteUserProcessor.getInstance().updateVoteCount(activityId,vote,db);
            CompeteUserProcessor.getInstance().shouldSkip((CompeteUser) null);
            return false;
        }
    }

    /**
     * The first argument is used as the participant row _id when the task runs.
     */
    public void queueVoteUpdate(String activityId, String voteCount) {
        DatabaseHelper.getInstance().execute(new VoteCountUpdateTask(activityId, voteCount));
    }

    /**
     * Returns -1 if any argument is blank, 0 on an empty page or any exception, and otherwise the
     * number of users queued for saving. The page size is fixed at 15.
     */
    public int fetchUsers(String index, String activityId, String groupId, String gender, String key) {
        if (!StringUtils.isBlank(index) && !StringUtils.isBlank(activityId) && !StringUtils.isBlank(groupId) && !StringUtils.isBlank(gender) && !StringUtils.isBlank(key)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            params.put("group_id", groupId);
            List<FormField> formFieldes = new ArrayList<FormField>();
            //index
            FormField field1 = new StringFormField();
            field1.setName("index");
            field1.setBody(String.valueOf(index));
            formFieldes.add(field1);
            //gender
            FormField field = new StringFormField();
            field.setName("gender");
            field.setBody(String.valueOf(gender));
            formFieldes.add(field);
            //limit
            FormField field2 = new StringFormField();
            field2.setName("limit");
            field2.setBody(String.valueOf(15));
            formFieldes.add(field2);
            //key
            FormField field3 = new StringFormField();
            field3.setName("key");
            field3.setBody(String.valueOf(key));
            formFieldes.add(field3);
            ServerResponseSpace response = null;
            try {
                response = requestWithParams(params, CampusApiPaths.myspaceBeauty, formFieldes, ServerResponseSpace.class);
                if(response != null && response.myspace != null){
                    Myspace myspace = response.myspace;
                    if(myspace.messages != null && myspace.messages.size() > 0){
                        CompeteUsers users = new CompeteUsers();
                        for(SpaceMessage msg : myspace.messages){
                            CompeteUser temp = convertMessage(msg,activityId);
                            // Gender comes from the argument because convertMessage does not set
                            // it; deleteUsers and queryUsersByGender filter on it.
                            temp.gender = gender;
                            users.users.add(temp);
                        }
                        // Index "0" is the first page. For example, with gender "1" and 15
                        // messages, that gender's rows are deleted at once on this thread, 15 rows
                        // are queued, and 15 is returned.
                        if("0".equals(index)){
                            deleteUsers(DatabaseHelper.getInstance().getWritableDatabase(),activityId,gender);
                        }
                        DatabaseHelper.getInstance().execute(new SaveCompeteUsersTask(activityId,users));
                        return users.users.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    /**
     * Maps a space message onto a participant. The message text becomes the department, and the
     * content supplies the time, publisher, avatar, name and school.
     */
    private CompeteUser convertMessage(SpaceMessage msg, String activityId) {
        CompeteUser user = new CompeteUser();
        user.activityId = activityId;
        user.depart_name = msg.getMessage();
        Content c = msg.getContent();
        if(c != null){
            user.enter_time = c.create_time;
            user.user_id = c.publisher;
            user.avatar = c.avatar;
            user.user_name = c.name;
            SchoolData s = c.school;
            if(s != null){
                user.school_name = s.school_name;
            }
            List<MContent> mContents = c.content;
            if (mContents != null && !mContents.isEmpty()) {
                // Keeps the sub_uri of the first item of type "7" whose SyncFile has type "3";
                // later matches are skipped by the break.
                for (MContent mc : mContents) {
                    if (String.valueOf(7).equals(mc.getType())) {
                        // If getBase() is not a SyncFile, the cast throws ClassCastException,
                        // which reaches fetchUsers's catch and yields 0.
                        SyncFile syncFile = (SyncFile) mc.getBase();
                        if (syncFile != null && String.valueOf(3).equals(syncFile.type)) {
                            user.url = syncFile.sub_uri;
                            break;
                        }
                    }
                }
            }
        }
        // Without message info, the id and vote count stay unset.
        if(msg.getMessageInfo() != null){
            user.setId(msg.getMessageInfo().get(39));
            user.vote_count = msg.getMessageInfo().get(38);
        }
        user.setDisabled(msg.getDisabled());
        return user;
    }

    /**
     * Storing the context lets later writes notify this cursor's observers. The left join keeps
     * participants who are not friends. The display _user_name is a non-blank friend alias, else
     * the friend name, else the participant's own name.
     */
    public Cursor queryUsersByGender(Context context, String activityId, String gender) {
        this.context = context;
        String sql = "SELECT v.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else v._user_name  end _user_name FROM _participants v left join _friends f  on v._user_id = f._friend_id WHERE v._activity_id=? AND v._gender=?";
        return DatabaseHelper.getInstance().rawQuery2(sql, new String[]{activityId, gender});
    }

    /**
     * An empty key skips the text filter, listing the whole activity.
     */
    public Cursor queryUsers(Context context, String activityId) {
        return searchUsers(context,activityId,"");
    }

    /**
     * A non-blank key becomes "%key%" and is matched against name, school, department and pinyin.
     * Results come newest entry first, with ties broken by vote count.
     */
    public Cursor searchUsers(Context context, String activityId, String key) {
        this.context = context;
        String sql = "SELECT v.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else v._user_name  end _user_name FROM _participants v left join _friends f  on v._user_id = f._friend_id WHERE v._activity_id=? ";
        String[] args = new String[]{activityId};
        if(!StringUtils.allBlank(new String[]{key})){
            sql += "AND (v._user_name like ? OR v._schoolname like ? OR v._departname like ? OR v._pinyin like ?) ";
            String pattern = "%" + key + "%";
            args = new String[]{activityId, pattern, pattern, pattern, pattern};
        }
        // The condition on _enter_day drops rows where it is null.
        sql += "AND v._enter_day order by v._enter_time DESC , v._vote_count DESC";
        return DatabaseHelper.getInstance().rawQuery2(sql, args);
    }

    /**
     * Unlike searchUsers, there is no friend join and no _enter_day condition, and results are
     * sorted by _pinyin.
     */
    public Cursor searchUsersByPinyin(Context context, String activityId, String key) {
        this.context = context;
        String sql = "SELECT * FROM _participants WHERE _activity_id=? ";
        String[] args = new String[]{activityId};
        if(!StringUtils.allBlank(new String[]{key})){
            sql += "AND (_user_name like ? OR _schoolname like ? OR _departname like ? OR _pinyin like ?) ";
            String pattern = "%" + key + "%";
            args = new String[]{activityId, pattern, pattern, pattern, pattern};
        }
        sql += " order by _pinyin";
        return DatabaseHelper.getInstance().rawQuery2(sql, args);
    }

    /**
     * Posts the given list as JSON body with the user and activity ids and returns the idList from
     * the response.
     */
    public IdList fetchIdList(String activityId, IdList list) throws Exception {
        HashMap<String, String> pm = new HashMap<String, String>(2);
        pm.put("user_id", LoochaSettings.getLoginUserId());
        pm.put("activity_id", activityId);
        ServerResponseIdList response = postJson(pm,CampusApiPaths.activityPlayer,(Object) list,(List) null, ServerResponseIdList.class);
        return response.idList;
    }

    /**
     * Loading is handed to LoochaExecutor, so the 0 returned carries no count.
     */
    public int loadParticipants(String activityId){
        LoochaExecutor.getInstance().execute(new ParticipantsPageLoader(activityId));
        return 0;
    }

    /**
     * A CloudSyncLoader whose cache key is scoped per activity; pages go through fetchCompeteUsers
     * and rows through this processor's entity methods.
     */
    private static class ParticipantsPageLoader extends CloudSyncLoader{

        private String activityId;

        public ParticipantsPageLoader(String activityId) {
            this.activityId = activityId;
            // Runs at priority -1 on the loaders' queue.
            setPriority2(-1);
        }

        @Override
        public String getCacheKey() {
            return "_special_participants_"+activityId;
        }

        public CompeteUsers fetchPage(String after, String before, int limit) throws Exception{
            CompeteUsers data = CompeteUserProcessor.getInstance().fetchCompeteUsers(activityId,after,before,limit);
            return data;
        }

        @Override
        public QueryCollection queryFromCloud(String from, String to, int offset) throws Exception {
            // The value named offset is passed through as the page limit.
            return fetchPage(from,to,offset);
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List list) throws Exception{
            // A user whose getDisabled() is "true" is deleted by _id; every other user is saved
            // with REPLACE.
            for(int i=0;i<list.size();i++){
                CompeteUser t = (CompeteUser) list.get(i);
                t.activityId =activityId;
                if("true".equals(t.getDisabled())){
                    CompeteUserProcessor.getInstance().deleteEntity(t,db);
                }else{
                    CompeteUserProcessor.getInstance().saveEntity(t,db);
                }
            }
        }

        @Override
        public void notifyChanged() throws Exception {
            // Sends the same three notifications as the database tasks once the loader signals a
            // change.
            CompeteUserProcessor.getInstance().shouldSkip((CompeteUser)null);
        }
    }
}
