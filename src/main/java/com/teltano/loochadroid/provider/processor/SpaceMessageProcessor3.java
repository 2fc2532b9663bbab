package com.teltano.loochadroid.provider.processor;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Syncs space messages from the server and caches them locally.
public class SpaceMessageProcessor3 extends BaseEntityProcessor {

	private static SpaceMessageProcessor3 instance;
	private WeakReference<OnResultListener> listenerRef;
	private int initialPageSize = 19;
	protected int defaultPageSize = 24;
	private int excludedMessageType = 50;
	private Map<String, Boolean> fetchFlags = new HashMap<>();

	@Override
	public void insertEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		insertMessage((SpaceMessage) entity, db);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		updateMessage((SpaceMessage) entity, db);
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveMessage((SpaceMessage) entity, db);
	}

	@Override
	public boolean checkEntity(ServerEntity entity) throws Exception {
		return notifyMessageChanged((SpaceMessage) entity);
	}

	/**
	 * Synchronized so that concurrent first calls create only one processor.
	 */
	public synchronized static SpaceMessageProcessor3 getInstance() {
		if (instance == null) {
			instance = AppUtil.getInstance().createProcessor(SpaceMessage.class, SpaceMessageProcessor3.class);
		}
		return instance;
	}

	public void setListener(OnResultListener listener) {
		listenerRef = new WeakReference<OnResultListener>(listener);
	}

	/**
	 * Only the listener that is currently registered can unregister itself. Another caller's
	 * removal is ignored.
	 */
	public void removeListener(OnResultListener listener) {
		if (listenerRef != null && listenerRef.get() == listener) {
			listenerRef.clear();
			listenerRef = null;
		}
	}

	public void notifyListener(String content) {
		// The referent can be collected at any time, since only a weak reference is held. Delivery
		// is skipped rather than failing when that happens.
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onResult(content);
		}
	}

	public interface OnResultListener {
		void onResult(String content);
	}

	/**
	 * Blank parameters are skipped, so ("my_space", "42", null, null) gives "my_space_42".
	 * Position is not kept: ("a", null, "b", null) and ("a", "b", null, null) both give "a_b".
	 */
	public static String buildCacheKey(String keyPrefix, String keyParam1, String keyParam2, String keyParam3) {
		String key = keyPrefix;
		if (!StringUtils.isBlank(keyParam1)) {
			key = key + "_" + keyParam1;
		}
		if (!StringUtils.isBlank(keyParam2)) {
			key = key + "_" + keyParam2;
		}
		if (!StringUtils.isBlank(keyParam3)) {
			key = key + "_" + keyParam3;
		}
		return key;
	}

	/**
	 * 我的消息
	 */
	public int syncMessageCredit(Context context, String startPostion, String userId, boolean includeMessageCredits) {
		// The space page is synced for every position, but credits are only queried on the first
		// page ("0"), resuming from the stored credit time or from "1" when none is stored.
		int count = syncMySpace(context, startPostion, userId, true);
		if ("0".equals(startPostion)) {/*首次请求*/
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			String after = SyncTimesManager.getInstance().getAfter("message_credit_time");
			after = StringUtils.isBlank(after) ? "1" : after;
			List<FormField> paramList = new ArrayList<FormField>();
			FormField formField = new StringFormField();
			formField.setName("after");
			formField.setBody(after);
			paramList.add(formField);
			if (includeMessageCredits) {
				try {
					ServerResponseCreditMessage res = requestWithParams(paramsMap, ApiEndpoint.MyspaceUserMessageCreditQuery, paramList, ServerResponseCreditMessage.class);
					if (res != null && res.messageCredits != null) {
						DatabaseHelper.getInstance().runAsync(new MessageCreditsSyncTask(res.messageCredits));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	public int syncMySpace(Context context, String startPostion, String userId, boolean isProfile) {
		if (!StringUtils.isBlank(startPostion) && !StringUtils.isBlank(userId)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("other_user_id", userId);
			String cacheKey = buildCacheKey("my_space", userId, null, null);
			String before = null;
			if (!"0".equals(startPostion)) {
				SyncTimesManager.SyncFlag syncFlag = new SyncTimesManager.SyncFlag();
				// Paging past the first page needs a stored "before" mark. If the key was never
				// recorded, -3 tells the caller that no first page was synced. A blank or "0" mark
				// means no older page exists, so 0 is returned.
				before = SyncTimesManager.getInstance().getBeforeFlagged(cacheKey, syncFlag);
				if (!syncFlag.found) {
					return -3;
				} else if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			try {
				ServerResponseSpace res = queryPage(paramsMap, ApiEndpoint.MyspaceOtherSpaceQuery, "0", before, defaultPageSize, ServerResponseSpace.class);
				if (res != null && res.myspace != null && res.myspace.messages != null) {
					Myspace myspace = res.myspace;
					int count = myspace.messages.size();
					if (count > 0) {
						// The two booleans are derived from startPostion: "older page" is true for
						// any position other than "0", and the last flag is true only for the
						// first page.
						MessagesSyncTask task = new MessagesSyncTask(myspace, "my_space", cacheKey, userId, String.valueOf(0), String.valueOf(0), null, !"0".equals(startPostion), "0".equals(startPostion));
						task.setFromCache(isProfile);
						DatabaseHelper.getInstance().runAsync(task);
					}
					putFetchFlag(userId, true);
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Return codes: -1 means a connection failure. With server code 61 the table is
				// still notified and the user's fetch flag set to false, then 0 is returned.
				if (e instanceof ConnectException) {
					return -1;
				} else if (e instanceof ServerResponseException && String.valueOf(61).equals(((ServerResponseException) e).getCode())) {
					getInstance().notifySpaceTableChanged("my_space");
					putFetchFlag(userId, false);
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or userId null.");
		}
		return 0;
	}

	/**
	 * The map is cleared first, so it only ever holds the flag of the most recently fetched user;
	 * getFetchFlag returns null for any other user.
	 */
	private void putFetchFlag(String userId, Boolean flag) {
		fetchFlags.clear();
		fetchFlags.put(userId, flag);
	}

	public Boolean getFetchFlag(String userId) {
		return (fetchFlags == null ? null : fetchFlags.get(userId));
	}

	public int syncMessageType(Context context, String startPostion, String userId, String messageType) {
		if (!StringUtils.isBlank(startPostion) && !StringUtils.isBlank(userId)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("message_type", messageType);
			paramsMap.put("other_user_id", userId);
			String cacheKey = buildCacheKey("my_message_type", userId, messageType, null);
			String after = null;
			String before = null;
			if ("0".equals(startPostion)) {
				after = "1";
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			try {
				ServerResponseSpace res = queryPage(paramsMap, ApiEndpoint.MyspaceMessageQuery, after, before, defaultPageSize, ServerResponseSpace.class);
				if (res != null && res.myspace != null && res.myspace.messages != null) {
					Myspace myspace = res.myspace;
					int count = myspace.messages.size();
					if (count > 0) {
						DatabaseHelper.getInstance().runAsync(new MessagesSyncTask(myspace, "my_message_type", cacheKey, userId, String.valueOf(0), messageType, null, !"0".equals(startPostion), true));
					}
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					return -1;
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or userId null.");
		}
		return 0;
	}

	public int syncSpaceOwnerMessages(Context context, String startPostion, String ownerId, String messageType, String pageSizeStr) {
		if (!StringUtils.isBlank(startPostion) && !StringUtils.isBlank(ownerId)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("message_type", messageType);
			paramsMap.put("space_owner_id", ownerId);
			// The cache key always uses type 8 rather than the messageType argument, so every
			// owner query shares one paging mark per owner.
			String cacheKey = buildCacheKey("my_message_type", ownerId, String.valueOf(8), null);
			String after = null;
			String before = null;
			if ("0".equals(startPostion)) {
				after = SyncTimesManager.getInstance().getAfter(cacheKey);
				if (StringUtils.isBlank(after)) {
					after = "1";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			int pageSize;
			if (StringUtils.isBlank(pageSizeStr)) {
				pageSize = defaultPageSize;
			} else {
				// A page size of -1 is widened to 200. Any other value is passed through
				// unchanged.
				pageSize = Integer.valueOf(pageSizeStr);
				if (pageSize == -1) {
					pageSize = 200;
				}
			}
			try {
				ServerResponseSpace res = queryPage(paramsMap, ApiEndpoint.MyspaceMessagesQuery, after, before, pageSize, ServerResponseSpace.class);
				if (res != null && res.myspace != null && res.myspace.messages != null) {
					Myspace myspace = res.myspace;
					int count = myspace.messages.size();
					if (count > 0) {
						MessagesSyncTask task = new MessagesSyncTask(myspace, "my_message_type", cacheKey, ownerId, String.valueOf(0), String.valueOf(8), null, !"0".equals(startPostion));
						DatabaseHelper.getInstance().runAsync(task);
					}
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					return -1;
				} else if (e instanceof ServerResponseException && String.valueOf(61).equals(((ServerResponseException) e).getCode())) {
					// -2 distinguishes server code 61 from the other failures, which return 0.
					return -2;
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or userId null.");
		}
		return 0;
	}

	public int syncCampusSpace(Context context, String startPostion, String groupId, String messageType, String userId, String pageSizeStr) {
		try {
			// Group type index 4 is fixed for campus queries. Connection failure maps to -1 and
			// every other outcome to 0.
			return fetchCampusSpace(startPostion, groupId, 4, messageType, userId, pageSizeStr, null);
		} catch (ConnectException e) {
			return -1;
		} catch (ResponseCodeException e) {
		} catch (ServerResponseException e) {
			// Server code 61 on a photo request (1603) removes that publisher's locally cached
			// photo messages. Failures of that cleanup are ignored.
			if (String.valueOf(61).equals(e.getCode()) && String.valueOf(1603).equals(messageType)) {
				try {
					deletePublisherPhotoMessages(context, userId);
				} catch (Exception e1) {
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the number of messages received, 0 when there is nothing more to page or on an
	 * unhandled failure, and rethrows only connection, response-code and server-response errors.
	 * Any other exception is logged and yields 0.
	 */
	public int fetchCampusSpace(String startPostion, String groupId, int groupTypeIndex, String messageType, String userId, String pageSizeStr, String lastMessageRank) throws ConnectException, ResponseCodeException, ServerResponseException {
		if (!TextUtils.isEmpty(startPostion) && !TextUtils.isEmpty(messageType)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("message_type", messageType);
			ApiEndpoint endpoint;
			// Endpoint choice is ordered: a group with a user selects group-personal, a group
			// alone selects group-type, a user alone selects other-personal, and only with neither
			// does type 14 select the area query.
			if (!StringUtils.isBlank(groupId)) {
				paramsMap.put("group_id", groupId);
				endpoint = ApiEndpoint.CampusMyspaceGroupTypeQuery;
				if (!StringUtils.isBlank(userId)) {
					paramsMap.put("other_user_id", userId);
					endpoint = ApiEndpoint.CampusMyspaceGroupPersonalQuery;
				}
			} else if (!StringUtils.isBlank(userId)) {
				paramsMap.put("other_user_id", userId);
				endpoint = ApiEndpoint.CampusMyspaceOtherPersonalQuery;
			} else if (String.valueOf(14).equals(messageType)) {
				endpoint = ApiEndpoint.MyspaceTypeAreaQuery;
			} else {
				endpoint = ApiEndpoint.CampusMyspaceMessageQuery;
			}
			String cacheKey = buildCacheKey("campus_space", groupId, messageType, userId);
			String after = "0";
			String before = null;
			boolean refresh = false;
			if ("0".equals(startPostion)) {
				// These types, a photo-wall request without a group, and a page-size string equal
				// to excludedMessageType always restart from "1" and set refresh, so the stored
				// "after" mark is ignored for them. Other first-page requests resume from the
				// stored mark.
				if (String.valueOf(1604).equals(messageType) || String.valueOf(1605).equals(messageType) || String.valueOf(1607).equals(messageType) || String.valueOf(1606).equals(messageType) || String.valueOf(1707).equals(messageType) || (StringUtils.isBlank(groupId) && String.valueOf(1603).equals(messageType))/*user space*/ || String.valueOf(excludedMessageType).equals(pageSizeStr) || String.valueOf(14).equals(messageType)) {
					after = "1";
					refresh = true;
				} else {
					after = SyncTimesManager.getInstance().getAfter(cacheKey);
					after = StringUtils.isBlank(after) ? "1" : after;
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			int pageSize;
			if (StringUtils.isBlank(pageSizeStr)) {
				pageSize = defaultPageSize;
			} else {
				pageSize = Integer.valueOf(pageSizeStr);
				if (pageSize == -1) {
					pageSize = 200;
				}
			}
			try {
				ServerResponseSpace res = queryPage(paramsMap, endpoint, after, before, pageSize, ServerResponseSpace.class);
				if (res != null) {
					Myspace myspace = null;
					// Area responses carry their items in infos, so they are copied into a new
					// Myspace with the same paging marks, letting the code below treat both
					// response shapes alike.
					if (res.area != null) {
						myspace = new Myspace();
						myspace.setAfter(res.area.getAfter());
						myspace.setBefore(res.area.getBefore());
						myspace.setAll(res.area.getAll());
						if (res.area.infos != null) {
							myspace.messages.addAll(res.area.infos);
						}
					} else {
						myspace = res.myspace;
					}
					if (myspace != null && myspace.messages != null) {
						int count = myspace.messages.size();
						if (count > 0) {
							String category = null;
							if (String.valueOf(1603).equals(messageType)) {
								category = StringUtils.isBlank(userId) ? "_campus_photo_wall" : "_campus_space_photo";
							} else if (String.valueOf(14).equals(messageType)) {
								category = "_campus_space_boll";
							} else if (String.valueOf(1707).equals(messageType)) {
								category = "_campus_activities";
							} else {
								category = "_campus_space";
							}
							// Only the general campus endpoint, and not types 1605, 1606 or 1607,
							// goes through MessagesWriteTask; every other combination uses
							// MessagesSyncTask with the group, type and user.
							if (ApiEndpoint.CampusMyspaceMessageQuery == endpoint && !String.valueOf(1605).equals(messageType) && !String.valueOf(1607).equals(messageType) && !String.valueOf(1606).equals(messageType)) {
								DatabaseHelper.getInstance().runAsync(new MessagesWriteTask(myspace, category, cacheKey));
							} else {
								DatabaseHelper.getInstance().runAsync(new MessagesSyncTask(myspace, category, cacheKey, groupId, String.valueOf(groupTypeIndex), messageType, userId, !"0".equals(startPostion), refresh));
							}
						}
						return count;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Each exception is rebuilt from its message or code so that callers see only the
				// three declared checked types.
				if (e instanceof ConnectException) {
					throw new ConnectException(e.getMessage());
				} else if (e instanceof ResponseCodeException) {
					throw new ResponseCodeException(((ResponseCodeException) e).getCode());
				} else if (e instanceof ServerResponseException) {
					throw new ServerResponseException(((ServerResponseException) e).getCode());
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or messageType null.");
		}
		return 0;
	}

	public static class ClearCreditTask extends TaskExecutor.DatabaseTask {

		private String messageId;

		public ClearCreditTask(String messageId) {
			this.messageId = messageId;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// A blank id clears all stored credits. Otherwise only this message's credit is saved
			// as "0".
			if (!StringUtils.isBlank(messageId)) {
				MessageCredit credit = new MessageCredit();
				credit.credit = "0";
				credit.message_id = messageId;
				SpaceMessageProcessor3.getInstance().saveMessageCredit(credit, db);
			} else {
				SpaceMessageProcessor3.getInstance().clearMessageCredits(db);
			}
			// Listeners are notified in both cases so the "my_space" views reload.
			SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
			return false;
		}
	}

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

	private static class RefreshMyspaceTask extends LoochaExecutor.RoundRobinTask {

		public RefreshMyspaceTask() {
			setPriority(-2);
		}

		@Override
		public boolean isRunnable() {
			return true;
		}

		@Override
		public boolean doWork() throws Exception {
			// The refresh always queries enterprise "1".
			SpaceMessageProcessor3.getInstance().fetchEnterpriseSpace("1");
			return false;
		}
	}

	public void scheduleRefresh() {
		LoochaExecutor.getInstance().execute(new RefreshMyspaceTask());
	}

	public Myspace fetchEnterpriseSpace(String enterpriseId) {
		String type = String.valueOf(5);
		String messageType = String.valueOf(2005);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", LoochaSettings.getLoginUserId());
		paramsMap.put("enterprise_id", enterpriseId);
		paramsMap.put("group_id", String.valueOf(0));
		paramsMap.put("message_type", messageType);

		List<FormField> paramList = new ArrayList<FormField>();
		try {
			ServerResponseSpace res = requestWithParams(paramsMap, ApiEndpoint.EnterpriseGroupSpaceMessageLatestQuery, paramList, ServerResponseSpace.class);
			if (res != null && res.myspace != null && res.myspace.messages != null) {
				Myspace myspace = res.myspace;
				// The space is returned even when it has no messages. null is returned only on a
				// missing response or a failure.
				if (myspace.messages.size() > 0) {
					DatabaseHelper.getInstance().runAsync(new MessagesSyncTask(myspace, "_group_space_typed", "", "", type, messageType, null, false));
				}
				return myspace;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
