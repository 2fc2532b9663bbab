/*
 * Caches chat-room members in the local "_chat_room_member" table and turns member changes into
 * room notices and refreshed room titles and avatars. onRefresh and notifyMembers run a
 * MemberSyncTask on the shared executor; it fetches member ids through the room DAO, asks the
 * server for member details in batches of up to ten, and passes each non-null result, tagged with
 * the push and the create flag, to enqueueQuery. onCollection hands the distinct owners of a
 * member collection to RoomInfoUpdateTask, which rebuilds each room's composite avatar and
 * fallback title from its enabled members, and writes a notice message when the collection carries
 * a push. updateMemberName and saveMember schedule the same room update and fire change
 * notifications through hasData.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.ChatRoomMessageQueue;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.campus.ChatMemberId;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores members keyed by owner (room id) and user id; rows stay in the table with _disabled set
 * to the text 'false' or another value, and every enabled-only query matches that literal string.
 */
public class ChatRoomMemberCache extends EntityProcessor2<ChatRoomMember> implements ChatRoomMemberDao {

    /**
     * A single task with no ids or push that onRefresh reuses on every call; it stays set until
     * clear2 drops it.
     */
    private MemberSyncTask syncTask;

    /**
     * Synchronized with clear2 so that creating and clearing the shared task cannot interleave;
     * each call submits the same instance to the executor again.
     */
    @Override
    public synchronized void onRefresh() {
        if (syncTask == null) {
            syncTask = new MemberSyncTask();
        }
        LoochaExecutor.getInstance().execute(syncTask);
    }

    /**
     * Drops the reusable task, so the next onRefresh builds a fresh one; a task already submitted
     * is not cancelled here.
     */
    @Override
    public synchronized void clear2() {
        syncTask = null;
    }

    /**
     * Unlike onRefresh, each call builds its own task, so the push and the create flag travel with
     * that batch of user ids into the fetched member collections.
     */
    @Override
    public void notifyMembers(List<Long> uIds, ChatPush cp, boolean fromCreate) {
        LoochaExecutor.getInstance().execute(new MemberSyncTask(uIds, cp, fromCreate));
    }

    /**
     * Returns null without a request when ids is null or its list is empty, and also when the
     * server reply is null or its status is anything but "0"; otherwise it returns the members
     * parsed from the reply. The login user id goes in a "user_id" header.
     */
    @Override
    public ChatRoomMembers fetchMembers(ChatMemberIds ids) throws ConnectException, ResponseCodeException, ServerResponseException {
        ChatRoomMembers chatRoomMembers = null;
        if ((null != ids) && ids.getList().size() > 0) {
            Map<String, String> postHeads = new HashMap<String, String>();
            postHeads.put("user_id", LoochaSettings.getLoginUserId());
            ServerResponseCampusGroup response = requestServer(postHeads, CampusApiPaths.tempSpaceMember, ids, null, ServerResponseCampusGroup.class);
            if (response != null && TextUtils.equals(response.getStatus(), "0")) {
                chatRoomMembers = response.chatRoomMembers;
            }
        }
        return chatRoomMembers;
    }

    @Override
    public Cursor queryMembers(String ownerId) {
        String sql;
        String args[];
        sql = "select * from " + getTableName() + " where _owner=? and _disabled='false' order by _time";
        args = new String[]{ownerId};
        return DatabaseHelper2.getInstance().queryRawWithArgs(sql, args);
    }

    @Override
    protected void saveEntity(ChatRoomMember chatRoomMember, SQLiteDatabase db) throws Exception {
        String where;
        String args[];

        where = "_owner=? AND _uid=?";
        args = new String[]{String.valueOf(chatRoomMember.owner), String.valueOf(chatRoomMember.uId)};
        DatabaseHelper2.upsertWhere(db, getTableName(), toContentValues(chatRoomMember), where, args);
    }

    /**
     * Maps uid to display name for the room's enabled members only; returns null rather than an
     * empty map when the room has no such rows.
     */
    private Map<Long, String> queryEnabledNames(String ownerId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            String where = "_owner=? and _disabled=?";
            String args[] = new String[]{ownerId, "false"};
            cursor = db.query(getTableName(), null, where, args, null, null, null);

            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<Long, String> map = new HashMap<Long, String>(cursor.getCount());
            do {
                CacheChatRoomMember c = new CacheChatRoomMember();
                c.fromCursor(cursor);
                map.put(c.getUid(), c.getDisplayName());
            } while (cursor.moveToNext());
            return map;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Same mapping as queryEnabledNames but including disabled members, so names of people who
     * left or were removed can still be shown in notices; also returns null when the room has no
     * rows.
     */
    public Map<Long, String> queryNameMap(String ownerId){
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            String where = "_owner=?";
            String args[] = new String[]{ownerId};
            cursor = db.query(getTableName(), null, where, args, null, null, null);

            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<Long, String> map = new HashMap<Long, String>(cursor.getCount());
            do {
                CacheChatRoomMember c = new CacheChatRoomMember();
                c.fromCursor(cursor);
                map.put(c.getUid(), c.getDisplayName());
            } while (cursor.moveToNext());
            return map;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    @Override
    public void onCollection(QueryCollection<ChatRoomMember> collection) {
        List<ChatRoomMember> members = collection.getList();
        if ((null == members) || members.isEmpty()) {
            return;
        }
        int count = members.size();
        // Collects owners in order of first appearance without duplicates; members of rooms 5, 5
        // and 7 give ["5", "7"], so each room is refreshed once.
        List<String> owners = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            ChatRoomMember member = members.get(i);
            if (!owners.contains(String.valueOf(member.owner))) {
                owners.add(String.valueOf(member.owner));
            }
        }
        String[] idArray = new String[owners.size()];
        for (int i = 0; i < owners.size(); i++) {
            idArray[i] = owners.get(i);
        }
        // Only a ChatRoomMembers collection carries the create flag and push; any other collection
        // type refreshes as a plain update and writes no notice.
        boolean fromCreate = false;
        if (collection instanceof ChatRoomMembers) {
            fromCreate = ((ChatRoomMembers) collection).fromCreate;
        }
        refreshOwners(fromCreate, idArray);

        if (collection instanceof ChatRoomMembers && ((ChatRoomMembers) collection).cp != null) {
            ChatPush cp = ((ChatRoomMembers) collection).cp;
            List<Long> ids = cp.ids;
            //群内用户名，这个从本地数据库取
            Map<Long, String> memberNames = queryNameMap(String.valueOf(cp.ownerId));
            //群内未禁用成员的用户名，这个也从本地数据库取
            Map<Long, String> enableNames = queryEnabledNames(String.valueOf(cp.ownerId));
            // The acting user's name, looked up among all members including disabled ones; an
            // empty userId gives "".
            String userName = TextUtils.isEmpty(cp.userId) ? "" : memberNames.get(Long.parseLong(cp.userId));
            String[] pushChatRoomMemberName = null;
            // Builds one display name per id in the push; with no ids the list is a single empty
            // string, so the joined names come out as "".
            if (ids != null) {
                pushChatRoomMemberName = new String[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    pushChatRoomMemberName[i] = memberNames.get(ids.get(i));
                }
            } else {
                pushChatRoomMemberName = new String[]{""};
            }
            // The notice goes to the room of the first member in the collection, while the names
            // above are looked up under the push's ownerId.
            String ownerId = String.valueOf(members.get(0).owner);
            long time;
            // Falls back to the current SNTP time when the push time does not parse or is zero or
            // negative; "0" and "abc" both end up with the current time.
            try {
                time = Long.parseLong(cp.time);
                if (time <= 0) {
                    time = SntpTimeService.getInstance().getCurrentTime();
                }
            } catch (Exception e) {
                time = SntpTimeService.getInstance().getCurrentTime();
            }
            String names = TextUtils.join(",", pushChatRoomMemberName);
            String content = "";
            int type = cp.type;
            List<Long> removeIds = new ArrayList<Long>(1);
            List<String> otherNames = new ArrayList<String>();
            // Each push type picks one notice text; an unknown type returns here, so no notice is
            // written, though the room refresh scheduled above still runs.
            switch (type) {
                // Someone added the listed ids; the actor is shown as the localized "you" when it
                // is the login user, and the names are already in the text, so names is cleared to
                // avoid repeating them in front.
                case 3:
                    long adder = Long.parseLong(cp.userId);
                    boolean isMe = TextUtils.equals(cp.userId, LoochaSettings.getLoginUserId());
                    String addUser = isMe ? BaseApplication.getInstance().getString(R.string.str_you) : memberNames.get(adder);
                    content += BaseApplication.getInstance().getString(R.string.chat_room_invite_add, addUser, names);
                    names = "";
                    break;
                // The joined names stay in front, giving "A,B " followed by the member-added text.
                case 1:
                    content += BaseApplication.getInstance().getString(R.string.chat_room_member_add);
                    break;
                // Joining by QR code: the text lists every enabled member except the login user,
                // in the map's iteration order.
                case 2:
                    removeIds.add(Long.parseLong(LoochaSettings.getLoginUserId()));
                    otherNames = excludeNames(enableNames, removeIds);
                    content += BaseApplication.getInstance().getString(R.string.chat_room_join_by_qrcode);
                    content += TextUtils.join(",", otherNames);
                    break;
                // The login user was invited: the text names the inviter, then lists the other
                // enabled members with both the login user and the inviter left out, adding that
                // part only when the list is not empty.
                case 4:
                    long invitor = Long.parseLong(cp.userId);
                    content += BaseApplication.getInstance().getString(R.string.chat_room_invite_add, memberNames.get(invitor), BaseApplication.getInstance().getString(R.string.str_you));
                    removeIds.add(Long.parseLong(LoochaSettings.getLoginUserId()));
                    removeIds.add((Long.parseLong(cp.userId)));
                    otherNames = excludeNames(enableNames, removeIds);
                    if (!TextUtils.isEmpty(TextUtils.join(",", otherNames))) {
                        content += BaseApplication.getInstance().getString(R.string.chat_room_other_member, TextUtils.join(",", otherNames));
                    }
                    names = "";
                    break;
                // The acting user was kicked; the text uses the actor's name and clears the name
                // list.
                case 9:
                    content += BaseApplication.getInstance().getString(R.string.chat_room_be_kicked, userName);
                    names = "";
                    break;
                case 5:
                    content += BaseApplication.getInstance().getString(R.string.chat_room_exit);
                    break;
                // The room owner left: when the actor is not the login user, the actor's display
                // name comes from a fresh row lookup through the member DAO; otherwise the self
                // variant is used. Both include the room name from the push.
                case 6:
                    if (!TextUtils.equals(LoochaSettings.getLoginUserId(), cp.userId)) {
                        ChatRoomMemberDao dao = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class);
                        CacheChatRoomMember member = dao.getMember(cp.ownerId, (Long.parseLong(cp.userId)));
                        content += BaseApplication.getInstance().getString(R.string.chat_room_root_exit_owner_not_self, cp.name, member.getDisplayName());
                    } else {
                        content += BaseApplication.getInstance().getString(R.string.chat_room_root_exit_owner_self, cp.name);
                    }
                    names = "";
                    break;
                // When the login user did the kicking, the kicked names go into the text;
                // otherwise the text names the kicked actor and the room.
                case 7:
                    if (TextUtils.equals(String.valueOf(cp.userId), LoochaSettings.getLoginUserId())) {
                        content += BaseApplication.getInstance().getString(R.string.chat_room_root_kick, names);
                        names = "";
                    } else {
                        content += BaseApplication.getInstance().getString(R.string.chat_room_other_be_kicked, userName, cp.name);
                        names = "";
                    }
                    break;
                default:
                    return;
            }
            // Types that cleared names leave a leading space here, for example " " followed by the
            // kicked text.
            content = names + " " + content;
            ChatRoomMessageDao dao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
            dao.addNoticeMessage(ownerId, content, time);
        }
    }

    /**
     * Returns the names of every uid in the map that is not in exceptIds, in HashMap iteration
     * order; null exceptIds excludes nothing, and a null map gives null rather than an empty list.
     */
    private List<String> excludeNames(Map<Long, String> names, List<Long> exceptIds) {

        if (names == null) {
            return null;
        }

        Set<Long> ids = names.keySet();
        if (ids == null) {
            return null;
        }

        if (exceptIds == null) {
            exceptIds = new ArrayList<Long>();
        }

        List<String> otherUserName = new ArrayList<String>();
        for (Long l : ids) {
            if (!exceptIds.contains(l)) {
                otherUserName.add(names.get(l));
            }
        }
        return otherUserName;
    }

    /**
     * Runs asynchronously, so callers return before the room row's avatar and title are rewritten.
     */
    private void refreshOwners(boolean fromCreate, String... owners) {
        LoochaExecutor.getInstance().execute(new RoomInfoUpdateTask(fromCreate, owners));
    }

    /**
     * Delegates the column mapping to CacheChatRoomMember, so the columns written here match the
     * ones fromCursor reads back.
     */
    protected ContentValues toContentValues(ChatRoomMember entity) {
        ContentValues values = new ContentValues();
        return new CacheChatRoomMember().toContentValues(values, entity);
    }

    @Override
    public boolean hasData() {
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.chatroomMemberUri, null);
        return false;
    }

    @Override
    protected String getTableName() {
        return "_chat_room_member";
    }

    @Override
    protected String getUserId() {
        return LoochaSettings.getLoginUserId();
    }

    @Override
    public CacheChatRoomMember getMember(long ownerId, long uId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String where = "_owner=? AND _uid=?";
        String[] args = new String[]{String.valueOf(ownerId), String.valueOf(uId)};
        Cursor cursor = db.query(getTableName(), null, where, args, null, null, null);
        CacheChatRoomMember member = new CacheChatRoomMember();
        if (cursor != null) {
            if (cursor.moveToFirst())
                member.fromCursor(cursor);
            cursor.close();
            cursor = null;
        }
        return member;
    }

    @Override
    public void removeMember(long ownerId, long uId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        String args[] = {String.valueOf(ownerId), String.valueOf(uId)};
        String where = "_owner=? and _uid=?";
        db.delete(getTableName(), where, args);
    }

    @Override
    public void updateMemberName(long ownerId, long uId, String nickName) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        String args[] = {String.valueOf(ownerId), String.valueOf(uId)};
        String where = "_owner=? and _uid=?";
        ContentValues values = new ContentValues();
        MContentBean.putValue(values, "_owner", ownerId);
        MContentBean.putValue(values, "_uid", uId);
        MContentBean.putValue(values, "_nick", nickName);
        db.update(getTableName(), values, where, args);
        hasData();
        ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).hasData();
        refreshOwners(false, String.valueOf(ownerId));

    }

    @Override
    public int countByRoom(long roomId) {

        String sql = "select count(_uid) as sum from " + getTableName() + " where _owner=? and _disabled='false'";
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(roomId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(cursor.getColumnIndex("sum"));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    @Override
    public void handlePush(ChatPush push) {
        String content = BaseApplication.getInstance().getString(R.string.chat_room_be_kicked, push.name);
        long time = 0;
        try {
            time = Long.parseLong(push.time);
        } catch (Exception e) {
            time = SntpTimeService.getInstance().getCurrentTime();
        }
        ChatRoomMessageDao dao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
        dao.addNoticeMessage(String.valueOf(push.ownerId), content, time);
    }

    @Override
    public String buildMemberSummary(String ownerId,boolean isChatRoom, List<BitmapUtils.MemberAvatar> avatars) {
        Map<String, BitmapUtils.GroupAvatarBuilder> groupAvatars = LoochaSettings.resourceMap;
        if (groupAvatars == null) {
            groupAvatars = new HashMap<String, BitmapUtils.GroupAvatarBuilder>();
        }
        String filePath = null;
        boolean isContains = groupAvatars.containsKey(ownerId);
        BitmapUtils.GroupAvatarBuilder groupAvatarBuilder;
        if (!isContains) {
            groupAvatarBuilder = new BitmapUtils.GroupAvatarBuilder(ownerId,isChatRoom, avatars);
            groupAvatars.put(ownerId, groupAvatarBuilder);
            filePath = groupAvatarBuilder.getAvatarPath();
        } else {
            groupAvatarBuilder = groupAvatars.get(ownerId);
            filePath = groupAvatarBuilder.getAvatarPath();
        }
        return filePath;
    }

    @Override
    public void saveMember(ChatRoomMessageCache message) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_name", message.getUserInfo().publisherName);
        values.put("_nick", message.getNickName());
        values.put("_avatar", message.getUserInfo().publisherAvatar);
        String where = "_owner=? and _uid=? and (_name<>? or _nick<>? or _avatar<>?)";
        String[] whereArgs = new String[]{String.valueOf(message.getOwnerId()), String.valueOf(message.getUserInfo().publisherId), message.getUserInfo().publisherName, message.getNickName(), message.getUserInfo().publisherAvatar};
        db.update(getTableName(), values, where, whereArgs);
        refreshOwners(false, String.valueOf(message.getOwnerId()));
        hasData();
    }

    /**
     * Runs on LoochaExecutor as a round-robin task tagged with the login user id; the no-argument
     * form leaves uIds, push and fromCreate at null and false.
     */
    private class MemberSyncTask extends LoochaExecutor.RoundRobinTask {
        private List<Long> uIds;
        private ChatPush push;
        private boolean fromCreate;

        public MemberSyncTask() {

        }

        public MemberSyncTask(List<Long> uIds, ChatPush push, boolean fromCreate) {
            this.uIds = uIds;
            this.push = push;
            this.fromCreate = fromCreate;
        }

        @Override
        protected String getDefaultTag() {
            return LoochaSettings.getLoginUserId();
        }

        @Override
        public boolean doWork() throws Exception {
            ChatRoomDao roomDao = ChatProcessorRegistry.getProcessor(ChatRoomDao.class);
            ChatMemberIds ids = roomDao.fetchMemberIdsByIds(uIds);
            if (null != ids) {
                // Splits the ids into batches of ten plus a remainder; 23 ids give groupCount 2
                // and leaveSize 3, so three passes of 10, 10 and 3. With 20 ids the final pass is
                // empty, and fetchMembers returns null for it without a request.
                int batchSize = 10;
                int groupCount = ids.getList().size() / batchSize;
                int leaveSize = ids.getList().size() % batchSize;

                // One ChatMemberIds object is cleared and refilled each pass; this works because
                // fetchMembers finishes its request before the next pass clears the list.
                ChatMemberIds newIds = new ChatMemberIds();
                List<Long> owners = new ArrayList<Long>();
                for (int i = 0; i < (groupCount + 1); i++) {
                    newIds.getList().clear();
                    owners.clear();
                    int count = i == groupCount ? leaveSize : batchSize;
                    for (int j = 0; j < count; j++) {
                        ChatMemberId id = ids.getList().get(i * batchSize + j);
                        newIds.getList().add(id);
                        owners.add(id.ownerId);
                    }

                    ChatRoomMemberDao memberDao = ChatProcessorRegistry.getProcessor(ChatRoomMemberDao.class);
                    ChatRoomMembers chatRoomMembers = memberDao.fetchMembers(newIds);
                    if (chatRoomMembers != null) {
                        chatRoomMembers.cp = push;
                        chatRoomMembers.fromCreate = fromCreate;
                        ChatRoomMemberCache.this.enqueueQuery(chatRoomMembers, -1, ChatRoomMemberDao.class);
                    }
                }
            }
            return false;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            ChatRoomMessageDao roomMessageDao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
            roomMessageDao.syncMessages();
        }
    }

    /**
     * Rebuilds the stored room row for each given owner from its enabled members; it runs as a
     * database task at priority 1 under the login user's id.
     */
    static class RoomInfoUpdateTask extends TaskExecutor.DatabaseTask {

        private String[] owners;
        private boolean fromCreate;

        public RoomInfoUpdateTask(boolean fromCreate, String... owners) {
            this.owners = owners;
            this.fromCreate = fromCreate;
        }

        @Override
        public String getOwnerId() {
            return LoochaSettings.getLoginUserId();
        }

        @Override
        public int getPriority() {
            return 1;
        }

        @Override
        public boolean execute() throws Exception {
            Cursor c = null;
            ChatRoomDao roomDao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
            for (String owner : owners) {
                ChatRoomMemberCache memberCache = (ChatRoomMemberCache) ProcessorRegistry.getProcessor(ChatRoomMemberDao.class);
                c = memberCache.queryMembers(owner);
                if ((null != c) && c.moveToFirst()) {
                    GroupCache cacheChatRoom = roomDao.fetchRoomCache(owner);
                    List<BitmapUtils.MemberAvatar> memberAvatars = new ArrayList<BitmapUtils.MemberAvatar>();
                    // Built only when the room has no name of its own: display names are joined
                    // with commas in _time order, so members "Ann" and "Bo" give "Ann,Bo".
                    String soleName = null;
                    int i = 0;
                    do {
                        int count = i++;
                        // at most nine avatars make up the room picture
                        if (count < 9) {
                            BitmapUtils.MemberAvatar memberAvatar = new BitmapUtils.MemberAvatar();
                            memberAvatar.avatarUrl = c.getString(c.getColumnIndex("_avatar"));
                            memberAvatar.userId = c.getString(c.getColumnIndex("_uid"));
                            memberAvatars.add(memberAvatar);
                        }

                        if (TextUtils.isEmpty(cacheChatRoom.name)) {
                            CacheChatRoomMember chatRoomMember = new CacheChatRoomMember();
                            chatRoomMember.fromCursor(c);
                            String displayName = chatRoomMember.getDisplayName();
                            AppLogger.debug("CHATROOM", new Object[]{"cacheChatRoom.name ", displayName});
                            if (null == soleName) {
                                soleName = displayName;
                            } else {
                                // A display name whose length reaches GroupCache.DB_VERSION or
                                // more is not added; the text gets "..." appended instead, and the
                                // loop goes on with later members.
                                if(displayName.length() < GroupCache.DB_VERSION){
                                    soleName = soleName + "," + displayName;
                                } else {
                                    soleName = soleName + "...";
                                }
                            }
                        }
                    } while (c.moveToNext());
                    ContentValues values = new ContentValues();
                    // The composite avatar path comes from buildMemberSummary, which for an owner
                    // already in its cache returns that path without using the new avatar list.
                    if (memberAvatars.size() > 0) {
                        ChatRoomMemberDao memberDao = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class);
                        cacheChatRoom.avatar = memberDao.buildMemberSummary(owner, false, memberAvatars);
                        values.put("_avatar", cacheChatRoom.avatar);
                    }
                    if (null != soleName) {
                        cacheChatRoom.localName = soleName;
                        values.put("_title", cacheChatRoom.getDisplayName());
                    }
                    // The in-memory room is updated first; then a room built at creation is saved
                    // whole, while an existing one gets only the changed avatar and title columns.
                    roomDao.updateRoom(cacheChatRoom);
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
                    if (fromCreate) {
                        localDatabaseProcessor.saveItemTx(cacheChatRoom, db);
                    } else {
                        localDatabaseProcessor.updateRow(owner, 9, values, db);
                    }
                    c.close();
                    // Once the room row is rewritten, the message queue is told to retry pending
                    // messages for this room.
                    ChatRoomMessageQueue.getInstance().requeuePending(Long.parseLong(owner));
                } else {
                    if (null != c) {
                        c.close();
                    }
                }
            }
            roomDao.hasData();
            return false;
        }
    }
}
