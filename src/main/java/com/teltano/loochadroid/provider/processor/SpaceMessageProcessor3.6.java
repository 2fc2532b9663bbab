package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceMessageProcessor3 extends BaseEntityProcessor {

     protected int defaultPageSize = 24;

    public class UnknownCodeException extends Exception{

        private int code;

        public UnknownCodeException(int code){

            this.code = code;
        }

        @Override
        public String toString() {
            String message = "Unknown("+code+")";
            return message;
        }

    }

    /**
     * Writes a zero credit for one message, or clears all credits when messageId is blank, then
     * notifies listeners of "my_space".
     */
    public static class ClearCreditTask extends TaskExecutor.DatabaseTask {
        private String messageId = null;

        public ClearCreditTask(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public int getPriority() {
            // Returns -1 as the priority value passed to TaskExecutor.
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (!StringUtils.isBlank(messageId)) {
                MessageCredit credit = new MessageCredit();
                credit.credit = "0";
                credit.message_id = messageId;
                SpaceMessageProcessor3.getInstance().saveMessageCredit(credit, db);
            } else {
                SpaceMessageProcessor3.getInstance().clearMessageCredits(db);
            }
            SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
            return false;
        }
    }

    private static class DeleteCommentTask extends TaskExecutor.DatabaseTask {

        private String spaceId;
        private String commentId;

        public DeleteCommentTask(String spaceId, String commentId) {
            this.spaceId = spaceId;
            this.commentId = commentId;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().deleteSpaceComment(spaceId, commentId, db);
            SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
            return false;
        }
    }

    public static interface OnResultListener {
        void onResult(String result);
    }

    public List<MContent> getContentsByParentId(String id){
        if(StringUtils.isBlank(id)) {
            AppLogger.warn("SpaceMessageProcessor", "Parameters empty.");
            return null;
        }
        List<MContent> result = new ArrayList<MContent>();
        Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT * FROM _space_mcontents WHERE _parent_id=?", new String[]{id});
        if(cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                MContent content = cursorToContent(cursor);
                result.add(content);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    public String getAddToGroupNotice(String messageId) {
        String notice = null;
        if (!StringUtils.isBlank(messageId)) {
            // Only checks whether any type-32 content row exists for the message; the row contents
            // are not read.
            Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT * FROM _space_mcontents WHERE _parent_id=? AND _type = ?", new String[]{messageId, String.valueOf(32)});
            // If the cursor is non-null but empty, it is not closed here.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                notice = BaseApplication.getInstance().getString(R.string.notice_add_to_group);
            }
        }
        return notice;
    }


    public List<MContent> listContentsByType(String publisherId) {
        return queryContents(publisherId, String.valueOf(4), String.valueOf(1603));
    }

    public List<MContent> queryContents(String publisherId, String spacType, String messageType) {
        List<MContent> result = new ArrayList<MContent>();
        Cursor cursor = queryMessagesByPublisher(publisherId, spacType, messageType);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MContent mContent = cursorToContent(cursor);
                result.add(mContent);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    public Map<String, MContent> mapContentsByMessageId(String owner, String spaceType, String messageType, String publisher) {
        Map<String, MContent> result = new HashMap<String, MContent>();
        // messageType is concatenated into the IN list unbound, so callers must pass a
        // comma-separated list of numbers. Because the m._type filter sits in WHERE, the LEFT JOIN
        // keeps only rows with a matching content row.
        String sql = "SELECT m.* FROM _space_messages s LEFT JOIN _space_mcontents m ON s._space_id=m._parent_id  WHERE s._space_type=? AND s._message_type IN ("
                + messageType + ") AND s._publisher_id=? AND m._type=? ";
        String[] args = new String[]{spaceType, publisher, String.valueOf(7)};
        if(owner != null){
            sql += " AND s._owner_id=?";
            // The args array is rebuilt rather than appended so its order matches the placeholder
            // order: space type, publisher, type 7, owner.
            args = new String[]{spaceType, publisher, String.valueOf(7), owner};
        }
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MContent content = cursorToContent(cursor);
                    // Rows are keyed by parent message id; if a message has several type-7
                    // contents, the last row read wins.
                    result.put(content.getMessageId(), content);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }


    public Cursor queryMessagesByPublisher(String publisher, String spaceType, String messageType) {
        Cursor cursor = null;
        // The m._file_type filter in WHERE drops messages with no joined content, so this behaves
        // like an inner join.
        cursor = DatabaseHelper.getInstance().rawQuery("SELECT m.*, s.* FROM _space_messages s left join _space_mcontents m on s._space_id=m._parent_id WHERE _publisher_id=? AND _space_type = ? AND _message_type = ? AND m._file_type = ?", new String[]{publisher, spaceType, messageType, String.valueOf(3)});
        return cursor;
    }

    /**
     * Column names are looked up per row; the cursor must expose _type, _item_id, _object_json,
     * _text_message and _parent_id, or getColumnIndex returns -1 and getString fails.
     */
    public static MContent cursorToContent(Cursor cursor) {
        MContent result = new MContent();
        String type = cursor.getString(cursor.getColumnIndex("_type"));
        String item = cursor.getString(cursor.getColumnIndex("_item_id"));
        String objectJson = cursor.getString(cursor.getColumnIndex("_object_json"));
        String message = cursor.getString(cursor.getColumnIndex("_text_message"));
        String parentID = cursor.getString(cursor.getColumnIndex("_parent_id"));

        result.setType(type);
        result.setObject_data(objectJson);
        result.setItem(item);
        result.setMessage(message);
        result.setMessageId(parentID);
        return result;
    }


    public boolean hasContents(String id) {
        boolean result = false;
        // String.valueOf turns a null id into the text "null", which then matches nothing rather
        // than raising an error.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT _id FROM _space_mcontents WHERE _parent_id=?", new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    public Cursor queryMessagesByType(Context context, String ownerId, String type) {
        // Integer.valueOf throws NumberFormatException if type is not numeric.
        int[] types = { Integer.valueOf(type) };
        return queryMessagesByTypes(context, ownerId, types, false, null);
    }

    public Cursor queryMessagesByOwner(Context context, String ownerId, boolean followedMsgOnly) {
        // Used when view mode two is off; owner messages cover types 0 and 4000.
        int[] types = { 0, 4000 };
        return queryMessagesByTypes(context, ownerId, types, followedMsgOnly, null);
    }

    public Cursor queryMessagesByTypes(Context context, String ownerId, int[] types, boolean followedMsgOnly, String status) {
        String spaceType = String.valueOf(0);
        String enterpriseId = "1";
        if (LoochaSettings.isViewModeTwo()) {
            // View mode two switches both filters together: space type 2 with the default
            // enterprise instead of space type 0 with enterprise "1".
            spaceType = String.valueOf(2);
            enterpriseId = LoochaSettings.getDefaultEnterprise();
        }
        List<String> args = new ArrayList<String>();
        String sql = "SELECT w.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._publisher_name  end _publisher_name FROM _space_messages w left join _friends f on f._friend_id=w._publisher_id  WHERE 1=1 AND _space_type="
                + spaceType;
        if (!StringUtils.isBlank(status)) {
            sql += " AND _status=?";
            args.add(status);
        }
        // In view mode two the types argument is ignored and only message types 2 and 0 are
        // matched; the follow filter applies only in this mode.
        if (LoochaSettings.isViewModeTwo()) {
            sql += " AND (_message_type=2 OR _message_type=0)";
            if (followedMsgOnly) {
                // The parentheses are balanced across the appends: the inner subquery closes after
                // "_user_id=?", and the outer group closes after the OR clause. The result is
                // "(publisher is followed OR publisher is the login user)", and args are added in
                // the same order as the placeholders.
                sql += " AND (_publisher_id in (SELECT DISTINCT _item_id FROM _follows WHERE 1=1 ";
                if (!StringUtils.isBlank(enterpriseId)) {
                    sql += " AND _enterprise_id=?";
                    args.add(enterpriseId);
                }
                sql += " AND _user_id=?)";
                args.add(String.valueOf(LoochaSettings.getLoginUserId()));
                sql += " OR _publisher_id=?)";
                args.add(String.valueOf(LoochaSettings.getLoginUserId()));
            }
        } else {
            // Types are ints, so concatenating them into the SQL cannot inject text. An empty
            // types array yields "IN ()", which SQLite treats as matching nothing.
            sql += " AND _message_type in (";
            for (int i = 0; i < types.length; i++) {
                if (i == types.length - 1) {
                    sql += types[i];
                } else {
                    sql += types[i] + ",";
                }
            }
            sql += ")";
        }
        if (!StringUtils.isBlank(ownerId)) {
            sql += " AND _owner_id =?";
            args.add(ownerId);
        }
        if (!StringUtils.isBlank(enterpriseId)) {
            sql += " AND _enterprise_id=?";
            args.add(enterpriseId);
        }
        sql += " ORDER BY _create_time DESC";
        return DatabaseHelper.getInstance().rawQuery(sql, args.toArray(new String[args.size()]));
    }

    public Cursor queryRankedMessages(Context context, int limit) {
        String sql = "SELECT w.*,f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._publisher_name  end _publisher_name FROM _space_messages w left join _friends f on f._friend_id=w._publisher_id";
        sql += " where _message_type <> 4000";
        sql += " AND _message_rank_score is not null";
        sql += " AND _message_rank_score > 0";
        sql += " ORDER BY _message_rank_score DESC, _update_time DESC";
        // Rounds the limit up to the next multiple of 20 strictly above it: limit 5 gives 20,
        // limit 20 gives 40, limit 0 gives 20. This makes callers get a whole page even when their
        // count sits on a boundary.
        sql += " LIMIT " + ((limit / 20 + 1) * 20);
        return DatabaseHelper.getInstance().query(sql);
    }

    public Cursor queryMessagesBySpace(Context context, String spaceId) {
        String sql = "SELECT w.*, f._flag as _flag, w._flag as _message_flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._publisher_name  end _publisher_name FROM _space_messages w left join _friends f on f._friend_id=w._publisher_id";
        sql += " where _space_id= ?";
        return DatabaseHelper.getInstance().rawQuery(sql, new String[]{String.valueOf(spaceId)});
    }

    public Cursor queryOtherPublisherMessages(Context context, String spaceId, String exceptId) {
        String sql = "SELECT * FROM _space_messages";
        sql += " WHERE _space_id= ?";
        sql += " and _publisher_id <> ?";
        return DatabaseHelper.getInstance().rawQuery(sql, new String[]{String.valueOf(spaceId), String.valueOf(exceptId)});
    }

    /**
     * Falls back to fetchSpaceMessage only when the local query returns no rows and exceptId is
     * non-blank. Otherwise it returns null, so callers must handle a null cursor. A non-empty
     * cursor is returned open for the caller to close.
     */
    public Cursor queryMessagesOrFriends(Context context, String spaceId, String exceptId) {
        Cursor cursor = null;
        cursor = queryMessagesBySpace(context, spaceId);
        if(cursor == null || cursor.getCount() <= 0){
            if (cursor != null) {
                cursor.close();
            }
            if(!StringUtils.allBlank(new String[]{exceptId})){
                cursor = fetchSpaceMessage(exceptId, spaceId);
            }else {
                cursor = null;
            }
        }
        return cursor;
    }

    public SpaceMessage getSpaceMessage(Context context, String spaceId, String exceptId) {
        Cursor cursor = queryOtherPublisherMessages(context, spaceId, exceptId);
        return cursorToSpaceMessage(cursor);
    }

    /**
     * Reads only the first row and always closes the cursor passed in, so callers must not reuse
     * it. Returns null for a null or empty cursor.
     */
    public SpaceMessage cursorToSpaceMessage(Cursor cursor) {
        SpaceMessage result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int commendationCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
                int commendationed = cursor.getInt(cursor.getColumnIndex("_commendationed"));
                String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
                int shareCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
                int shared = cursor.getInt(cursor.getColumnIndex("_shared"));
                String userLevel = cursor.getString(cursor.getColumnIndex("_user_level"));//编程等级
                String honoraryTitle = cursor.getString(cursor.getColumnIndex("_user_honorary_title"));//荣誉称号
                String isPair = cursor.getString(cursor.getColumnIndex("_is_pair"));//是否配对中
                String canRushPair = cursor.getString(cursor.getColumnIndex("_can_rush_pair"));//是否可以抢单
                String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));

                SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
                realtimeInfo.setCommendation_count(String.valueOf(commendationCount));
                realtimeInfo.setCommendation_flag(String.valueOf(commendationed));
                realtimeInfo.setComment_count(commentCount);
                realtimeInfo.setShare_count(String.valueOf(shareCount));
                realtimeInfo.setShare_flag(String.valueOf(shared));
                realtimeInfo.setIsPair(isPair);
                realtimeInfo.setCanRush(canRushPair);

                result = new SpaceMessage();
                result.setRealtimeInfo(realtimeInfo);
                // Keys 9, 10, 19 and 21 hold level, honorary title, pair state and rush state.
                // This map is replaced wholesale below if _message_info_buf parses.
                Map<Integer,String> messageInfo=new HashMap<>();
                messageInfo.put(9,userLevel);
                messageInfo.put(10,honoraryTitle);
                messageInfo.put(19,isPair);
                messageInfo.put(21,canRushPair);
                result.setMessageInfo(messageInfo);
                String msgId = cursor.getString(cursor.getColumnIndex("_space_id"));
                result.setMessage(msgId);
                String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
                result.setMessage_type(messageType);
                Content content = new Content();
                content.avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
                content.name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
                content.publisher = cursor.getString(cursor.getColumnIndex("_publisher_id"));
                String time = cursor.getString(cursor.getColumnIndex("_create_time"));
                content.time = time;
                String updateTime = cursor.getString(cursor.getColumnIndex("_update_time"));
                content.update = updateTime;
                result.setContent(content);

                // Optional columns are guarded with getColumnIndex != -1 because the caller's
                // query may not select them.
                int columnIndex = cursor.getColumnIndex("_shared_message");
                if (columnIndex != -1) {
                    result.setSharedMessage(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("_share_attach_text");
                if (columnIndex != -1) {
                    result.setShareAttachMessage(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("_thumb_url_3");
                if (columnIndex != -1) {
                    String groupContent = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(groupContent)) {
                        // Malformed JSON is logged and skipped, leaving group unset rather than
                        // failing the whole message.
                        try {
                            result.group = JsonSerializer.fromJsonString(groupContent, Group.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                columnIndex = cursor.getColumnIndex("_message_info_buf");
                if (columnIndex != -1) {
                    String messageinfo = cursor.getString(columnIndex);
                    if (!StringUtils.isBlank(messageinfo)) {
                        try {
                            SpaceMessageContent smc = JsonSerializer.fromJsonString(messageinfo, SpaceMessageContent.class);
                            // A successful parse overwrites the per-column map built above, so
                            // entries present only in that map are lost.
                            result.setMessageInfo(smc.messageInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            cursor.close();
        }
        return result;
    }

    /**
     * Falls back to FriendNewsManager when no local row exists; the empty cursor is closed before
     * the fallback.
     */
    public SpaceMessage getSpaceMessageOrRemote(Context context, String spaceId){
        SpaceMessage tempMsg = null;
        Cursor cursor = queryMessagesBySpace(context, spaceId);
        if(cursor == null || cursor.getCount() == 0){
            if (cursor != null) {
                cursor.close();
            }
            tempMsg = FriendNewsManager.getInstance().findMessage(context, spaceId);
        }else{
            tempMsg = cursorToSpaceMessage(cursor);
        }
        return tempMsg;
    }

    public SpaceRealtimeInfo getRealtimeInfo(String spaceId) {
        SpaceRealtimeInfo result = null;
        String sql = "SELECT _commendationed, _commendation_count, _comment_count, _shared, _share_count FROM _space_messages WHERE _space_id=?";
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, new String[]{String.valueOf(spaceId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
                int flag = cursor.getInt(cursor.getColumnIndex("_commendationed"));
                String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
                int shareCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
                int shareFlag = cursor.getInt(cursor.getColumnIndex("_shared"));
                result = new SpaceRealtimeInfo();
                result.setCommendation_count(String.valueOf(count));
                result.setCommendation_flag(String.valueOf(flag));
                result.setComment_count(commentCount);
                result.setShare_count(String.valueOf(shareCount));
                result.setShare_flag(String.valueOf(shareFlag));
            }
            cursor.close();
        }
        return result;
    }

    public Cursor queryEnterpriseMessages(Context context, String enterpriseId, String publisher, String messageType) {
        String sql = "SELECT s.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else s._publisher_name  end  _publisher_name  FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id ";
        List<String> args = new ArrayList<String>();
        sql += " where _space_type=5";
        sql += " AND _message_type=?";
        args.add(String.valueOf(messageType));
        if (!StringUtils.isBlank(publisher)) {
            // The publisher argument filters on _owner_id, not _publisher_id.
            sql += " AND _owner_id =?";
            args.add(publisher);
        }
        if (!StringUtils.isBlank(enterpriseId)) {
            sql += " AND _enterprise_id=?";
            args.add(enterpriseId);
        }
        // Type 2002 additionally restricts rows to status 0, and type 2005 is listed oldest-first
        // while all other types are newest-first.
        if (String.valueOf(2002).equals(messageType)) {
            sql += " AND _status=0 ";
        }
        if (String.valueOf(2005).equals(messageType)) {
            sql += " ORDER BY _create_time ASC";
        } else {
            sql += " ORDER BY _create_time DESC";
        }
        return DatabaseHelper.getInstance().rawQuery(sql, args.toArray(new String[args.size()]));
    }

    public Cursor queryMessagesByTypeAndOwner(Context context, String type, String ownerId, String dataSource) {
        String spaceType = String.valueOf(4);
        return queryMessagesForSpace(context, spaceType, type, ownerId, dataSource);
    }

    public Cursor queryMessagesForSpace(Context context, String spaceType, String collectedMessageType, String ownerId, String dataSource) {
        return queryPagedMessages(context, spaceType, collectedMessageType, ownerId, dataSource, -1, -1);
    }

    public Cursor queryPagedMessages(Context context, String spaceType, String collectedMessageType, String ownerId, String dataSource, int startPos, int pageCount) {
        AppLogger.d("AbstractBaseProcessor", new Object[]{"getCursorForSpaceMessage startPos: ", String.valueOf(startPos), " pageCount: ", String.valueOf(pageCount)});
        String sql = "SELECT s.*, f._flag as _flag, s._flag as _message_flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else s._publisher_name  end  _publisher_name  FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id";
        List<String> args = new ArrayList<String>();
        sql += " where _space_type=?";
        args.add(String.valueOf(spaceType));
        sql += " AND _message_type=?";
        args.add(String.valueOf(collectedMessageType));
        if (!StringUtils.isBlank(ownerId)) {
            sql += " AND _owner_id =?";
            args.add(ownerId);
        }
        if (!StringUtils.isBlank(dataSource)) {
            sql += " AND _publisher_id =?";
            args.add(dataSource);
        }
        // A negative startPos disables paging, so queryMessagesForSpace passes -1 to fetch every
        // row. Without an ORDER BY, the row order behind LIMIT offset,count is not guaranteed.
        if (startPos >= 0) {
            sql += " LIMIT " + startPos + "," + pageCount;
        }

        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args.toArray(new String[args.size()]));
        return cursor;
    }

}
