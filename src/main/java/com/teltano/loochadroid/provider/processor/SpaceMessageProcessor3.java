/*
 * Fetches pages of space messages, comments and credit data from the server and mirrors them into
 * local SQLite tables (_space_messages, _space_comments, _space_mcontents, _space_message_credit,
 * _photo_space), then notifies ContentUris2 observers so lists reload. The sync*, fetch* and load*
 * methods build request parameters, read paging cursors (after/before) from SyncTimesManager under
 * keys made by buildCacheKey, call queryPage or requestWithParams, and hand the response to a
 * DatabaseTask that runs later on DatabaseHelper's executor. Those tasks write inside
 * transactions, flatten each message's content items through buildPublishParams into summary
 * columns, store the new cursors and then call the notify methods. Callers get message counts
 * back, with -1 for a lost connection and other negative values for specific server errors. The
 * one processor instance is created lazily through AppUtil and reached by every task through
 * getInstance.
 */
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

import android.content.ContentValues;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.model.SpaceMessageProxy;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.JsonSerializer;
import java.util.HashSet;
import java.util.Set;
import android.database.Cursor;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.server.Group;
import android.database.MatrixCursor;
import android.widget.Toast;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.model.server.MessageCredits;
import java.util.Iterator;
// Syncs space messages from the server and caches them locally.
public class SpaceMessageProcessor3 extends BaseEntityProcessor {

	/**
	 * Lazily set by getInstance; the static task classes below reach every instance method through
	 * getInstance rather than holding a processor of their own.
	 */
	private static SpaceMessageProcessor3 instance;
	/**
	 * Held weakly, so registering a listener doesn't keep it alive; once it is collected,
	 * notifyListener does nothing until setListener is called again.
	 */
	private WeakReference<OnResultListener> listenerRef;
	/**
	 * Read only in getCommentCount, where String.valueOf of this value is compared with the code
	 * of a ServerResponseException; with 19 that comparison matches the code "19".
	 */
	private int initialPageSize = 19;
	/**
	 * Page size handed to queryPage when a caller gives no page size, and always by syncMySpace,
	 * syncMessageType, loadGroupSpace and loadSpaceMessage.
	 */
	protected int defaultPageSize = 24;
	/**
	 * Compared with pageSizeStr, not with a message type: in fetchCampusSpace a first-page request
	 * whose pageSizeStr is "50" takes the forced-refresh path, starting from after "1" with the
	 * stored rows replaced.
	 */
	private int excludedMessageType = 50;
	/**
	 * Keyed by user id: true after syncMySpace gets a response with a message list, false after
	 * its server error with code "61"; read through getFetchFlag.
	 */
	private Map<String, Boolean> fetchFlags = new HashMap<>();

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		// The cast relies on this processor handling SpaceMessage only, the element class named in
		// getElementClass and getInstance; any other ServerEntity throws ClassCastException here
		// and in the three overrides below.
		deleteMessage((SpaceMessage) entity, db);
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
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		// Returns notifyMessageChanged's result, which is true whenever the application context
		// exists; that call also sends all the space-list change notifications as a side effect.
		return notifyMessageChanged((SpaceMessage) entity);
	}

	/**
	 * Synchronized on the class so two threads calling it first can't both create a processor;
	 * AppUtil.createProcessor builds the instance for the SpaceMessage element type.
	 */
	public synchronized static SpaceMessageProcessor3 getInstance() {
		if (instance == null) {
			instance = AppUtil.getInstance().createProcessor(SpaceMessage.class, SpaceMessageProcessor3.class);
		}
		return instance;
	}

	public void setListener(OnResultListener listener) {
		// Replaces any earlier listener; only one is held at a time.
		listenerRef = new WeakReference<OnResultListener>(listener);
	}

	public void removeListener(OnResultListener listener) {
		// Clears only when the registered referent is this exact object, so removing a listener
		// that was already replaced leaves the newer one in place.
		if (listenerRef != null && listenerRef.get() == listener) {
			listenerRef.clear();
			listenerRef = null;
		}
	}

	public void notifyListener(String content) {
		// Delivers the string only while the registered listener is still reachable; otherwise the
		// call does nothing.
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onResult(content);
		}
	}

	/**
	 * Receives the plain string passed to notifyListener.
	 */
	public interface OnResultListener {
		void onResult(String content);
	}

	/**
	 * Joins the prefix and each non-blank parameter with "_"; blank ones are skipped rather than
	 * kept as empty slots. Example: ("campus_space", null, "1603", "42") gives
	 * "campus_space_1603_42", the same string deletePublisherPhotoMessages builds so it can drop
	 * the sync record fetchCampusSpace saved for that publisher.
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
		// The returned count always comes from syncMySpace; the credit request below only runs for
		// the first page ("0") and only when includeMessageCredits is set, and any failure in it
		// is logged without changing the count.
		int count = syncMySpace(context, startPostion, userId, true);
		if ("0".equals(startPostion)) {/*首次请求*/
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			// Credit sync resumes from the 'message_credit_time' cursor that
			// MessageCreditsSyncTask stores; with none stored it starts from "1", the same
			// first-page value used elsewhere in this class.
			String after = SyncTimesManager.getInstance().getAfter("message_credit_time");
			after = StringUtils.isBlank(after) ? "1" : after;
			List<FormField> paramList = new ArrayList<FormField>();
			FormField formField = new StringFormField();
			formField.setName("after");
			formField.setBody(after);
			paramList.add(formField);
			if (includeMessageCredits) {
				try {
					// Credits are written off the calling thread by MessageCreditsSyncTask, which
					// saves the new 'after' cursor in the same transaction.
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

	/**
	 * Returns the number of messages received, -1 on a connection failure, -3 when a next-page
	 * request finds no stored paging record for this user, and 0 for blank arguments, an exhausted
	 * list, a response without messages or other errors. The request always sends after "0"; only
	 * the next-page 'before' cursor changes between calls.
	 */
	public int syncMySpace(Context context, String startPostion, String userId, boolean isProfile) {
		if (!StringUtils.isBlank(startPostion) && !StringUtils.isBlank(userId)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("other_user_id", userId);
			// Cache key "my_space_<userId>" names the paging record MessagesSyncTask writes for
			// this user's list.
			String cacheKey = buildCacheKey("my_space", userId, null, null);
			String before = null;
			// getBeforeFlagged tells two cases apart: no record at all for the key gives -3, and a
			// record whose 'before' is blank or "0" gives 0 because nothing older remains.
			// MessagesSyncTask stores "0" when a next-page response reports all messages
			// delivered.
			if (!"0".equals(startPostion)) {
				SyncTimesManager.SyncFlag syncFlag = new SyncTimesManager.SyncFlag();
				before = SyncTimesManager.getInstance().getBeforeFlagged(cacheKey, syncFlag);
				if (!syncFlag.found) {
					return -3;
				} else if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			try {
				// On the first page 'before' stays null, so the server gets only after "0" and the
				// page size.
				ServerResponseSpace res = queryPage(paramsMap, ApiEndpoint.MyspaceOtherSpaceQuery, "0", before, defaultPageSize, ServerResponseSpace.class);
				if (res != null && res.myspace != null && res.myspace.messages != null) {
					Myspace myspace = res.myspace;
					int count = myspace.messages.size();
					if (count > 0) {
						// Arguments map to MessagesSyncTask as notification key "my_space", sync
						// key cacheKey, owner userId, space type "0", message type "0", no
						// publisher filter. A first page (skipComments false, keepExisting true)
						// deletes the user's stored rows of that type before saving; a next page
						// (skipComments true) appends.
						MessagesSyncTask task = new MessagesSyncTask(myspace, "my_space", cacheKey, userId, String.valueOf(0), String.valueOf(0), null, !"0".equals(startPostion), "0".equals(startPostion));
						// With isProfile set, the deletion in MessagesSyncTask only removes rows
						// whose _status is '0'.
						task.setFromCache(isProfile);
						DatabaseHelper.getInstance().runAsync(task);
					}
					// Recorded, and the "my_space" lists notified, even when the page came back
					// empty.
					putFetchFlag(userId, true);
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					return -1;
				} else if (e instanceof ServerResponseException && String.valueOf(61).equals(((ServerResponseException) e).getCode())) {
					// Server code "61" records a false fetch flag for the user and refreshes the
					// lists, then falls through to return 0, as every other non-connection failure
					// does.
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
	 * getFetchFlag returns null for any other user. The space lists are told, as they read the flag
	 * only when notified (AdapterSpaceRefresh).
	 */
	private void putFetchFlag(String userId, Boolean flag) {
		fetchFlags.clear();
		fetchFlags.put(userId, flag);
		notifySpaceTableChanged("my_space");
	}

	/**
	 * null means no flag is stored for this user, which differs from an explicit false.
	 */
	public Boolean getFetchFlag(String userId) {
		return (fetchFlags == null ? null : fetchFlags.get(userId));
	}

	/**
	 * Loads one user's messages of a single message type. A first page always restarts from after
	 * "1" and ignores any stored cursor, while a next page reads 'before' from the key
	 * "my_message_type_<userId>_<messageType>". Returns the count, -1 on connection failure and 0
	 * otherwise.
	 */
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
						// skipComments is false and keepExisting true on a first page, so the
						// user's stored rows of this message type in space type "0" are deleted
						// before the new page is saved; next pages append. The "my_message_type"
						// notification reaches only the signature and gift URIs.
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

	/**
	 * Like syncMessageType, but queried by space owner, with a caller-chosen page size and a first
	 * page that resumes from the stored 'after' cursor. Returns the count, -1 on connection
	 * failure, -2 for server code "61" and 0 otherwise.
	 */
	public int syncSpaceOwnerMessages(Context context, String startPostion, String ownerId, String messageType, String pageSizeStr) {
		if (!StringUtils.isBlank(startPostion) && !StringUtils.isBlank(ownerId)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("message_type", messageType);
			paramsMap.put("space_owner_id", ownerId);
			// The cache key and the local rows saved below use message type 8, whatever
			// messageType is sent to the server.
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
			// Blank means defaultPageSize and -1 means 200; this parse runs outside the try, so a
			// non-numeric pageSizeStr throws NumberFormatException to the caller.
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
				ServerResponseSpace res = queryPage(paramsMap, ApiEndpoint.MyspaceMessagesQuery, after, before, pageSize, ServerResponseSpace.class);
				if (res != null && res.myspace != null && res.myspace.messages != null) {
					Myspace myspace = res.myspace;
					int count = myspace.messages.size();
					if (count > 0) {
						// Eight-argument constructor, so keepExisting is false: a first page
						// deletes the owner's stored type-8 rows only when the response's all flag
						// isn't "true"; next pages append.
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
					return -2;
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or userId null.");
		}
		return 0;
	}

	/**
	 * Wraps fetchCampusSpace for space type 4 and turns its exceptions into return codes: -1 for a
	 * lost connection, 0 for the rest. For message type 1603, a server error whose code is "61"
	 * also deletes the stored 1603 rows published by userId; failures of that cleanup are ignored.
	 */
	public int syncCampusSpace(Context context, String startPostion, String groupId, String messageType, String userId, String pageSizeStr) {
		try {
			return fetchCampusSpace(startPostion, groupId, 4, messageType, userId, pageSizeStr, null);
		} catch (ConnectException e) {
			return -1;
		} catch (ResponseCodeException e) {
		} catch (ServerResponseException e) {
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
	 * Loads one page of campus-space messages for a group, a user or the whole campus and returns
	 * how many arrived. Known failures are rethrown as fresh ConnectException,
	 * ResponseCodeException or ServerResponseException objects; anything else is logged and gives
	 * 0, as do an empty startPostion or messageType.
	 */
	public int fetchCampusSpace(String startPostion, String groupId, int groupTypeIndex, String messageType, String userId, String pageSizeStr, String lastMessageRank) throws ConnectException, ResponseCodeException, ServerResponseException {
		if (!TextUtils.isEmpty(startPostion) && !TextUtils.isEmpty(messageType)) {
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("user_id", LoochaSettings.getLoginUserId());
			paramsMap.put("message_type", messageType);
			ApiEndpoint endpoint;
			// Endpoint choice: groupId alone uses the group-type query, groupId plus userId the
			// group personal query, userId alone the personal query, neither with type 14 the area
			// query, and neither otherwise the campus message query.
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
			// Example: groupId null, messageType "1603", userId "42" gives "campus_space_1603_42".
			String cacheKey = buildCacheKey("campus_space", groupId, messageType, userId);
			// 'after' keeps "0" on next-page requests, which therefore send both after "0" and the
			// stored 'before'.
			String after = "0";
			String before = null;
			boolean refresh = false;
			if ("0".equals(startPostion)) {
				// These first pages ignore the stored cursor, restart from "1" and set refresh,
				// which MessagesSyncTask receives as keepExisting so the matching stored rows are
				// deleted before saving. The test includes the no-group 1603 case and a
				// pageSizeStr of "50".
				if (String.valueOf(1604).equals(messageType) || String.valueOf(1605).equals(messageType) || String.valueOf(1607).equals(messageType) || String.valueOf(1606).equals(messageType) || String.valueOf(1707).equals(messageType) || (StringUtils.isBlank(groupId) && String.valueOf(1603).equals(messageType))/*user space*/ || String.valueOf(excludedMessageType).equals(pageSizeStr) || String.valueOf(14).equals(messageType)) {
					after = "1";
					refresh = true;
				} else {
					// Every other first page resumes from the stored 'after', or "1" when none is
					// stored.
					after = SyncTimesManager.getInstance().getAfter(cacheKey);
					after = StringUtils.isBlank(after) ? "1" : after;
				}
			} else {
				// A missing, blank or "0" 'before' means the list is exhausted, so 0 is returned
				// without a request.
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
				if (StringUtils.isBlank(before) || "0".equals(before)) {
					return 0;
				}
			}
			// Blank means defaultPageSize and -1 means 200; a non-numeric value throws
			// NumberFormatException before the try is reached.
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
					// Area responses carry their paging values and infos in res.area; they are
					// copied into a new Myspace so the rest of the method handles both response
					// shapes the same way.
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
							// The category doubles as the notification key passed to
							// notifySpaceTableChanged. Type 1603 maps to the photo wall without a
							// user and to the space photo list with one; 14 and 1707 have their
							// own keys and everything else uses "_campus_space".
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
							// Campus-wide results from the plain message query, apart from types
							// 1605, 1606 and 1607, go to MessagesWriteTask, which empties
							// _photo_space and stores each message as a serialized blob; all other
							// results go to MessagesSyncTask with groupId as owner, groupTypeIndex
							// as space type and userId as publisher filter.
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
				// Each known failure is rethrown as a new exception of the same class built from
				// its code or status message; other exceptions fall through to the final return 0.
				e.printStackTrace();
				if (e instanceof ConnectException) {
					throw new ConnectException(e.getMessage());
				} else if (e instanceof ResponseCodeException) {
					throw new ResponseCodeException(((ResponseCodeException) e).getCode());
				} else if (e instanceof ServerResponseException) {
					throw new ServerResponseException(((ServerResponseException) e).getStatusMessage());
				}
			}
		} else {
			AppLogger.warn("SpaceMessageProcessor", "campus index or messageType null.");
		}
		return 0;
	}

	/**
	 * With a message id, writes a credit of "0" for that message through saveMessageCredit,
	 * replacing any stored value; with a blank id, deletes every row of _space_message_credit. The
	 * "my_space" lists are notified either way.
	 */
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

	/**
	 * Thrown by loadSpaceMessage with code -100 when no comment sync record exists and no refresh
	 * was asked; getCommentCount maps it to -3. Not static, so each instance is tied to a
	 * processor.
	 */
	public class UnknownCodeException extends Exception {
		private int code;

		public UnknownCodeException(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			// Example: new UnknownCodeException(-100).toString() gives "Unknown(-100)".
			return "Unknown(" + code + ")";
		}
	}

	/**
	 * Deletes one comment row and notifies the comments URI; deleteSpaceComment matches on
	 * commentId alone, so spaceId doesn't narrow the delete.
	 */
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

	/**
	 * Executor task that pulls the latest enterprise space messages for enterprise "1"; isRunnable
	 * returns true unconditionally.
	 */
	private static class RefreshMyspaceTask extends LoochaExecutor.RoundRobinTask {

		public RefreshMyspaceTask() {
			// Priority -2 is set through setPriority2; the database tasks in this class report
			// theirs through getPriority instead.
			setPriority2(-2);
		}

		@Override
		public boolean isRunnable() {
			return true;
		}

		@Override
		public boolean doWork() throws Exception {
			SpaceMessageProcessor3.getInstance().fetchEnterpriseSpace("1");
			return false;
		}
	}

	public void scheduleRefresh() {
		LoochaExecutor.getInstance().execute(new RefreshMyspaceTask());
	}

	/**
	 * Requests the latest type-2005 posts for the enterprise with group "0" and queues them for
	 * space type 5. Returns the response's Myspace even when it holds no messages, or null on an
	 * error or a response without a message list.
	 */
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
				if (myspace.messages.size() > 0) {
					// The owner is passed empty, so the delete in MessagesSyncTask isn't limited
					// to one owner: a response whose all flag isn't "true" replaces every stored
					// type-2005 row of space type 5, as skipComments and keepExisting are both
					// false.
					DatabaseHelper.getInstance().runAsync(new MessagesSyncTask(myspace, "_group_space_typed", "", "", type, messageType, null, false));
				}
				return myspace;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 群空间数据类型 and 消息类型过滤
	 */
	public int loadGroupSpace(Context context, String enterpriseId, String groupId,String messageType, String refresh) {
		// Returns the number of group-space messages received, -1 on a connection failure, and 0
		// for missing ids, an exhausted list or other errors. The refresh argument "0" marks a
		// first page; any other value pages backwards from the stored 'before'.
		int size = 0;
		if (StringUtils.isBlank(enterpriseId) || StringUtils.isBlank(groupId) || StringUtils.isBlank(messageType)) {
			AppLogger.warn("SpaceMessageProcessor", "enterpriseId, campus Group Id, index or messageType null.");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			params.put("group_id", groupId);
			params.put("enterprise_id", enterpriseId);
			params.put("message_type", messageType);
			String cacheKey = SpaceMessageProcessor3.buildCacheKey("campus_space", groupId,messageType, null);
			String after = "0";
			String before = null;
			if ("0".equals(refresh)) {
				after = SyncTimesManager.getInstance().getAfter(cacheKey);
				// Type 2004 always restarts from "0", as does a first page with no stored cursor;
				// other types resume from the stored 'after'.
				if(StringUtils.isBlank(after) || TextUtils.equals(messageType, String.valueOf(2004))){
					after = "0";
				}
			} else {
				before = SyncTimesManager.getInstance().getBefore(cacheKey);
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
						if(TextUtils.equals(messageType, String.valueOf(2004))){
							// Type 2004 passes keepExisting true, so its first page always
							// replaces the stored rows of space type 5 for this group; other types
							// replace them only when the response's all flag isn't "true".
							syncTask = new MessagesSyncTask(responseSpace.myspace, "_group_space_typed", cacheKey, groupId, String.valueOf(5), messageType, null, !"0".equals(refresh),true);
						}else{
							syncTask = new MessagesSyncTask(responseSpace.myspace, "_group_space_typed", cacheKey, groupId, String.valueOf(5), messageType, null, !"0".equals(refresh));
						}
						// submit is used here where the sync methods above use runAsync; the
						// queued task is the same kind.
						DatabaseHelper.getInstance().submit(syncTask);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
				size = 0;
				// The size is reset before the connection check, so any other failure reports 0
				// even if a count had already been taken.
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
			// removeMessageData already calls notifyMessageChanged, so the call below sends the
			// same notifications a second time.
			getInstance().removeMessageData(db, message_id);
			getInstance().notifyMessageChanged((SpaceMessage) null);
			return false;
		}
	}
	/**
	 * Loads the message with a page of its comments and returns the comment count, or a code:
	 * -10000 for that server code, -2 when the server code equals initialPageSize's value or "2"
	 * (the local copy is then queued for deletion), -1 on connection failure, -3 when
	 * loadSpaceMessage had no comment sync record, and 0 for anything else.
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
			if (String.valueOf(-10000).equals(ex.getCode())) {
				count = -10000;
			} else if (String.valueOf(initialPageSize).equals(ex.getCode()) || String.valueOf(2).equals(ex.getCode())) {
				// The message's local rows are removed later on the database executor.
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
	 * Requests one page of a message's comments. It only runs when a comment sync record exists
	 * for "_space_comment_<messageId>" or refresh is "0"; otherwise it throws
	 * UnknownCodeException(-100). Returns the server's message, or null for a blank id or type or
	 * an empty response.
	 */
	public SpaceMessage loadSpaceMessage(Context context, String messageId, String type, String categoryId, String value, String refresh) throws Exception {
		SpaceMessage message = null;
		if(StringUtils.isBlank(messageId)||StringUtils.isBlank(type)){
			AppLogger.warn("SpaceMessageProcessor", "enterpriseId, campus Group Id null.");
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			// type fills both group_id and other_user_id.
			params.put("group_id", type);
			params.put("other_user_id", type);
			params.put("message_id", messageId);
			
			if (SyncTimesManager.getInstance().existsSyncTimes(DatabaseHelper.getInstance().getReadableDatabase(), "_space_comment_" + messageId) || "0".equals(refresh)) {
				String[] syncTimes = SyncTimesManager.getInstance().getAfterAndBefore("_space_comment_" + messageId);
				String after = syncTimes[0];
				String before = syncTimes[1];
				// Refresh: 'after' comes from the store, or "1", and 'before' is dropped. Next
				// page: 'after' is dropped and 'before' comes from the store. Example: refresh "1"
				// with stored after "300" and before "120" sends only before "120".
				if ("0".equals(refresh)) {
					before = null;
					if (StringUtils.isBlank(after)) {
						after = "1";
					}
				} else {
					after = null;
				}
				// When both cursors are equal, only 'after' is sent.
				if (after != null && after.equals(before)) {
					before = null;
				}
				SpaceCommentTask spaceCommentTask = null;
				// addTop becomes SpaceCommentTask's forceUpdate: on a refresh it is false, so a
				// response whose all flag is "false" first clears the stored comments of this
				// message.
				boolean addTop = !"0".equals(refresh);
				// Category "4" uses the group comment query unless value is "1603"; every other
				// case uses the other-user comment query.
				ApiEndpoint apiEndpoint = String.valueOf(4).equals(categoryId) && !String.valueOf(1603).equals(value)
						? ApiEndpoint.CampusMyspaceGroupMessageCommentQuery : ApiEndpoint.MyspaceOtherCommentQuery;
				
				ServerResponseSpace serverResponseSpace = queryPage(params, apiEndpoint, after, before, defaultPageSize, ServerResponseSpace.class);
				if (serverResponseSpace != null && serverResponseSpace.spacemessage != null) {
					message = serverResponseSpace.spacemessage;
					// Realtime counters and message info are queued for writing even when the page
					// has no comments.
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
	 * Sends a praise request for the message with version "1". On an answer with a credit count it
	 * queues the new commendation count with the commended flag set, dispatches event 1 with the
	 * total credit and returns the count; otherwise it returns null.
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
			// String.valueOf(true) is "true", which updateCommendationCount turns into
			// _commendationed = 1.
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

	/**
	 * The space type goes out as the 'credit' form field of the receive-all query.
	 */
	public UserCredit loadUserCreditByType(int spaceType) throws Exception {
		return loadUserCredit(null, String.valueOf(spaceType));
	}

	/**
	 * A non-blank message_id queries the credit received for that message; otherwise the
	 * receive-all query is sent with spaceType. Any non-null response queues ClearCreditTask and,
	 * when user credit is present, dispatches event 1 with its total. Returns the user credit,
	 * possibly null.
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
	* Class: SaveMessageTask
	* @description 消息保存
	 * 
	 * 
	*/
	public static class SaveMessageTask extends DatabaseTask {
		/**
		 * Saved through saveMessage, which updates a stored row or inserts a new one; with
		 * clearContent set the task also notifies the "space_content" URI.
		 */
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

		/**
		 * Written to _commendation_count; the third value sets _commendationed to 1 only when it
		 * is "true".
		 */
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
	 * Serializes the whole message through SpaceMessageProxy into one blob row of _photo_space.
	 * Rows carry no message id, so they only go through deletePhotoSpace, which MessagesWriteTask
	 * runs before each batch. Failures are logged and skipped.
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

	/**
	 * Deletion runs later on the database executor; see DeleteSpaceMessageTask.
	 */
	public void scheduleMessageDelete(String message_id) {
		DeleteSpaceMessageTask deleteSpaceMessageTask = new DeleteSpaceMessageTask(message_id);
		DatabaseHelper.getInstance().submit(deleteSpaceMessageTask);
	}
	/**
	 * Queues DeleteCommentTask with adjustStr as spaceId and message_id as commentId, so the
	 * comment row whose _comment_id equals message_id is deleted and the comments URI notified.
	 */
	public void scheduleCreditUpdate(String adjustStr, String message_id) {
		DeleteCommentTask updateCreditTask = new DeleteCommentTask(adjustStr, message_id);
		DatabaseHelper.getInstance().submit(updateCreditTask);
	}
	/**
	 * Each step has its own try, so a failure deleting the space rows still lets the
	 * FriendNewsManager rows go, and the notifications are sent either way.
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

	/**
	 * getCommentCount doubles as an existence test: -1 means no row for this id and owner, so the
	 * message is inserted; any stored count, even 0, means the row is updated in place.
	 */
	public void saveMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		int comment_count = getCommentCount(message.getId(), message.getOwner());
		if (comment_count > -1) {
			updateMessage(message, db);
		} else {
			saveSpaceMessage(message, db);
		}
	}

	/**
	 * Refreshes a stored message: its comments are saved first, then the summary columns are
	 * rewritten from the contents when the message has a Content, or only the realtime, credit and
	 * message-info columns when it doesn't. Blank values leave the stored columns unchanged.
	 */
	public void updateMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		Content content = message.getContent();
		SpaceRealtimeInfo realtimeInfo = message.getRealtimeInfo();
		String id = message.getMessage();
		String owner = message.getOwner();
		List<Comment> comments = message.getComments();
		// Each comment is inserted, updated or deleted depending on its own delete flag and
		// whether its id is already stored.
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
		// Message-info keys used here: 9 and 10 give the publisher's level and honorary title, 19
		// and 21 the pair flags copied onto the realtime info.
		Map<Integer, String> map = message.getMessageInfo();
		if (map != null) {
			creditInfo.level = map.get(9);
			creditInfo.honorary_title = map.get(10);
			isPair = map.get(19);
			canRush = map.get(21);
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
			// buildPublishParams deletes and re-inserts this message's rows in _space_mcontents
			// before returning; without a content list an empty map is used, so every derived
			// column stays as stored.
			HashMap<String, String> result = content.content == null ? new HashMap<String, String>()
					: buildPublishParams(id, message.getContent().content,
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

			// A pair number found in the contents (type 40) wins over the message's random number.
			String random_Number = null;
			if (StringUtils.isBlank(pair_number)) {
				random_Number = message.getRandomNumber();
			} else {
				random_Number = pair_number;
			}
			String reply_count = null;
			String reply_accept = "0";
			String game_extra_type = "0";
			SpaceMessageContent SpaceMessageContent = null;
			// Keys 1, 2 and 12 go by position into the pk_status, total_score and
			// message_rank_score parameters of updateMessageInfo, so they land in those columns.
			// Key 41, when numeric, replaces the content flag; a non-numeric value keeps
			// content.flag.
			if (message.getMessageInfo() != null) {
				reply_count = message.getMessageInfo().get(1);
				reply_accept = message.getMessageInfo().get(2);
				game_extra_type = message.getMessageInfo().get(12);
				SpaceMessageContent = new SpaceMessageContent(message.getMessageInfo());
				String key_info_type_stat = map.get(41);
				if (!StringUtils.isBlank(key_info_type_stat)) {
					try {
						status = Integer.parseInt(key_info_type_stat);
					} catch (Exception e) {

					}
				}
			}
			String web_link = result.get("_web_link");
			String thumb_url_3 = result.get("_thumb_url_3");
			// The row is matched by message id and owner; content.count goes into _comment_count,
			// message.getStatus() into _status and the local status into _flag.
			updateMessageInfo(id, owner, publisher, remark, avatar, count, content.time,
						updateTime, String.valueOf(message.getStatus()), school_name, depart_name,
						id, message.getRealtimeInfo(), home, reply_count, reply_accept,
						learn_level, todoFlag, name_thumb_1, _thumb_1_width, _thumb_1_height,
						name_thumb_2, challenge_champion_id, challenge_photo_count, challenge_text,
						_thumb_2_width, _thumb_2_height, challenge_music_name, challenge_voice_url,
						challenge_extra_type, game_extra_type, status, random_Number, isPair,
						canRush, share_attach_message, share_attach_text, SpaceMessageContent,
						web_link, db, thumb_url_3);
		} else {
			// Without Content only the realtime, credit and message-info columns are touched,
			// matched by id alone. creditInfo is never null here, so this call always runs.
			if (realtimeInfo != null || creditInfo != null) {
				updateSpaceMessageInfo(id, realtimeInfo, creditInfo, message.getMessageInfo(), db);
			}
		}
	}

	/**
	 * Flattens a message's or comment's content items into summary values and rewrites its rows in
	 * _space_mcontents. extraTypes is the message type. When an item of type 25 exists, its item
	 * id is the champion id; media from that user fill the main fields and media from others fill
	 * the _challenge_* fields. Returns a map of string values keyed by column-like names.
	 */
	public HashMap<String, String> buildPublishParams(String entityId, List<MContent> mContents,
													  String extraTypes, SchoolData schoolData, SpaceRealtimeInfo spaceRealtimeInfo, SQLiteDatabase database) throws Exception {
		HashMap<String, String> publishParams = new HashMap<String, String>();
		String name_thumb_2 = null;
		String name_voice_url = null;
		int _thumb_1_width = -1;
		int _thumb_1_height = -1;
		long map_name_music_size = 0L;
		Stationery stationery = null;
		String challenge_replied_user_id = null;
		String challenge_replied_user_name = null;
		int _thumb_2_width = -1;
		int _thumb_2_height = -1;
		int _challenge_photo_count = 0;
		String _challenge_text = null;
		String _challenge_music_name = null;
		String _challenge_voice_url = null;
		int _challenge_video_count = 0;

		// Old rows for this entity go first, so after the loop there is one row per item processed
		// without error.
		deleteMContents(entityId, database);
		// getItemByType finds the first content of type 25; null means no challenge, and every
		// media item then counts as the publisher's own.
		String _challenge_champion_id = getItemByType(mContents);

		// Message type 4000 starts at 4; later media items overwrite it, and the last one
		// processed decides. Example: a photo then a music file on a normal post leave 1; a music
		// file then a GIF photo leave 9.
		int _challenge_extra_type = String.valueOf(4000).equals(extraTypes) ? 4 : 0;

		// for extraTypes 15, the first content of type 41 names the file whose full uri becomes thumb 1
		String coverMessage = null;
		String coverItem = null;
		boolean hasCover = false;
		if (String.valueOf(15).equals(extraTypes)) {
			for (MContent content : mContents) {
				if (String.valueOf(41).equals(content.getType())) {
					coverItem = content.getItem();
					coverMessage = content.getMessage();
					hasCover = true;
					break;
				}
			}
		}
		// Collects emoticon-prop goods so their tags in the main text can be replaced after the
		// loop.
		Set<GoodsItem> goodsSet = new HashSet<>();
		String _thumb_url_3 = null;
		String _share_attach_text = null;
		int _shared_message = 0;
		String _web_link = null;
		String _pair_number = null;
		String name_thumb_1 = null;
		String name_message_title = null;
		String name_music_name = null;
		String name_message_text = null;
		int name_voice_duration = 0;
		int _file_count_video = 0;
		int _file_count_photo = 0;
		int _file_count = 0;
		int _file_count_contact = 0;
		int _file_count_music = 0;
		for (int i = 0; i < mContents.size(); i++) {
			try {
				MContent mContent = mContents.get(i);
				// These become this row's _file_type and _file_local_uri: "0" and null for plain
				// items, the file's own type and local uri for files, "3" and the image address
				// for type 34. The getMContents* queries filter on _file_type.
				String thumb1Url = String.valueOf(0);
				String thumb2Url = null;
				// A non-numeric type throws here; the catch at the end of the loop logs it and the
				// item gets no row.
				switch (Integer.parseInt(mContent.getType())) {
					case 0:
						// Text is the main text without a champion or when its item id equals the
						// champion id; otherwise it is the challenge text. Later texts overwrite
						// earlier ones.
						if (StringUtils.isBlank(_challenge_champion_id)) {
							name_message_text = mContent.getMessage();
						} else if (_challenge_champion_id.equals(mContent.getItem())) {
							name_message_text = mContent.getMessage();
						} else {
							_challenge_text = mContent.getMessage();
						}
						break;
					case 7:
						SyncFile file = (SyncFile) mContent.getBase();
						if (file == null) {
							break;
						}
						int fileType = Integer.parseInt(file.type);
						thumb1Url = file.type;
						thumb2Url = file.local_uri;
						switch (fileType) {
							case 2: // file
								++_file_count;
								break;
							case 3: // photo
								// Without a champion every photo counts. The first becomes thumb
								// 1; later photos that aren't the cover only fill thumb 2, once,
								// and skip the size lookup.
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_file_count_photo++;
									if (!StringUtils.isBlank(name_thumb_1)
											&& !TextUtils.equals(coverItem, file.getId())
											&& !TextUtils.equals(coverMessage, file.local_uri)) {
										if (StringUtils.isBlank(name_thumb_2)) {
											name_thumb_2 = file.sub_uri;
										}
										break;
									}
									// Reads as (not the cover by id and not the cover by local
									// uri) or no full uri: those use the sub_uri, while the cover
									// with a full uri uses that uri. Example with photos P1, cover
									// C, P2: P1 sets thumb 1 from its sub_uri, C replaces it with
									// its full uri and size, and P2 becomes thumb 2.
									if (!TextUtils.equals(coverItem, file.getId())
											&& !TextUtils.equals(coverMessage, file.local_uri)
											|| StringUtils.isBlank(file.uri)) {
										name_thumb_1 = file.sub_uri;
									} else {
										name_thumb_1 = file.uri;
									}
									boolean hasGifFlag = false;
									// Thumb 1 size comes from the metadata JSON; a "gifFlag" key
									// set to true marks the message as extra type 9.
									if (!StringUtils.isBlank(file.meta_data)) {
										try {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
											if (fileMetaData != null) {
												_thumb_1_width = fileMetaData.thumbnailWidth;
												_thumb_1_height = fileMetaData.thumbnailHeight;
												hasGifFlag = file.meta_data.contains("gifFlag");
												if (hasGifFlag && fileMetaData.gifFlag) {
													_challenge_extra_type = 9;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// without a gif flag in the metadata, fall back to the file extension
									if (!hasGifFlag && file.local_uri != null && file.local_uri.toLowerCase().endsWith(".gif")) {
										_challenge_extra_type = 9;
									}
								} else if (_challenge_champion_id.equals(file.user_id)) {
									// The champion's photos count toward the photo total; only the
									// first sets thumb 1 and its size.
									_file_count_photo++;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									// Everyone else's photos count as challenge photos; the first
									// becomes thumb 2 with its size.
									++_challenge_photo_count;
									if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_2_width = fileMetaData.thumbnailWidth;
													_thumb_2_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							case 4: // music
								// Music without a champion: type 1, counted, keeping the first
								// name and the first positive size.
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 1;
									++_file_count_music;

									if (StringUtils.isBlank(name_music_name)) {
										name_music_name = file.name;
									}
									if (map_name_music_size <= 0) {
										AudioFileMetadata meta = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										map_name_music_size = meta.fileSize;
									}
									break;
								}
								// In a type-4000 message with a champion, music sets 5; the
								// champion's music is counted, while other users' music only
								// supplies the first challenge music name.
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 5;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									++_file_count_music;
									if (StringUtils.isBlank(name_music_name)) {
										name_music_name = file.name;
									}
									if (map_name_music_size <= 0) {
										AudioFileMetadata meta = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										map_name_music_size = meta.fileSize;
									}
								} else {
									if (StringUtils.isBlank(_challenge_music_name)) {
										_challenge_music_name = file.name;
									}
								}
								break;
							case 5: // video
								// Video without a champion: type 3, counted; the first fills thumb
								// 1 (its size skipped when a cover exists), the next thumb 2, and
								// _thumb_url_3 ends up with the last video's full uri.
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 3;
									++_file_count_video;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null && !hasCover) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
									}
									_thumb_url_3 = file.uri;
									break;
								}
								// With a champion, type-4000 messages get 7; the champion's first
								// video fills thumb 1, and other users' videos count as challenge
								// videos and fill thumb 2.
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 7;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									++_file_count_video;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null && !hasCover) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									++_challenge_video_count;
									if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_2_width = fileMetaData.thumbnailWidth;
													_thumb_2_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							case 6: // voice
								// Voice without a champion: type 2, keeping the last voice's url
								// and duration. With a champion, type-4000 messages get 6, the
								// champion's voice is the main one and another user's becomes the
								// challenge voice url.
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 2;
									name_voice_url = file.uri;
									try {
										AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										name_voice_duration = metaData.duration;
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 6;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									name_voice_url = file.uri;
									try {
										AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										name_voice_duration = metaData.duration;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									_challenge_voice_url = file.uri;
								}
								break;
							default:
								break;
						}
						break;
					case 12:
						name_message_title = mContent.getMessage();
						break;
					// Marks the message as a share; only the flag 1 is kept, not a count.
					case 14:
						_shared_message = 1;
						break;
					case 19:
						break;
					// The replied user comes from the attached UserEntity; when it has no id, the
					// item id is used.
					case 20:
						UserEntity userEntity = (UserEntity) mContent.getBase();
						if (null != userEntity) {
							challenge_replied_user_id = userEntity.getId();
							challenge_replied_user_name = userEntity.getName();
						}
						if (StringUtils.isBlank(challenge_replied_user_id)) {
							challenge_replied_user_id = mContent.getItem();
						}
						break;
					case 24:
						GoodsItem item = (GoodsItem) mContent.getBase();
						if (item == null) {
							break;
						}
						long type = Long.valueOf(item.type);
						// Emoticon props are gathered for tag replacement; a gift sets the title
						// and takes thumb 1 from its animation frame, then its GIF cover, then its
						// plain src.
						if (Commodity.isEmoPropsCommodtiy(type)) {
							goodsSet.add(item);
						} else if (Commodity.isGiftCommodtiy(type)) {
							name_message_title = item.name;
							AnimationMetadata animation_data = item.animation_data;
							if (null != animation_data) {
								if (!StringUtils.isBlank(animation_data.frameSrc)) {
									name_thumb_1 = item.animation_data.frameSrc;
								} else {
									name_thumb_1 = item.animation_data.gifCover;
								}
							} else {
								name_thumb_1 = item.src;
							}
						}
						break;
					case 28:
						stationery = (Stationery) mContent.getBase();
						break;
					// A non-blank message counts as a photo and becomes thumb 1, with the row
					// storing file type "3"; the voice duration is set to 999 even when the
					// message is blank.
					case 34:
						if (!StringUtils.isBlank(mContent.getMessage())) {
							_file_count_photo++;
							name_thumb_1 = mContent.getMessage();
							thumb1Url = String.valueOf(3);
							thumb2Url = mContent.getMessage();
						}
						name_voice_duration = 999;
						break;
					case 40:
						_pair_number = mContent.getItem();
						break;
					case 42:
						_share_attach_text = mContent.getMessage();
						break;
					case 53:
						_web_link = mContent.getMessage();
						break;
					// Stores the literal 61 as the contact count, not a running total.
					case 61:
						_file_count_contact = 61;
						break;
					default:
						break;
				}
				// Runs for every item that got here without throwing, including types no case
				// handles.
				insertMContent(entityId, mContent, thumb1Url, thumb2Url, database);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without realtime info the counters stay empty strings and both flags 0; a flag becomes 1
		// only for the string "true".
		String _comment_count = "";
		String _commendation_count = "";
		String _share_count = "";
		int _commendationed = 0;
		int _shared = 0;
		if (spaceRealtimeInfo != null) {
			_comment_count = spaceRealtimeInfo.getComment_count();
			_commendation_count = spaceRealtimeInfo.getCommendation_count();
			_commendationed = (( String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag())) ? 1 : 0);
			_share_count = spaceRealtimeInfo.getShare_count();
			_shared = (( String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ) ? 1 : 0);
		}
		// Tags in the main text are resolved against the goods gathered in the loop.
		name_message_text = IconLoader.replaceGoodsTags(name_message_text, goodsSet);
		publishParams.put("name_music_count", String.valueOf(_file_count_music));
		publishParams.put("name_music_name", name_music_name);
		publishParams.put("map_name_music_size", String.valueOf(map_name_music_size));
		publishParams.put("name_contact_count", String.valueOf(_file_count_contact));
		publishParams.put("name_file_count", String.valueOf(_file_count));
		publishParams.put("name_photo_count", String.valueOf(_file_count_photo));
		publishParams.put("name_video_count", String.valueOf(_file_count_video));
		publishParams.put("name_message_title", name_message_title);
		publishParams.put("name_message_text", name_message_text);
		publishParams.put("name_thumb_1", name_thumb_1);
		publishParams.put("name_thumb_2", name_thumb_2);
		publishParams.put("name_voice_url", name_voice_url);
		publishParams.put("name_voice_duration", String.valueOf(name_voice_duration));
		publishParams.put("_pair_number", _pair_number);
		// College, stationery and replied-user keys are only present when their source exists, so
		// callers reading them get null otherwise.
		if (schoolData != null) {
			publishParams.put("_college", schoolData.school_name);
			publishParams.put("_college_faculty", schoolData.depart_name);
		}
		publishParams.put("_thumb_url_3", _thumb_url_3);
		publishParams.put("_thumb_1_width", String.valueOf(_thumb_1_width));
		publishParams.put("_thumb_1_height", String.valueOf(_thumb_1_height));
		publishParams.put("_comment_count", _comment_count);
		publishParams.put("_commendation_count", _commendation_count);
		publishParams.put("_commendationed", String.valueOf(_commendationed));
		publishParams.put("_share_count", _share_count);
		publishParams.put("_shared", String.valueOf(_shared));
		publishParams.put("_challenge_champion_id", _challenge_champion_id);
		publishParams.put("_challenge_photo_count", String.valueOf(_challenge_photo_count));
		publishParams.put("_challenge_text", _challenge_text);
		publishParams.put("_thumb_2_width", String.valueOf(_thumb_2_width));
		publishParams.put("_thumb_2_height", String.valueOf(_thumb_2_height));
		publishParams.put("_challenge_music_name", _challenge_music_name);
		publishParams.put("_challenge_voice_url", _challenge_voice_url);
		publishParams.put("_challenge_extra_type", String.valueOf(_challenge_extra_type));
		if (stationery != null) {
			publishParams.put("_stationery_name", stationery.name);
			publishParams.put("_stationery_font_size", "" + stationery.fontSize);
			publishParams.put("_stationery_text_color", stationery.textColor);
		}
		if (!StringUtils.isBlank(challenge_replied_user_id)) {
			publishParams.put("_replied_user_id", challenge_replied_user_id);
		}
		if (!StringUtils.isBlank(challenge_replied_user_name)) {
			publishParams.put("_replied_user_name", challenge_replied_user_name);
		}
		publishParams.put("_shared_message", String.valueOf(_shared_message));
		publishParams.put("_share_attach_text", _share_attach_text);
		publishParams.put("_web_link", _web_link);
		return publishParams;
	}

	/**
	 * Removes the content rows of every stored comment under this message, then calls
	 * deleteSpaceComment and deleteSpaceMessages for its id. The comment list is read through
	 * DatabaseHelper while the deletes use db.
	 */
	public void deleteMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		String sql = " SELECT _id,_comment_id FROM _space_comments WHERE _space_id= ? ";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { message.getId() });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.deleteMContents(cursor.getString(cursor.getColumnIndex("_comment_id")), db);
				cursor.moveToNext();
			}
			cursor.close();
		}
		this.deleteSpaceComment(message.getId(), null, db);
		this.deleteSpaceMessages(message.getId(), db);
	}
	
	/**
	 * Same steps as deleteMessage, keyed by a plain id.
	 */
	public void deleteMessageById(String messageId,SQLiteDatabase db) throws Exception {
		String sql = " SELECT _id,_comment_id FROM _space_comments WHERE _space_id= ? ";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{messageId});
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.deleteMContents(cursor.getString(cursor.getColumnIndex("_comment_id")), db);
				cursor.moveToNext();
			}
			cursor.close();
		}
		this.deleteSpaceComment(messageId, null, db);
		this.deleteSpaceMessages(messageId, db);
	}

	/**
	 * True when a row with this message id and owner exists, using getCommentCount's -1
	 * convention.
	 */
	public boolean isMessageExists(SpaceMessage message) throws Exception {
		return getCommentCount(message.getId(),message.getOwner())>-1;
	}

	/**
	 * Notifies fourteen list URIs, plus the comments URI when the message carries comments; a null
	 * message skips only that last one. Returns false, sending nothing, when the application
	 * context isn't available.
	 */
	public boolean notifyMessageChanged(SpaceMessage message) {
		Context context = BaseApplication.getInstance();
		if (context != null) {
			context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
			context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyNewsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyRuleUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyAnnouncementUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingsSpaceUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingAttendantsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsHotUri, null);
			context.getContentResolver().notifyChange(ContentUris2.groupSpaceQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.spaceSignatureUri, null);
			context.getContentResolver().notifyChange(ContentUris2.campusSpaceGiftQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.campusSchoolSpaceQueryUri, null);
			if (message != null) {
				List<Comment> comments = message.getComments();
				if (comments != null && comments.size() > 0) {
					context.getContentResolver().notifyChange(ContentUris2.spaceCommentsUri, null);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Notifies only the home-page URI; the message argument isn't read, and unlike
	 * notifyMessageChanged the context isn't checked for null.
	 */
	public boolean notifyCommentChanged(SpaceMessage message) throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.sendToHomePageUri, null);
		return true;
	}

	/**
	 * Notifies only the comments URI; the message argument isn't read.
	 */
	public boolean notifyCampusChanged(SpaceMessage message) throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.spaceCommentsUri, null);
		return true;
	}

	/**
	 * Notifies the campus space, space messages and my-space message URIs.
	 */
	public boolean notifyMySpaceChanged() throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
		context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
		context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
		return true;
	}

	/**
	 * Deletes nothing: "1603" notifies the photo lists, "0" the campus space list, and the return
	 * says whether either matched.
	 */
	public boolean clearSpaceTable(String tab_type) throws Exception {
		boolean isNotify = false;
		if (!StringUtils.isBlank(tab_type)) {
			if (String.valueOf(1603).equals(tab_type)) {
				SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_campus_space_photo");
				isNotify = true;
			} else if (String.valueOf(0).equals(tab_type)) {
				SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_campus_space");
				isNotify = true;
			}
		}
		return isNotify;
	}

	/**
	 * Notifies the URIs tied to one category key, then the shared company, hot-topic and meeting
	 * URIs. A null or unknown key sends only the shared ones, while the keys that return early
	 * skip them. Returns false without a context.
	 */
	public boolean notifySpaceTableChanged(String table_name) {
		Context context = BaseApplication.getInstance();
		if (context != null) {
			if (table_name != null) {
				if (table_name.equals("_campus_space")) {
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
				} else if (table_name.equals("_group_space_typed")) {
					context.getContentResolver().notifyChange(ContentUris2.groupSpaceQueryUri, null);
				} else if (table_name.equals("_campus_space_photo") || table_name.equals("_campus_photo_wall")) {
					context.getContentResolver().notifyChange(ContentUris2.campusSpacePhotoQueryUri, null);
					context.getContentResolver().notifyChange(ContentUris2.campusPhotoWallUri, null);
				} else if (table_name.equals("my_space")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
					context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
				} else if (table_name.equals("space_content")) {
					// these tables skip the shared notifications below
					context.getContentResolver().notifyChange(ContentUris2.spaceContentUri, null);
					return true;
				} else if (table_name.equals("my_message_type")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceSignatureUri, null);
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceGiftQueryUri, null);
					return true;
				} else if (table_name.equals("space_content_new")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceContentNewUri, null);
					return true;
				} else if (table_name.equals("_campus_activities")) {
					context.getContentResolver().notifyChange(ContentUris2.activityShowImageUri, null);
					return true;
				} else if (table_name.equals("_space_real_time")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceRealtimeUri, null);
				}else if("_campus_space_boll".equals(table_name)){
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceBollUri, null);
				}
			}
			context.getContentResolver().notifyChange(ContentUris2.companyAnnouncementUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyNewsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyRuleUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingsSpaceUri, null);
			return true;
		}
		return false;
	}

	@Override
	protected Class<SpaceMessage> getElementClass() {
		return SpaceMessage.class;
	}

	/**
	 * Builds one _space_messages row from positional strings; empty or null values are left out,
	 * so those columns keep the table's default. flag is always written because String.valueOf of
	 * an int is never empty. db.insert reports failure through its return value, which isn't read.
	 */
	public void insertSpaceMessage(String space_id, String owner_id, String space_type, String message_type, String publisher_id, String publisher_name, String publisher_avatar, String comment_count,
								   String create_time, String update_time, String text_message, String message_title, String voice_url, String voice_duration, String music_count, String music_name,
								   String music_size, String contact_count, String photo_count, String video_count, String thumb_url_1, String thumb_url_2, String thumb_url_3, String file_count,
                                   String enterprise_id, String status, String college, String college_faculty, String thumb_1_width, String thumb_1_height, String commendation_count, String commendationed,
                                   String share_count, String shared, String is_home, String challenge_champion_id, String challenge_photo_count, String challenge_text, String thumb_2_width,
                                   String thumb_2_height, String pk_status, String total_score, String challenge_music_name, String challenge_voice_url, String challenge_extra_type,
                                   String user_level, String user_honorary_title, String message_rank_score, int flag, String stationery_name, String stationery_font_size,
								   String stationery_text_color, String pair_number, String is_pair, String can_rush_pair, String shared_message, String share_attach_text, SpaceMessageContent videoMessageInfo,
								   String weblink, SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!TextUtils.isEmpty(owner_id))
			contentValues.put("_owner_id", owner_id);
		if (!TextUtils.isEmpty(space_type))
			contentValues.put("_space_type", space_type);
		if (!TextUtils.isEmpty(message_type))
			contentValues.put("_message_type", message_type);
		if (!TextUtils.isEmpty(publisher_id))
			contentValues.put("_publisher_id", publisher_id);
		if (!TextUtils.isEmpty(publisher_name))
			contentValues.put("_publisher_name", publisher_name);
		if (!TextUtils.isEmpty(publisher_avatar))
			contentValues.put("_publisher_avatar", publisher_avatar);
		if (!TextUtils.isEmpty(comment_count))
			contentValues.put("_comment_count", comment_count);
		if (!TextUtils.isEmpty(create_time))
			contentValues.put("_create_time", create_time);
		if (!TextUtils.isEmpty(update_time))
			contentValues.put("_update_time", update_time);
		if(!TextUtils.isEmpty(text_message))
			contentValues.put("_text_message", text_message);
		if(!TextUtils.isEmpty(message_title))
			contentValues.put("_message_title", message_title);
		if(!TextUtils.isEmpty(voice_url))
			contentValues.put("_voice_url", voice_url);
		if(!TextUtils.isEmpty(voice_duration))
			contentValues.put("_voice_duration", voice_duration);
		if(!TextUtils.isEmpty(music_count))
			contentValues.put("_music_count", music_count);
		if(!TextUtils.isEmpty(music_name))
			contentValues.put("_music_name", music_name);
		if(!TextUtils.isEmpty(music_size))
			contentValues.put("_music_size", music_size);
		if(!TextUtils.isEmpty(contact_count))
			contentValues.put("_contact_count", contact_count);
		if(!TextUtils.isEmpty(photo_count))
			contentValues.put("_photo_count", photo_count);
		if(!TextUtils.isEmpty(video_count))
			contentValues.put("_video_count", video_count);
		if(!TextUtils.isEmpty(thumb_url_1))
			contentValues.put("_thumb_url_1", thumb_url_1);
		if(!TextUtils.isEmpty(thumb_url_2))
			contentValues.put("_thumb_url_2", thumb_url_2);
		if(!TextUtils.isEmpty(thumb_url_3))
			contentValues.put("_thumb_url_3", thumb_url_3);
		if(!TextUtils.isEmpty(file_count))
			contentValues.put("_file_count", file_count);
		if(!TextUtils.isEmpty(enterprise_id))
			contentValues.put("_enterprise_id", enterprise_id);
		if(!TextUtils.isEmpty(status))
			contentValues.put("_status", status);
		if(!TextUtils.isEmpty(college))
			contentValues.put("_college", college);
		if(!TextUtils.isEmpty(college_faculty))
			contentValues.put("_college_faculty", college_faculty);
		if(!TextUtils.isEmpty(thumb_1_width))
			contentValues.put("_thumb_1_width", thumb_1_width);
		if(!TextUtils.isEmpty(thumb_1_height))
			contentValues.put("_thumb_1_height", thumb_1_height);
		if(!TextUtils.isEmpty(commendation_count))
			contentValues.put("_commendation_count", commendation_count);
		if(!TextUtils.isEmpty(commendationed))
			contentValues.put("_commendationed", commendationed);
		if(!TextUtils.isEmpty(share_count))
			contentValues.put("_share_count", share_count);
		if(!TextUtils.isEmpty(shared))
			contentValues.put("_shared", shared);
		if(!TextUtils.isEmpty(is_home))
			contentValues.put("_is_home", is_home);
		if(!TextUtils.isEmpty(challenge_champion_id))
			contentValues.put("_challenge_champion_id", challenge_champion_id);
		if(!TextUtils.isEmpty(challenge_photo_count))
			contentValues.put("_challenge_photo_count", challenge_photo_count);
		if(!TextUtils.isEmpty(challenge_text))
			contentValues.put("_challenge_text", challenge_text);
		if(!TextUtils.isEmpty(thumb_2_width))
			contentValues.put("_thumb_2_width", thumb_2_width);
		if(!TextUtils.isEmpty(thumb_2_height))
			contentValues.put("_thumb_2_height", thumb_2_height);
		if(!TextUtils.isEmpty(pk_status))
			contentValues.put("_pk_status", pk_status);
		if(!TextUtils.isEmpty(total_score))
			contentValues.put("_total_score", total_score);
		if(!TextUtils.isEmpty(challenge_music_name))
			contentValues.put("_challenge_music_name", challenge_music_name);
		if(!TextUtils.isEmpty(challenge_voice_url))
			contentValues.put("_challenge_voice_url", challenge_voice_url);
		if(!TextUtils.isEmpty(challenge_extra_type))
			contentValues.put("_challenge_extra_type", challenge_extra_type);
		if(!TextUtils.isEmpty(user_level))
			contentValues.put("_user_level", user_level);
		if(!TextUtils.isEmpty(user_honorary_title))
			contentValues.put("_user_honorary_title", user_honorary_title);
		if(!TextUtils.isEmpty(message_rank_score))
			contentValues.put("_message_rank_score", message_rank_score);
		if(!TextUtils.isEmpty(String.valueOf(flag)))
			contentValues.put("_flag", String.valueOf(flag));
		if(!TextUtils.isEmpty(stationery_name))
			contentValues.put("_stationery_name", stationery_name);
		if(!TextUtils.isEmpty(stationery_font_size))
			contentValues.put("_stationery_font_size", stationery_font_size);
		if(!TextUtils.isEmpty(stationery_text_color))
			contentValues.put("_stationery_text_color", stationery_text_color);
		if(!TextUtils.isEmpty(pair_number))
			contentValues.put("_pair_number", pair_number);
		if(!TextUtils.isEmpty(is_pair))
			contentValues.put("_is_pair", is_pair);
		if(!TextUtils.isEmpty(can_rush_pair))
			contentValues.put("_can_rush_pair", can_rush_pair);
		if(!TextUtils.isEmpty(shared_message))
			contentValues.put("_shared_message", shared_message);
		if(!TextUtils.isEmpty(share_attach_text))
			contentValues.put("_share_attach_text", share_attach_text);
		// Message info is stored as JSON only when the serializer returns non-empty text.
		if(videoMessageInfo!=null){
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJsonSafe(videoMessageInfo));
		}
		if(!TextUtils.isEmpty(weblink)) {
			contentValues.put("_web_link", weblink);
		}
		db.insert("_space_messages", null, contentValues);
	}

	private void putIfNotEmpty(ContentValues contentValues, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			contentValues.put(key, value);
		}
	}

	/**
	 * Writes id, owner, comment count and update time to the row matched by space_id_where and
	 * owner_id; blank values are left out.
	 */
	private void updateMessageFields(String space_id, String owner_id, String comment_count, String update_time, String space_id_where, SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!StringUtils.isBlank(owner_id)) {
			contentValues.put("_owner_id", owner_id);
		}
		if (!StringUtils.isBlank(comment_count)) {
			contentValues.put("_comment_count", comment_count);
		}
		if (!StringUtils.isBlank(update_time)) {
			contentValues.put("_update_time", update_time);
		}
		db.update("_space_messages", contentValues, " _space_id=? AND _owner_id=?", new String[] { space_id_where, owner_id });
	}

	/**
	 * Updates the row whose _space_id is space_id_where and whose _owner_id is owner_id; space_id
	 * is written into _space_id, so the row is re-keyed when the two differ. Blank values are
	 * skipped, so only supplied columns change.
	 */
	private void updateMessageInfo(String space_id, String owner_id, String publisher_id, String publisher_name, String publisher_avatar, String comment_count, String create_time, String update_time,
								   String status, String college, String college_faculty, String space_id_where, SpaceRealtimeInfo spaceRealtimeInfo, String is_home,String pk_status,String total_score,
								   String user_level,String user_honorary_title,String thumb_url_1, String thumb_url_1_width, String thumb_url_1_height,
								   String thumb_url_2,String challenge_champion_id, String challenge_photo_count, String challenge_text,
								   String thumb_url_2_width,String thumb_url_2_height,String challenge_music_name,String challenge_voice_url,String challenge_extra_type,
								   String message_rank_score,Integer flag,String pair_number,String is_pair,String can_rush_pair,String shared_message, String share_attach_text, SpaceMessageContent videoMessageInfo,String weblink,SQLiteDatabase db,String thumb_url_3) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!StringUtils.isBlank(publisher_name)) {
			contentValues.put("_publisher_name", publisher_name);
		}
		if (!StringUtils.isBlank(owner_id)) {
			contentValues.put("_owner_id", owner_id);
		}
		if (!StringUtils.isBlank(publisher_id)) {
			contentValues.put("_publisher_id", publisher_id);
		}
		if (!StringUtils.isBlank(publisher_avatar)) {
			contentValues.put("_publisher_avatar", publisher_avatar);
		}
		if (!StringUtils.isBlank(comment_count)) {
			contentValues.put("_comment_count", comment_count);
		}
		if (!StringUtils.isBlank(create_time)) {
			contentValues.put("_create_time", create_time);
		}
		if (!StringUtils.isBlank(update_time)) {
			contentValues.put("_update_time", update_time);
		}
		if(!StringUtils.isBlank(status))
			contentValues.put("_status", status);
		if(!StringUtils.isBlank(college))
			contentValues.put("_college", college);
		if(!StringUtils.isBlank(college_faculty))
			contentValues.put("_college_faculty", college_faculty);
		if(!StringUtils.isBlank(pk_status))
			contentValues.put("_pk_status", pk_status);
		if(!StringUtils.isBlank(total_score))
			contentValues.put("_total_score", total_score);

		if (!StringUtils.isBlank(thumb_url_1)) {
			contentValues.put("_thumb_url_1", thumb_url_1);
		}
		if (!StringUtils.isBlank(thumb_url_1_width)) {
			contentValues.put("_thumb_1_width", thumb_url_1_width);
		}
		if (!StringUtils.isBlank(thumb_url_1_height)) {
			contentValues.put("_thumb_1_height", thumb_url_1_height);
		}

		if(!StringUtils.isBlank(thumb_url_2)){
			contentValues.put("_thumb_url_2",thumb_url_2);
		}
		if (!StringUtils.isBlank(thumb_url_2_width)) {
			contentValues.put("_thumb_2_width", thumb_url_2_width);
		}
		if (!StringUtils.isBlank(thumb_url_2_height)) {
			contentValues.put("_thumb_2_height", thumb_url_2_height);
		}
		if (!StringUtils.isBlank(thumb_url_3)) {
			contentValues.put("_thumb_url_3", thumb_url_3);
		}

		if(!StringUtils.isBlank(challenge_champion_id))
			contentValues.put("_challenge_champion_id", challenge_champion_id);
		if(!StringUtils.isBlank(challenge_photo_count))
			contentValues.put("_challenge_photo_count", challenge_photo_count);
		if(!StringUtils.isBlank(challenge_text))
			contentValues.put("_challenge_text", challenge_text);
		if(!StringUtils.isBlank(challenge_music_name))
			contentValues.put("_challenge_music_name", challenge_music_name);
		if(!StringUtils.isBlank(challenge_voice_url))
			contentValues.put("_challenge_voice_url", challenge_voice_url);
		if(!StringUtils.isBlank(challenge_extra_type))
			contentValues.put("_challenge_extra_type", challenge_extra_type);
		if(!StringUtils.isBlank(message_rank_score))
			contentValues.put("_message_rank_score", message_rank_score);


		// Realtime counts are copied as given, and each flag is stored as 1 for the string "true"
		// and 0 for any other non-blank value; a null realtime info leaves those four columns
		// alone.
		if(null != spaceRealtimeInfo){
			if (!StringUtils.isBlank(spaceRealtimeInfo.getCommendation_count()))
                contentValues.put("_commendation_count", spaceRealtimeInfo.getCommendation_count());
			if (!StringUtils.isBlank(spaceRealtimeInfo.getCommendation_flag()))
                contentValues.put("_commendationed", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag()) ? 1 : 0));
			if (!StringUtils.isBlank(spaceRealtimeInfo.getShare_count()))
                contentValues.put("_share_count", spaceRealtimeInfo.getShare_count());
			if (!StringUtils.isBlank(spaceRealtimeInfo.getShare_flag()))
                contentValues.put("_shared", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ? 1 : 0));
		}
		if(!StringUtils.isBlank(user_level)){
			contentValues.put("_user_level",user_level);
		}
		if(!StringUtils.isBlank(user_honorary_title)){
			contentValues.put("_user_honorary_title",user_honorary_title);
		}
		if(!StringUtils.isBlank(is_home))
			contentValues.put("_is_home", is_home);
		// A non-null flag is always written, even 0.
		if(flag != null){
			contentValues.put("_flag",String.valueOf(flag));
		}
		if(pair_number != null){
			putIfNotEmpty(contentValues, "_pair_number", pair_number);
		}
		if(is_pair != null){
			putIfNotEmpty(contentValues, "_is_pair", is_pair);
		}
		if(can_rush_pair != null){
			putIfNotEmpty(contentValues, "_can_rush_pair", can_rush_pair);
		}
		if(!StringUtils.isBlank(shared_message)) {
			contentValues.put("_shared_message", shared_message);
		}
		if(!StringUtils.isBlank(share_attach_text)){
			contentValues.put("_share_attach_text", share_attach_text);
		}
		if(videoMessageInfo != null){
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJsonSafe(videoMessageInfo));
		}
		if(!StringUtils.isBlank(weblink)){
			contentValues.put("_web_link",weblink);
		}
		db.update("_space_messages", contentValues, " _space_id=? AND _owner_id=?", new String[] { space_id_where, owner_id });
	}

	/**
	 * Writes the share count and shared flag for every row of the space id, then notifies the
	 * message lists.
	 */
	public static class UpdateShareCountTask extends DatabaseTask {
		private String spaceId;
		private String shareCount;
		private String shared;
		public UpdateShareCountTask(String spaceId, String shareCount, String shared) {
			this.spaceId = spaceId;
			this.shareCount = shareCount;
			this.shared = shared;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			SpaceMessageProcessor3.getInstance().updateShareCount(spaceId, shareCount, shared, database);
			SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
			return false;
		}
	}

	// Writes the realtime counters, the publisher's credit info and the message info buffer of one space message
	private void updateSpaceMessageInfo(String spaceId,SpaceRealtimeInfo spaceRealtimeInfo,CreditInfo creditInfo,Map<Integer,String> messageInfos,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		if (spaceRealtimeInfo != null) {
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getComment_count())) {
				putIfNotEmpty(contentValues, "_comment_count", spaceRealtimeInfo.getComment_count());
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getCommendation_count())) {
				putIfNotEmpty(contentValues, "_commendation_count", spaceRealtimeInfo.getCommendation_count());
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getCommendation_flag())) {
				putIfNotEmpty(contentValues, "_commendationed", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag()) ? 1 : 0));
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getShare_count())) {
				putIfNotEmpty(contentValues, "_share_count", spaceRealtimeInfo.getShare_count());
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getShare_flag())) {
				putIfNotEmpty(contentValues, "_shared", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ? 1 : 0));
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getIsPair())) {
				putIfNotEmpty(contentValues, "_is_pair", spaceRealtimeInfo.getIsPair());
			}
			if (!TextUtils.isEmpty(spaceRealtimeInfo.getCanRush())){
				putIfNotEmpty(contentValues, "_can_rush_pair", spaceRealtimeInfo.getCanRush());
			}
		}
		if (creditInfo != null) {
			if (!TextUtils.isEmpty(creditInfo.level)){
				putIfNotEmpty(contentValues, "_user_level", creditInfo.level);
			}
			if (!TextUtils.isEmpty(creditInfo.honorary_title)){
				putIfNotEmpty(contentValues, "_user_honorary_title", creditInfo.honorary_title);
			}
		}
		if(messageInfos!=null){
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJsonSafe(new SpaceMessageContent(messageInfos)));
		}
		AppLogger.debug("dana",contentValues.toString());
		// Matched by space id alone, so rows of the same message under different owners all
		// receive the values.
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}
	
	/**
	 * _shared is always written: 1 for "true", 0 otherwise; the share count only when non-empty.
	 * Example: ("5", "7", "false") sets share count 7 and _shared 0 on rows with space id 5.
	 */
	private void updateShareCount(String spaceId,String shareCount,String shared,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		putIfNotEmpty(contentValues, "_share_count", shareCount);
		putIfNotEmpty(contentValues, "_shared", String.valueOf(String.valueOf(true).equals(shared) ? 1 : 0));
		AppLogger.debug("dana",contentValues.toString());
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}

	/**
	 * Same shape as updateShareCount, for the commendation count and commended flag.
	 */
	private void updateCommendationCount(String spaceId,String commentCount,String commendationed,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		putIfNotEmpty(contentValues, "_commendation_count", commentCount);
		putIfNotEmpty(contentValues, "_commendationed", String.valueOf(String.valueOf(true).equals(commendationed) ? 1 : 0));
		AppLogger.debug("dana",contentValues.toString());
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}

	// 删除空间内容
	// 删除空间内具体信息；
	public void deleteSpaceMessages( String spaceId,SQLiteDatabase database) {
		// Removes every row with this space id, whatever the owner; comments and content rows are
		// left to the caller.
		database.execSQL("DELETE FROM _space_messages WHERE _space_id=?", new String[] { spaceId });
	}

	/**
	 * Empties _photo_space; MessagesWriteTask calls this before each batch, so the table holds
	 * only the newest page.
	 */
	public void deletePhotoSpace(SQLiteDatabase database) {
		database.execSQL("DELETE FROM _photo_space");
	}

	/**
	 * Clears every row with a positive rank score except type 4000, the same set
	 * queryRankedMessages reads.
	 */
	public void deleteLowRankMessages(SQLiteDatabase database) {
		//rank不要删除本地发布成功的
		database.execSQL("DELETE FROM _space_messages WHERE _message_type <> 4000 AND _message_rank_score is not null AND _message_rank_score > 0" );
	}

	/**
	 * messageType may be a comma list. Example: spaceType "4", messageType "1604,1605", ownerId
	 * "9" gives "_space_type = ? AND _message_type in (?,?) AND _owner_id = ?" with args
	 * ["4","1604","1605","9"]. Nothing happens when either type is empty; normalOnly limits the
	 * delete to rows whose _status is '0'.
	 */
	public void deleteSpaceMessagesByType(String ownerId,String spaceType,String messageType,String publisherId,SQLiteDatabase database,boolean normalOnly) {
		if(!TextUtils.isEmpty(spaceType)&&!TextUtils.isEmpty(messageType)) {
			List<String> args = new ArrayList<String>();
			args.add(spaceType);
			String deleteSQL = "DELETE FROM _space_messages WHERE _space_type = ? AND  _message_type in (" + appendInArgs(messageType, args) + ")";
			if(!TextUtils.isEmpty(ownerId)){
				deleteSQL = deleteSQL + " AND _owner_id = ? ";
				args.add(ownerId);
			}
			if(!TextUtils.isEmpty(publisherId)){
				deleteSQL = deleteSQL + " AND _publisher_id = ? ";
				args.add(publisherId);
			}
			if (normalOnly) {
				deleteSQL += " AND _status = '0' ";
			}
			AppLogger.warn("dana",deleteSQL);
			database.execSQL(deleteSQL, args.toArray(new String[] {}));
		}
	}

	/**
	 * Adds one placeholder per comma-separated value to the SQL and its trimmed value to args, in
	 * the same order, so args must already hold the values for any earlier placeholders. Null
	 * yields a single placeholder bound to an empty string.
	 */
	private static String appendInArgs(String values, List<String> args) {
		StringBuilder sb = new StringBuilder();
		String[] items = values == null ? new String[] { "" } : values.split(",");
		for (int i = 0; i < items.length; i++) {
			if (i > 0) sb.append(',');
			sb.append('?');
			args.add(items[i].trim());
		}
		return sb.toString();
	}
	// 获取评论数
	public int getCommentCount(String space_id, String owner_id) {
		// Returns -1 when no row matches, which saveMessage and isMessageExists read as not
		// stored. A stored count that is null or not a number makes parseInt throw
		// NumberFormatException.
		int comment_count = -1;
		String sql = "SELECT _id,_comment_count FROM _space_messages WHERE _space_id=? AND _owner_id=?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { space_id, owner_id });
		if (cursor != null) {
			if (cursor.moveToFirst()) comment_count = Integer.parseInt(cursor.getString(1));
			cursor.close();
		}
		return comment_count;
	}

	// 插入空间评论
	public void insertSpaceComment(String space_id,
                                   String text_message, String voice_url,
                                   String voice_duration, String music_count,
                                   String music_name, String music_size,
                                   String contact_count, String photo_count,
                                   String video_count, String thumb_url_1,
                                   String thumb_url_2, String file_count,
                                   Comment comment, String college,
                                   String college_faculty, String replied_user_id,
                                   String replied_user_name, String ownerId,
                                   SQLiteDatabase database) {
		// The columns and the 25 placeholders must stay in the same order as the argument array
		// below; _pubilsher_name is the column name the comment queries read.
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("_space_comments (");
		sb.append("_comment_id,");
		sb.append("_space_id,");
		sb.append("_publisher_id,");
		sb.append("_pubilsher_name,");
		sb.append("_publisher_avatar,");
		sb.append("_create_time,");
		sb.append("_text_message,");
		sb.append("_voice_url,");
		sb.append("_voice_duration,");
		sb.append("_music_count,");
		sb.append("_music_name,");
		sb.append("_music_size,");
		sb.append("_contact_count,");
		sb.append("_photo_count,");
		sb.append("_video_count,");
		sb.append("_thumb_url_1,");
		sb.append("_thumb_url_2,");
		sb.append("_file_count,");
		sb.append(" _status,");
		sb.append(" _college,");
		sb.append(" _college_faculty,");
		sb.append(" _replied_user_id,");
		sb.append("_replied_user_name,");
		sb.append(" _owner_id,");
		sb.append(" _floor)");
		sb.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		database.execSQL(sb.toString(), new String[] { comment.getId(), space_id,
				comment.publisher, comment.name, comment.avatar, comment.time,
				text_message, voice_url, voice_duration, music_count,
				music_name, music_size, contact_count, photo_count, video_count,
				thumb_url_1, thumb_url_2, file_count, String.valueOf(comment.status), college ,college_faculty,
				replied_user_id,replied_user_name,ownerId,comment.floor });
	}

	// 更新评论
	public void updateSpaceComment(String owner_id, String space_id, Comment comment, String space_comment_id, SQLiteDatabase database) {
		// _comment_id and _status are always written, the other fields only when non-empty; rows
		// are matched by space_comment_id, and owner_id and space_id don't narrow the update.
		ContentValues contentValues = new ContentValues();
		contentValues.put("_comment_id", comment.getId());
		if (!TextUtils.isEmpty(comment.name)) contentValues.put("_pubilsher_name", comment.name);
		if (!TextUtils.isEmpty(comment.avatar)) contentValues.put("_publisher_avatar", comment.avatar);
		if (!TextUtils.isEmpty(comment.time)) contentValues.put("_create_time", comment.time);
		if (!TextUtils.isEmpty(comment.floor)) contentValues.put("_floor", comment.floor);
		contentValues.put("_status", Integer.valueOf(comment.status));
		String whereClause = "_comment_id=?";
		String[] whereArgs = new String[] { space_comment_id };
		database.update("_space_comments", contentValues, whereClause, whereArgs);
	}

	// 删除空间评论;

	public void deleteSpaceComment(String owner_id, String space_comment_id, SQLiteDatabase database) {
		// Only _comment_id decides which rows go; owner_id isn't used.
		String deleteSpaceCommentsSQL = "DELETE FROM _space_comments WHERE _comment_id=?";
		database.execSQL(deleteSpaceCommentsSQL, new String[] { space_comment_id });
	}

	/**
	 * Deletes each comment's content rows first, then all comments of the space. The comment ids
	 * are read through DatabaseHelper while the deletes use the given database.
	 */
	public void deleteCommentsOfSpace(String space_id, SQLiteDatabase database) {
		String queryCommentsSQL = " SELECT _id,_comment_id" +
				" FROM _space_comments" +
				" WHERE _space_id= ? ";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(queryCommentsSQL, new String[]{space_id});
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String comment_id = cursor.getString(cursor.getColumnIndex("_comment_id"));
				deleteMContents(comment_id, database);
				cursor.moveToNext();
			}
			cursor.close();
		}
		String deleteSpaceCommentsSQL = "DELETE FROM _space_comments WHERE _space_id=?";
		database.execSQL(deleteSpaceCommentsSQL, new String[] { space_id });
	}

	/**
	 * Each filter is added only when non-empty; with both empty the query asks whether
	 * _space_comments has any row at all. saveComment passes null for the space, so a comment id
	 * is matched across all messages.
	 */
	public boolean hasComment(String owner_id, String space_comment_id) {
		boolean flag = false;
		String querySpaceSQL = "SELECT _id FROM _space_comments WHERE 1=1";
		List<String> conditionValuesList = new ArrayList<String>();
		String[] conditionValues = null;
		if(!TextUtils.isEmpty(owner_id)) {
			querySpaceSQL += " AND _space_id= ? ";
			conditionValuesList.add(owner_id);
		}
		if(!TextUtils.isEmpty(space_comment_id)) {
			querySpaceSQL += " AND _comment_id= ?";
			conditionValuesList.add(space_comment_id);
		}
		conditionValues = conditionValuesList.toArray(new String[] {});
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, conditionValues);
		if (cursor != null) {
			flag = cursor.moveToFirst();
			cursor.close();
		}
		return flag;
	}

	// 插入空间内容
	public void insertMContent(String parentId, MContent content,String fileType, String fileLocalUri, SQLiteDatabase database) {
		// For type 7 the base must be a non-null SyncFile, whose user id becomes _owner_id; other
		// types store " " as owner, and _extend is always " ".
		String parent_id = parentId;
		String item_id = content.getItem();
		String type = content.getType();
		String file_type=fileType;
		String file_local_uri = fileLocalUri;
		String contentMessage = content.getMessage();
		String objectData = content.getObject_data();
		// Contents of type 7 carry a SyncFile whose user id is stored as the owner
		boolean isFileContent = String.valueOf(7).equals(type);
		String extended = " ";
		String[] strArr = null;
		String ownerId=" ";
		if (isFileContent) {
			ownerId = ((SyncFile)content.getBase()).user_id;
			strArr = new String[]{parent_id, item_id, type, file_type,file_local_uri, contentMessage, objectData, extended,ownerId};
		} else {
			strArr = new String[]{parent_id, item_id, type, file_type, file_local_uri, contentMessage, objectData, extended,ownerId};
		}
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("_space_mcontents (");
		sb.append("_parent_id,");
		sb.append("_item_id,");
		sb.append("_type,");
		sb.append("_file_type,");
		sb.append("_file_local_uri,");
		sb.append(" _text_message,");
		sb.append("_object_json,");
		sb.append("_extend,");
		sb.append(" _owner_id");
		sb.append(") values (?,?,?,?,?,?,?,?,?)");
		database.execSQL(sb.toString(), strArr);
	}

	// 更新SpaceMessage表内容部分字段
	// 用于发布成功后更新item_id和content等局部字段
	private void replaceMContents(String spaceId, String objectId, List<MContent> contents,//objectId: spaceId or commentId
							   boolean isMessage, SQLiteDatabase database) {
		// Only spaceId is checked; objectId may still be empty.
		if (TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(spaceId)) return;
		// Drops the rows under objectId; buildPublishParams then deletes and re-inserts the rows
		// under spaceId from the new contents, treating them as a type-4000 message.
		deleteMContents(objectId, database);
		try {
			HashMap<String,String> challengeFields = buildPublishParams(spaceId, contents, String.valueOf(4000), null, null, database);
			updateChallengeFields(spaceId, challengeFields, database);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		String voiceUrl = null;
		for (MContent content : contents) {
			if (String.valueOf(7).equals(content.getType()) && content.getBase() != null) {
				SyncFile file = (SyncFile)content.getBase();
				String fileLocalPath = file.local_uri;
				//已经上传成功的
				database.execSQL("UPDATE _space_mcontents SET _item_id = ?, _object_json = ? WHERE _parent_id = ? AND _file_local_uri = ? AND (_item_id = ? OR _item_id is null)",new String[]{content.getItem(),content.getObject_data(),spaceId,fileLocalPath,""});
				// The first voice file's server uri is kept for the owning message or comment row.
				if (String.valueOf(6).equals(file.type)) {
					if (voiceUrl == null) voiceUrl = file.uri;
				}
			}
		}
		// 同步保存实体的文件上传状态（最多选一个）
		if (voiceUrl != null) {
			// isMessage picks the table: the message row by _space_id or the comment row by
			// _comment_id, both equal to objectId.
			if (isMessage) {
				database.execSQL("UPDATE _space_messages SET _voice_url = ? WHERE _space_id = ?",new String[]{voiceUrl,objectId});//objectId == spaceId
			} else {
				database.execSQL("UPDATE _space_comments SET _voice_url = ? WHERE _comment_id = ?",new String[]{voiceUrl,objectId});//objectId == commentId
			}
		}

	}

	/**
	 * Writes challenge columns only when a champion id exists; the other values are put even when
	 * null, which clears those columns, while _thumb_url_3 is written only when non-empty.
	 */
	private void updateChallengeFields(String spaceId,HashMap<String,String> params,SQLiteDatabase database){
		if(params!=null){
			String championId = params.get("_challenge_champion_id");
			if(TextUtils.isEmpty(championId)){
				return;
			}
			ContentValues values = new ContentValues();
			String thumb3 = params.get("_thumb_url_3");
			if(!TextUtils.isEmpty(thumb3)) {
				values.put("_thumb_url_3", thumb3);
			}
			values.put("_challenge_champion_id",championId);
			values.put("_thumb_url_2",params.get("name_thumb_2"));
			values.put("_thumb_2_height",params.get("_thumb_2_height"));
			values.put("_thumb_2_width",params.get("_thumb_2_width"));
			values.put("_challenge_photo_count",params.get("_challenge_photo_count"));
			values.put("_challenge_text",params.get("_challenge_text"));
			values.put("_challenge_music_name", params.get("_challenge_music_name"));
			values.put("_challenge_voice_url", params.get("_challenge_voice_url"));
			values.put("_challenge_extra_type", params.get("_challenge_extra_type"));
			database.update("_space_messages",values,"_space_id = ?",new String[] { spaceId });
		}
	}
	// 删除附件
	public void deleteMContents(String mObjectId, SQLiteDatabase database) {
		if (TextUtils.isEmpty(mObjectId)) {
			return;
		}
		// hasContents checks first, so an id without rows costs one query and no delete; an empty
		// id returns at once.
		if (hasContents(mObjectId)) {
			String deleteMContentsSQL = "DELETE FROM _space_mcontents WHERE 1=1 AND _parent_id=?";
			database.execSQL(deleteMContentsSQL, new String[] { mObjectId });
		}
	}

	// Returns the space ids of the matching messages, or null when the query fails
	public List<String> getSpaceIds(String ownerId,String spaceType,String messageType,String publisherId,SQLiteDatabase database,boolean normalOnly) {
		// Uses the same filters as deleteSpaceMessagesByType, so MessagesSyncTask can collect the
		// ids, delete the rows, then drop each id's content rows. Returns an empty list when
		// nothing matches.
		List<String> spaceIds = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		args.add(spaceType);
		String querySpaceSQL = "SELECT * FROM _space_messages WHERE 1=1 AND _space_type=? AND _message_type in ("+appendInArgs(messageType, args)+")";
		if(!TextUtils.isEmpty(ownerId)){
			querySpaceSQL = querySpaceSQL + " AND _owner_id = ? ";
			args.add(ownerId);
		}
		if(!TextUtils.isEmpty(publisherId)){
			querySpaceSQL = querySpaceSQL + " AND _publisher_id = ? ";
			args.add(publisherId);
		}
		if (normalOnly) {
			querySpaceSQL += " AND _status = '0' ";
		}
		String space_id;
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, args.toArray(new String[] {}));
			if (cursor == null) return null;
			if (cursor.moveToFirst()) {
				do {
					space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
					spaceIds.add(space_id);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return spaceIds;
	}

	// 查询空间内容
	/**
	 * 获取所有附件 分类：1.全部附件；2.某一类型的附件；3.某一范围的附件
	 */

	public List<MContent> getMContents(String mObjectId, String type) {
		// File type 0, which buildPublishParams stores for items that carry no file.
		return getMContentsByType(mObjectId, type, 0);
	}

	/**
	 * Both bounds are the same file type.
	 */
	public List<MContent> getMContentsByType(String mObjectId, String type, int privateType) {
		return getMContentsByRange(mObjectId, type, privateType, privateType);
	}

	/**
	 * Both bounds go into an IN, not a BETWEEN: (3, 5) returns file types 3 and 5 but not 4. type
	 * is bound twice as the content-type set.
	 */
	public List<MContent> getMContentsByRange(String mObjectId, String type, int privateTypeFrom,int privateTypeTo) {
		return getMContentsByTypes(mObjectId, type, type, privateTypeFrom,privateTypeTo);
	}

	/**
	 * Reads every matching row through cursorToContent and closes the cursor; returns an empty
	 * list when the id is empty.
	 */
	public List<MContent> getMContentsByTypes(String mObjectId, String type, String typeTo, int privateTypeFrom,int privateTypeTo) {
		List<MContent> contents = new ArrayList<MContent>();
		Cursor cursor = queryMContents(mObjectId, type,typeTo, privateTypeFrom,privateTypeTo);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contents.add(cursorToContent(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		
		return contents;
	}

	/**
	 * Returns null for an empty id; otherwise the caller owns the cursor and must close it.
	 */
	public Cursor queryMContents(String mObjectId, String type,String typeTo,int privateTypeFrom,int privateTypeTo) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(mObjectId)) return null;
		String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? and _type in(?,?) and _file_type in(?,?)";
		cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId,type,typeTo,String.valueOf(privateTypeFrom),String.valueOf(privateTypeTo)});
		return cursor;
	}

	/**
	 * Exact match on parent, owner, content type and file type; null when the id or owner is
	 * empty.
	 */
	public List<MContent> getMContentsByOwner(String mObjectId, String ownerId, String type, int privateType) {
		List<MContent> contents = null;
		if (!TextUtils.isEmpty(mObjectId) && !TextUtils.isEmpty(ownerId)) {
			contents = new ArrayList<MContent>();
			String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? AND _owner_id=? and _type =? and _file_type =?";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId,ownerId,type,String.valueOf(privateType)});
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contents.add(cursorToContent(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return contents;
	}

	/**
	 * Returns the file items (type 7) of one parent; both placeholders are bound to 7. Null for an
	 * empty id.
	 */
	public List<MContent> getMediaMContents(String mObjectId) {
		List<MContent> contentList = null;
		if (TextUtils.isEmpty(mObjectId)) {
			AppLogger.warn("SpaceMessageProcessor", "Parameters empty.");
		} else {
			contentList = new ArrayList<MContent>();
			String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? AND ( _type = ? OR _type = ?)";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId, String.valueOf(7), String.valueOf(7)});
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contentList.add(cursorToContent(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return contentList;
	}

    /**
     * Every content row of the parent regardless of type; null for a blank id.
     */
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

    /**
     * Returns the localized add-to-group notice when the message has a type-32 item, else null.
     */
    public String getAddToGroupNotice(String messageId) {
        String notice = null;
        if (!StringUtils.isBlank(messageId)) {
            Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT * FROM _space_mcontents WHERE _parent_id=? AND _type = ?", new String[]{messageId, String.valueOf(32)});
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                notice = BaseApplication.getInstance().getString(R.string.notice_add_to_group);
            }
        }
        return notice;
    }


    /**
     * Photo-wall items (space type 4, message type 1603) of one publisher.
     */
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

    /**
     * messageType goes into the SQL text as is, so it must be a comma list of numbers. One entry
     * per message id: when a message has several file items, the last row read wins. Filtering
     * m._type in WHERE drops messages that have no file item.
     */
    public Map<String, MContent> mapContentsByMessageId(String owner, String spaceType, String messageType, String publisher) {
        Map<String, MContent> result = new HashMap<String, MContent>();
        String sql = "SELECT m.* FROM _space_messages s LEFT JOIN _space_mcontents m ON s._space_id=m._parent_id  WHERE s._space_type=? AND s._message_type IN ("
                + messageType + ") AND s._publisher_id=? AND m._type=? ";
        String[] args = new String[]{spaceType, publisher, String.valueOf(7)};
        if(owner != null){
            sql += " AND s._owner_id=?";
            args = new String[]{spaceType, publisher, String.valueOf(7), owner};
        }
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MContent content = cursorToContent(cursor);
                    result.put(content.getMessageId(), content);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Rows join photo items (file type 3) with their messages; the caller closes the cursor.
     */
    public Cursor queryMessagesByPublisher(String publisher, String spaceType, String messageType) {
        Cursor cursor = null;
        cursor = DatabaseHelper.getInstance().rawQuery("SELECT m.*, s.* FROM _space_messages s left join _space_mcontents m on s._space_id=m._parent_id WHERE _publisher_id=? AND _space_type = ? AND _message_type = ? AND m._file_type = ?", new String[]{publisher, spaceType, messageType, String.valueOf(3)});
        return cursor;
    }

    /**
     * Requires the _type, _item_id, _object_json, _text_message and _parent_id columns; the file
     * object isn't rebuilt, only its JSON string kept as object data.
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


    /**
     * True when at least one content row has this parent id.
     */
    public boolean hasContents(String id) {
        boolean result = false;
        Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT _id FROM _space_mcontents WHERE _parent_id=?", new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A non-numeric type throws NumberFormatException.
     */
    public Cursor queryMessagesByType(Context context, String ownerId, String type) {
        int[] types = { Integer.valueOf(type) };
        return queryMessagesByTypes(context, ownerId, types, false, null);
    }

    /**
     * Message types 0 and 4000.
     */
    public Cursor queryMessagesByOwner(Context context, String ownerId, boolean followedMsgOnly) {
        int[] types = { 0, 4000 };
        return queryMessagesByTypes(context, ownerId, types, followedMsgOnly, null);
    }

    /**
     * Builds the message-list query for the current view mode. In view mode two, space type 2 and
     * the default enterprise are used, types is ignored in favour of types 0 and 2, and
     * followedMsgOnly keeps posts from followed users or the login user. Otherwise space type 0
     * and enterprise "1" apply, with types inlined. The publisher name prefers a non-blank friend
     * alias, then the friend name. Newest first.
     */
    public Cursor queryMessagesByTypes(Context context, String ownerId, int[] types, boolean followedMsgOnly, String status) {
        String spaceType = String.valueOf(0);
        String enterpriseId = "1";
        if (LoochaSettings.isViewModeTwo()) {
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
        if (LoochaSettings.isViewModeTwo()) {
            sql += " AND (_message_type=2 OR _message_type=0)";
            // The follow subquery and the login-user test share one parenthesis; args are appended
            // in the order their placeholders appear.
            if (followedMsgOnly) {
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

    /**
     * Messages with a positive rank score, except type 4000, highest score first, then latest
     * update.
     */
    public Cursor queryRankedMessages(Context context, int limit) {
        String sql = "SELECT w.*,f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else w._publisher_name  end _publisher_name FROM _space_messages w left join _friends f on f._friend_id=w._publisher_id";
        sql += " where _message_type <> 4000";
        sql += " AND _message_rank_score is not null";
        sql += " AND _message_rank_score > 0";
        sql += " ORDER BY _message_rank_score DESC, _update_time DESC";
        // Rounds the limit up past the next multiple of 20: 0 or 19 give 20, 20 gives 40, 45 gives
        // 60.
        sql += " LIMIT " + ((limit / 20 + 1) * 20);
        return DatabaseHelper.getInstance().query(sql);
    }

    /**
     * Exposes the friend flag as _flag and the message's own flag as _message_flag;
     * parseSpaceMessage needs the latter.
     */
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
     * Uses the stored message when present. Otherwise, with exceptId as owner, it fetches the
     * message from the server: a successful fetch returns an empty cursor while the save runs
     * later, and a failure returns null.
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

    /**
     * Returns the first row published by someone other than exceptId, or null; the cursor is
     * closed inside cursorToSpaceMessage.
     */
    public SpaceMessage getSpaceMessage(Context context, String spaceId, String exceptId) {
        Cursor cursor = queryOtherPublisherMessages(context, spaceId, exceptId);
        return cursorToSpaceMessage(cursor);
    }

    /**
     * Builds a SpaceMessage from the first row and closes the cursor; null when there are no rows.
     * Only id, type, publisher, times, realtime counts, message info, share fields and group are
     * filled, not the contents.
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
                // Flags are read as integers, so the realtime info holds "1" or "0", never "true";
                // the writers in this class store 1 only for "true".
                realtimeInfo.setCommendation_count(String.valueOf(commendationCount));
                realtimeInfo.setCommendation_flag(String.valueOf(commendationed));
                realtimeInfo.setComment_count(commentCount);
                realtimeInfo.setShare_count(String.valueOf(shareCount));
                realtimeInfo.setShare_flag(String.valueOf(shared));
                realtimeInfo.setIsPair(isPair);
                realtimeInfo.setCanRush(canRushPair);

                result = new SpaceMessage();
                result.setRealtimeInfo(realtimeInfo);
                // Provisional info from the columns, replaced wholesale below when
                // _message_info_buf holds JSON.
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

                int columnIndex = cursor.getColumnIndex("_shared_message");
                if (columnIndex != -1) {
                    result.setSharedMessage(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("_share_attach_text");
                if (columnIndex != -1) {
                    result.setShareAttachMessage(cursor.getString(columnIndex));
                }

                // _thumb_url_3 is read as Group JSON; a value that doesn't parse is logged and
                // leaves group unset.
                columnIndex = cursor.getColumnIndex("_thumb_url_3");
                if (columnIndex != -1) {
                    String groupContent = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(groupContent)) {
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
     * Falls back to FriendNewsManager when the message isn't stored here.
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

    /**
     * Null when the space id has no row; null counts read through getInt come back as 0.
     */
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

    /**
     * Space type 5 only. publisher filters _owner_id; type 2002 keeps status-0 rows, and 2005 is
     * listed oldest first, the rest newest first.
     */
    public Cursor queryEnterpriseMessages(Context context, String enterpriseId, String publisher, String messageType) {
        String sql = "SELECT s.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else s._publisher_name  end  _publisher_name  FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id ";
        List<String> args = new ArrayList<String>();
        sql += " where _space_type=5";
        sql += " AND _message_type=?";
        args.add(String.valueOf(messageType));
        if (!StringUtils.isBlank(publisher)) {
            sql += " AND _owner_id =?";
            args.add(publisher);
        }
        if (!StringUtils.isBlank(enterpriseId)) {
            sql += " AND _enterprise_id=?";
            args.add(enterpriseId);
        }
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

    /**
     * Space type 4, without paging.
     */
    public Cursor queryMessagesByTypeAndOwner(Context context, String type, String ownerId, String dataSource) {
        String spaceType = String.valueOf(4);
        return queryMessagesForSpace(context, spaceType, type, ownerId, dataSource);
    }

    public Cursor queryMessagesForSpace(Context context, String spaceType, String collectedMessageType, String ownerId, String dataSource) {
        return queryPagedMessages(context, spaceType, collectedMessageType, ownerId, dataSource, -1, -1);
    }

    /**
     * dataSource filters _publisher_id. There is no ORDER BY, so LIMIT pages follow SQLite's row
     * order; a negative startPos returns all rows.
     */
    public Cursor queryPagedMessages(Context context, String spaceType, String collectedMessageType, String ownerId, String dataSource, int startPos, int pageCount) {
        AppLogger.debug("AbstractBaseProcessor", new Object[]{"getCursorForSpaceMessage startPos: ", String.valueOf(startPos), " pageCount: ", String.valueOf(pageCount)});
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
        if (startPos >= 0) {
            sql += " LIMIT " + startPos + "," + pageCount;
        }

        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args.toArray(new String[args.size()]));
        return cursor;
    }
	

	/**
	 * Same rows as queryPagedMessages but newest first, read through rawQuery2.
	 */
	public Cursor queryMessagePage(Context context, String spaceType, String messageType, String ownerId, String publisherId, int startPos, int pageCount) {
		AppLogger.debug("AbstractBaseProcessor", "getCursorForSpaceMessage startPos: ", String.valueOf(startPos), " pageCount: ", String.valueOf(pageCount));
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, f._flag as _flag, s._flag as _message_flag, "
				+ "case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias "
				+ "when f._name is not null then f._name "
				+ "else s._publisher_name end "
				+ " _publisher_name " + " FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id" +
				" where _space_type=? AND _message_type=?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(spaceType));
		args.add(String.valueOf(messageType));
		if (!StringUtils.isBlank(ownerId)) {
			sql.append(" AND _owner_id =?");
			args.add(ownerId);
		}
		if (!StringUtils.isBlank(publisherId)) {
			sql.append(" AND _publisher_id =?");
			args.add(publisherId);
		}
		sql.append(" ORDER BY _create_time DESC");
		if (startPos >= 0) {
			sql.append(" LIMIT " + startPos + "," + pageCount);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * Skips rows with _status '1'. publisherMessageTypes and limit go into the SQL text as given;
	 * limit "-1" means no limit.
	 */
	public Cursor queryPublisherMessages(Context context, String publisherId, String limit, String publisherMessageTypes, String ownerId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM _space_messages WHERE 1=1 AND _publisher_id=? AND _status NOT IN ('1') ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(publisherId));
		if (!StringUtils.isBlank(ownerId)) {
			sql.append(" AND _owner_id=?");
			args.add(ownerId);
		}
		if (!StringUtils.isBlank(publisherMessageTypes)) {
			sql.append(" AND _message_type in (" + publisherMessageTypes + ")");
		}
		sql.append(" ORDER BY _create_time DESC ");
		if (!String.valueOf(-1).equals(limit)) {
			sql.append(" LIMIT " + limit);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * limit must parse as an integer; -1 means no limit.
	 */
	public Cursor queryPublisherPhotoMessages(Context context, String publisherId, String limit) {
		int pageSize = Integer.valueOf(limit);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM _space_messages WHERE 1=1 AND _publisher_id=? AND _message_type=1603 ORDER BY _create_time DESC ");
		if (pageSize != -1) {
			sql.append(" LIMIT " + pageSize);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(publisherId) });
	}

	/**
	 * Deletes the publisher's stored 1603 rows and, when any went, the sync record
	 * fetchCampusSpace keeps for that publisher without a group, so a following next-page request
	 * returns 0; then notifies the photo lists. Returns whether a notification was sent.
	 */
	public boolean deletePublisherPhotoMessages(Context context, String publisherId) throws Exception {
		boolean flage = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int no = db.delete("_space_messages", "_publisher_id=? AND _message_type=?", new String[] { publisherId, String.valueOf(1603) });
		if (no > 0) {
			String syncKey = buildCacheKey("campus_space", null, String.valueOf(1603), publisherId);
			SyncTimesManager.getInstance().deleteSyncTimes(db, syncKey);
			flage = notifySpaceTableChanged("_campus_space_photo");
		}
		return flage;
	}

	/**
	 * Type-8 messages of one space owner, newest first; limit must parse as an integer and -1
	 * means no limit.
	 */
	public Cursor queryOwnerMessages(Context context, String ownerId, String limit) {
		int pageSize = Integer.valueOf(limit);
		StringBuffer sql = new StringBuffer();
		String alias = "s._publisher_name";
		sql.append("SELECT s.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias "
				+ "when f._name is not null then f._name " + "else "
				+ alias + " end " + " _publisher_name " + " FROM _space_messages s left join _friends f on f._friend_id = s._publisher_id " + " where s._owner_id=? AND s._message_type=8 " + "ORDER BY s._create_time DESC ");
		if (pageSize != -1) {
			sql.append(" LIMIT " + pageSize);
		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(ownerId) });

	}

	/**
	 * sort is appended after ORDER BY as given. Both the publisher and the replied user get a
	 * friend alias or name when non-blank, and the stored publisher name is also exposed as
	 * _raw_name.
	 */
	public Cursor queryCommentsSorted(Context context, String spaceId, String sort) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT s.*," + "s._pubilsher_name _raw_name, " + "f._flag, " + "case when f._alias is not null and length(trim(f._alias))>0 then f._alias when f._name is not null and length(trim(f._name))>0 then f._name else s._pubilsher_name end _pubilsher_name, " + "case when f2._alias is not null and length(trim(f2._alias))>0 then f2._alias when f2._name is not null and length(trim(f2._name))>0 then f2._name else s._replied_user_name end _replied_user_name " +
				" FROM _space_comments s" + " left join _friends f on s._publisher_id = f._friend_id " + " left join _friends f2 on s._replied_user_id = f2._friend_id " + " WHERE s._space_id=?");
		if (!StringUtils.isBlank(sort)) {
			sql.append(" ORDER BY " + sort);

		}
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(spaceId) });
	}

	/**
	 * Newest comments first, with the same publisher-name rule as queryCommentsSorted.
	 */
	public Cursor queryComments(Context context, String spaceId) {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, s._pubilsher_name _raw_name, f._flag, " + "case when f._alias is not null and length(trim(f._alias))>0 then f._alias " + "when f._name is not null and length(trim(f._name))>0 then f._name " +
				"else s._pubilsher_name end " + "_pubilsher_name " + " FROM _space_comments s left join _friends f on s._publisher_id = f._friend_id " + "WHERE s._space_id=?" + " ORDER BY s._create_time DESC");
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(spaceId) });
	}

	/**
	 * db.replace inserts, or on a conflict with the table's keys overwrites the stored row.
	 */
	private void saveMessageCredit(MessageCredit messageCredit, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("_space_id", messageCredit.message_id);
		values.put("_get_credit", messageCredit.credit);
		db.replace("_space_message_credit", null, values);
	}

	/**
	 * Where clause "1" matches every row.
	 */
	private void clearMessageCredits(SQLiteDatabase db) {
		db.delete("_space_message_credit", "1", null);
	}

	/**
	 * CompeteInfo is stored through SaveMessageTask like any SpaceMessage; modifySpaceTable
	 * decides whether "space_content" is notified.
	 */
	public void saveCompeteInfo(CompeteInfo competeInfo, boolean modifySpaceTable) {
		DatabaseHelper.getInstance().runAsync(new SaveMessageTask(competeInfo, modifySpaceTable));
	}

	/**
	 * Joins stored credits onto messages, reporting 0 where none is stored. The 18 arguments
	 * follow the placeholders in order: the nine listed message types in space type 0 owned by
	 * ownerId, type 0 in space type 4 by publisherId, types 4000 and 13 by publisherId, and
	 * enterprise "1". Newest first.
	 */
	public Cursor queryCreditedMessages(Context context, String ownerId, String publisherId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT s.*, case when " + " c._get_credit is null then 0 else c._get_credit end as _get_credit" + " FROM _space_messages as s left join _space_message_credit as c on s._space_id = c._space_id"
				+ " WHERE (" + "(_space_type=? AND _message_type in(?,?,?,?,?,?,?,?,?) AND _owner_id=?) OR " + " (_space_type=? AND _message_type=? AND _publisher_id=?)) OR (_message_type in(?,?) AND _publisher_id=?) AND _enterprise_id=? ORDER BY s._create_time DESC");
		return DatabaseHelper.getInstance().rawQuery2(sql.toString(), new String[] { String.valueOf(0), String.valueOf(0), String.valueOf(4000), String.valueOf(13),
				String.valueOf(14), String.valueOf(6201), String.valueOf(6202), String.valueOf(6203), String.valueOf(6204), String.valueOf(6205), ownerId,
				String.valueOf(4), String.valueOf(0), publisherId, String.valueOf(4000), String.valueOf(13), publisherId, "1" }

		);
	}

	/**
	 * Asks the server for one message with v=2. On success the save is queued and an empty
	 * one-column cursor is returned as a success marker; a status message of "19" shows the
	 * not-exist toast. Returns null on any failure.
	 */
	public Cursor fetchSpaceMessage(String ownerId, String messageId) {
		final String[] projection = new String[] { "_id" };
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("space_owner_id", ownerId);
		params.put("message_id", messageId);
		try {
			List<FormField> fields = new ArrayList<FormField>();
			StringFormField vField = new StringFormField();
			vField.setName("v");
			vField.setBody("2");
			fields.add(vField);
			ServerResponseSpace serverResponseSpace = requestWithParams(params, ApiEndpoint.MyspaceOwnerMessageQuery, fields, ServerResponseSpace.class);
			if (serverResponseSpace != null) {
				SpaceMessage spaceMessage = serverResponseSpace.spacemessage;
				if (spaceMessage != null) {
					DatabaseHelper.getInstance().runAsync(new SaveMessageTask(spaceMessage, true));
					return new MatrixCursor(projection);
				}
			}
		} catch (ServerResponseException sre) {
			if(TextUtils.equals(sre.getStatusMessage(), String.valueOf(19))) {
				AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.space_message_not_exist), Toast.LENGTH_SHORT,
						1);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the first row into a CacheContent; null for a null or empty cursor. The cursor must
	 * include _message_flag, as queryMessagesBySpace, queryPagedMessages and queryMessagePage
	 * provide, or getInt(-1) throws. The cursor is left open.
	 */
	public static CacheContent parseSpaceMessage(Cursor cursor) {
		CacheContent cacheContent = null;
		if (cursor != null && cursor.moveToFirst()) {
			String messageId = cursor.getString(cursor.getColumnIndex("_space_id"));
			String spaceOwnerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
			String spaceType = cursor.getString(cursor.getColumnIndex("_space_type"));
			String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
			String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
			String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
			String publisherAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
			String createTime = cursor.getString(cursor.getColumnIndex("_create_time"));
			String updateTime = cursor.getString(cursor.getColumnIndex("_update_time"));
			String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
			String textContent = cursor.getString(cursor.getColumnIndex("_text_message"));
			String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
			String voiceDuration = cursor.getString(cursor.getColumnIndex("_voice_duration"));
			int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
			String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
			long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
			int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
			int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
			int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
			String thumbUrlNormal = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
			String thumbUrlLarge = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
			int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
			String enterpriseId = cursor.getString(cursor.getColumnIndex("_enterprise_id"));

			int commentedCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
			String commentedStr = cursor.getString(cursor.getColumnIndex("_commendationed"));
			// Accepts both the stored 1 and the string "true".
			boolean commended = "1".equals(commentedStr) || String.valueOf(true).equals(commentedStr);

			int forwardCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
			boolean forwarded = cursor.getInt(cursor.getColumnIndex("_shared")) == 0 ? false : true;

			int userLevel = cursor.getInt(cursor.getColumnIndex("_user_level"));
			String userHonoraryTitle = cursor.getString(cursor.getColumnIndex("_user_honorary_title"));

			String stationeryName = cursor.getString(cursor.getColumnIndex("_stationery_name"));

			int msgFlag = cursor.getInt(cursor.getColumnIndex("_message_flag"));

			boolean isPair = "true".equals(cursor.getString(cursor.getColumnIndex("_is_pair")));
			int pairCount = cursor.getInt(cursor.getColumnIndex("_pair_number"));
			String canRushStr = cursor.getString(cursor.getColumnIndex("_can_rush_pair"));
			// A missing value counts as allowed
			boolean canPair = (null == canRushStr || "true".equals(canRushStr));

			cacheContent = new CacheContent(messageId, spaceOwnerId, publisherId, spaceType, messageType, publisherName, publisherAvatar, commentCount, updateTime, textContent, voiceUrl, voiceDuration, musicCount, musicName, musicSize, contactCount, photoCount, videoCount, thumbUrlNormal,
					thumbUrlLarge, fileCount, enterpriseId, createTime, commentedCount, commended, forwardCount, forwarded
					);
			cacheContent.userLevel = userLevel;
			cacheContent.userHonoraryTitle = userHonoraryTitle;
			cacheContent.messageFlag = msgFlag;
			cacheContent.paired = isPair;
			cacheContent.pairNumber = pairCount;
			cacheContent.canPair = canPair;

			if(StringUtils.isNotBlank(stationeryName)) {
				Stationery stationery = new Stationery(stationeryName);
				String size = cursor.getString(cursor.getColumnIndex("_stationery_font_size"));
				String textColor = cursor.getString(cursor.getColumnIndex("_stationery_text_color"));
				stationery.fontSize = size;
				stationery.textColor = textColor;
				cacheContent.stationery = stationery;
			}

			int index  = cursor.getColumnIndex("_shared_message");
			if(index != -1) {
				cacheContent.sourceId = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_share_attach_text");
			if(index != -1) {
				cacheContent.shareAttachText = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_message_info_buf");
			if(index != -1) {
				String infoStr = cursor.getString(index);
				if (!StringUtils.isBlank(infoStr)) {

					try {
						SpaceMessageContent messageContent = JsonSerializer.fromJsonString(infoStr,
								SpaceMessageContent.class);
						cacheContent.sourceMessage = messageContent;
					} catch(Exception e) {
						e.printStackTrace();
					}

				}
			}
			try{
				// _flag here is the friend flag; without the column, "0" is passed to isFriend.
				int flagIndex = cursor.getColumnIndex("_flag");
				String flag = flagIndex == -1?"0":cursor.getString(flagIndex);
				FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
				cacheContent.friend =   friendProcessor.isFriend(flag);
			}catch(Exception e){
				e.printStackTrace();
			}

			index = cursor.getColumnIndex("_web_link");
			if(index != -1) {
				cacheContent.webLink = cursor.getString(index);
			}
		}
		return cacheContent;
	}

	public void handleMessageIds(Set<String> msgIds, boolean flag) {

	}

	/**
	 * Returns the server's response string for the link query, or null on any failure.
	 */
	public String fetchMessageResponse(String messageId,String type) {

		String response = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", messageId);

		List<FormField> bodies = new ArrayList<FormField>(1);

		FormField bodyFiled = new StringFormField();
		bodyFiled.setName("type");
		bodyFiled.setBody(type);
		bodies.add(bodyFiled);

		try {
			ServerResponse serverResponse = requestWithParams(params, ApiEndpoint.CampusLinkQuery, bodies, ServerResponse.class);
			if (serverResponse != null) {
				response = serverResponse.response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}
    /**
     * Saves the credits and the new 'message_credit_time' cursor in one transaction; on failure
     * both roll back, and the "my_space" lists are notified either way.
     */
    public static class MessageCreditsSyncTask extends DatabaseTask {

        private MessageCredits credits;

        public MessageCreditsSyncTask(MessageCredits credits) {
            this.credits = credits;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (credits != null) {
                SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
                try {
                    if (credits.messageCredits != null) {
                        for (MessageCredit credit : credits.messageCredits) {
                            SpaceMessageProcessor3.getInstance().saveMessageCredit(credit, db);
                        }
                    }
                    if (!StringUtils.isBlank(credits.after)) {
                        SyncTimesManager.getInstance().saveSyncAfter(db, "message_credit_time", credits.after);
                    }
                    DatabaseHelper.getInstance().markTransactionSuccessful(db);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseHelper.getInstance().endTransaction(db);
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
            }
            return false;
        }
    }

    /**
     * Arguments reach updateShareCount by position: ownerId as the space id, messageKey as the
     * share count, extra as the shared flag.
     */
    public static class SpaceInsertTask extends DatabaseTask {

        private String ownerId;
        private String messageKey;
        private String extra;

        public SpaceInsertTask(String ownerId, String messageKey, String extra) {
            this.ownerId = ownerId;
            this.messageKey = messageKey;
            this.extra = extra;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().updateShareCount(ownerId, messageKey, extra, database);
            SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
            return false;
        }
    }
    /**
     * Saves one page of comments in a transaction together with the comment paging cursors under
     * "_space_comment_<id>". When forceUpdate is false and the page reports all as "false", the
     * message's stored comments are cleared first. The comments URI is notified even after a
     * failure.
     */
    private static class SpaceCommentTask extends DatabaseTask{

        private SpaceMessage message;
        private boolean forceUpdate;
        public SpaceCommentTask(SpaceMessage message, boolean forceUpdate){
            this.message = message;
            this.forceUpdate = forceUpdate;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (message == null)
                return false;

            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();

                if (!forceUpdate && String.valueOf(false).equals(message.getAll())) {
                    SpaceMessageProcessor3.getInstance().deleteCommentsOfSpace(message.getMessage(), db);
                }
                List<Comment> comments = message.getComments();
                if (comments != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        Comment comment = comments.get(i);
                        SpaceMessageProcessor3.getInstance().saveComment(message.getMessage(), message.getOwner(), comment, db);
                    }
                }
                // The cursors commit with the comments, so loadSpaceMessage pages from what was
                // actually saved.
                SyncTimesManager.getInstance().writeBatch(db, "_space_comment_" + message.getMessage(), message.getAfter(), message.getBefore());

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.endTransaction();
            }
            SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
            return false;
        }
    }

    /**
     * Writes a message's realtime counts, credit info and message info to _space_messages and to
     * FriendNewsManager's rows; a failure in either write is ignored.
     */
    public static class RealtimeInfoTask extends DatabaseTask{

        private SpaceMessage message;

        public RealtimeInfoTask(SpaceMessage message){
            this.message = message;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (message != null) {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                SpaceRealtimeInfo realtimeInfo = message.getRealtimeInfo();
                CreditInfo creditInfo = null;
                Map<Integer, String> messageInfo = message.getMessageInfo();
                // Keys 9 and 10 feed the credit info, 19 and 21 the pair flags; without message
                // info only the server's realtime info is written.
                if (messageInfo != null) {
                    creditInfo = new CreditInfo();
                    creditInfo.level = messageInfo.get(9);
                    creditInfo.honorary_title = messageInfo.get(10);
                    if (realtimeInfo == null) {
                        realtimeInfo = new SpaceRealtimeInfo();
                    }
                    realtimeInfo.setIsPair(messageInfo.get(19));
                    realtimeInfo.setCanRush(messageInfo.get(21));
                }
                if (realtimeInfo != null || creditInfo != null) {
                    try {
                        SpaceMessageProcessor3.getInstance().updateSpaceMessageInfo(message.getMessage(), realtimeInfo, creditInfo,
                                messageInfo, database);
                        FriendNewsManager.getInstance().updateMessageRow(message.getMessage(), realtimeInfo, creditInfo,
                                messageInfo, database);
                    } catch (Exception e) {
                    }
                    try {
                        FriendNewsManager.getInstance().updateRealtimeInfo(message.getMessage(), realtimeInfo, database);
                    } catch (Exception e) {
                    }
                    // The notifications are sent even when both updates above failed; the own
                    // space's list is told too, so that its rows show the new counts.
                    SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_space_real_time");
                    SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
                }


            }   
            return false;
        }
    }

    /**
     * Saves a list through the base class's saveEntities inside a transaction, then notifies the
     * shared URIs (null key) and the "space_content_new" URI.
     */
    public static class MessageListTask extends DatabaseTask{
        private List<SpaceMessage> messages;
        public MessageListTask(List<SpaceMessage> messages){
            this.messages = messages;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (messages != null) {
                SQLiteDatabase db = null;
                try {
                    db = DatabaseHelper.getInstance().getWritableDatabase();
                    db.beginTransaction();
                    SpaceMessageProcessor3.getInstance().saveEntities(db, messages);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged((String)null);
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("space_content_new");
            }
            return false;
        }
    }

    /**
     * Replaces the _photo_space blobs with one page and saves its paging cursors; it runs without
     * a transaction.
     */
    public static class MessagesWriteTask extends DatabaseTask {

        private Myspace space;
        private String key;
        private String tableName;

        public MessagesWriteTask(Myspace space, String key, String tableName) {
            this.space = space;
            this.key = key;
            this.tableName = tableName;
        }

        @Override
        public int getPriority() {
            // Priority 0, while the other database tasks here return -1.
            return 0;
        }

        @Override
        public boolean execute() throws Exception {
            if (space.messages != null) {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                // A complete result ("true") stores before "0", which the next-page requests treat
                // as the end of the list.
                if (String.valueOf(true).equals(space.getAll())) {
                    space.setBefore("0");
                }
                SpaceMessageProcessor3.getInstance().deletePhotoSpace(database);
                for (SpaceMessage message : space.messages) {
                    SpaceMessageProcessor3.getInstance().savePhotoSpaceMessage(database, message);
                }
                if (!StringUtils.isBlank(space.getAfter())) {
                    SyncTimesManager.getInstance().saveSyncAfter(database, tableName, space.getAfter());
                }
                if (!StringUtils.isBlank(space.getBefore())) {
                    SyncTimesManager.getInstance().saveSyncBefore(database, tableName, space.getBefore());
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged(key);
            }
            return false;
        }
    }



    /**
     * Saves one page of messages in a transaction. tableName is the sync key for the paging
     * cursors and key the notification category; owner, sourceId, type and extra are the owner,
     * space type, message-type list and publisher filters for the rows a page replaces.
     */
    protected static class MessagesSyncTask extends DatabaseTask {


        private String tableName;
        private String key;
        private Myspace space;
        private String owner;
        private String type;
        private String sourceId;
        private String extra;
        /**
         * True for next-page requests: no rows are deleted, and a complete result stores before
         * "0".
         */
        private boolean skipComments = false;
        /**
         * Forces the delete in execute even when the page reports all as "true".
         */
        private boolean keepExisting = false;
        /**
         * Passed as normalOnly, so the replacement only touches rows whose _status is '0'.
         */
        private boolean fromCache = false;

        public MessagesSyncTask(Myspace space, String key, String tableName, String owner, String sourceId, String type, String extra, boolean skipComments) {
            this(space, key, tableName, owner, sourceId, type, extra, skipComments, false);
        }

        public MessagesSyncTask(Myspace space, String key, String tableName, String owner, String sourceId, String type, String extra, boolean skipComments, boolean keepExisting) {
            this.space = space;
            this.key = key;
            this.tableName = tableName;
            this.owner = owner;
            this.sourceId = sourceId;
            this.type = type;
            this.extra = extra;
            this.skipComments = skipComments;
            this.keepExisting = keepExisting;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        @Override
        public boolean execute() throws Exception {
            if (space.messages != null) {
                SQLiteDatabase database = null;
                try {
                    database = DatabaseHelper.getInstance().getWritableDatabase();
                    database.beginTransaction();
                    if (!skipComments) {
                        // Replacement runs when the page isn't complete or keepExisting is set.
                        // Example: first page, all "true", keepExisting false: nothing is deleted
                        // and saveEntities updates or inserts each message; all "false": matching
                        // rows and their content rows are deleted first.
                        if (!String.valueOf(true).equals(space.getAll()) || keepExisting) {
                            List<String> ids = SpaceMessageProcessor3.getInstance().getSpaceIds(owner, sourceId, type, extra, database, fromCache);
                            SpaceMessageProcessor3.getInstance().deleteSpaceMessagesByType(owner, sourceId, type, extra, database, fromCache);
                            for (String id : ids) {
                                SpaceMessageProcessor3.getInstance().deleteMContents(id, database);
                            }
                        }
                    } else {
                        if (String.valueOf(true).equals(space.getAll())) {
                            space.setBefore("0");
                        }
                    }
                    // saveEntities from the base class stores each message, and the cursors are
                    // saved in the same transaction.
                    SpaceMessageProcessor3.getInstance().saveEntities(database, space.messages);
                    if (!StringUtils.isBlank(space.getAfter())) {
                        SyncTimesManager.getInstance().saveSyncAfter(database, tableName, space.getAfter());
                    }
                    if (!StringUtils.isBlank(space.getBefore())) {
                        SyncTimesManager.getInstance().saveSyncBefore(database, tableName, space.getBefore());
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.endTransaction();
                    }
                }
                if (String.valueOf(2005).equals(type)) {
                    Set<String> ids = new HashSet<>();
                    if (!TextUtils.isEmpty(owner)) {
                        ids.add(owner);
                    }else {
                        for (SpaceMessage message : space.messages) {
                            String userId = message.getOwner();
                            if (!TextUtils.isEmpty(userId))
                                ids.add(userId);
                        }
                    }
                    SpaceMessageProcessor3.getInstance().handleMessageIds(ids, true);
                }
                // Notified after the transaction ends, even when it was rolled back.
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged(key);
            }
            return false;
        }
    }

	/**
	 * Inserts a new _space_messages row for a message, after recording the publisher's and
	 * commenters' verify states and saving its comments. The row is only written when the message
	 * has Content with a content list.
	 */
	public void saveSpaceMessage(SpaceMessage space,SQLiteDatabase db) throws Exception{
		Content content = space.getContent();

		if(content != null){
			try {
				VerifiedUserProcessor.getInstance().verifyUser(content.publisher, content.verifyState, db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		String id = space.getMessage();
		String owner = space.getOwner();
		String spaceType = space.getSpace_type();

		//save comments
		List<Comment> comments = space.getComments();
		// Comments are saved before the message row; each one's verify state is recorded first.
		if(comments != null){
			for(int i = 0;i<comments.size();i++){
				Comment comment = comments.get(i);
				try {
					VerifiedUserProcessor.getInstance().verifyUser(comment.publisher, comment.verifyState, db);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.saveComment(id, owner, comment, db);
			}
		}



		if (content != null) {
			int contentFlag = content.flag;
			List<MContent> mcontents = content.content;
			if (mcontents != null) {
				//save space message
				String message = id;
				String message_type = space.getMessage_type();
				String publisher = content.publisher;
				String name = content.name;
				String avatar = content.avatar;
				String count = String.valueOf(content.count);
				String time = space.isTopicMessage() ? content.time : content.time;
				String update = content.update;

				String name_message_text = null;
				String name_message_title = null;
				String name_voice_url = null;
				String name_voice_duration = null;
				String name_music_count = null;
				String name_music_name = null;
				String map_name_music_size = null;
				String name_contact_count = null;
				String name_photo_count = null;
				String name_video_count = null;
				String name_thumb_1 = null;
				String name_thumb_2 = null;
				String name_file_count = null;
				String name_web_link = null;

				String _college = null;
				String _college_faculty = null;
				String _thumb_url_3 = null;
				String _thumb_1_width = null;
				String _thumb_1_height = null;
				String _commendation_count = null;
				String _commendationed = null;
				String _share_count = null;
				String _shared = null;
				String _enterprise_id = space.getEnterprise_id();
				String _home = content.home;
				String _challenge_champion_id = null;
				String _challenge_photo_count = null;
				String _challenge_text = null;
				String _thumb_2_width = null;
				String _thumb_2_height = null;
				String _status = String.valueOf(space.getStatus());
				String _comment_count = null;
				String _message_medal = "0";
				String _music_name = null;
				String _voice_url = null;
				String _challenge_extra_type = null;
				String _level = null;
				String _honorary_title = null;
				String _has_medal = "0";
				int _flag = contentFlag;
				String _stationery_name = null;
				String _stationery_font_size = null;
				String _stationery_text_color = null;

				String _pair_number = null;
				String _reply_user_ids = null;
				
				String _shared_message = null;
				String _share_attach_text = null;
				String _register_text = null;

				SpaceMessageContent _spaceMessageContent = null;
				String _group_id = null;
				// Group JSON, later replaced by the video uri when the contents produce one; the
				// value goes into _thumb_url_3.
				_group_id = space.group !=null?JsonSerializer.toJson(space.group):null;

				CreditInfo creditInfo = new CreditInfo();
				// Message-info keys: 1, 2 and 12 fill the pk_status, total_score and
				// message_rank_score slots of insertSpaceMessage, 9 and 10 the level and title, 19
				// and 21 the is_pair and can_rush_pair slots, and 41 the flag when numeric.
				// Without info, type 4000 puts the bet score in the total_score slot.
				if (space.getMessageInfo() != null) {
					_comment_count = space.getMessageInfo().get(1);
					_message_medal = space.getMessageInfo().get(2);
					creditInfo.level = space.getMessageInfo().get(9);
					creditInfo.honorary_title = space.getMessageInfo().get(10);
					_has_medal = space.getMessageInfo().get(12);
					_reply_user_ids = space.getMessageInfo().get(19);
					_register_text = space.getMessageInfo().get(21);
					_spaceMessageContent = new SpaceMessageContent(space.getMessageInfo());
					String strFlag = space.getMessageInfo().get(41);
					if(!StringUtils.isBlank(strFlag)){
						try {
							_flag = Integer.parseInt(strFlag);
						} catch (Exception e) {
						}
					}
				} else if (TextUtils.equals(message_type, String.valueOf(4000))) {
					_message_medal = String.valueOf(space.getBet_score());
				}
				if(creditInfo != null){
					_level = creditInfo.level;
					_honorary_title = creditInfo.honorary_title;
				}

				// Rewrites this message's content rows and returns the summary values read below.
				HashMap<String, String> mContentValue = buildPublishParams(id, mcontents, message_type,content.school, space.getRealtimeInfo(),db);
				name_message_text = mContentValue.get("name_message_text");
				name_message_title = mContentValue.get("name_message_title");
				name_voice_url = mContentValue.get("name_voice_url");
				name_voice_duration = mContentValue.get("name_voice_duration");
				name_music_count = mContentValue.get("name_music_count");
				name_music_name = mContentValue.get("name_music_name");
				map_name_music_size = mContentValue.get("map_name_music_size");
				name_contact_count = mContentValue.get("name_contact_count");
				name_photo_count = mContentValue.get("name_photo_count");
				name_video_count = mContentValue.get("name_video_count");
				name_thumb_1 = mContentValue.get("name_thumb_1");
				name_thumb_2 = mContentValue.get("name_thumb_2");
				name_file_count = mContentValue.get("name_file_count");
				_college = mContentValue.get("_college");
				_college_faculty = mContentValue.get("_college_faculty");
				_thumb_url_3 = mContentValue.get("_thumb_url_3");
				if(!TextUtils.isEmpty(_thumb_url_3)){
					_group_id = _thumb_url_3;
				}
				_thumb_1_width = mContentValue.get("_thumb_1_width");
				_thumb_1_height = mContentValue.get("_thumb_1_height");
				_commendation_count = mContentValue.get("_commendation_count");
				_commendationed = mContentValue.get("_commendationed");
				_share_count = mContentValue.get("_share_count");
				_shared = mContentValue.get("_shared");
				_home = content.home;
				_challenge_champion_id = mContentValue.get("_challenge_champion_id");
				_challenge_photo_count = mContentValue.get("_challenge_photo_count");
				_challenge_text = mContentValue.get("_challenge_text");
				_thumb_2_width = mContentValue.get("_thumb_2_width");
				_thumb_2_height = mContentValue.get("_thumb_2_height");
				_music_name = mContentValue.get("_challenge_music_name");
				_voice_url = mContentValue.get("_challenge_voice_url");
				_challenge_extra_type = mContentValue.get("_challenge_extra_type");
				_stationery_name = mContentValue.get("_stationery_name");
				_stationery_font_size = mContentValue.get("_stationery_font_size");
				_stationery_text_color = mContentValue.get("_stationery_text_color");

				_pair_number = mContentValue.get("_pair_number");
				_shared_message = mContentValue.get("_shared_message");
				_share_attach_text = mContentValue.get("_share_attach_text");
				// Falls back to the message's random number when the contents carry no pair
				// number.
				_pair_number = StringUtils.isBlank(_pair_number)?space.getRandomNumber():_pair_number;
				name_web_link = mContentValue.get("_web_link");
				// Arguments are matched by position; see the key mapping above and the group value
				// in the thumb_url_3 slot.
				insertSpaceMessage(message, owner, spaceType, message_type,
						publisher, name, avatar, count, time, update, name_message_text,
						name_message_title,
						name_voice_url,
						name_voice_duration,
						name_music_count,
						name_music_name,
						map_name_music_size,name_contact_count,
						name_photo_count,
						name_video_count,
						name_thumb_1,
						name_thumb_2,
						_group_id,
						name_file_count,
						_enterprise_id,
						_status,
						_college,
						_college_faculty,
						_thumb_1_width,
						_thumb_1_height,
						_commendation_count,
						_commendationed,
						_share_count,
						_shared,
						_home,
						_challenge_champion_id,
						_challenge_photo_count,
						_challenge_text,
						_thumb_2_width,
						_thumb_2_height,
						_comment_count, _message_medal,
						_music_name,
						_voice_url,
						_challenge_extra_type,
						_level,
						_honorary_title,
						_has_medal,
						_flag,
						_stationery_name,
						_stationery_font_size,
						_stationery_text_color,
						_pair_number,
						_reply_user_ids,
						_register_text,
						_shared_message,
						_share_attach_text,
						_spaceMessageContent,
						name_web_link,
						db);
			}
		}
	}

	/**
	 * Updates the row stored under pageId: updateMessageInfo matches _space_id = pageId with the
	 * owner and writes the server id into _space_id, while the content rows move from pageId to
	 * the server id. This runs when the message isn't stored under its own id, its status isn't 0,
	 * or it is type 4000; otherwise the pageId copy is deleted. Content must be non-null on the
	 * update path.
	 */
	public void saveMessage(SpaceMessage space, String pageId,SQLiteDatabase db)throws Exception{
		boolean messageExists = isMessageExists(space);
		if(!messageExists || space.getStatus() != 0 || String.valueOf(4000).equals(space.getMessage_type())){
			Content content = space.getContent();
			int contentFlag = content.flag;
			String publisher_name = content.name;
			String publisher_avatar = content.avatar;
			String homeCount = String.valueOf(content.count);
			String lastHomeTime = content.update;
			List<MContent> mcontents = content.content;
			// Content rows under pageId are dropped and rebuilt under the server id.
			this.replaceMContents(space.getMessage(),pageId,mcontents,true,db);

			String publisher_college = null;
			String publisher_faculty = null;
			String publisher = content.publisher;
			if(content.school != null){
				publisher_college = content.school.school_name;
				publisher_faculty = content.school.depart_name;
			}
			String _level = null;
			String _honorary_title = null;
			CreditInfo creditInfo = new CreditInfo();
			Map<Integer, String> messageInfo = space.getMessageInfo();

			if(messageInfo != null){
				creditInfo.level = messageInfo.get(9);
				creditInfo.honorary_title = messageInfo.get(10);
			}
			
			if(creditInfo != null){
				_level = creditInfo.level;
				_honorary_title = creditInfo.honorary_title;
			}
			HashMap<String,String> mContentValue = this.buildPublishParams(space.getMessage(), space.getContent().content, space.getMessage_type(), space.getContent().school, space.getRealtimeInfo(), db);
			String name_thumb_1 = mContentValue.get("name_thumb_1");
			String _thumb_1_width = mContentValue.get("_thumb_1_width");
			String _thumb_1_height = mContentValue.get("_thumb_1_height");
			String name_thumb_2 = mContentValue.get("name_thumb_2");
			String _thumb_2_width = mContentValue.get("_thumb_2_width");
			String _thumb_2_height = mContentValue.get("_thumb_2_height");
			String _challenge_champion_id = mContentValue.get("_challenge_champion_id");
			String _challenge_photo_count = mContentValue.get("_challenge_photo_count");
			String _challenge_text = mContentValue.get("_challenge_text");
			String _music_name = mContentValue.get("_challenge_music_name");
			String _voice_url = mContentValue.get("_challenge_voice_url");
			String _challenge_extra_type = mContentValue.get("_challenge_extra_type");

			String _pair_number = mContentValue.get("_pair_number");
			String _shared_message = mContentValue.get("_shared_message");
			String _share_attach_text = mContentValue.get("_share_attach_text");
			_pair_number = StringUtils.isBlank(_pair_number)?space.getRandomNumber():_pair_number;
			String _comment_count = null;
			String _message_medal = "0";
			String _has_medal = "0";
			String _reply_user_ids = null;
			String _register_text = null;
			String _thumb_url_3 = null;
			SpaceMessageContent _spaceMessageContent = null;
			if (space.getMessageInfo() != null) {
				_comment_count = space.getMessageInfo().get(1);
				_message_medal = space.getMessageInfo().get(2);
				_has_medal = space.getMessageInfo().get(12);
				_reply_user_ids = space.getMessageInfo().get(19);
				_register_text = space.getMessageInfo().get(21);
				_spaceMessageContent = new SpaceMessageContent(space.getMessageInfo());
			}else if (TextUtils.equals(space.getMessage_type(), String.valueOf(4000))) {
				_message_medal = String.valueOf(space.getBet_score());
			}
			// For type 13, a non-blank pair message replaces key 19 in the is_pair slot.
			if(String.valueOf(13).equals(space.getMessage_type()) && !StringUtils.isBlank(space.getPairMessage())){
				_reply_user_ids = space.getPairMessage();
			}

			String _web_link = mContentValue.get("_web_link");
			_thumb_url_3 = mContentValue.get("_thumb_url_3");
			// Realtime info is passed as null, so commendation and share columns keep their stored
			// values; is_home is "true" or "false".
			updateMessageInfo(space.getMessage(), space.getOwner(), publisher,
					publisher_name, publisher_avatar, homeCount, content.time, lastHomeTime,String.valueOf(space.getStatus()),
					publisher_college,
					publisher_faculty,
					pageId,
					null,
					String.valueOf(space.isForHomePage()),
					_comment_count,
					_message_medal,
					_level,
					_honorary_title,
					name_thumb_1,
					_thumb_1_width,
					_thumb_1_height,
					name_thumb_2,
					_challenge_champion_id,
					_challenge_photo_count,
					_challenge_text,
					_thumb_2_width,
					_thumb_2_height,
					_music_name,
					_voice_url,
					_challenge_extra_type,
					_has_medal,
					contentFlag,
					_pair_number,
					_reply_user_ids,
					_register_text,
					_shared_message,
					_share_attach_text,
					_spaceMessageContent,
					_web_link,
					db,
					_thumb_url_3
					);
		}else{
			// Deletes the copy under pageId: deleteMessage runs with the message field set to
			// pageId, and the content rows under pageId are removed too.
			space.setMessage(pageId);
			this.deleteMessage(space, db);
			this.deleteMContents(pageId, db);
		}

	}

	/**
	 * A comment flagged delete "true" loses its row and content rows; otherwise it is inserted
	 * when its id isn't stored under any message, or updated in place.
	 */
	public void saveComment(String messageId,String messageOwner, Comment comment,SQLiteDatabase db)throws Exception{
		String delete = comment.delete;
		if("true".equals(delete)){
			this.deleteSpaceComment(messageId, comment.getId(), db);
			this.deleteMContents(comment.getId(), db);
			return;
		}
		boolean commentExists = hasComment(null, comment.getId());
		if(!commentExists){
			saveCommentContent(messageId, messageOwner, comment,db);
		}else{
			updateSpaceComment(messageId,messageOwner, comment, comment.getId(),db);
		}
	}

	/**
	 * Builds the comment's content rows under its own id and inserts one comment row from the
	 * summary values; no realtime info applies to comments.
	 */
	public void saveCommentContent(String messageId,String messageOwner, Comment comment,SQLiteDatabase db)throws Exception{
		String message_type = comment.messageType;
		HashMap<String,String> map = new HashMap<String,String>();

		map = buildPublishParams(comment.getId(), comment.comment, message_type,comment.school, null, db);
		String name_message_text = map.get("name_message_text");
		String name_voice_url = map.get("name_voice_url");
		String name_voice_duration = map.get("name_voice_duration");
		String name_music_count = map.get("name_music_count");
		String name_music_name = map.get("name_music_name");
		String map_name_music_size = map.get("map_name_music_size");

		String name_contact_count = map.get("name_contact_count");
		String name_photo_count = map.get("name_photo_count");
		String name_video_count = map.get("name_video_count");
		String name_thumb_1 = map.get("name_thumb_1");
		String name_thumb_2= map.get("name_thumb_2");
		String name_file_count = map.get("name_file_count");
		String commenter_college = map.get("_college");
		String commenter_faculty = map.get("_college_faculty");
		String comment_replied_user_id = map.get("_replied_user_id");
		String comment_replied_user_name = map.get("_replied_user_name");
		this.insertSpaceComment(messageId,
				name_message_text,
				name_voice_url,
				name_voice_duration,
				name_music_count,
				name_music_name,
				map_name_music_size,
				name_contact_count,
				name_photo_count,
				name_video_count,
				name_thumb_1,
				name_thumb_2,
				name_file_count,
				comment,commenter_college,commenter_faculty,comment_replied_user_id,comment_replied_user_name,messageOwner,db);
	}

	/**
	 * Returns the item id of the first content of type 25, the challenge champion for
	 * buildPublishParams; null when there is none or the list is null. A non-numeric type is
	 * logged and treated as 0.
	 */
	public String getItemByType(List<MContent> mcontents){
		int contentType = 0;
		String data = null;
		if(mcontents != null){
			Iterator<MContent> itera = mcontents.iterator();
			while(itera.hasNext()){
				MContent mcontent = itera.next();
				try {
					contentType = Integer.parseInt(mcontent.getType());
				} catch (Exception e) {
					e.printStackTrace();
					contentType = 0;
				}
				if(contentType == 25){
					data = mcontent.getItem();
					break;
				}
			}
		}
		return data;
	}
}
