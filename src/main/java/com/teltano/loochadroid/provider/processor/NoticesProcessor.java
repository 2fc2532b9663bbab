/*
 * Keeps the local "_notices" table in step with server notices and builds the summaries the app
 * shows from it. Notices arrive either as single pushed JSON (parsePushNotice, which saves on a
 * background database task) or as pages fetched by the inner NoticesSyncTask. Both routes go
 * through saveNoticeToDatabase, which calls populateCachedNotice to turn each notice type into a
 * display row or, for some types, into a notification or upload with no row at all. Type-7 notices
 * collect in the shared pendingSummary field until a sync save task flushes them. Query and update
 * helpers then read, mark read or prune the table by type ranges.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.cachebean.GoodsCache;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.GiftNotice;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GroupNotice;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.Notices;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampus;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SystemNotice;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.CloudSyncLoader;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class NoticesProcessor extends BaseEntityProcessor {
	private static NoticesProcessor instance;
	private long lastRefreshTime;
	private NoticesSyncTask refreshTask;
	protected NoticeCacheBean cachedNotice;
	/**
	 * Collects the ids of type-7 notices between flushes; it is null whenever nothing is pending
	 * and is rebuilt on the next add.
	 */
	private NoticeCacheBean pendingSummary;

    /**
     * Pushed JSON takes the same path as load: parse, mark as pushed and queue the save.
     */
    @Override
    public ServerEntity parseAndSave(String jsonObject) {
        return parsePushNotice(jsonObject);
    }
	
	@Override
	protected Class<Notice> getElementClass() {
		return Notice.class;
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		 saveNoticeToDatabase((Notice)entity, db);

	}

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		return notifyNoticeChanged((Notice)entity);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteNoticeFromDatabase((Notice)entity,db);
	}

	@Override
	public Object load(String jsonObject) {
		return parsePushNotice(jsonObject);
	}
	
	/**
	 * Lazily builds the single instance through AppUtil.createProcessor; the static synchronized
	 * lock keeps two threads from each creating one.
	 */
	public synchronized static NoticesProcessor getInstance() {
		if (instance == null) {
			instance = AppUtil.getInstance().createProcessor(Notice.class,NoticesProcessor.class);
		}
		return instance;
	}
	
	/**
	 * Throttles syncs to one per 5 seconds. Because lastRefreshTime is set on every call,
	 * including skipped ones, calls spaced under 5 seconds apart keep pushing the window forward:
	 * calls at 0 s, 3 s and 6 s start a sync only at 0 s. The counters are cleared before the task
	 * is queued, and one NoticesSyncTask instance is reused between runs.
	 */
	public synchronized void refreshNotices() {
		long defaultRefreshTime = System.currentTimeMillis();
		// Math.abs also lets a refresh through when the system clock has moved backwards by more
		// than 5 seconds.
		if (Math.abs(defaultRefreshTime - lastRefreshTime) > 5 * 1000) {
			LoochaSettings.clearCounters();
			if (refreshTask == null) {
				refreshTask = new NoticesSyncTask();
			}
			LoochaExecutor.getInstance().execute(refreshTask);

		}
		lastRefreshTime = defaultRefreshTime;
	}
	
	/**
	 * Drops the cached task so the next refresh builds a fresh one; this method does nothing to a
	 * task already handed to the executor.
	 */
	public synchronized void cancelRefresh() {
		refreshTask = null;
	}

	/**
	 * Empty hook, called after a sync has saved rows; subclasses override it to react.
	 */
	public void onNoticesChanged() {
    }
	
	/**
	 * Returns the parsed notice at once, before it is stored: the write runs later on
	 * DatabaseHelper's async queue. Unparseable JSON returns null and nothing is queued; an
	 * exception while queueing is printed and the parsed notice is still returned.
	 */
	public Notice parsePushNotice(String object) {
        Notice notice = null;
        try {
            notice = JsonSerializer.fromJsonSafe(object,getElementClass());
            if(notice == null) {
                return null;
            }
            notice.setFromPush(true);
            final Notice captured = notice;
            TaskExecutor.DatabaseTask saveTask = new TaskExecutor.DatabaseTask() {
                @Override
                public int getPriority() {
                    return 0;
                }
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase database = null;
                    try {
                        database = DatabaseHelper.getInstance().getWritableDatabase();
                        database.beginTransaction();
                        // A notice whose disabled field is the string "true" removes the stored
                        // row instead of saving a new one.
                        if("true".equals(captured.getDisabled())){
                            deleteNoticeFromDatabase(captured,database);
                        } else {
                            saveNoticeToDatabase(captured, database);
                            // Type 9 is the gift type handled in populateCachedNotice; the gift
                            // notification is raised here on the push path.
                            if(TextUtils.equals(captured.getType(),String.valueOf(9))){
                                NotificationUtils.getInstance().onDisplayGiftNotification();
                            }
                        }
                        // Ending the transaction here and nulling the handle keeps the finally
                        // block from ending it a second time. If anything throws before this
                        // point, the finally block ends the transaction without the success mark,
                        // so the delete or save is rolled back.
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        // the transaction is already closed here
                        database = null;
                        // Runs after the commit so the latest-notice query sees the row just
                        // written.
                        refreshLatestNotice();
                        notifyNoticeChanged(captured);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(database != null){
                            database.endTransaction();
                        }
                    }
                    // The task reports false whether or not the save worked; failures are only
                    // printed.
                    return false;
                }
            };
            DatabaseHelper.getInstance().runAsync(saveTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return notice;
	}
	
	
	/**
	 * Reads the newest row by _time and stores it through LocalDatabaseProcessor as the
	 * latest-notice summary. An empty table still stores a placeholder with type "0" and noRecord
	 * set, so a stale summary is replaced. Nothing happens when no user is logged in.
	 */
	public void refreshLatestNotice() {
        if(LoochaSettings.isLoggedIn()){
            SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = database.query("_notices", null, null, null, null,null,"_time DESC",String.valueOf(1));
            if(cursor!=null){
                NoticeCacheBean latestNotice = new NoticeCacheBean();
                if(cursor.moveToFirst()){
                    latestNotice.loadFromCursor(cursor);
                } else {
                    latestNotice.setType(String.valueOf(0));
                    latestNotice.noRecord = true;
                }
                ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).saveItem(latestNotice);
                cursor.close();
            }
        }
	}
	
	
	/**
	 * Fetches one page of notices for the logged-in user, paged by sinceId/maxId. Returns null
	 * when queryPage gives no response.
	 */
	public Notices queryNoticesFromCloud(String sinceId, String maxId, int pageSize) throws Exception {
		AppLogger.debug("NoticesProcessor","onQueryFromCloudAction");
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		ServerResponseCampus notices = queryPage(params, ApiEndpoint.NoticeQuery, sinceId, maxId, pageSize, ServerResponseCampus.class);
        return notices!=null?notices.notices:null;
	}

	/**
	 * Converts the notice to a NoticeCacheBean, writes it with replace (insert or overwrite by
	 * _id), and raises the "new" flags. A null bean from populateCachedNotice means the type is
	 * not stored, and the method does nothing more.
	 */
	public void saveNoticeToDatabase(Notice entity, SQLiteDatabase database) throws Exception {

		NoticeCacheBean item = buildCachedNotice(entity,database);
		if (item != null) {
			ContentValues values = new ContentValues();
			values.put("_id", item.getId());
			values.put("_user_id", item.getUser_id());
			values.put("_user_name", item.getUser_name());
			values.put("_user_avatar", item.getAvatar());
			values.put("_enterprise_id", item.getEnterprise_id());
			values.put("_time", item.getTime());
			values.put("_type", item.getType());
			values.put("_title", item.title);
			values.put("_message", item.message);
			values.put("_messageid", item.extraId);
			values.put("_message_obj_type", item.messageObjType);
			// The column holds 1 for unread: only a read value equal to the string "true" stores
			// 0.
			values.put("_unread_flag", String.valueOf(true).equals(item.getRead()) ? 0 : 1);
			values.put("_object_json", item.getObject_data());
			values.put("_commendation_count",item.commendationCount);
			values.put("_comment_count",item.commentCount);
			values.put("_share_count",item.shareCount);
			values.put("_group_id",item.groupId);
			// applyGroupNotice and applyGroupSpaceNotice put the group name into thumbUrl, so this
			// column receives that name.
			values.put("_group_name",item.thumbUrl);
			values.put("_group_old_name",item.oldName);
			values.put("_group_logo",item.groupLogo);
			values.put("_owner_pic",item.ownerPic);
			values.put("_other_pic",item.otherPic);
			// Stationery columns are left out when there is none; because replace rewrites the
			// whole row, an existing row then loses its old stationery values.
			if(item.getStationery()!=null){
				values.put("_stationery_name",item.getStationery().name);
				values.put("_stationery_font_size",item.getStationery().fontSize);
				values.put("_stationery_text_color",item.getStationery().textColor);
			}
			ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).saveItem(item);
			// The existence check must run before replace, since afterwards the row is always
			// present and every notice would look like an update.
			Cursor cursor = database.query("_notices", null, "_id=?", new String[]{item.getId()}, null, null, null);
			boolean added = false;
			if(cursor!=null){
				added = cursor.getCount()>0;
				cursor.close();
			}
			long rowId = database.replace("_notices", null, values);
			int type = ValueParser.parseInt(item.getType());
			// Flags are set only when the write succeeded. Types 10–49 mark a new group notice,
			// 50–99 set no flag, and everything else marks a new notice. For example, 31 sets the
			// group flag, 60 sets none, and 112 sets the notice flag.
			if(rowId != -1){
				if (type >= 10 && type < 100) {
					if(type >= 10 && type < 50){
						setNewGroupNoticeFlag(true);
					}
				}else{
					setNewNoticeFlag(true);
				}
				// Only a notice whose _id was not stored before enables message-notice type 2; a
				// resent notice with the same id does not.
				if(!added){
					MessageNoticeManager.getInstance().enableType(2);
				}
			}
			AppLogger.debug("NoticesProcessor", "onSaveOrUpdateToDatabase ", rowId);
		}

	}
	/**
	 * Updates both the in-memory flag and the persisted preference so the flag survives a restart.
	 */
	public void setNewGroupNoticeFlag(boolean newFlag){
		LoochaSettings.newGroupNotice = newFlag;
		AppHelper.setBooleanPref(BaseApplication.getInstance(),"key_new_group_notice",newFlag);
	}
	public void setNewNoticeFlag(boolean newFlag){
		LoochaSettings.newNotice = newFlag;
		AppHelper.setBooleanPref(BaseApplication.getInstance(),"key_new_notice",newFlag);
	}


    private NoticeCacheBean buildCachedNotice(Notice entity, SQLiteDatabase database) {
        return populateCachedNotice(entity, new NoticeCacheBean(entity), database);
    }

    /**
     * Fills display fields according to the numeric type and returns the bean to store, or null
     * when no row should be kept. Types 5, 7, 9 and 107 do their work as side effects
     * (notification, event, upload) and return null, as do unknown types. A non-numeric type, or a
     * count parse error of the same kind, is caught as NumberFormatException and also gives null.
     * The title is set at the end, and only when the chosen title is not blank.
     */
    protected NoticeCacheBean populateCachedNotice(Notice entity, NoticeCacheBean item, SQLiteDatabase database) {
        try {
            int msg_type = Integer.parseInt(item.getType());
            String title;
            SpaceRealtimeInfo info;
            switch (msg_type) {
                case 0: {
                    MessageNotice csBase = (MessageNotice) item.getBase();
                    title = csBase.title;
                    // A random UUID as message id keeps each such notice in its own group, because
                    // the list queries group rows by _type, _messageid and _user_id.
                    applyMessageFields(item, csBase.message, UUID.randomUUID().toString(), 1);
                    info = null;
                }
                break;
                case 1:
                case 112:
                case 127: {
                    SpaceNotice csrBase = (SpaceNotice) item.getBase();
                    String message = csrBase.message;
                    String messageId = csrBase.message_id;
                    String space_type = csrBase.space_type;
                    String message_type = csrBase.message_type;
                    // Codes are compared as strings. Space type 5 with message type 2004, space 0
                    // with 1000, and space 0 with 12 choose specific titles. Message types 1603
                    // and 204 match whatever the space type is. Anything else falls back to the
                    // generic comment title.
                    if (String.valueOf(5).equals(space_type) && String.valueOf(2004).equals(message_type)) {
                        title = BaseApplication.getInstance().getString(R.string.notice_group_message_comment);
                    } else if (String.valueOf(0).equals(space_type) && String.valueOf(1000).equals(message_type)) {
                        title = BaseApplication.getInstance().getString(R.string.notice_signature_comment);
                    } else if (String.valueOf(0).equals(space_type) && String.valueOf(12).equals(message_type)) {
                        title = BaseApplication.getInstance().getString(R.string.notice_leave_message);
                    } else if (String.valueOf(1603).equals(message_type)) {
                        title = BaseApplication.getInstance().getString(R.string.notice_photo_comment);
                    } else if (String.valueOf(204).equals(message_type)) {
                        title = BaseApplication.getInstance().getString(R.string.notice_leave_message_reply);
                    } else {
                        title = BaseApplication.getInstance().getString(R.string.notice_comment);
                    }

                    int objType;
                    // A blank objType defaults to 1; otherwise ValueParser turns the server string
                    // into an int.
                    if (!StringUtils.isBlank(csrBase.objType)) {
                        objType = ValueParser.parseInt(csrBase.objType);
                    } else {
                        objType = 1;
                    }
                    // Counts from realtimeInfo are copied after the switch, so every case that
                    // sets info also gets commendation, comment and share counts.
                    info = csrBase.realtimeInfo;
                    applyMessageFields(item, message, messageId, objType);
                    applyStationery(item, csrBase);
                }
                break;
                case 2:
                case 113:
                case 120: {
                    SpaceNotice sBase = (SpaceNotice) item.getBase();
                    String message = sBase.message;
                    String messageId = sBase.message_id;
                    // Three types share this block and differ only in title. Type 2 uses the
                    // topic-reply title with floor and topic title when message_type is "15" and
                    // both are present. Type 120 shows a credit amount when boll_credit is set.
                    // Type 113 uses the owner title when the space belongs to the logged-in user.
                    if (msg_type == 2) {
                        if (TextUtils.equals(sBase.message_type, String.valueOf(15))
                                && !StringUtils.isBlank(sBase.floor) && !StringUtils.isBlank(sBase.title)) {
                            title = BaseApplication.getInstance().getString(R.string.notice_topic_comment_reply, sBase.floor, sBase.title);
                        } else {
                            title = BaseApplication.getInstance().getString(R.string.notice_comment_reply);
                        }
                    } else if (msg_type == 120) {
                        if (!StringUtils.isBlank(sBase.boll_credit)) {
                            title = BaseApplication.getInstance().getString(R.string.notice_space_message_as_hot, sBase.boll_credit);
                        } else {
                            title = BaseApplication.getInstance().getString(R.string.notice_space_message_as_hot_no_credit);
                        }
                    } else if (sBase.space_owner_id.equals(LoochaSettings.getLoginUserId())) {
                        title = BaseApplication.getInstance().getString(R.string.notice_leave_message_reply_ower);
                    } else {
                        title = BaseApplication.getInstance().getString(R.string.notice_leave_message_reply);
                    }
                    int objType;
                    if (!StringUtils.isBlank(sBase.objType)) {
                        objType = ValueParser.parseInt(sBase.objType);
                    } else {
                        objType = 1;
                    }
                    info = sBase.realtimeInfo;
                    applyMessageFields(item, message, messageId, objType);
                    applyStationery(item, sBase);
                }
                break;
                case 3: {
                    InfoNotice rBase = (InfoNotice) item.getBase();
                    String message = rBase.message;
                    String messageId = rBase.message_id;
                    title = BaseApplication.getInstance().getString(R.string.notice_comment_reply);
                    int objType;
                    if (!StringUtils.isBlank(rBase.objType)) {
                        objType = ValueParser.parseInt(rBase.objType);
                    } else {
                        objType = 1;
                    }
                    info = rBase.realtimeInfo;
                    applyMessageFields(item, message, messageId, objType);
                }
                break;
                case 4:
                case 118: {
                    SpaceNotice amBase = (SpaceNotice) item.getBase();
                    String message = amBase.message;
                    String messageId = amBase.message_id;
                    title = BaseApplication.getInstance().getString(R.string.notice_comment_at);
                    int objType;
                    if (!StringUtils.isBlank(amBase.objType)) {
                        objType = ValueParser.parseInt(amBase.objType);
                    } else {
                        objType = 1;
                    }
                    info = amBase.realtimeInfo;
                    applyMessageFields(item, message, messageId, objType);
                    applyStationery(item, amBase);
                }
                break;
                case 5: {
                    // Reads the base from the notice entity itself, not from the cache bean.
                    SystemNotice sysBase = (SystemNotice) entity.getBase();
                    String text = null;
                    // Counts are chained: the first positive count gives its own "N notices" style
                    // text, and any further positive count replaces it with the combined text. For
                    // example, sums 3, 0, 2 give the combined text, sums 0, 4, 0 give the
                    // relations text with 4, and all zeros give null.
                    text = buildSystemNoticeText(text,parseCount(sysBase.notice_sum), R.string.str_system_notice_notices);
                    text = buildSystemNoticeText(text, parseCount(sysBase.relation_sum), R.string.str_system_notice_relations);
                    text = buildSystemNoticeText(text, parseCount(sysBase.pm_sum), R.string.str_system_notice_pms);
                    String systemNotice = text == null ? null : getStringRes(R.string.str_system_notice, text);
                    // A non-blank server message is put in front as "message, summary".
                    if (systemNotice != null && !StringUtils.allBlank(new String[]{sysBase.message})){
                        systemNotice = sysBase.message + ", " + systemNotice;
                    }
                    if (systemNotice == null) {
                        return null;
                    }
                    sysBase.message = systemNotice;
                    showNotification(sysBase);
                    // System notices only raise a notification and are never stored as rows.
                    return null;
                }
                case 7:
                {
                    // Type 7 is not shown or stored. Its id joins the pending summary, which
                    // NoticesSyncWrapper flushes after a sync save, and event 3 is dispatched with
                    // true.
                    addToPendingSummary(item);
                    AppUtil.dispatchEvent(3,true);
                    AppLogger.debug("NoticesProcessor","notice canLevelUp");
                    return null;
                }
                case 9:{
                    GiftNotice giftNoticeBase = (GiftNotice) item.getBase();
                    String message = giftNoticeBase.message;
					// The GoodsCache fields carry the gift context as the code assigns it: title
					// holds the logged-in user id, subtitle the sender id, coverUrl the sender
					// name, detailUrl the avatar, and status the gift message.
					GoodsCache goods = new GoodsCache();
                    goods.title = LoochaSettings.getLoginUserId();
                    goods.subtitle = entity.getUser_id();
                    goods.coverUrl = entity.getUser_name();
                    goods.detailUrl = entity.getAvatar();
                    goods.status = giftNoticeBase.message;
                    GoodsItem detail = new GoodsItem();
                    detail.name = giftNoticeBase.name;
                    detail.animation_data = giftNoticeBase.metadata;
                    detail.src = giftNoticeBase.src;
                    goods.goods = detail;
                    NotificationUtils.getInstance().countGiftSender(goods);
                    // Uploads the gift notice with itself as the only receiver; no row is stored.
                    submitWithReceivers(item, null);
                    return null;
                }
                case 10: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_quit, item.thumbUrl);
                    info = null;
                }
                break;
                case 11: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_request_join, item.thumbUrl);
                    info = null;
                }
                break;
                case 12: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    // The title uses the friend's local name when FriendProcessor2 has one, and
                    // otherwise the sender name carried in the notice.
                    String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUser_id());
                    if (TextUtils.isEmpty(name)) {
                        name = item.getUser_name();
                    }
                    title = BaseApplication.getInstance().getString(R.string.notice_group_delete, name);
                    // Hook for subclasses; empty here.
                    onMemberRemoved(item);
                    info = null;
                }
                break;
                case 13: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_owner_invite, item.thumbUrl);
                    info = null;
                }
                break;
                case 14: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_member_invite, item.thumbUrl);
                    info = null;
                }
                break;
                case 15: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUser_id());
                    if (TextUtils.isEmpty(name)) {
                        name = item.getUser_name();
                    }
                    title = BaseApplication.getInstance().getString(R.string.notice_group_delete_member, name);
                    onMemberRemoved(item);
                    info = null;
                }
                break;
                case 16: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    // Type 16 shows the old and new group names; oldName is filled by
                    // applyGroupNotice.
                    title = BaseApplication.getInstance().getString(R.string.notice_group_alert_name, item.oldName, item.thumbUrl);
                    onGroupChanged(item);
                    info = null;
                }
                break;
                case 17: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_response_join_agree);
                    onGroupChanged(item);
                    info = null;
                }
                break;
                case 18: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_response_join_refuse);
                    info = null;
                }
                break;
                case 19: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_response_owner_invite, item.thumbUrl);
                    // applyGroupNotice already copied the notice message into item.message; for
                    // this type a non-empty message is the credit amount, appended after two
                    // spaces.
                    String credit = item.message;
                    if (!TextUtils.isEmpty(credit)) {
                        title += "  " + BaseApplication.getInstance().getString(R.string.notice_credit_increase, credit);
                    }
                    info = null;
                }
                break;
                case 20: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    title = BaseApplication.getInstance().getString(R.string.notice_group_new_join, item.thumbUrl);
                    info = null;
                }
                break;
                case 22: {
                    GroupNotice gBase = (GroupNotice) item.getBase();
                    applyGroupNotice(item, gBase);
                    String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUser_id());
                    if (TextUtils.isEmpty(name)) {
                        name = item.getUser_name();
                    }
                    title = BaseApplication.getInstance().getString(R.string.notice_announce, name, gBase.announcement);
                    info = null;
                }
                break;
                case 23: {
                    applyGroupNotice(item, (GroupNotice) item.getBase());
                    String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(item.getUser_id());
                    if (TextUtils.isEmpty(name)) {
                        name = item.getUser_name();
                    }
                    title = BaseApplication.getInstance().getString(R.string.notice_group_add_position, name);
                    info = null;
                }
                break;
                case 31: {
                    GroupSpaceNotice amBase = (GroupSpaceNotice) item.getBase();
                    applyGroupSpaceNotice(item, amBase);
                    title = BaseApplication.getInstance().getString(R.string.notice_new_message);
                    // Storing the group id as the user id makes rows of this type group per group
                    // in the list queries, which key on _user_id.
                    item.setUser_id(amBase.group_id);
                    info = null;
                }
                break;
                case 106: {
                    AppLogger.debug("NoticesProcessor","TYPE_SPACE_VERIFY_STATE_SUCCESSFUL");
                    MessageNotice amBase = (MessageNotice) item.getBase();
                    if(TextUtils.isEmpty(amBase.title)){
                        title = BaseApplication.getInstance().getString(R.string.type_space_verify_state_successful);
                    }else {
                        title = amBase.title;
                    }
                    String message = amBase.message;
                    // Like type 0, a fresh UUID keeps each verification-success notice from
                    // merging with earlier ones.
                    String messageId = UUID.randomUUID().toString();
                    int objType = 1;
                    applyMessageFields(item, message, messageId, objType);
                    // Both verification outcomes dispatch event 6; only success (106) also stores
                    // a row.
                    AppUtil.dispatchEvent(6, new Object());
                    info = null;
                }
                break;
                case 107: {
                    AppLogger.debug("NoticesProcessor","TYPE_SPACE_VERIFY_STATE_FAIL");
                    AppUtil.dispatchEvent(6, new Object());
                    return null;
                }
                case 119: {
                    SpaceNotice amBase = (SpaceNotice) item.getBase();
                    // A missing base ends with no row here, while the other space types would fail
                    // on the cast field access.
                    if(amBase == null)  return null;
                    String message = amBase.message;
                    String messageId = amBase.message_id;
                    title = BaseApplication.getInstance().getString(R.string.notice_message_share);
                    int objType;
                    if (!StringUtils.isBlank(amBase.objType)) {
                        objType = ValueParser.parseInt(amBase.objType);
                    } else {
                        objType = 1;
                    }
                    info = amBase.realtimeInfo;
                    applyMessageFields(item, message, messageId, objType);
                    applyStationery(item, amBase);
                }
                break;
                case 123:
                case 125: {
                    TelecomActivityNotice notice = (TelecomActivityNotice) item.getBase();
                    title = BaseApplication.getInstance().getString(R.string.notice_top_ten_ticket_noitce);
                    // The notice's own id serves as the extra id, so each ticket notice stays a
                    // separate entry.
                    applyMessageFields(item, notice.message, entity.getId(), 1);
                    info = null;
                    break;
                }
                case 124:
                case 126: {
                    TelecomActivityNotice notice = (TelecomActivityNotice) item.getBase();
                    title = BaseApplication.getInstance().getString(R.string.notice_fans_leave_message);
                    // No message text is stored; the activity record id becomes the extra id.
                    applyMessageFields(item, null, notice.activity_record_id, 1);
                    info = null;
                    break;
                }
                default:
                    return null;
            }
            if (info != null) {
                // A count that is missing or non-numeric is printed and the remaining counts are
                // skipped, while the row is still saved.
                try {
                    item.commendationCount = Long.valueOf(info.getCommendation_count());
                    item.commentCount = Long.valueOf(info.getComment_count());
                    item.shareCount = Long.valueOf(info.getShare_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!StringUtils.isBlank(title)) {
                item.title = title;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Stationery is parsed only when paper is not blank; a parse failure is printed and the bean
     * keeps no stationery.
     */
    protected void applyStationery(NoticeCacheBean item,SpaceNotice base){
		if(StringUtils.isNotBlank(base.paper)){
			try {
				item.setStationery(JsonSerializer.fromJsonSafe(base.paper,Stationery.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the three fields the save step writes to _message, _messageid and _message_obj_type.
	 */
	protected void applyMessageFields(NoticeCacheBean item, String message, String messageId, int objType) {
        item.message = message;
        item.extraId = messageId;
        item.messageObjType = objType;
    }

    /**
     * The verify string becomes messageObjType, so group rows reuse that column for the
     * verification state.
     */
    private void applyGroupNotice(NoticeCacheBean item, GroupNotice notice){
        item.groupId = notice.id;
        item.thumbUrl = notice.name;
		item.oldName  = notice.old_name;
        item.groupLogo = notice.logo;
        item.message = notice.message;
        item.messageObjType = ValueParser.parseInt(notice.verify);
    }

    private void applyGroupSpaceNotice(NoticeCacheBean item,GroupSpaceNotice notice){
        item.groupId = notice.group_id;
        item.thumbUrl = notice.name;
        item.groupLogo = notice.logo;
        item.message = notice.message;
        item.messageObjType = ValueParser.parseInt(notice.verify);
    }

	/**
	 * BETWEEN is inclusive, so types 0 through 200 are marked read; the return value is the number
	 * of rows changed.
	 */
	public int markAllRead(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_unread_flag", 0);
		String whereClause = "(_type between  ? AND ?)";
        String[] args = new String[]{String.valueOf(0), String.valueOf(200)};
		return db.update("_notices", values, whereClause, args);
	}

	/**
	 * Changes the read state of every row of one user, type and message id, and returns the number
	 * of rows changed.
	 */
	public int updateUnreadByMessage(String userId, String type, String messageId, int unreadFlag, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_unread_flag", unreadFlag);
		String whereClause = "_user_id=? AND _type=? AND _messageid=?";
		String[] args = new String[]{userId, type, messageId};
		return db.update("_notices", values, whereClause, args);
	}

	/**
	 * Same as updateUnreadByMessage but keyed by group id, for the group notice types.
	 */
	public int updateUnreadByGroup(String userId, String type, String groupId, int unreadFlag, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_unread_flag", unreadFlag);
		String whereClause = "_user_id=? AND _type=? AND _group_id=?";
		String[] args = new String[]{userId, type, groupId};
		return db.update("_notices", values, whereClause, args);
	}
	
	public int updateUnreadById(String pk, int unreadFlag, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_unread_flag", unreadFlag);
		String whereClause = "_id=?";
		String[] args = new String[]{pk};
		return db.update("_notices", values, whereClause, args);
	}
	/**
	 * Opens the writable database itself, for callers that hold none.
	 */
	public int setUnreadFlagById(String pk, int unreadFlag){
		return updateUnreadById(pk,unreadFlag,DatabaseHelper.getInstance().getWritableDatabase());
	}

	public void deleteNoticeFromDatabase(Notice entity,SQLiteDatabase db) throws Exception {
		int delete = db.delete("_notices", "_id=?", new String[]{entity.getId()});
		AppLogger.debug("NoticesProcessor","onDeleteFromDatabase",delete);
	}
	public void deleteNoticeById(String pk,SQLiteDatabase db) throws Exception {
		int delete = db.delete("_notices", "_id=?", new String[]{pk});
		AppLogger.debug("NoticesProcessor","onDeleteFromDatabase",delete);
	}

	/**
	 * Returns the number of rows removed for that user, type and message id.
	 */
	public int deleteByMessage(String userId, String type, String messageId,SQLiteDatabase db) {
		String where = "_user_id =? AND _type =? AND _messageid =?";
		String[] args = new String[]{userId, type, messageId};
		int deleted = db.delete("_notices", where, args);
		return deleted;
	}

	public int deleteByGroup(String userId, String type, String groupId,SQLiteDatabase db) {
		String where = "_user_id =? AND _type =? AND _group_id =?";
		String[] args = new String[]{userId, type, groupId};
		int deleted = db.delete("_notices", where, args);
		return deleted;
	}

	/**
	 * Removes ordinary notices (types 0–200 inclusive) whose _time is at or before the given
	 * value.
	 */
	public int deleteExpiredNotices(SQLiteDatabase db,String time) {
		String where = "_time <= ? AND ((_type between 0 AND 200))" ;
		String[] args = new String[]{time};
		int deleted = db.delete("_notices", where, args);
		return deleted;
	}

	/**
	 * Narrower prune limited to group types 10–50 inclusive.
	 */
	public int deleteExpiredGroupNotices(SQLiteDatabase db,String time) {
		String where = "_time <= ? AND (_type between 10 AND 50)" ;
		String[] args = new String[]{time};
		int deleted = db.delete("_notices", where, args);
		return deleted;
	}
	/**
	 * Notifies observers of both the notice list and the invited-groups list, since group notices
	 * feed both. The entity is not read, so null is accepted, as the sync task does. The result of
	 * isOpen is not used.
	 */
	public boolean notifyNoticeChanged(Notice entity) throws Exception {
		BaseApplication.getInstance().getContentResolver().notifyChange(ContentUris2.noticesUri, null);
		BaseApplication.getInstance().getContentResolver().notifyChange(ContentUris2.invitedGroupsUri, null);
		ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).isOpen();
		return true;
	}
	
	/**
	 * The context argument is not used; the query runs on DatabaseHelper's own database.
	 */
	public Cursor getRecentNoticesCursor(Context context) {
		return queryRecentNotices();
	}
    public Cursor getGroupNoticeCursor(Context context) {
        return queryGroupNoticeList();
    }
	
	/**
	 * 获取消息列表
	 */
	public Cursor queryRecentNotices() {
		// Keeps one row per (type, message id, user): the one with the largest _id. The shown name
		// prefers a non-blank friend alias, then the friend name, then the name stored with the
		// notice. Only types 0–9 and 100–200 are listed, newest first.
		String sql = "SELECT w.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._user_name  end _user_name "
                + "  FROM _notices w left join _friends f on f._friend_id = w._user_id WHERE w._id in (SELECT MAX(_id) FROM _notices GROUP by _type, _messageid, _user_id) AND ((w._type between "
				+ "0 AND 9"
                + ") OR (w._type between 100 AND 200)) GROUP BY w._type, w._messageid, w._user_id ORDER BY w._time DESC";
		return DatabaseHelper.getInstance().query(sql);
	}

    /**
     * 获取消息列表
     */
    public Cursor queryRecentNoticesWithRaw() {
        // Same grouping and naming as queryRecentNotices, but it also includes group types 10–50
        // and exposes the stored sender name as _raw_name.
        String sql = "SELECT w.*, f._flag, w._user_name _raw_name, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._user_name  end _user_name FROM _notices w left join _friends f on f._friend_id = w._user_id WHERE w._id in (SELECT MAX(_id) FROM _notices GROUP by _type, _messageid, _user_id) AND ((w._type between "
                + "0 AND 9) OR (w._type between 100 AND 200) OR (w._type between 10 AND 50))  " +
                "GROUP BY w._type, w._messageid, w._user_id ORDER BY w._time DESC";
        return DatabaseHelper.getInstance().query(sql);
    }

	public Cursor queryIdsBeforeTime(String time) {
		String sql = "SELECT _id from _notices WHERE _time <= ? ";
		return DatabaseHelper.getInstance().rawQuery2(sql,new String[]{time});
	}

	public Cursor queryGroupNoticeList(){
		// Group rows are deduplicated per (type, group id, user), not per message id. Types 10–50
		// are ordered by time in the inner query, and the friends table is joined outside it for
		// the display name.
		String sql = " select b.*,b._user_name _raw_name, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else b._user_name  end _user_name  from (" +
				"SELECT * FROM _notices WHERE _id in (SELECT MAX(_id) FROM _notices GROUP by _type, _group_id, _user_id) AND (_type between 10 AND 50) ORDER BY _time DESC) b " +
				"left join _friends f  on b._user_id = f._friend_id";
		return DatabaseHelper.getInstance().query(sql);
	}
	
	public Cursor queryNoticesByMessage(String userId, String type, String messageId) {
		String sql = "SELECT * FROM _notices where _user_id = ? AND _type = ? AND _messageid = ?";
		String args[] = new String[]{userId, type, messageId};
		return DatabaseHelper.getInstance().rawQuery2(sql, args);
	}

	public Cursor queryIdsByMessage(String userId, String type, String messageId) {
		String sql = "SELECT _id FROM _notices where _user_id = ? AND _type = ? AND _messageid = ?";
		String args[] = new String[]{ userId, type, messageId };
		return DatabaseHelper.getInstance().rawQuery2(sql, args);
	}

	public Cursor queryIdsByGroup(String userId, String type, String groupId) {
		String sql = "SELECT _id FROM _notices where _user_id = ? AND _type = ? AND _group_id = ?";
		String args[] = new String[]{ userId, type, groupId };
		return DatabaseHelper.getInstance().rawQuery2(sql, args);
	}

    /**
     * Only SystemNotice and GoodsCache objects are passed on to NotificationUtils.
     */
    protected boolean isNotificationType(Object object){
        return object != null && (object instanceof SystemNotice || object instanceof GoodsCache);
    }

    protected void showNotification(Object object){
        if (!isNotificationType(object)) {
            AppLogger.warn("NoticesProcessor", "wrong notification type.");
        }else{
            NotificationUtils.getInstance().onDisplayNotificationAction(object);
        }
    }
    /**
     * Adds one count to the running summary text; a zero or negative count leaves it as it is. See
     * the trace at the type-5 case.
     */
    private String buildSystemNoticeText(String text, int sum, int resId) {
		if (sum > 0) {
			if (text == null) {
				text = getStringRes(resId, sum);
			} else {
				text = getStringRes(R.string.str_system_notice_all);
			}
		}
		return text;
	}

	private String getStringRes(int resId, Object... formatArgs) {
		return BaseApplication.getInstance().getString(resId, formatArgs);
	}
	/**
	 * Blank or non-numeric input gives 0, so "abc" becomes 0 and "4" becomes 4; the parse error is
	 * ignored.
	 */
	public int parseCount(String value){
		int result = 0;
		if (!StringUtils.isBlank(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
    protected void flushPendingNotice(){
        flushPendingSummary();
    }
    private void addToPendingSummary(NoticeCacheBean notice){
        if(pendingSummary == null){
            pendingSummary = new NoticeCacheBean();
            pendingSummary.receivers = new ArrayList<String>();
        }
        pendingSummary.receivers.add(notice.getId());
    }
    /**
     * Submits a copy of the pending summary and then clears the field, so ids collected later
     * start a new summary.
     */
    private void flushPendingSummary(){
        if (pendingSummary != null) {
            NoticeCacheBean notice = new NoticeCacheBean(pendingSummary);
            submitNotice(notice);
        }
        pendingSummary = null;
    }
    protected void submitNotice(NoticeCacheBean item){
        List<Object> list = new ArrayList<Object>();
        list.add(item);
        UploadManager.getInstance().submit(list);
    }
    /**
     * A list passed in is changed in place: the notice's own id is appended, and the same list
     * object becomes the receivers.
     */
    protected void submitWithReceivers(NoticeCacheBean item, ArrayList<String> ids){
        item.receivers = ids == null ? new ArrayList<String>() : ids;
        item.receivers.add(item.getId());
        submitNotice(item);
    }

    protected void onMemberRemoved(NoticeCacheBean item){
    }
    protected void onGroupChanged(NoticeCacheBean item){
    }

    /**
     * Paged cloud sync for notices: CloudSyncLoader drives the paging, and these overrides supply
     * the query, the save and the change notification.
     */
    private class NoticesSyncTask extends CloudSyncLoader {

        @Override
        protected TaskExecutor.DatabaseTask createSaveTask(QueryCollection collection, List result, String sinceId, String maxId, boolean refresh) {
            return newSyncCallback((Notices) collection,result,sinceId,maxId,refresh);
        }

        @Override
        public QueryCollection queryFromCloud(String sinceId, String maxId, int pageSize) throws Exception {
            return queryNoticesPage(sinceId, maxId, pageSize);
        }

        @Override
        public String getCacheKey() {
            // Key under which CloudSyncLoader keeps this sync's state.
            return "NoticesProcessor";
        }

        public Notices queryNoticesPage(String sinceId, String maxId, int pageSize) throws Exception {
            return NoticesProcessor.this.queryNoticesFromCloud(sinceId, maxId, pageSize);
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List items) throws Exception {
            // Saving is delegated to the processor's inherited saveEntities.
            NoticesProcessor.this.saveEntities(db, items);
        }

        @Override
        public void notifyChanged() throws Exception {
            // Passes null because notifyNoticeChanged does not read the entity.
            NoticesProcessor.this.notifyNoticeChanged(null);
        }

        protected TaskExecutor.DatabaseTask newSyncCallback(Notices collection, List<Notice> result, String sinceId, String maxId, boolean refresh) {
            return new NoticesSyncWrapper(collection, result, refresh);
        }

        @Override
        public void onRowsSaved(int count) {
            NoticesProcessor.this.refreshLatestNotice();
            NotificationUtils.getInstance().onDisplayGiftNotification();
            NoticesProcessor.this.onNoticesChanged();
        }

        @Override
        public boolean shouldRefresh() {
            return true;
        }

        /**
         * Adds one step to the inherited save: once the batch is written, type-7 ids gathered
         * while building rows are uploaded as one summary.
         */
        private class NoticesSyncWrapper extends DatabaseSaveTask{
            public NoticesSyncWrapper(Notices collection, List<Notice> items, boolean refresh) {
                super(collection, items, refresh);
            }

            @Override
            public boolean execute() throws Exception {
                boolean status = super.execute();
                // Runs even when the save reports failure, so ids gathered in this batch are still
                // submitted.
                flushPendingNotice();
                return status;
            }
        }
    }
}
