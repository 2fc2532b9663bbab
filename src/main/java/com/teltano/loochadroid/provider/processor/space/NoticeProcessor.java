/*
 * Turns incoming server notices into cached notice beans, choosing per numeric type which fields,
 * title and side effects apply, and hands unhandled types to the base processor. Some types are
 * submitted straight to UploadManager, or only accumulated, and the method returns null for them
 * instead of the bean. Rank and message notices are held in pendingRank, pendingMessage and the
 * inherited cachedNotice across calls, then emitted and cleared by flushPendingNotice.
 * deleteNoticesOfType asks the server to clear a notice category and, on success, schedules
 * ClearNoticesTask to delete the matching local rows.
 */
package com.teltano.loochadroid.provider.processor.space;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCollectionNotice;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.PieceNotice;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusNotificationHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.RoundRobinUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeProcessor extends NoticesProcessor {
	/**
	 * Rank notice with the largest rank_time seen since the last flush; set by applyRank, cleared
	 * by flushRankNotice.
	 */
	private UserRankNotice pendingRank;
	/**
	 * Latest type-111 message notice; each one replaces the previous, and flushPendingSummary
	 * shows it once and clears it.
	 */
	private MessageNotice pendingMessage;

	@Override
	protected void onMemberRemoved(NoticeCacheBean noticeCacheBean) {
		// The bean is not read; removal only delegates to GroupProcessor.release.
		GroupProcessor.getInstance().release();		
	}
	
	@Override
	protected void onGroupChanged(NoticeCacheBean noticeCacheBean) {
		// The writable database is opened first so the insert or update can reuse it; any
		// exception, including from the fetch, is printed and swallowed so notice processing goes
		// on.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			Group group = GroupProcessor.getInstance().fetchGroupNotice(noticeCacheBean.groupId, noticeCacheBean.getId());
			if(group != null){
				// Upsert: insert an unknown group, otherwise update it, and record it as verified
				// either way; a null group skips all three steps.
				if(!GroupProcessor.getInstance().groupExists(group)){
					GroupProcessor.getInstance().insertGroup(group,db);
				}else{
					GroupProcessor.getInstance().updateGroup(group,db);
				}
				LoochaSettings.addVerifiedGroup(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected boolean isNotificationType(Object object) {
		// GamePropsNotice is accepted on top of what the base class accepts; null is rejected
		// before the superclass is asked.
		return object != null && (object instanceof GamePropsNotice || super.isNotificationType(object));
	}
	
	@Override
	protected NoticeCacheBean populateCachedNotice(final Notice notice,NoticeCacheBean noticeCacheBean, SQLiteDatabase db) {
		try {
			String title = null;
			// A non-numeric type throws here, is caught at the end, and the bean comes back
			// unchanged with no title.
			final int type = Integer.parseInt(noticeCacheBean.getType());
			// Type 31 only gets this side effect: pulled notices add one to the group's counter,
			// pushed ones drop the group from the space notify groups. It has no case below, so
			// the base class then builds the bean.
			if(type == 31){
				GroupSpaceNotice groupSpaceNotice = (GroupSpaceNotice)noticeCacheBean.getBase();
				if(!notice.isFromPush()){
					LoochaSettings.addCounter(groupSpaceNotice.group_id, 1);
				}else{
					GroupProcessor.getInstance().removeSpaceNotifyGroup(groupSpaceNotice.group_id);
				}
			}
			switch (type) {
			case 100: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_comment_at);
				applyCompete(noticeCacheBean,competeNotice);
				// applyCompete must run first because it sets extraId to the compete id used in
				// this lookup. If a type-101 notice already exists for the same user and compete,
				// this bean is uploaded and null returned.
				if (hasNotice(noticeCacheBean.getUser_id(), noticeCacheBean.extraId, String.valueOf(101))) {
					List<Object> businessList = new ArrayList<Object>();
					businessList.add(noticeCacheBean);
					UploadManager.getInstance().submit(businessList);
					return null;
				}
			}
			break;				
			case 101: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_comment_at);
				applyCompete(noticeCacheBean,competeNotice);
				// Mirror of case 100: a stored type-100 notice for the same user and compete is
				// rebuilt from its row, given the compete id as extraId and uploaded, while this
				// 101 bean is still returned.
				Notice rawNotice = queryNotice(noticeCacheBean.getUser_id(), noticeCacheBean.extraId, String.valueOf(100));
				if (rawNotice != null) {
					List<Object> busienssList = new ArrayList<Object>();
					NoticeCacheBean bizz = new NoticeCacheBean(rawNotice);
					bizz.extraId = competeNotice.compete_id;
					busienssList.add(bizz);
					UploadManager.getInstance().submit(busienssList);
				}
			}
			break;
			case 117: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_comment_at);
				applyCompete(noticeCacheBean,competeNotice);
			}
			break;
			case 102: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_accept_challenge_without_name);
				applyCompete(noticeCacheBean,competeNotice);
			}
			break;
			case 103: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_compete_success);
				applyCompete(noticeCacheBean,competeNotice);
				// After applyCompete, user id, name and avatar are replaced with the logged-in
				// user's.
				fillCurrentUser(noticeCacheBean);
			}
			break;
			case 110: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_compete_fail);
				applyCompete(noticeCacheBean,competeNotice);
				fillCurrentUser(noticeCacheBean);
			}
			break;
			case 104: {
				CompeteNotice competeNotice = (CompeteNotice) noticeCacheBean.getBase();
				title = BaseApplication.getInstance().getString(R.string.notice_compete_challenge_delete);
				applyCompete(noticeCacheBean,competeNotice);
			}
			break;
			case 6: {
				// Reads the base from the notice, not the bean, and never returns a bean; rank
				// notices only feed pendingRank and the cached receivers list for flushRankNotice.
				UserRankNotice userRankNotice = (UserRankNotice) notice.getBase();
				if (userRankNotice != null) {
					applyRank(noticeCacheBean,userRankNotice);
				}
				return null;
			}
			case 111: {
				MessageNotice messageNotice = (MessageNotice) noticeCacheBean.getBase();
				// Always uploaded and answered with null; the stored message is shown at once only
				// when it came by push and has text, otherwise it waits for the next flush.
				setMessageNotice(messageNotice);
				if(notice.isFromPush() && !StringUtils.isBlank(messageNotice.message)){
					flushPendingSummary();
				}
				List<Object> busienssList = new ArrayList<Object>();
				busienssList.add(noticeCacheBean);
				UploadManager.getInstance().submit(busienssList);
				return null;
			}
			case 105: {
				GamePropsNotice propsNotice = (GamePropsNotice) noticeCacheBean.getBase();
				// Read-increment-write of a persisted counter, e.g. 3 becomes 4, before the
				// notification is shown and the bean submitted with no receivers.
				int noticeCount = AppHelper.getIntPref(BaseApplication.getInstance(), "cookie_game_props_notice_count");
				noticeCount++;
				AppHelper.setIntPref(BaseApplication.getInstance(), "cookie_game_props_notice_count", noticeCount);
				showNotification(propsNotice);
				submitWithReceivers(noticeCacheBean,(ArrayList<String>)null);
				return null;
			}
			case 115: {
				SpaceNotice n = (SpaceNotice) noticeCacheBean.getBase();
				// The notice's message is passed as the object id and its message_id as the user
				// id.
				String objectId = n.message;
				String userId = n.message_id;
				StringBuilder msgBuilder = new StringBuilder(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_boll));
				// A boll_credit of exactly "0" picks the to-see text; any other value, null
				// included, is formatted into the reward text, e.g. "5" appends the reward string
				// with 5.
				if (!TextUtils.equals(n.boll_credit, "0")) {
					msgBuilder.append(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_pair_reward, n.boll_credit));
				} else {
					msgBuilder.append(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_reward_to_see));
				}
				title = msgBuilder.toString();
				// A blank objType defaults to 1; a non-numeric one throws to the outer catch and
				// leaves the bean untitled.
				int objType = StringUtils.isBlank(n.objType) ? 1 : Integer.valueOf(n.objType);
                SpaceRealtimeInfo realtimeInfo = n.realtimeInfo;
                applyMessageFields(noticeCacheBean, objectId,userId,objType);
                applyCompete(noticeCacheBean,n);
                if (realtimeInfo != null) {
                    // The inner catch keeps a bad count from discarding the title built above;
                    // counts parsed before the failure stay set.
                    try {
                        noticeCacheBean.commendationCount = Long.valueOf(realtimeInfo.getCommendation_count());
                        noticeCacheBean.commentCount = Long.valueOf(realtimeInfo.getComment_count());
                        noticeCacheBean.shareCount = Long.valueOf(realtimeInfo.getShare_count());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
			break;
			case 116: {
				CompeteNotice n = (CompeteNotice) noticeCacheBean.getBase();
				// A title is built only for objType "8" with a non-blank message, where the
				// message doubles as the reward amount and "0" selects the to-see text; otherwise
				// the null title leaves the bean's title alone.
				if (n.objType.equals(String.valueOf(8)) && !StringUtils.isBlank(n.message)) {
					StringBuilder msgBuilder = new StringBuilder(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_pair_send_boll));
					if (!TextUtils.equals(n.message, "0")) {
						msgBuilder.append(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_pair_reward, n.message));
					} else {
						msgBuilder.append(BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.notice_get_reward_to_see));
					}
					title = msgBuilder.toString();
				} else {
					title = null;
				}
				applyCompete(noticeCacheBean,n);
				break;
			}
			case 121: {
				PieceNotice pieceNotice = (PieceNotice) noticeCacheBean.getBase();
                Context context = BaseApplication.getInstance();
                // The notice type is copied into the piece before it is put in the intent.
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity.
                pieceNotice.objType = notice.getType();
                Intent intent = new Intent(context, ActCampusCollectionNotice.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("piece_notice", pieceNotice);
                CampusActivityManager.startIfAllowed(context, intent);
				List<Object> busienssList = new ArrayList<Object>();
				busienssList.add(noticeCacheBean);
				UploadManager.getInstance().submit(busienssList);
				return null;
			}
			case 122: {
				PieceNotice n = (PieceNotice) noticeCacheBean.getBase();
                noticeCacheBean.message = n.message;
                // The bean's own id serves as extraId for this type.
                noticeCacheBean.extraId = noticeCacheBean.getId();
                noticeCacheBean.ownerPic = n.img_url;
                title = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.collection);
				break;
			}
			default:
				// The title step below is skipped for delegated types.
				return super.populateCachedNotice(notice, noticeCacheBean, db);
			}
			// Only a non-blank title overwrites, so cases that produced none keep the bean's
			// existing title.
			if(!StringUtils.isBlank(title)){
				noticeCacheBean.title = title;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return noticeCacheBean;
	}
	
	@Override
	protected void flushPendingNotice() {
		// Ranks are flushed before the base class's pending notices, and the message summary last.
		flushRankNotice();
		super.flushPendingNotice();
		flushPendingSummary();
	}
	
	private void flushPendingSummary(){
		if(pendingMessage != null){
			CampusNotificationHelper helper = (CampusNotificationHelper) CampusNotificationHelper.getInstance();
			helper.showNewMessageNotice(pendingMessage);
			// Cleared after showing so the same message is not shown twice.
			pendingMessage = null;
		}
	}

	/**
	 * True when at least one row matches; the finally closes the cursor even on the early return.
	 */
	private boolean hasNotice(String userId, String extraId, String messageType) {
		Cursor cursor = null;
		try {
			cursor = queryNoticesByMessage(userId, messageType,extraId);
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Builds a minimal Notice from the first matching row, filling only id, object JSON, the given
	 * user id and type; null when nothing matches.
	 */
	private Notice queryNotice(String userId, String extraId, String messageType) {
		Cursor cursor = null;
		Notice result = null;
		try {
			cursor = queryNoticesByMessage(userId, messageType,extraId);
			if (cursor != null && cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String object = cursor.getString(cursor.getColumnIndex("_object_json"));
				result = new Notice();
				result.setUser_id(userId);
				result.setType(String.valueOf(messageType));
				result.setObject_data(object);
				result.setId(id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	private void fillCurrentUser(NoticeCacheBean noticeCacheBean){
		noticeCacheBean.setUser_id(LoochaSettings.getLoginUserId());
		noticeCacheBean.setUser_name(LoochaSettings.getCurrentUser().name);
		noticeCacheBean.setAvatar(LoochaSettings.getCurrentUser().avatar);
	}

	private void setMessageNotice(MessageNotice n) {
		pendingMessage = n;
	}

	/**
	 * A null notice leaves the bean untouched. objType is kept when the notice's is blank, but
	 * message, extraId and both pictures are overwritten even with null values.
	 */
	private void applyCompete(NoticeCacheBean noticeCacheBean,CompeteNotice competeNotice) {
		if (competeNotice != null) {
			noticeCacheBean.message = competeNotice.message;
			if(!StringUtils.isBlank(competeNotice.objType)){
				noticeCacheBean.objType = Integer.valueOf(competeNotice.objType);				
			}
			noticeCacheBean.extraId = competeNotice.compete_id;
			noticeCacheBean.ownerPic = competeNotice.owner_pic;
			noticeCacheBean.otherPic = competeNotice.other_pic;
		}

	}

	private void applyRank(NoticeCacheBean noticeCacheBean,UserRankNotice userRankNotice) {
		// Example: with a pending rank_time of 200, a notice at 150 does not replace it, but its
		// id is still added to receivers. With nothing pending the threshold is 0.
		if (userRankNotice != null && !StringUtils.isBlank(userRankNotice.rank_time)) {
			long pendingRankTime = pendingRank != null ? Long.valueOf(pendingRank.rank_time) : 0;
			if(Long.valueOf(userRankNotice.rank_time) > pendingRankTime){
				pendingRank = userRankNotice;
			}
			if(cachedNotice == null){
				cachedNotice = new NoticeCacheBean();
				cachedNotice.receivers = new ArrayList<String>();
			}
			cachedNotice.receivers.add(noticeCacheBean.getId());
		}
	}
	
	/**
	 * Events fire only when a rank, a cached bean and non-blank rank and message all exist; state
	 * is cleared regardless, so an incomplete rank is dropped.
	 */
	private void flushRankNotice(){
		if(pendingRank != null && cachedNotice != null
				&& !StringUtils.isBlank(pendingRank.rank) && !StringUtils.isBlank(pendingRank.message)){
			AppConfig.dispatchEvent(pendingRank,null);
			AppUtil.dispatchEvent(4, new Object[]{LoochaSettings.getLoginUserId()});
			try {
				notifyNoticeChanged(new NoticeCacheBean(cachedNotice));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pendingRank = null;
		cachedNotice = null;
	}

	@Override
	public void onNoticesChanged() {
		// Each stored counter is forwarded to addSpaceCount under its key; the counters are not
		// reset here.
		final Map<String,Long> counters = LoochaSettings.getCounters();
		if(counters != null){
			for(String key : counters.keySet()){
				AppLogger.debug("onNoticesRoundRobinAfterSavedToDatabase","key: ",key,", count: ",counters.get(key));
				GroupProcessor.getInstance().addSpaceCount(key, counters.get(key));
			}
		}
	}
	
	/**
	 * 清空指定类型的通知。
	 * @param type 栏目类型
	 * @throws Exception
	 */
	public void deleteNoticesOfType(int type) throws Exception {
		// Sends user_id as a parameter and the category as the "type" form field; exceptions
		// propagate to the caller.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> fields = new ArrayList<FormField>();
		final StringFormField typeField = new StringFormField();
		typeField.setBody(String.valueOf(type));
		typeField.setName("type");
		fields.add(typeField);
		ServerResponse response = postJson(params, CampusApiPaths.noticeAll, null, fields, ServerResponse.class);
		// Local rows are deleted only after a "0" status; any other response deletes nothing.
		if (response != null && TextUtils.equals(response.getStatus(), "0")) {// 请求成功
			RoundRobinUtils.schedule(new ClearNoticesTask(type));
		}
	}
	
	/**
	 * 与服务端同步，删除对应的通知数据库。
	 */
	private class ClearNoticesTask extends DatabaseTask {
		/**
		 * Notice category passed through from deleteNoticesOfType.
		 */
		int mode = 0;
		public ClearNoticesTask(final int mode) {
			this.mode = mode;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// BETWEEN is inclusive: mode 2 deletes types 10 to 50, e.g. 31. Any other mode deletes
			// 0 to 9 and 100 to 200, e.g. 6 and 100 to 122.
			if(mode == 2){
				db.delete("_notices", "_type between ? AND ?", 
						new String[]{String.valueOf(10),String.valueOf(50)});
			}else{
				db.delete("_notices", "((_type between 0 AND 9) OR (_type between 100 AND 200))", null);
			}
			// After deleting, the latest notice is recomputed and listeners are told with a null
			// notice.
			refreshLatestNotice();
			notifyNoticeChanged((Notice)null);
			return false;
		}

		@Override
		public int getPriority() {
			return -3;
		}
	}
}
