package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.SpaceMessageProxy;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Class: SpaceMessageProcessor3
* @description 动态相关的处理器
*/
public class SpaceMessageProcessor3 extends BaseEntityProcessor {

	/**
	 * Is compared as a string against the server error code in getCommentCount, so changing this
	 * value also changes which error codes schedule a local delete.
	 */
	private int initialPageSize = 19;
	protected int defaultPageSize = 24;

	/**
	* Class: UnknownCodeException
	* @description 无效代码异常
	 * 
	*/
	public class UnknownCodeException extends Exception {
		private int code;

		public UnknownCodeException(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return "Unknown(" + code + ")";
		}
	}

	/**
	 * 群空间数据类型 and 消息类型过滤
	 */
	public int loadGroupSpace(Context context, String enterpriseId, String groupId,String messageType, String refresh) {
		int size = 0;
		if (StringUtils.isBlank(enterpriseId) || StringUtils.isBlank(groupId) || StringUtils.isBlank(messageType)) {
			AppLogger.warn("SpaceMessageProcessor", "enterpriseId, campus Group Id, index or messageType null.");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			params.put("group_id", groupId);
			params.put("enterprise_id", enterpriseId);
			params.put("message_type", messageType);
			// The same key is used to read the sync times and is handed to MessagesSyncTask, so
			// the paging state read here is the one the task later advances.
			String cacheKey = SpaceMessageProcessor3.buildCacheKey("campus_space", groupId,messageType, null);
			String after = "0";
			String before = null;
			if ("0".equals(refresh)) {
				after = SyncTimesManager.getInstance().getAfter(cacheKey);
				// Message type 2004 always restarts from "0" instead of resuming from the stored
				// after time.
				if(StringUtils.isBlank(after) || TextUtils.equals(messageType, String.valueOf(2004))){
					after = "0";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				// A blank or "0" before time is taken as having no older page, so no request is
				// made.
				if (StringUtils.isBlank(before) || "0".equals(before)) {
					return size;
				}
			}
			try {
				ServerResponseSpace responseSpace = queryPage(params, ApiEndpoint.EnterpriseGroupSpaceMessageQuery, after, before, defaultPageSize, ServerResponseSpace.class);
				if (responseSpace != null && responseSpace.myspace != null && responseSpace.myspace.messages != null) {
					size = responseSpace.myspace.messages.size();
					if (size > 0) {
						MessagesSyncTask syncTask = null;
						// Only type 2004 passes the extra true flag to MessagesSyncTask. Every
						// other type uses the shorter constructor.
						if(TextUtils.equals(messageType, String.valueOf(2004))){
							// The last boolean but one is true when loading older pages, because
							// refresh is not "0" in that case.
							syncTask = new MessagesSyncTask(responseSpace.myspace, "_group_space_typed", cacheKey, groupId, String.valueOf(5), messageType, null, !"0".equals(refresh),true);
						}else{
							syncTask = new MessagesSyncTask(responseSpace.myspace, "_group_space_typed", cacheKey, groupId, String.valueOf(5), messageType, null, !"0".equals(refresh));
						}
						DatabaseHelper.getInstance().submit(syncTask);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
				size = 0;
				if (e instanceof ConnectException) {
					size = -1;
				}
			}
		}
		return size;
	}

	/**
	* Class: DeleteSpaceMessageTask
	* @description 删除消息的处理
	 * 
	*/
	private static class DeleteSpaceMessageTask extends DatabaseTask {

		private String message_id;

		public DeleteSpaceMessageTask(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().removeMessageData(db, message_id);
			getInstance().notifyMessageChanged((SpaceMessage) null);
			return false;
		}
	}
	/**
	 * Returns the comment count, or a negative status. -10000 is passed through from the server,
	 * -2 means the message was scheduled for local deletion, -1 is a connection failure and -3 is
	 * an UnknownCodeException. Any other error returns 0.
	 */
	public int getCommentCount(Context context, String messageId, String type, String categoryId, String value, String refresh) {
		int count = 0;
		try {
			SpaceMessage spaceMessage = null;
			spaceMessage = loadSpaceMessage(context, messageId, type, categoryId, value, refresh);
			if (spaceMessage != null) {
				count = spaceMessage.getComments().size();
			}
		} catch (ServerResponseException ex) {
			// ServerResponseException codes are strings, so the ints are turned into strings
			// before they are compared.
			if (String.valueOf(-10000).equals(ex.getCode())) {
				count = -10000;
			} else if (String.valueOf(initialPageSize).equals(ex.getCode()) || String.valueOf(2).equals(ex.getCode())) {
				scheduleMessageDelete(messageId);
				count = -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				count = -1;
			} else if (e instanceof UnknownCodeException) {
				count = -3;
			}
		}
		return count;
	}

	/**
	 * Returns null when messageId or type is blank. Throws UnknownCodeException(-100) when no
	 * comment sync record exists and the call is not a refresh of "0", so older comments are never
	 * paged without a prior sync.
	 */
	public SpaceMessage loadSpaceMessage(Context context, String messageId, String type, String categoryId, String value, String refresh) throws Exception {
		SpaceMessage message = null;
		if(StringUtils.isBlank(messageId)||StringUtils.isBlank(type)){
			AppLogger.warn("SpaceMessageProcessor", "enterpriseId, campus Group Id null.");
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			// The same type value is sent as both group_id and other_user_id.
			params.put("group_id", type);
			params.put("other_user_id", type);
			params.put("message_id", messageId);
			
			if (SyncTimesManager.getInstance().hasSyncRecord(DatabaseHelper.getInstance().getReadableDatabase(), "_space_comment_" + messageId) || "0".equals(refresh)) {
				String[] syncTimes = SyncTimesManager.getInstance().getSyncTimes("_space_comment_" + messageId);
				String after = syncTimes[0];
				String before = syncTimes[1];
				if ("0".equals(refresh)) {
					before = null;
					if (StringUtils.isBlank(after)) {
						// When no after time is stored, a refresh starts from "1".
						after = "1";
					}
				} else {
					after = null;
				}
				// Identical after and before times would describe an empty window, so only the
				// after bound is kept.
				if (after != null && after.equals(before)) {
					before = null;
				}
				SpaceCommentTask spaceCommentTask = null;
				boolean addTop = !"0".equals(refresh);
				// Category 4 uses the campus group comment endpoint unless value is 1603.
				// Everything else uses the other-user comment endpoint.
				ApiEndpoint apiEndpoint = String.valueOf(4).equals(categoryId) && !String.valueOf(1603).equals(value)
						? ApiEndpoint.CampusMyspaceGroupMessageCommentQuery : ApiEndpoint.MyspaceOtherCommentQuery;
				
				ServerResponseSpace serverResponseSpace = queryPage(params, apiEndpoint, after, before, defaultPageSize, ServerResponseSpace.class);
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					message = serverResponseSpace.spacemessage;
					// Realtime info is queued even when the message carries no comments.
					postMessageUpdate(message);
					if (message.getComments() != null && message.getComments().size() > 0) {
						spaceCommentTask = new SpaceCommentTask(message, addTop);
					}
					if (spaceCommentTask != null) {
						DatabaseHelper.getInstance().submit(spaceCommentTask);
					}
				}
			} else {
				throw new UnknownCodeException(-100);
			}
		}
		return message;
	}

	public void postMessageUpdate(SpaceMessage message) {
		DatabaseHelper.getInstance().submit(new RealtimeInfoTask(message));
	}

	/**
	 * Posts a praise with version "1". On success it queues a credit-count update with clearCredit
	 * "true" and dispatches event 1 with the new total credit. Returns null when the response has
	 * no creditCount.
	 */
	public UserCreditCount loadCreditCount(Context context, String message_id) throws Exception {
		UserCreditCount creditCount = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", message_id);
		List<FormField> extra = new ArrayList<FormField>();
		StringFormField temp = new StringFormField();
		temp.setName("version");
		temp.setBody(String.valueOf("1"));
		extra.add(temp);
		ServerResponseCreditMessage serverResponseCreditMessage = postJson(params, ApiEndpoint.CampusPraiseSpaceMessageCreate, (Object) null, extra, ServerResponseCreditMessage.class);
		if (serverResponseCreditMessage != null && serverResponseCreditMessage.creditCount != null) {
			String adjustStr = serverResponseCreditMessage.creditCount.count;
			SaveCreditCountTask saveCreditCountTask = new SaveCreditCountTask(message_id, adjustStr, String.valueOf(true));
			DatabaseHelper.getInstance().submit(saveCreditCountTask);
			AppUtil.dispatchEvent(1, new Object[]{serverResponseCreditMessage.creditCount.all_credit});
			creditCount = serverResponseCreditMessage.creditCount;
		}
		return creditCount;
	}

	/**
	 * 查询消息的积分,同时清除表中小红点
	 *
	 * @param message_id 消息id
	 */
	public UserCredit loadUserCreditByMessage(String message_id) throws Exception {
		return loadUserCredit(message_id, null);
	}

	public UserCredit loadUserCreditByType(int spaceType) throws Exception {
		return loadUserCredit(null, String.valueOf(spaceType));
	}

	/**
	 * message_id takes precedence. Only when it is blank is spaceType sent as the "credit" form
	 * field to the all-credits query.
	 */
	private UserCredit loadUserCredit(String message_id, String spaceType) throws Exception {
		UserCredit userCredit = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		ServerResponseCreditMessage serverResponseCreditMessages = null;
		if (!StringUtils.isBlank(message_id)) {
			params.put("message_id", message_id);
			serverResponseCreditMessages = requestWithParams(params, ApiEndpoint.CreditReceiveQuery, null, ServerResponseCreditMessage.class);
		} else {
			List<FormField> extra = new ArrayList<FormField>();
			FormField temp = new StringFormField();
			temp.setName("credit");
			temp.setBody(spaceType);
			extra.add(temp);
			serverResponseCreditMessages = requestWithParams(params, ApiEndpoint.CreditReceiveAllQuery, extra, ServerResponseCreditMessage.class);
		}
		if (serverResponseCreditMessages != null) {
			// 清理之前的脏数据
			ClearCreditTask saveCreditCountTask = new ClearCreditTask(message_id);
			DatabaseHelper.getInstance().submit(saveCreditCountTask);
			if (serverResponseCreditMessages.userCredit != null) {
				AppUtil.dispatchEvent(1, new Object[]{serverResponseCreditMessages.userCredit.all_credit});
			}
			userCredit = serverResponseCreditMessages.userCredit;
		}
		return userCredit;
	}

	/**
	* Class: ClearCreditTask
	* @description 小红点处理
	 * 
	*/
	public static class ClearCreditTask extends DatabaseTask {
		private String message_id;

		public ClearCreditTask(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// With an id, only that message's credit is set to "0". Without one, all message
			// credits are cleared.
			if (!StringUtils.isBlank(message_id)) {
				MessageCredit messageCredit = new MessageCredit();
				messageCredit.credit = "0";
				messageCredit.message_id = message_id;
				getInstance().saveMessageCredit(messageCredit, db);
			} else {
				getInstance().clearMessageCredits(db);
			}

			getInstance().notifySpaceTableChanged("my_space");
			return false;
		}
	}

	/**
	* Class: SaveMessageTask
	* @description 消息保存
	 * 
	 * 
	*/
	public static class SaveMessageTask extends DatabaseTask {
		private SpaceMessage spaceMessage;
		private boolean clearContent;

		public SaveMessageTask(SpaceMessage spaceMessage, boolean clearContent) {
			this.spaceMessage = spaceMessage;
			this.clearContent = clearContent;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception{
			if (spaceMessage != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				getInstance().saveMessage(spaceMessage, db);
				// Saving always happens when spaceMessage is non-null. The space_content table is
				// only notified when clearContent is set.
				if (clearContent) {
					getInstance().notifySpaceTableChanged("space_content");
				}
			}
			return false;
		}
	}

	/**
	* Class: SaveCreditCountTask
	* @description 小红点更新（点赞小红点）
	 * 
	*/
	public static class SaveCreditCountTask extends DatabaseTask {

		private String message_id;
		private String creditCount;
		private String clearCredit;

		public SaveCreditCountTask(String message_id, String creditCount, String clearCredit) {
			this.message_id = message_id;
			this.creditCount = creditCount;
			this.clearCredit = clearCredit;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().updateCommendationCount(message_id, creditCount, clearCredit, db);
			getInstance().notifyMySpaceChanged();
			return false;
		}
	}

	/**
	* Class: DeleteCommentTask
	* @description 删除评论数据处理
	 * 
	*/
	private static class DeleteCommentTask extends DatabaseTask {

		private String message_id;
		private String comment_id;

		public DeleteCommentTask(String message_id, String comment_id) {
			this.message_id = message_id;
			this.comment_id = comment_id;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().deleteSpaceComment(message_id, comment_id, db);
			getInstance().notifyCampusChanged(null);
			return false;
		}
	}

	/**
	 * Errors are printed and swallowed, so a failed insert leaves no row and the caller is not
	 * told.
	 */
	public void savePhotoSpaceMessage(SQLiteDatabase db,SpaceMessage spaceMessage){
		try {
			ContentValues values = new ContentValues();
			SpaceMessageProxy spaceMessageProxy = new SpaceMessageProxy();
			spaceMessageProxy.initializeProxy(spaceMessage);
			values.put("_photo_space_content", spaceMessageProxy.getContentBytes());
			db.insert("_photo_space", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scheduleMessageDelete(String message_id) {
		DeleteSpaceMessageTask deleteSpaceMessageTask = new DeleteSpaceMessageTask(message_id);
		DatabaseHelper.getInstance().submit(deleteSpaceMessageTask);
	}
	public void scheduleCreditUpdate(String adjustStr, String message_id) {
		// The arguments are passed in this order into a DeleteCommentTask(message_id, comment_id),
		// so adjustStr lands as the message id.
		DeleteCommentTask updateCreditTask = new DeleteCommentTask(adjustStr, message_id);
		DatabaseHelper.getInstance().submit(updateCreditTask);
	}
	/**
	 * Each delete runs in its own try block, so a failure in the first still lets the friend-news
	 * delete and the notification run.
	 */
	protected void removeMessageData(SQLiteDatabase db, String message_id) {
		try {
			SpaceMessageProcessor3.getInstance().deleteMessageById(message_id, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			FriendNewsManager.getInstance().deleteBySpaceId(message_id, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SpaceMessageProcessor3.getInstance().notifyMessageChanged((SpaceMessage) null);
	}

	public void saveMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		// A count above -1 is taken to mean the message is already stored, so it is updated;
		// otherwise it is inserted.
		int comment_count = queryCommentCount(message.getId(), message.getOwner());
		if (comment_count > -1) {
			updateMessage(message, db);
		} else {
			saveSpaceMessage(message, db);
		}
	}

	public void updateMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		Content content = message.getContent();
		SpaceRealtimeInfo realtimeInfo = message.getRealtimeInfo();
		String id = message.getMessage();
		String owner = message.getOwner();
		List<Comment> comments = message.getComments();
		// Comments are saved before the message row, keyed by getMessage() rather than getId().
		if (comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				saveComment(id, owner, comments.get(i), db);
			}
		}
		String learn_level = null;
		String todoFlag = null;
		CreditInfo creditInfo = new CreditInfo();
		String isPair = null;
		String canRush = null;
		// messageInfo keys used here: 9 level, 10 honorary title, 19 pair flag, 21 rush flag.
		// Later code reads 1 reply count, 2 reply accepted, 12 game extra type and 41 status.
		Map<Integer, String> map = message.getMessageInfo();
		if (map != null) {
			creditInfo.level = map.get(9);
			creditInfo.honorary_title = map.get(10);
			isPair = map.get(19);
			canRush = map.get(21);
			// The realtime info is created only when messageInfo exists, so the pair and rush
			// flags have somewhere to be stored.
			if (realtimeInfo == null) {
				realtimeInfo = new SpaceRealtimeInfo();
			}
			if (!StringUtils.isBlank(isPair))
				realtimeInfo.setIsPair(isPair);
			if (!StringUtils.isBlank(canRush))
				realtimeInfo.setCanRush(canRush);
		}
		if (creditInfo != null) {
			learn_level = creditInfo.level;
			todoFlag = creditInfo.honorary_title;
		}
		if (content != null) {
			int status = content.flag;
			String remark = content.name;
			String avatar = content.avatar;
			String count = String.valueOf(content.count);
			String updateTime = content.update;
			String publisher = content.publisher;
			String school_name = null;
			String depart_name = null;
			if (content.school != null) {
				school_name = content.school.school_name;
				depart_name = content.school.depart_name;
			}
			String home = content.home;
			HashMap<String, String> result = parseMessageContent(id, message.getContent().content,
					message.getMessage_type(), message.getContent().school,message.getRealtimeInfo(),
					db);
			String name_thumb_1 = result.get("name_thumb_1");
			String _thumb_1_width = result.get("_thumb_1_width");
			String _thumb_1_height = result.get("_thumb_1_height");
			String name_thumb_2 = result.get("name_thumb_2");
			String _thumb_2_width = result.get("_thumb_2_width");
			String _thumb_2_height = result.get("_thumb_2_height");
			String challenge_champion_id = result.get("_challenge_champion_id");
			String challenge_photo_count = result.get("_challenge_photo_count");
			String challenge_text = result.get("_challenge_text");
			String challenge_music_name = result.get("_challenge_music_name");
			String challenge_voice_url = result.get("_challenge_voice_url");
			String challenge_extra_type = result.get("_challenge_extra_type");
			String pair_number = result.get("_pair_number");
			String share_attach_message = result.get("_shared_message");
			String share_attach_text = result.get("_share_attach_text");

			String random_Number = null;
			// A pair number parsed from the content overrides the message's random number.
			if (StringUtils.isBlank(pair_number)) {
				random_Number = message.getRandomNumber();
			} else {
				random_Number = pair_number;
			}
			String reply_count = null;
			String reply_accept = "0";
			String game_extra_type = "0";
			SpaceMessageContent SpaceMessageContent = null;
			if (message.getMessageInfo() != null) {
				// These values overwrite the defaults of "0" and may become null when a key is
				// missing.
				reply_count = message.getMessageInfo().get(1);
				reply_accept = message.getMessageInfo().get(2);
				game_extra_type = message.getMessageInfo().get(12);
				SpaceMessageContent = new SpaceMessageContent(message.getMessageInfo());
				String key_info_type_stat = map.get(41);
				if (!StringUtils.isBlank(key_info_type_stat)) {
					// Key 41 overrides content.flag as the status. A value that is not a number is
					// ignored and content.flag is kept.
					try {
						status = Integer.parseInt(key_info_type_stat);
					} catch (Exception e) {

					}
				}
			}
			String web_link = result.get("_web_link");
			String thumb_url_3 = result.get("_thumb_url_3");
			// The same id is passed twice, as the message id and again after depart_name, and db
			// comes before thumb_url_3 in the argument list.
			saveMessageRow(id, owner, publisher, remark, avatar, count, content.time,
						updateTime, String.valueOf(message.getStatus()), school_name, depart_name,
						id, message.getRealtimeInfo(), home, reply_count, reply_accept,
						learn_level, todoFlag, name_thumb_1, _thumb_1_width, _thumb_1_height,
						name_thumb_2, challenge_champion_id, challenge_photo_count, challenge_text,
						_thumb_2_width, _thumb_2_height, challenge_music_name, challenge_voice_url,
						challenge_extra_type, game_extra_type, status, random_Number, isPair,
						canRush, share_attach_message, share_attach_text, SpaceMessageContent,
						web_link, db, thumb_url_3);
		} else {
			// Without content, only the realtime and credit info are updated. The condition is
			// always true because creditInfo is never null.
			if (realtimeInfo != null || creditInfo != null) {
				updateSpaceMessageInfo(id, realtimeInfo, creditInfo, message.getMessageInfo(), db);
			}
		}
	}
}
