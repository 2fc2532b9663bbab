/*
 * Extends the space-message processor with routing, saving and querying of space messages.
 * Incoming JSON goes through loadMessage, which parses it via the parent and hands enabled 5 /
 * 2004 or 2005 messages to GroupProcessor. postNotify then passes the message to saveMessage,
 * which queues either an upload save task or a generic save-or-delete task on DatabaseHelper's
 * runner. A saved 5 / 2005 message leads to handleMessageIds, which rebuilds group conversation
 * entries in DatabaseHelper2's database from rows in the main database. The other methods fetch
 * space data from the server, post SOAP record requests and run raw SQL over _space_messages
 * joined with attachments, friends or groups.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.GroupConversationCache;
import com.teltano.loochadroid.campuscloud.dao.CacheDao;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.upload.SpaceMessageHandler;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parsing is also where group messages get routed to the group processor, so this must keep going
 * through loadMessage.
 */
public class SpaceMessageProcessor4 extends SpaceMessageProcessor3 {

    @Override
    public ServerEntity parseAndSave(String jsonObject) {
        SpaceMessage spaceMessage = loadMessage(jsonObject);
        return spaceMessage;
    }

    @Override
    protected void postNotify(ServerEntity data) {
        // The cast means postNotify accepts only SpaceMessage data; any other ServerEntity throws
        // ClassCastException here.
        saveMessage((SpaceMessage) data);
    }

    /**
     * Parses and routes exactly as parseAndSave does; both return the object that loadMessage
     * produced.
     */
    @Override
    public Object load(String jsonObject) {
        return loadMessage(jsonObject);
    }

    /**
     * parseAndSave and load both delegate here, so they route identically and return the same
     * object.
     */
    public SpaceMessage loadMessage(String jsonString) {
        // The parent's parseAndSave does the actual JSON parsing. A null result (unparseable
        // input) skips all extra handling and is returned as is.
        SpaceMessage spaceMessage = (SpaceMessage) super.parseAndSave(jsonString);
        if (spaceMessage != null) {
            try {
                // Messages flagged disabled are never routed onward. Only the exact string "true"
                // counts, so null or any other value is treated as enabled.
                if (!"true".equals(spaceMessage.getDisabled())) {
                    int spaceType = ValueParser.parseInt(spaceMessage.getSpace_type());
                    int messageType = ValueParser.parseInt(spaceMessage.getMessage_type());
                    // Only space type 5 with message type 2004 or 2005 is routed; every other pair
                    // returns the message untouched.
                    switch (spaceType) {
                        case 5:
                            switch (messageType) {
                                case 2004:
                                case 2005:
                                    GroupProcessor.getInstance().notifyGroupMessage(spaceMessage, spaceMessage.getMessage_type());
                                    break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // A routing failure is logged and the parsed message is still returned, so routing
                // never makes parsing fail.
                e.printStackTrace();
            }
        }
        return spaceMessage;
    }

    /**
     * If the logged-in user's own type 5 / 2005 message matches a pending upload job, it is
     * written through the upload save task under that job's id. Otherwise it is saved or deleted
     * asynchronously here. Exactly one of the two paths runs for each call.
     */
    protected void saveMessage(final SpaceMessage message) {
        // savedDirectly records whether the upload path took the message, and that alone decides
        // whether the generic task is queued.
        boolean savedDirectly = false;
        if (message != null && !"true".equals(message.getDisabled())) {
            if (ValueParser.parseInt(message.getSpace_type()) == 5
                    && ValueParser.parseInt(message.getMessage_type()) == 2005) {
                // Only a message whose content publisher equals the logged-in user id can match an
                // upload job; a null content or a null publisher goes to the generic save.
                if (message.getContent() != null
                        && message.getContent().publisher != null
                        && message.getContent().publisher.equals(LoochaSettings.getLoginUserId())) {
                    // A null id means no pending upload matches, so the message falls through to
                    // the generic save below.
                    String messageId = MessageUploadCacheManager.getInstance().findMatchingJobId(message);
                    if (messageId != null) {
                        savedDirectly = true;
                        DatabaseHelper.getInstance().runAsync(new SpaceMessageUploader.SpaceMessageSaveTask(message, messageId, false));
                    }
                }
            }
        }

        // Disabled messages (and a null message) always take this path. Inside the task a disabled
        // message is deleted rather than saved.
        if (!savedDirectly) {
            // The task reports priority 0, as the group task in handleMessageIds does.
            DatabaseTask databaseTask = new DatabaseTask() {
                @Override
                public int getPriority() {
                    return 0;
                }

                @Override
                public boolean execute() throws Exception {
                    // database stays null until the writable database is obtained, so a failure
                    // there skips endTransaction in the finally block.
                    SQLiteDatabase database = null;
                    try {
                        database = DatabaseHelper.getInstance().getWritableDatabase();

                        // Delete or save runs in one transaction, so a failure leaves the table
                        // unchanged.
                        database.beginTransaction();

                        // A null message throws here. The catch logs it and the finally block ends
                        // the open transaction, which was never marked successful, so nothing is
                        // written.
                        if ("true".equals(message.getDisabled())) {
                            deleteMessage(message, database);
                        } else {
                            // This is the two-argument overload from the parent classes, which
                            // writes into the open database, not this method.
                            saveMessage(message, database);
                        }

                        database.setTransactionSuccessful();
                        database.endTransaction();
                        // the transaction is closed, the finally block must not end it again
                        database = null;

                        // Follow-up work runs only after the commit, so readers notified below see
                        // the new rows. For 5 / 2005 the owner id is passed on so that owner's
                        // conversation entry is rebuilt.
                        int spaceType = ValueParser.parseInt(message.getSpace_type());
                        int messageType = ValueParser.parseInt(message.getMessage_type());
                        switch (spaceType) {
                            case 5:
                                switch (messageType) {
                                    case 2005:
                                        Set<String> set = new HashSet<String>();
                                        set.add(message.getOwner());
                                        // Passing autoComment false means handleMessageIds also
                                        // runs markDeleted for conversations whose publisher is
                                        // not the logged-in user.
                                        SpaceMessageProcessor3.getInstance().handleMessageIds(set, false);
                                        break;
                                }
                                break;
                        }
                        // Listeners are notified only on success. Any exception above skips this
                        // call.
                        notifyMessageChanged(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (database != null) {
                            database.endTransaction();
                        }
                    }
                    // Returns false whether or not the work succeeded.
                    return false;
                }
            };
            // The task runs later on DatabaseHelper's runner, so saveMessage returns before
            // anything is written.
            DatabaseHelper.getInstance().runAsync(databaseTask);
        }
    }

    @Override
    protected void removeMessageData(SQLiteDatabase database, String messageSpaceId) {
        // The parent removes its own rows first. The waterfall rows and the cache entry in the
        // second database are then removed independently, so one failing does not stop the other.
        super.removeMessageData(database, messageSpaceId);
        try {
            // The waterfall delete is given the same database object that the parent's removal
            // used.
            WaterfallProcessor.getInstance().deleteByInfoId(messageSpaceId, database);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The cache lives in the DatabaseHelper2 database, which is a different database from
            // the one passed in, so it is not covered by the caller's transaction.
            SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            // The CacheDao is looked up in ProcessorRegistry on every call; a failed lookup or
            // delete is only logged.
            CacheDao cacheDao = ProcessorRegistry.getProcessor(CacheDao.class);
            cacheDao.deleteWithDatabase(messageSpaceId, writableDatabase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the publisher's current name and avatar onto all their messages and comments. Returns
     * true if at least one row in either table changed.
     */
    public boolean updateShareCount(String publisherId, String publisherName, String publisherLogo, SQLiteDatabase database) {
        // A fresh ContentValues is used for the second table because its name column is
        // _pubilsher_name, while the message table uses _publisher_name.
        ContentValues values = new ContentValues();
        values.put("_publisher_name", publisherName);
        values.put("_publisher_avatar", publisherLogo);
        boolean messagesUpdated = database.update("_space_messages", values, "_publisher_id=?", new String[]{publisherId}) > 0;

        values = new ContentValues();
        values.put("_pubilsher_name", publisherName);
        values.put("_publisher_avatar", publisherLogo);
        boolean commentsUpdated = database.update("_space_comments", values, "_publisher_id=?", new String[]{publisherId}) > 0;

        // Both updates have already run, so the comment table is updated even when the message
        // table changed rows.
        return messagesUpdated || commentsUpdated;
    }

    @Override
    public boolean notifySpaceTableChanged(String spaceType) {
        Context context = BaseApplication.getInstance();
        if (context != null) {
            // TEMPLATE_UPLOAD_QUERY is notified on every call that has a context, whatever
            // spaceType is.
            context.getContentResolver().notifyChange(CampusUris.TEMPLATE_UPLOAD_QUERY, null);
            // A null spaceType notifies only the template URI and then goes to the parent.
            if (spaceType != null) {
                // The campus space URI is notified and then the parent is still called. The topic
                // and vote branches below stop after their own notification.
                if (spaceType.equals("_campus_space")) {
                        context.getContentResolver().notifyChange(CampusUris.campusSpaceQueryUri, null);

                } else if ("my_message_topic".equals(spaceType)) {
                        context.getContentResolver().notifyChange(CampusUris.SPACE_MESSAGES_TOPIC_QUERY,
                                null);
                        return true;
                } else if ("activity_message_vote".equals(spaceType)) {
                    // update beautydetail in activity vote
                    context.getContentResolver().notifyChange(
                            CampusUris.BEAUTY_DETAIL_QUERY, null);
                    return true;
                }
            }
        }
        // Also reached when there is no application context, so the parent's handling still runs.
        return super.notifySpaceTableChanged(spaceType);
    }

    @Override
    public boolean clearSpaceTable(String messageType) throws Exception {
        Context context = BaseApplication.getInstance();
        // Types 201 and 211 report success without notifying anything.
        if (String.valueOf(201).equals(messageType)
                || String.valueOf(211).equals(messageType)) {
            // The test compares text, so "201" and "211" return here but "0201" does not.
            return true;
        }
        // Every type other than 201 and 211 notifies the template URI, pair types included.
        context.getContentResolver().notifyChange(CampusUris.TEMPLATE_UPLOAD_QUERY, null);

        // Pair message types refresh the photo query and do not reach the parent.
        if (SpaceMessageHandler.isPairMessageType(messageType)) {
            context.getContentResolver().notifyChange(
                    ContentUris2.campusSpacePhotoQueryUri, null);
            return true;
        }

        // Non-pair types end in the parent's clearSpaceTable, and its result is returned as is.
        return super.clearSpaceTable(messageType);
    }

    /**
     * Returns null on failure. A server error that still carries a CampusServerResponse returns
     * that response, so callers can read its error fields.
     */
    public CampusServerResponse fetchCampusResponse() {
        CampusServerResponse campusServerResponse = null;
        try {
            campusServerResponse = requestCampusResponse(null);
        } catch (ServerResponseException e) {
            // Any other ServerResponseException, or any other exception, leaves the result null.
            if (e.getResponse() instanceof CampusServerResponse)
                campusServerResponse = (CampusServerResponse) e.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campusServerResponse;
    }

    /***
     * 获取我的空间数据
     */
    public CampusServerResponse requestCampusResponse(String type) throws Exception {
        // Each request builds a new header map that holds the current login user id.
        final HashMap<String,String> header = new HashMap<>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> formFields = null;
        // A blank type sends no form fields at all, rather than an empty "type" field.
        if (!StringUtils.isBlank(type)) {
            formFields = new ArrayList<>();
            StringFormField typeFormField = new StringFormField();
            typeFormField.setName("type");
            typeFormField.setBody(type);
            formFields.add(typeFormField);
        }
        // The request goes through UserManager's requestWithParams rather than this processor's,
        // and any exception propagates to the caller.
        return UserManager.getInstance().requestWithParams(header, CampusApiPaths.myspaceWord, formFields, CampusServerResponse.class);
    }


    /**
     * Returns null when the server gives no body.
     */
    public SpaceInfo fetchSpaceInfo(String otherUserId) throws Exception {
        final HashMap<String,String> header = new HashMap<>();
        header.put("user_id", LoochaSettings.getLoginUserId());
        header.put("other_user_id", otherUserId);
        // Unlike fetchCampusResponse, this method lets request exceptions reach the caller.
        ServerResponseCampusUser campusUser = requestWithParams(header, CampusApiPaths.mySpaceInfo,  null, ServerResponseCampusUser.class);
        return campusUser != null ? campusUser.spaceInfo : null;
    }

    @Override
    public void postMessageUpdate(SpaceMessage message) {
        // The parent's update runs first, then CompeteInfoProcessor caches realtime info from the
        // same message.
        super.postMessageUpdate(message);
        CompeteInfoProcessor compteteInfoProcessor = CompeteInfoProcessor.getInstance();
        compteteInfoProcessor.cacheRealtimeInfo(message);
    }

    /**
     * Returns the number of messages received, 0 for blank arguments, an empty result or other
     * errors, and -1 only for a connection failure, so callers can tell offline apart from empty.
     */
    public int syncActivityVotes(Context context, final String messageType, String spaceType, String otherUserId) {
        if (StringUtils.isBlank(otherUserId) || StringUtils.isBlank(messageType)) {
            return 0;
        }
        String userId = LoochaSettings.getLoginUserId();
        final HashMap<String,String> header = new HashMap<>();
        header.put("user_id", userId);
        header.put("message_type", messageType);
        // spaceType is sent as the group_id header; it is not checked for blank and may be null.
        header.put("group_id", spaceType);
        header.put("other_user_id", otherUserId);
        // An empty but non-null field list is sent.
        final List<FormField> formFields = new ArrayList<>();
        try {
            ServerResponseSpace response = requestWithParams(
                    header, CampusApiPaths.myspaceTypeInfo, formFields,ServerResponseSpace.class);
            if (response != null) {
                Myspace myspace = response.myspace;
                if (myspace != null && myspace.messages != null && !myspace.messages.isEmpty()) {
                    // Each fetched message is retagged with type -11 and its text prefixed with
                    // "-". For example, "abc" with any type is stored as "-abc" with type -11. The
                    // photo queries below select on -11, so they find these rows.
                    String waterfallMessageType = String.valueOf(-11);
                    for (SpaceMessage message : myspace.messages) {
                        message.setMessage("-" + message.getMessage());
                        message.setMessage_type(waterfallMessageType);
                    }
                    // Storing runs asynchronously, so the returned count does not mean the rows
                    // are written yet.
                    DatabaseHelper.getInstance().runAsync(
                            new SpaceMessageProcessor3.MessagesSyncTask(
                                    myspace,
                                    "activity_message_vote",
                                    null,
                                    null,
                                    String.valueOf(4),
                                    waterfallMessageType,
                                    otherUserId,
                                    false,
                                    true));
                    return myspace.messages.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only ConnectException gives -1; other I/O failures, such as a socket timeout, return
            // 0.
            if (e instanceof ConnectException)
                return -1;
        }
        return 0;
    }

    /**
     * 取数据库中的用户活动照片数据
     */
    public Cursor queryPublisherPhotoMessages(Context context, String userId) {
        // Part a keeps one row per _flag from this publisher's -11 messages. Part b counts each
        // flag's attachments of type 7 and file type 3. The inner join drops flags that have no
        // such attachment.
        String sql = "SELECT a.*, b._photo_count FROM " +
                " ( SELECT * FROM " +
                "(SELECT * FROM _space_messages WHERE _publisher_id=? AND _message_type=? ORDER BY _create_time DESC) GROUP BY _flag ORDER BY _flag DESC ) a JOIN " +
                " ( SELECT s._flag, COUNT(m._id) _photo_count FROM _space_messages s" +
                " left join _space_mcontents m on s._space_id=m._parent_id" +
                " WHERE s._publisher_id=? AND s._message_type=? AND m._type=? AND " +
                "m._file_type=? GROUP BY s._flag) b ON a._flag = b._flag ";
        // The arguments follow the placeholders in order: user id and -11 for part a, then user
        // id, -11, attachment type 7 and file type 3 for part b.
        return DatabaseHelper.getInstance().rawQuery2(sql, new String[]{userId, String.valueOf(-11),
                userId, String.valueOf(-11),
                String.valueOf(7), String.valueOf(3)});
    }

    /**
     * 取数据
     */
    public Cursor fetchUserCredit(String userId, String spaceFlag) {
        // Returns null rather than an empty cursor when either argument is blank.
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(spaceFlag)) return null;
        // Because the WHERE tests m's columns, a message without a matching attachment yields no
        // row, even though the join is a left join.
        String sql = "SELECT m.*, s._text_message FROM _space_messages s" +
                " left join _space_mcontents m on s._space_id=m._parent_id" +
                " WHERE s._publisher_id=? AND s._message_type=? AND s._flag=? AND " +
                "m._type=? AND m._file_type=?";

        return DatabaseHelper.getInstance().rawQuery2(sql, new String[]{userId, String.valueOf(-11),
                spaceFlag, String.valueOf(7), String.valueOf(3)});
    }

    /**
     * The publisher name shown is the friend's non-blank alias first, then the friend's name, then
     * the name stored on the message. Friend and message _flag columns are exposed under different
     * names.
     */
    public Cursor queryFriendSpaceMessages(Context context, String ownerId) {
        // The left join keeps messages from non-friends; their f columns are null, so the shown
        // name falls back to s._publisher_name.
        StringBuilder sql = new StringBuilder("SELECT s.*, f._flag as _flag"
                + ", s._flag as _message_flag,"
                + " case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else s._publisher_name  end  _publisher_name ");
        // Space type 4, message types 1707 and 1712 and status 0 are written in as literals, so
        // only the owner id needs quoting.
        sql.append(" FROM _space_messages s")
                .append(" left join _friends")
                .append(" f on f._friend_id = s._publisher_id")
                .append(" where _space_type=").append(String.valueOf(4))
                .append(" AND _message_type in (")
                .append(String.valueOf(1707)).append(", ")
                .append(String.valueOf(1712))
                .append(" ) AND s._status = 0 ");
        if (!StringUtils.isBlank(ownerId)) {
            // The owner id is quoted with sqlEscapeString because it is concatenated into the SQL.
            // A blank owner id lists messages from every owner.
            sql.append(" AND _owner_id =").append(DatabaseUtils.sqlEscapeString(ownerId));
        }
        sql.append(" ORDER BY _create_time DESC");
        // query gets the finished SQL string with no bound arguments.
        return DatabaseHelper.getInstance().query(sql.toString());
    }

    public String requestRecord(HashMap<String,String> headerParams) {
        String URL = "http://soap.example/fuisp/services/WebServiceInterface?wsd";
        String methodName = "getRecord";
        String code = "";
        // The presence of a "startDate" key picks the record code. requestRecord and
        // requestCustomInfo use different code pairs.
        if(headerParams.containsKey("startDate")){
            code = "22_21";
        }else {
            code = "22_19";
        }
        // requestRecord and requestCustomInfo post to the same endpoint with the same method name;
        // only the code differs.
        return postSoapRequest(URL,methodName,code,headerParams);
    }

    public String requestCustomInfo(HashMap<String,String> headerParams) {
        String URL = "http://soap.example/fuisp/services/WebServiceInterface?wsd";
        String methodName = "getRecord";
        String code = "";
        if(headerParams.containsKey("startDate")){
            code = "22_20";
        }else {
            code = "22_18";
        }
        Log.e("getCustomInfo","start to send");
        return postSoapRequest(URL,methodName,code,headerParams);
    }

    /**
     * Returns the raw response body, or null if the request throws.
     */
    private String postSoapRequest(String url,String methodName,String code,HashMap<String,String> headerParams){
        // The request is a POST to the given URL with the SOAP envelope as the raw body.
        ApiEndpoint apiPath = new ApiEndpoint(url, HttpMethod.POST);
        // methodName and code are inserted as given; the method name both opens and closes the
        // body element.
        String params = "<?xml version=\"1.0\" ?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<S:Body><"+methodName+" xmlns=\"http://com.xfireDemo/WebServiceInterface\" xmlns:ns2=\"http://webservice.example\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">" +
                "<code>"+ code +"</code>";
        // The param element is written only for a non-empty map. Keys and values are HTML-encoded
        // so reserved XML characters cannot break the envelope.
        if(headerParams != null && headerParams.size() > 0){
            params += "        <param>";
            // Entries follow HashMap iteration order, which is unspecified; a null value is
            // written as the text "null".
            for(String key : headerParams.keySet()){
                Log.e("mtag","key = "+key+", value : "+headerParams.get(key));
                params += " <ns2:MyBean><ns2:key>"+TextUtils.htmlEncode(key)+"</ns2:key><ns2:value>"+TextUtils.htmlEncode(String.valueOf(headerParams.get(key)))+"</ns2:value></ns2:MyBean>";
            }
            params +="</param>";
        }
        // For example, code "22_19" with the one pair a=1 gives <code>22_19</code>, then a param
        // element holding one MyBean with key a and value 1, then the closing getRecord, Body and
        // Envelope tags.
        params +="</"+methodName+">";
        params += "</S:Body></S:Envelope>";
        Log.e("para","params = "+params);
        String serverResponse = null;
        try {
            // An empty header map is sent; a failure is logged and leaves the result null.
            serverResponse = postRawString(new HashMap<String,String>(),apiPath,params);
            AppLogger.debug("XML","serverResponse : ",serverResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverResponse;
    }



    /**
     * 筛选符合需要的文件类型
     */
    public static List<SyncFile> filterFilesByType(SpaceMessage message, int... messageTypes) {
        // null means the message has no content list; otherwise a list is returned, possibly
        // empty.
        List<SyncFile> syncFiles = null;
        if (message != null && message.getContent() != null && message.getContent().content != null && !message.getContent().content.isEmpty()) {
            syncFiles = new ArrayList<>();
            for (MContent mContent : message.getContent().content) {
                // Only attachments of MContent type "7" are inspected, and their base is cast to
                // SyncFile.
                if (String.valueOf(7).equals(mContent.getType())) {
                    SyncFile syncFile = (SyncFile) mContent.getBase();
                    if (syncFile != null) {
                        try {
                            // For example, with messageTypes 3 and 5, files typed "3", "5" and "x"
                            // keep the first two, and "x" is logged and skipped.
                            int messageType = Integer.parseInt(syncFile.type);
                            if (containsType(messageType, messageTypes)) {
                                syncFiles.add(syncFile);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return syncFiles;
    }

    /**
     * An empty type array never matches.
     */
    public static boolean containsType(int messageType, int[] messageTypes) {
        // Linear scan that stops at the first match, so filterFilesByType called with no types
        // returns an empty list for any content.
        boolean contains = false;
        for (int type : messageTypes) {
            if (type == messageType) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public int syncPhotoWall(String flag, String messageType, String otherUserId, String spaceType) {
        String userId = LoochaSettings.getLoginUserId();
        final HashMap<String,String> header = new HashMap<>();
        header.put("user_id", userId);
        header.put("other_user_id", otherUserId);
        // The messageType argument travels as the activity_id header.
        header.put("activity_id", messageType);
        // The key combines the message type and the other user. For example, type 12 and user u1
        // give "queryActivityPhotosFromServer_0_12_u1". It scopes the stored paging cursor per
        // activity and user.
        String cacheKey = new StringBuilder("queryActivityPhotosFromServer_").append(String.valueOf(0)).append("_").append(messageType).append("_").append(otherUserId).toString();
        String after = null, before = null;
        // Flag "0" refreshes from the start with after=1. Any other flag continues from the stored
        // "before" cursor, falling back to after=1 when none is stored or it is "0". Exactly one
        // of the two is then set.
        if ("0".equals(flag)) {
            after = "1";
        } else {
            // For example, flag "1" with a stored before of "1700" sends before=1700 and no after,
            // while a stored "0" sends after=1.
            before = SyncTimesManager.getInstance().getBefore(cacheKey);
            if (StringUtils.isBlank(before) || "0".equals(before)) {
                after = "1";
            }
        }
        List<FormField> formFields = new ArrayList<>();
        StringFormField flagField = new StringFormField();
        flagField.setName("flag");
        flagField.setBody(String.valueOf(0));
        formFields.add(flagField);
        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(500));
        formFields.add(limitField);
        if (!StringUtils.isBlank(before)) {
            StringFormField beforeField = new StringFormField();
            beforeField.setName("before");
            beforeField.setBody(before);
            formFields.add(beforeField);
        }
        if (!StringUtils.isBlank(after)) {
            StringFormField afterField = new StringFormField();
            afterField.setName("after");
            afterField.setBody(after);
            formFields.add(afterField);
        }
        try {
            // queryPage receives the after and before values and the limit of 500 directly.
            ServerResponseSpace response = queryPage(header, CampusApiPaths.userMessages, after, before, 500, ServerResponseSpace.class);
            if (response != null && response.myspace != null && response.myspace.messages != null && response.myspace.messages.size() > 0) {
                // The eighth argument is true for any flag other than "0".
                DatabaseHelper.getInstance().runAsync(
                        new SpaceMessageProcessor3.MessagesSyncTask(response.myspace, "_campus_photo_wall", cacheKey, null,
                                String.valueOf(0), spaceType, otherUserId, !"0".equals(flag), true));
                // Return values follow syncActivityVotes: the count received, 0, or -1 for a
                // connection failure.
                return response.myspace.messages.size();
            }
        } catch (Exception e) {
            // As in syncActivityVotes, only ConnectException returns -1; every other exception is
            // logged and gives 0.
            if (e instanceof ConnectException)
                return -1;
            if (e instanceof ServerResponseException) {
            }
            e.printStackTrace();
        }
        return 0;
    }



    @Override
    public void handleMessageIds(final Set<String> messageIds, final boolean autoComment) {
        // group ids sql
        StringBuffer groupIds = new StringBuffer();
        // Ids are quoted and joined by commas, for example 'a','b'. Empty ids are skipped. An
        // empty or null set leaves the list empty, so queryGroupMessages then covers every group.
        if (null != messageIds && !messageIds.isEmpty()) {
            boolean findFirst = true;
            for (String messageId : messageIds) {
                if (!TextUtils.isEmpty(messageId)) {
                    if (findFirst) {
                        findFirst = false;
                    } else {
                        groupIds.append(",");
                    }
                    // sqlEscapeString adds the surrounding quotes and doubles any inner quote; for
                    // example, o'k becomes 'o''k'.
                    groupIds.append(DatabaseUtils.sqlEscapeString(messageId));
                }
            }
        }

        // The list is built before the task is queued, so later changes to messageIds do not
        // affect it.
        final String idList = groupIds.toString();

        // 直接在database 线程启动
        DatabaseHelper2.runInBackground(new DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                // Everything here runs later on DatabaseHelper2's background runner;
                // handleMessageIds returns before any write.
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                LocalDatabaseProcessor processor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
                // The query reads the main database, while writes go to DatabaseHelper2's
                // database.
                List<GroupConversationCache> groupConversationCaches = queryGroupMessages(idList);
                try {
                    database.beginTransaction();
                    GroupConversationCache tempItem;
                    // An empty list still begins and commits an empty transaction, and listeners
                    // are then notified.
                    for (int i = 0, count = groupConversationCaches.size(); i < count; i++) {
                        tempItem = groupConversationCaches.get(i);
                        // Each item has its own try, so one bad item does not abort the batch
                        // transaction.
                        try {
                            processor.saveItemTx(tempItem, database);
                            CachePublisher publisher = tempItem.getUserEntity();
                            // markDeleted runs only when autoComment is false and the publisher is
                            // not the logged-in user. It runs both when the publisher is someone
                            // else and when the publisher is missing.
                            if (!autoComment && !(null != publisher && !TextUtils.isEmpty(publisher.publisherId) && LoochaSettings.getLoginUserId().equals(publisher.publisherId))) {
                                processor.markDeleted(tempItem.getOwnerId(), 6, database);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The transaction is always ended. It commits only if setTransactionSuccessful
                    // was reached.
                    database.endTransaction();
                }
                // Runs after the transaction has ended, even when saving failed.
                processor.notifyDataChanged();
                // false is returned whatever happened, as in saveMessage's task.
                return false;
            }
        });
    }

    private List<GroupConversationCache> queryGroupMessages(String idList) {
        List<GroupConversationCache> list = new ArrayList<>();
        // The inner join with _groups drops messages whose owner has no group row and adds the
        // group's _logo and _name.
        String fromTabble = "( SELECT sm.*, gr._logo, gr._name FROM _space_messages as sm inner join _groups as gr on sm._owner_id=gr._group_id ";
        String sql = " SELECT p.* FROM ";
        // The id list is inserted as SQL text. It relies on callers passing only ids quoted by
        // sqlEscapeString, as handleMessageIds does.
        if (!TextUtils.isEmpty(idList)) {
            sql += fromTabble + " WHERE sm._space_type=? AND sm._message_type=? AND sm._owner_id IN (" + idList + ")";
        } else {
            sql += fromTabble + " WHERE sm._space_type=? AND sm._message_type=?";
        }
        // The outer GROUP BY keeps a single row for each group owner.
        sql += " ORDER BY sm._create_time) AS p GROUP BY p._owner_id";
        // Space type 5 and message type 2005 are bound; the id list is part of the SQL text, so
        // these are the only arguments.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql,
                new String[]{String.valueOf(5), String.valueOf(2005)});
        if (null != cursor) {
            GroupConversationCache groupConversationCache;
            if (cursor.moveToFirst()) {
                do {
                    groupConversationCache = new GroupConversationCache();
                    groupConversationCache.loadLegacyCursor(cursor);
                    list.add(groupConversationCache);
                } while (cursor.moveToNext());
            }
            // The cursor is closed only on this path. A throw in loadLegacyCursor would leave it
            // open.
            cursor.close();
        }
        // An empty list comes back when the cursor is null or has no rows.
        return list;
    }

}
