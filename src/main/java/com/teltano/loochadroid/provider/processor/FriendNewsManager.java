/*
 * Keeps a local table of friends' news posts in step with the server and reads it back for
 * display. refreshFriendsNews fetches one page before or after the stored sync anchors, and
 * MyspaceSaveTask writes it in the background inside one transaction. That task calls saveEntities
 * on the base class, which routes each entity through shouldSkip, saveEntity and saveMessage, and
 * buildContentValues flattens each post into one row. The static cacheKey ties the stored
 * after/before anchors to the logged-in user and is shared by the fetch and the save task. Counter
 * updates go through updateRealtimeInfo, updateMessageRow or RealtimeInfoUpdateTask, and writes
 * notify friendsNewsQueryUri so that list cursors reload.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendNewsManager extends BaseEntityProcessor{

	private static final String TAG = FriendNewsManager.class.getSimpleName();
	/**
	 * Single shared manager, created lazily by getInstance.
	 */
	private static FriendNewsManager instance;
	
	/**
	 * Page size sent with every post-list query in queryMyspace. It is public and static, so
	 * callers can change it for all later fetches.
	 */
	public static int defaultPageSize = EntityProcessor2.smallPageSize;
	/**
	 * Key under which SyncTimesManager stores the after/before anchors for the current user. It is
	 * rebuilt before each fetch, because the user id may change between logins.
	 */
	private static String cacheKey = "FriendsFreshNews_"+LoochaSettings.getLoginUserId();
	
	/**
	 * Maps a space type to the message types that saveMessage will store. Both keys and values are
	 * decimal strings, compared with the strings on each SpaceMessage.
	 */
	private Map<String, Set<String>> spaceTypeMessageTypes = new HashMap<String, Set<String>>();

	/**
	 * The base class passes only SpaceMessage entities here. Any other type fails with a
	 * ClassCastException.
	 */
	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveMessage((SpaceMessage)entity, db);
	}

	/**
	 * Delegates to notifyChanged, which posts a change notice and always returns true.
	 */
	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		return notifyChanged((SpaceMessage)entity);
	}
	
	/**
	 * Removes the post's row by its id through deleteMessage.
	 */
	@Override
	public void deleteEntity(ServerEntity entity,SQLiteDatabase sqLiteDatabase) throws Exception {
		deleteMessage((SpaceMessage)entity,sqLiteDatabase);
	}
	
	@Override
	protected Class<SpaceMessage> getElementClass(){
		return SpaceMessage.class;
	}
	
	/**
	 * Fills the allow-list used by saveMessage: space type 0 accepts five message types, and space
	 * types 6 and 4 accept two each. A message type missing from its space type's set is logged
	 * and never written.
	 */
	private FriendNewsManager(){
		// message types accepted for each space type
		Set<String> messageTypes = new HashSet<String>();
		messageTypes.add(String.valueOf(0));
		messageTypes.add(String.valueOf(1000));
		messageTypes.add(String.valueOf(4000));
		messageTypes.add(String.valueOf(13));
		messageTypes.add(String.valueOf(14));
		spaceTypeMessageTypes.put(String.valueOf(0), messageTypes);
		
		messageTypes = new HashSet<String>();
		messageTypes.add(String.valueOf(512));
		messageTypes.add(String.valueOf(513));
		spaceTypeMessageTypes.put(String.valueOf(6), messageTypes);
		
		messageTypes = new HashSet<String>();
		messageTypes.add(String.valueOf(0));
		messageTypes.add(String.valueOf(1603));
		spaceTypeMessageTypes.put(String.valueOf(4), messageTypes);
	}
	
	/**
	 * Not synchronized. The instance is built on the first call and reused afterwards.
	 */
	public static FriendNewsManager getInstance() {
		if(instance == null){
			instance = new FriendNewsManager();
		}
		return instance;
	}
	
	/**
	 * Type "0" fetches posts newer than the stored after anchor, and any other type fetches older
	 * posts before the stored before anchor. It returns the number of posts received, -1 on a
	 * connection failure, or 0 when nothing was fetched or another error occurred. The rows are
	 * written later, so the count can be returned before they are in the table.
	 */
	public int refreshFriendsNews(String type)  {
		Myspace myspace = null;
		String after = null;
		String before = null;
		// Rebuilt here so that the sync times read below and the save task's writes use the
		// current user's key.
		cacheKey = "FriendsFreshNews_"+LoochaSettings.getLoginUserId();
		
		if(String.valueOf(0).equals(type)){
			after = SyncTimesManager.getInstance().getAfter(cacheKey);
			// With no anchor yet, after defaults to "1", which asks the server for the newest
			// posts from the start.
			if(StringUtils.isBlank(after)){
				after = String.valueOf("1");
			}
		}else{
			before = SyncTimesManager.getInstance().getBefore(cacheKey);
			if(StringUtils.isBlank(before)){
				// Without a before anchor there is no known older page, so nothing is requested.
				return 0;
			}
		}
		try{
			myspace = queryMyspace(after, before);		
			if(myspace != null){
				// Saving runs on the database executor, so this call returns without waiting for
				// the insert.
				DatabaseHelper.getInstance().runAsync(new MyspaceSaveTask(type, myspace));		
				return myspace.getList().size();
			}
			return 0;
		}catch(Exception e){
			e.printStackTrace();
			int result = 0;
			// Callers can tell a network failure (-1) from an empty result (0).
			if(e instanceof ConnectException){
				result = -1; 
			}else{
				result = 0;
			}
			return  result;
		}
	}
	
	/**
	 * Asks the server how many posts are newer than the stored after anchor, using the same
	 * default of "1" as refreshFriendsNews. It returns that count, -1 on a connection failure, or
	 * 0 on other errors.
	 */
	public int requestNewCount(){
		cacheKey = "FriendsFreshNews_"+LoochaSettings.getLoginUserId();
		String after = SyncTimesManager.getInstance().getAfter(cacheKey);
		if(StringUtils.isBlank(after) ){
			after = String.valueOf("1");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		String newCount = null;
		try {
			// The page size of 0 and the null before anchor are passed through to queryPage. The
			// raw response text is the count, and it is parsed here.
			newCount = super.queryPage(params,ApiEndpoint.MyspaceFriendFreshCountQuery,after, null,0).response;
			return ValueParser.parseInt(newCount);	
		} catch (Exception e) {
			e.printStackTrace();
			return e instanceof ConnectException?-1:0;
		}
	}
	
	/**
	 * Sends the current user id, the anchors and defaultPageSize to the friends-news endpoint. It
	 * returns the myspace part of the reply, or null when there was no reply.
	 */
	private Myspace queryMyspace(String after, String before) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		AppLogger.debug(TAG, "query Begin");
		ServerResponseSpace response = queryPage(params, ApiEndpoint.MyspaceFriendFreshQuery, after, before, defaultPageSize, ServerResponseSpace.class);
		AppLogger.debug(TAG, "query end");
		if(response!=null)
			return response.myspace;
		return null;
	}
	
	/**
	 * Returns the stored comment count for the first row matching the space id, or -1 when there
	 * is no row or no cursor. The cursor is closed before returning.
	 */
	public int getCommentCount(String spaceId) {
		int result = -1;
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT _id,_comment_count FROM _friends_news WHERE _space_id=?", new String[] { spaceId });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column 1 is _comment_count. A stored value that is not an integer makes parseInt
				// throw, and the exception reaches the caller.
				result = Integer.parseInt(cursor.getString(1));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Reads the count with a separate query, so the read and the write in updateRealtimeInfo are
	 * two steps.
	 */
	public void incrementCommentCount(String spaceId, SQLiteDatabase db) {
		int commentCount = getCommentCount(spaceId) + 1;
		// A missing row gives -1 + 1 = 0, so nothing is written. A stored count of 4 writes "5".
		if (commentCount > 0) {
			SpaceRealtimeInfo info = new SpaceRealtimeInfo();
			info.setComment_count(String.valueOf(commentCount));
			updateRealtimeInfo(spaceId, info, db);
		}
	}
	
	/**
	 * Only non-blank fields are written, so absent values keep their stored data. The commendation
	 * flag is normalised to 1 or 0, while the share flag is stored as given. The friends' posts list
	 * is told, so that its rows show the new counts.
	 */
	public void updateRealtimeInfo(String spaceId, SpaceRealtimeInfo info, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		if (info != null) {
			if (!StringUtils.isBlank(info.getCommendation_count()))
				values.put("_commendation_count", info.getCommendation_count());
			if (!StringUtils.isBlank(info.getComment_count()))
				values.put("_comment_count", info.getComment_count());
			if (!StringUtils.isBlank(info.getShare_count()))
				values.put("_share_count", info.getShare_count());
			if (!StringUtils.isBlank(info.getCommendation_flag())) {
				// Only the exact text "true" becomes 1. Any other non-blank text, such as "1" or
				// "yes", is stored as 0.
				boolean commendationFlag = String.valueOf(true).equals(info.getCommendation_flag());
				values.put("_commendationed", commendationFlag ? 1 : 0);
			}
			if(!StringUtils.isBlank(info.getShare_flag()))
				values.put("_shared", info.getShare_flag());
			if(!StringUtils.isBlank(info.getCanRush()))
				values.put("_can_rush_pair", info.getCanRush());
			if(!StringUtils.isBlank(info.getIsPair()))
				values.put("_is_pair", info.getIsPair());
		}
		db.update("_friends_news", values, "_space_id=?", new String[] { spaceId });
		BaseApplication.getInstance().getContentResolver().notifyChange(ContentUris2.friendsNewsQueryUri, null);
	}
	
	/**
	 * Writes one post as a row in _friends_news, but only if its space type and message type pair
	 * is listed in spaceTypeMessageTypes.
	 */
	public void saveMessage(SpaceMessage message, SQLiteDatabase db) throws Exception{
		// containsKey is checked first, so get never returns null in the second test.
		if (!spaceTypeMessageTypes.containsKey(message.getSpace_type()) || !spaceTypeMessageTypes.get(message.getSpace_type()).contains(message.getMessage_type())) {
			AppLogger.warn(TAG, "onSaveOrUpdateToDatabase:  invalidate space type or message type, sTpye: ", message.getSpace_type(), ", mType: ",
					message.getMessage_type());
		} else {
			ContentValues values = buildContentValues(message);
			// A failure while recording the publisher's verification state is logged and does not
			// stop the row from being saved.
			try {
				VerifiedUserProcessor.getInstance().verifyUser(message.getContent().publisher, message.getContent().verifyState, db);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != values) {
				// replace works like SQLite INSERT OR REPLACE: a row that conflicts on a unique
				// key is removed and the new one inserted, so a post fetched again overwrites its
				// old row.
				long result = db.replace("_friends_news", null, values);
				AppLogger.debug(TAG, "onSaveOrUpdateToDatabase: ", result);
			} else {
				AppLogger.debug(TAG, "onSaveOrUpdateToDatabase null values");
			}
		}
	}
	
	/**
	 * Uses the message id as the space id to match against.
	 */
	public void deleteMessage(SpaceMessage message,SQLiteDatabase db) throws Exception{
		deleteBySpaceId(message.getId(),db);
	}
	
	public void deleteAll(SQLiteDatabase db) throws Exception {
		// The where clause "1" is always true, so every row is removed.
		db.delete("_friends_news", "1", null);
	}
	
	public int deleteBySpaceId(String spaceId,SQLiteDatabase db) throws Exception {
		return db.delete("_friends_news", "_space_id=?", new String[] { spaceId });
	}

	/**
	 * The message argument is ignored, so MyspaceSaveTask can pass null. The method always returns
	 * true after notifying observers of friendsNewsQueryUri.
	 */
	public boolean notifyChanged(SpaceMessage message) throws Exception {
		AppLogger.debug("TEST===","notify LoochaUris.URI_FRIENDS_NEWS_Q");
		BaseApplication.getInstance().getContentResolver().notifyChange(ContentUris2.friendsNewsQueryUri, null);
		return true;
	}

	/**
	 * Builds and runs one raw UPDATE for a space id, from the realtime counters and an optional
	 * message-info map. Unlike updateRealtimeInfo, it does not notify observers.
	 */
	public void updateMessageRow(String spaceId, SpaceRealtimeInfo info, CreditInfo creditInfo ,Map<Integer, String> messageInfo, SQLiteDatabase db) {

		StringBuilder sildeTailBuilder = new StringBuilder("UPDATE _friends_news SET ");
		// Setting _space_id to its own value gives the SET list a first item, so every later
		// clause can start with a comma whether or not any fields follow.
		sildeTailBuilder = sildeTailBuilder.append(" _space_id=").append(DatabaseUtils.sqlEscapeString(String.valueOf(spaceId)));

		if (info != null) {
			if (!StringUtils.isBlank(info.getComment_count()))
				sildeTailBuilder = sildeTailBuilder.append(",_comment_count=").append(DatabaseUtils.sqlEscapeString(info.getComment_count()));
			if (!StringUtils.isBlank(info.getCommendation_count()))
				sildeTailBuilder = sildeTailBuilder.append(",_commendation_count =").append(DatabaseUtils.sqlEscapeString(info.getCommendation_count()));
			if (!StringUtils.isBlank(info.getCommendation_flag())) {
				boolean commendationFlag = String.valueOf(true).equals(info.getCommendation_flag());
				int flag = commendationFlag ? 1 : 0;
				// The flag is stored as the quoted text '1' or '0'. The share flag below is
				// normalised the same way, unlike updateRealtimeInfo, which stores the share flag
				// as given.
				sildeTailBuilder = sildeTailBuilder.append(",_commendationed ='").append(flag).append("'");
			}
			if (!StringUtils.isBlank(info.getShare_count()))
				sildeTailBuilder = sildeTailBuilder.append(",_share_count =").append(DatabaseUtils.sqlEscapeString(info.getShare_count()));
			if (!StringUtils.isBlank(info.getShare_flag())) {
				boolean shareFlag = String.valueOf(true).equals(info.getShare_flag());
				int flag = shareFlag ? 1 : 0;
				sildeTailBuilder = sildeTailBuilder.append(",_shared ='").append(flag).append("'");
			}
			if (!StringUtils.isBlank(info.getIsPair()))
				sildeTailBuilder = sildeTailBuilder.append(",_is_pair =").append(DatabaseUtils.sqlEscapeString(info.getIsPair()));
			if (!StringUtils.isBlank(info.getCanRush()))
				sildeTailBuilder = sildeTailBuilder.append(",_can_rush_pair =").append(DatabaseUtils.sqlEscapeString(info.getCanRush()));
		}

		if (messageInfo != null) {
			SpaceMessageContent extension = new SpaceMessageContent(messageInfo);
			// The whole map is serialised to JSON and replaces the stored buffer. No per-key merge
			// is done.
			sildeTailBuilder = sildeTailBuilder.append(",_message_info_buf=").append(DatabaseUtils.sqlEscapeString(JsonSerializer.toJsonSafe(extension)));
		}
		// Each string value is quoted and escaped by sqlEscapeString before it is placed in the
		// SQL.
		sildeTailBuilder = sildeTailBuilder.append(" WHERE _space_id=").append(DatabaseUtils.sqlEscapeString(String.valueOf(spaceId)));
		AppLogger.debug("devlog", sildeTailBuilder.toString());
		db.execSQL(sildeTailBuilder.toString());

	}
	
	/**
	 * Flattens a SpaceMessage into the column values of _friends_news. It reads the message info
	 * map, the realtime counters, school data and every content item, and turns them into counts,
	 * the first two thumbnails, voice and music details, and challenge fields. A message without
	 * content yields only the id, type, owner and message-info columns.
	 */
	public static ContentValues buildContentValues(SpaceMessage message) throws Exception {
		ContentValues values = new ContentValues();
		// The same value fills both _id and _space_id.
		values.put("_id", message.getMessage());
		values.put("_space_id", message.getMessage());
		values.put("_space_type", message.getSpace_type());
		values.put("_message_type", message.getMessage_type());
		values.put("_owner_id", message.getOwner());
		
		// Keys 1, 2, 19 and 21 of the message info map go to their own columns, and the full map
		// is also kept as JSON in _message_info_buf.
		if(message.getMessageInfo() != null ){
			values.put("_pk_status",message.getMessageInfo().get(1));
			values.put("_total_score",message.getMessageInfo().get(2));
			values.put("_is_pair", message.getMessageInfo().get(19));
			values.put("_can_rush_pair", message.getMessageInfo().get(21));
			SpaceMessageContent spaceMessageContent = new SpaceMessageContent(message.getMessageInfo());
			values.put("_message_info_buf", JsonSerializer.toJson(spaceMessageContent));
		}
		
		Content content = message.getContent();
		if (null != content) {
			ContentProxy contentProxy = new ContentProxy();
			contentProxy.initializeProxy(content);
			values.put("_content_data", contentProxy.getContentBytes());
			values.put("_is_home", content.home);
			values.put("_publisher_id", content.publisher);
			values.put("_publisher_name", content.name);
			values.put("_publisher_avatar", content.avatar);
			values.put("_create_time", content.time);
			values.put("_update_time", content.update);
			values.put("_comment_count", Integer.valueOf(content.count));
			SpaceRealtimeInfo spaceRealtimeInfo = message.getRealtimeInfo();
			if (spaceRealtimeInfo != null) {
				// As in updateRealtimeInfo, only "true" maps to 1. Here the result is stored as
				// the text "1" or "0".
				boolean commendationFlag = String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag());
				boolean shareFlag = String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag());
				values.put("_commendation_count", spaceRealtimeInfo.getCommendation_count());
				values.put("_commendationed", String.valueOf(commendationFlag ? 1 : 0));
				values.put("_share_count", spaceRealtimeInfo.getShare_count());
				values.put("_shared", String.valueOf(shareFlag ? 1 : 0));
			}
			SchoolData schoolData = content.school;
			if(schoolData != null){
				values.put("_college", schoolData.school_name);
				values.put("_college_faculty", schoolData.depart_name);
			}
			List<MContent> contents = content.content;
			String messageText = null;
			String messageTitle = null;
			String thumbnailUrl1 = null;
			String thumbnailUrl2 = null;
			int musicCount = 0;
			int photoCount = 0;
			int videoCount = 0;
			int contactCount = 0;
			int fileCount = 0;
			String musicName = null;
			long musicSize = 0;
			String voiceUrl = null;
			int voiceDuration = 0;
			int thumbnail1Width = -1;
			int thumbnail1Height = -1;

			int thumbnail2Width = -1;
			int thumbnail2Height = -1;
			boolean hasSharedMessage = false;

			Stationery stationery = null;
			String challengeChampionId = null;
			String challengeQuestion = null;
			int challengePhotoCount = 0;
			String challengeMusic = null;
			String challengeVoice = null;
			int challengeType = -1;
			int otherVideoCount = 0;
			String pairNumber = null;
			String webLink = null;
			// Message type 4000 starts with extra type 4. Music, video or voice items under a
			// champion then overwrite it with 5, 7 or 6, and whichever item comes last wins.
			if (String.valueOf(4000).equals(message.getMessage_type())) {
				challengeType = 4;
			}

			// The first pass finds the item id of the first type-25 item, the champion. Items
			// whose type is not numeric are skipped, so they cannot end the search early.
			for (MContent ct : contents) {
				int nType = 0;
				try {
					nType = Integer.parseInt(ct.getType());
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (nType == 25) {
					challengeChampionId = ct.getItem();
					break;
				}
			}
			// The second pass classifies every item. When a champion id exists, media owned by
			// that user fill the primary counts and thumbnail 1, and media from anyone else fill
			// the challenge counts and thumbnail 2.
			for (int i = 0; i < contents.size(); i++) {
				MContent co = contents.get(i);
				// An exception in one item is logged and the loop moves on, keeping any counts
				// that item had already changed.
				try {
					int nType = Integer.parseInt(co.getType());

					switch (nType) {
					case 0:
						// With a champion present, text from an item whose id differs from the
						// champion's is taken as the challenge question. Otherwise the text
						// becomes the message text, and a later text item replaces an earlier one.
						if (!StringUtils.isBlank(challengeChampionId) && !challengeChampionId.equals(co.getItem())) {
							challengeQuestion = co.getMessage();
							break;
						}
						messageText = co.getMessage();
						break;

					case 7:
						SyncFile syncFile = (SyncFile) co.getBase();
						if (syncFile == null) {
							// A null file skips to the next content item. It does not only leave
							// the switch.
							continue;
						}

						switch (Integer.parseInt(syncFile.type)) {
						case 2:
							fileCount++;
							break;

						case 3:
							if (!StringUtils.isBlank(challengeChampionId)) {

								if (challengeChampionId.equals(syncFile.user_id)) {
									photoCount++;
									if (StringUtils.isBlank(thumbnailUrl1)) {
										thumbnailUrl1 = syncFile.sub_uri;
										if (!StringUtils.isBlank(syncFile.meta_data)) {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

											if (fileMetaData != null) {
												thumbnail1Width = fileMetaData.thumbnailWidth;
												thumbnail1Height = fileMetaData.thumbnailHeight;
											}

										}
									}
								} else {
									challengePhotoCount++;
									if (StringUtils.isBlank(thumbnailUrl2)) {
										thumbnailUrl2 = syncFile.sub_uri;
										if (!StringUtils.isBlank(syncFile.meta_data)) {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

											if (fileMetaData != null) {
												thumbnail2Width = fileMetaData.thumbnailWidth;
												thumbnail2Height = fileMetaData.thumbnailHeight;
											}

										}
									}
								}

							} else {
								// With no champion, the first photo sets thumbnail 1 and its size,
								// and the second photo sets thumbnail 2 without any size. For
								// example, three photos give a count of 3 and two urls.
								photoCount++;
								if (StringUtils.isBlank(thumbnailUrl1)) {
									thumbnailUrl1 = syncFile.sub_uri;
									boolean hasGifFlag = false;
									if (!StringUtils.isBlank(syncFile.meta_data)) {
										try {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

											if (fileMetaData != null) {
												thumbnail1Width = fileMetaData.thumbnailWidth;
												thumbnail1Height = fileMetaData.thumbnailHeight;
												// The raw metadata text is checked for a gifFlag
												// key, so a parsed false cannot be mistaken for a
												// missing key. Extra type 9 is set only when the key
												// is present and true.
												hasGifFlag = syncFile.meta_data.contains("gifFlag");
												if (hasGifFlag && fileMetaData.gifFlag) // 动图
													challengeType = 9;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
									// without a gif flag in the metadata, judge by the local file extension
									if (!hasGifFlag && syncFile.local_uri != null && syncFile.local_uri.toLowerCase().endsWith(".gif"))
										challengeType = 9;
								} else if (StringUtils.isBlank(thumbnailUrl2)) {
									thumbnailUrl2 = syncFile.sub_uri;
								}
							}
							break;

						case 4:
							if (!StringUtils.isBlank(challengeChampionId)) {
								if (String.valueOf(4000).equals(message.getMessage_type())) {
									challengeType = 5;
								}
								if (challengeChampionId.equals(syncFile.user_id)) {
									musicCount++;
									if (StringUtils.isBlank(musicName)) {
										musicName = syncFile.name;
									}
									// Only the first music file with a positive size sets
									// musicSize. If its metadata does not parse, the resulting
									// exception ends this item's handling, after musicCount has
									// already been increased.
									if (musicSize <= 0) {
										musicSize = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).fileSize;
									}

								} else {
									// 比拼中,musicSize不获取
									if (StringUtils.isBlank(challengeMusic)) {
										challengeMusic = syncFile.name;
									}

								}

							} else {
								musicCount++;
								if (StringUtils.isBlank(musicName)) {
									musicName = syncFile.name;
								}
								if (musicSize <= 0) {
									musicSize = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).fileSize;
								}

							}
							break;

						case 5:
							if (!StringUtils.isBlank(challengeChampionId)) {

								if (String.valueOf(4000).equals(message.getMessage_type())) {
									challengeType = 7;
								}
								if (challengeChampionId.equals(syncFile.user_id)) {
									videoCount++;
									if (StringUtils.isBlank(thumbnailUrl1)) {
										thumbnailUrl1 = syncFile.sub_uri;
										if (!StringUtils.isBlank(syncFile.meta_data)) {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

											if (fileMetaData != null) {
												thumbnail1Width = fileMetaData.thumbnailWidth;
												thumbnail1Height = fileMetaData.thumbnailHeight;
											}
										}

									}

								} else {
									otherVideoCount++;
									if (StringUtils.isBlank(thumbnailUrl2)) {
										thumbnailUrl2 = syncFile.sub_uri;
										if (!StringUtils.isBlank(syncFile.meta_data)) {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

											if (fileMetaData != null) {
												thumbnail2Width = fileMetaData.thumbnailWidth;
												thumbnail2Height = fileMetaData.thumbnailHeight;
											}
										}

									}
								}

							} else {
								videoCount++;
								if (StringUtils.isBlank(thumbnailUrl1)) {
									thumbnailUrl1 = syncFile.sub_uri;
									if (!StringUtils.isBlank(syncFile.meta_data)) {
										FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);

										if (fileMetaData != null) {
											thumbnail1Width = fileMetaData.thumbnailWidth;
											thumbnail1Height = fileMetaData.thumbnailHeight;
										}
									}
								} else if (StringUtils.isBlank(thumbnailUrl2)) {
									thumbnailUrl2 = syncFile.sub_uri;
								}

							}
							break;

						case 6:

							if (!StringUtils.isBlank(challengeChampionId)) {
								if (String.valueOf(4000).equals(message.getMessage_type())) {
									challengeType = 6;
								}
								if (challengeChampionId.equals(syncFile.user_id)) {
									// A later voice item replaces an earlier voice url and
									// duration.
									voiceUrl = syncFile.uri;
									try {
										voiceDuration = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).duration;
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									challengeVoice = syncFile.uri;
								}

							} else {
								voiceUrl = syncFile.uri;
								try {
									voiceDuration = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class).duration;
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							break;

						default:
							break;
						}
						break;
					case 24:
						// Only the first goods item sets the title. A null goods item sets it to
						// "" so later goods items do not replace it. A type-12 item, however,
						// always overwrites it, so the last of those wins.
						if (StringUtils.isBlank(messageTitle)) {
							GoodsItem goodsItem = (GoodsItem) co.getBase();
							if (goodsItem != null) {
								messageTitle = goodsItem.name;
							} else {
								messageTitle = "";
							}
						}
						break;

					case 61:
						contactCount = 61;
						break;

					// Either type 14 or type 19 marks the post as containing a shared message.
					case 14:
					case 19:
						hasSharedMessage = true;
						break;

					case 12:
						messageTitle = co.getMessage();
						break;

					case 34:
						// A non-blank message counts as one photo and replaces thumbnail 1 with
						// the message text, even if a photo set it earlier.
						voiceDuration = 999;
						if (!StringUtils.isBlank(co.getMessage())) {
							photoCount++;
							thumbnailUrl1 = co.getMessage();
						}

						break;

					case 28:
						stationery = (Stationery) co.getBase();
						break;
					case 40:
						 pairNumber = co.getItem();
						 break;
					case 53:
						 webLink = co.getMessage();
						 break;
						 						 
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			// A third pass gathers every goods item so that its tag can be replaced inside the
			// message text.
			Set<GoodsItem> tags = new HashSet<GoodsItem>();
			for (MContent ct : contents) {
				// A non-numeric type reads as 0 here, so such an item is skipped, as in the loops above.
				if (ValueParser.parseInt(ct.getType()) == 24) {
					tags.add((GoodsItem) ct.getBase());
				}
			}
			String textMessage = IconLoader.replaceGoodsTags(messageText, tags);
			String thumbnail3UrlString = null;
			// The group object, when present, is stored as JSON in the third thumbnail column.
			if (message.group != null) {
				thumbnail3UrlString = JsonSerializer.toJson(message.group);
			}
			// From here every derived value is written even when it was never found, so null
			// fields and zero counts overwrite older data in a replaced row.
			values.put("_pair_number", pairNumber);
			values.put("_music_count", String.valueOf(musicCount));
			values.put("_music_name", musicName);
			values.put("_music_size", musicSize);
			values.put("_contact_count", String.valueOf(contactCount));
			values.put("_file_count", String.valueOf(fileCount));
			values.put("_photo_count", String.valueOf(photoCount));
			values.put("_video_count", String.valueOf(videoCount));
			values.put("_message_title", messageTitle);
			values.put("_text_message", textMessage);
			values.put("_thumb_url_1", thumbnailUrl1);
			values.put("_thumb_url_2", thumbnailUrl2);
			values.put("_thumb_url_3", thumbnail3UrlString);
			values.put("_voice_url", voiceUrl);
			values.put("_voice_duration", String.valueOf(voiceDuration));

			// A thumbnail size of -1 means no metadata was read for that thumbnail.
			values.put("_thumb_1_width", String.valueOf(thumbnail1Width));
			values.put("_thumb_1_height", String.valueOf(thumbnail1Height));
			values.put("_shared_message", hasSharedMessage ? 1 : 0);
			values.put("_thumb_2_width", String.valueOf(thumbnail2Width));
			values.put("_thumb_2_height", String.valueOf(thumbnail2Height));

			values.put("_challenge_champion_id", challengeChampionId);
			values.put("_challenge_photo_count", String.valueOf(challengePhotoCount));
			values.put("_challenge_text", String.valueOf(challengeQuestion));
			values.put("_challenge_music_name", challengeMusic);
			values.put("_challenge_voice_url", challengeVoice);
			values.put("_challenge_extra_type", challengeType);

			// Stationery columns are written only when a stationery item was present, so in any
			// other case those columns get no value from this method.
			if (stationery != null) {
				values.put("_stationery_name", stationery.name);
				values.put("_stationery_font_size", stationery.fontSize);
				values.put("_stationery_text_color", stationery.textColor);
			}
			values.put("_web_link", webLink);
		}
		return values;
	}
	
	/**
	 * Returns all posts, newest first, one row per space id. The display name prefers the friend's
	 * non-blank alias, then the friend's non-blank name, then the stored publisher name. The
	 * caller must close the cursor.
	 */
	public Cursor queryFriendsNews(Context context) {
		String table = LoochaSettings.isLoggedIn() ? "SELECT n.*, f._flag, case when f._alias is not null and length(trim(f._alias))>0 then f._alias when f._name is not null and length(trim(f._name))>0 then f._name else n._publisher_name end _publisher_name FROM _friends_news n left join _friends f on n._owner_id = f._friend_id group by n._space_id order by _create_time DESC"
				: "SELECT n.*, f._flag, case when f._alias is not null and length(trim(f._alias))>0 then f._alias when f._name is not null and length(trim(f._name))>0 then f._name else n._publisher_name end _publisher_name FROM _friends_news n left join _friends f on n._owner_id != f._friend_id WHERE n._owner_id = 'NULL' group by n._space_id order by _create_time DESC";
		DatabaseHelper helper = DatabaseHelper.getInstance();
		return helper.query(table);
	}
	
	/**
	 * Returns null when no row has this space id. readMessage closes the cursor.
	 */
	public SpaceMessage findMessage(Context context, String spaceId) {
		Cursor cursor = queryMessage(context, spaceId);
		SpaceMessage message = readMessage(cursor);
		return message;
	}

	public Cursor queryMessage(Context context, String spaceId) {
		// The id is escaped by sqlEscapeString before it is placed in the query.
		String sql = "SELECT * FROM _friends_news WHERE _space_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(spaceId));
		DatabaseHelper helper = DatabaseHelper.getInstance();
		return helper.query(sql);
	}
	
	/**
	 * Rebuilds a partial SpaceMessage from the first row: realtime counters, message info,
	 * publisher fields, times and optional share fields. It returns null for a null cursor or an
	 * empty result, and it always closes a non-null cursor.
	 */
	private SpaceMessage readMessage(Cursor cursor) {
		SpaceMessage message = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int commendationCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
				String commendationFlag = cursor.getString(cursor.getColumnIndex("_commendationed"));
				String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
				int shareCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
				int shareFlag = cursor.getInt(cursor.getColumnIndex("_shared"));
				String promptPairFlag = cursor.getString(cursor.getColumnIndex("_is_pair"));
				String canRushPair = cursor.getString(cursor.getColumnIndex("_can_rush_pair"));


				SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
				realtimeInfo.setCommendation_count(String.valueOf(commendationCount));
				// Stored "true" or "false" becomes "1" or "0", and any other stored text, such as
				// "1", is kept unchanged.
				if (String.valueOf(true).equals(commendationFlag)) {
					commendationFlag = "1";
				} else if (String.valueOf(false).equals(commendationFlag)) {
					commendationFlag = "0";
				}
				realtimeInfo.setCommendation_flag(commendationFlag);
				realtimeInfo.setComment_count(commentCount);
				realtimeInfo.setShare_count(String.valueOf(shareCount));
				realtimeInfo.setShare_flag(String.valueOf(shareFlag));
				realtimeInfo.setIsPair(promptPairFlag);
				realtimeInfo.setCanRush(canRushPair);
				// This two-key map is a fallback. When _message_info_buf holds valid JSON, the
				// parsed map replaces it entirely.
				Map<Integer, String> messageInfo = new HashMap<Integer, String>();
				messageInfo.put(21, canRushPair);
				messageInfo.put(19, promptPairFlag);
				message = new SpaceMessage();
				message.setRealtimeInfo(realtimeInfo);
				message.setMessage(cursor.getString(cursor.getColumnIndex("_space_id")));
				message.setMessageInfo(messageInfo);
				Content content = new Content();

				content.avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
				content.name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
				content.publisher = cursor.getString(cursor.getColumnIndex("_publisher_id"));
				content.time = cursor.getString(cursor.getColumnIndex("_create_time"));
				content.update = cursor.getString(cursor.getColumnIndex("_update_time"));
				message.setContent(content);

				// These columns may be absent from the cursor, so a -1 index is skipped and the
				// field is not set.
				int sharedMessageIndex = cursor.getColumnIndex("_shared_message");
				if (sharedMessageIndex != -1) {
					message.setSharedMessage(cursor.getString(sharedMessageIndex));
				}
				int shareAttachTextIndex = cursor.getColumnIndex("_share_attach_text");
				if (shareAttachTextIndex != -1) {
					message.setShareAttachMessage(cursor.getString(shareAttachTextIndex));
				}
				int messageInfoBufIndex = cursor.getColumnIndex("_message_info_buf");
				if (messageInfoBufIndex != -1) {
					String messageInfoBuf = cursor.getString(messageInfoBufIndex);
					if (!StringUtils.isBlank(messageInfoBuf)) {
						try {
							SpaceMessageContent spaceContent = JsonSerializer.fromJsonString(messageInfoBuf, SpaceMessageContent.class);
							message.setMessageInfo(spaceContent.messageInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			cursor.close();
		}
		return message;
	}
	
	/**
	 * Background task that writes one fetched page, updates the sync anchors and then notifies
	 * list observers.
	 */
	private static class MyspaceSaveTask extends TaskExecutor.DatabaseTask{
		private String spaceType;
		private Myspace myspace;
		
		public MyspaceSaveTask(String spaceType, Myspace myspace) {
			super();
			this.spaceType = spaceType;
			this.myspace = myspace;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if(myspace != null){
				SQLiteDatabase db = null;
				try {
					db = DatabaseHelper.getInstance().getWritableDatabase();
					db.beginTransaction();
					
					// A refresh for newer posts that comes back with a before anchor and without
					// all set to "true" first clears the stored anchors and every row. The table
					// then holds only this page, with no gap between old and new rows.
					if (String.valueOf(0).equals(spaceType) && !StringUtils.isBlank(myspace.getBefore()) && !String.valueOf(true).equals(myspace.getAll())) {
						SyncTimesManager.getInstance().deleteSyncTimes(db, cacheKey);
						FriendNewsManager.getInstance().deleteAll(db);
					}
					
					// Each entity passes through the base class, which uses shouldSkip and
					// saveEntity on this manager.
					FriendNewsManager.getInstance().saveEntities(db,myspace.getList());
					
					// Each anchor is stored only when the server sent it, so a blank value keeps
					// the previous one.
					if(!StringUtils.isBlank(myspace.getAfter())){
						SyncTimesManager.getInstance().saveSyncAfter(db,cacheKey,myspace.getAfter());
					}
					if(!StringUtils.isBlank(myspace.getBefore())){
						SyncTimesManager.getInstance().saveSyncBefore(db,cacheKey,myspace.getBefore());
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					// Clearing db after a successful commit stops finally from ending the
					// transaction a second time. On an exception db stays set, and ending the
					// transaction without the success mark rolls it back.
					db = null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(db != null){
						db.endTransaction();
					}
					// Observers are notified even after a failure, so lists reload in either case.
					FriendNewsManager.getInstance().notifyChanged(null);
				}
			}
			return false;
		}
		
	}
	
	/**
	 * Writes realtime counters for one space id. It does nothing when the id is null, and it
	 * opens no transaction.
	 */
	public static class RealtimeInfoUpdateTask extends TaskExecutor.DatabaseTask {
		private String spaceId;
		private SpaceRealtimeInfo realtimeInfo;

		public RealtimeInfoUpdateTask(String spaceId, SpaceRealtimeInfo realtimeInfo){
			this.spaceId=spaceId;
			this.realtimeInfo=realtimeInfo;
		}
		
		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			// A null space id returns false without writing anything. Otherwise the update runs
			// and the task returns true.
			if (spaceId == null) {
				return false;
			}
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			FriendNewsManager.getInstance().updateRealtimeInfo(spaceId, realtimeInfo, db);
			return true;
		}

	}
}
