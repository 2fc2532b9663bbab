/*
 * Routes content-provider calls to singleton processors by matching the Uri against integer codes
 * registered in onCreate. query either takes a cursor straight from a processor or, for one path,
 * names a SQL subquery that is then run against the readable database. Every non-null query result
 * is tied to the requested Uri for change notification. update forwards to processors and returns
 * their row count, turning any exception into 0; insert handles two paths and delete does nothing.
 * Each path fixes which selectionArgs indices it reads.
 */
package com.teltano.loochadroid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;

public class UriRoutingProvider extends ContentProvider{

	/**
	 * Static, so every instance of the provider shares the value assigned by the most recent
	 * onCreate.
	 */
	public static String authority;
	/**
	 * Created with NO_MATCH, so an unregistered Uri matches as -1 and reaches each switch's
	 * default or falls through with no result.
	 */
	private final UriMatcher uriMatcher;
	
	/**
	 * The matcher starts empty; patterns are added only in onCreate, once authority is known.
	 */
	public UriRoutingProvider(){
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}
	
	@Override
	public boolean onCreate() {
		// Must precede registerUris, because every addURI call reads authority.
		authority =  BroadcastActions.getOldPackageName(getContext());
		registerUris();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// returnCursor comes from a processor, while commandCursor comes from the SQL path further
		// down and takes precedence when non-null.
		Cursor returnCursor = null;
		Cursor commandCursor = null;
		String tableName = null;
		switch (uriMatcher.match(uri)) {
			case 1203: // friends
				// Callers must pass at least one argument; userId falls back to an empty string
				// when only the group id is given.
				String groupId = selectionArgs[0];
				String userId = selectionArgs.length>1 ? selectionArgs[1]:"";
				returnCursor = FriendProcessor.getInstance().queryFriendsExcluding(getContext(), groupId,userId);
				break;
			case 1204: // friends/close
				String companyId = selectionArgs[0];
				returnCursor = FriendProcessor.getInstance().queryCloseFriends(getContext(),companyId);
				break;
			case 1206: // friends/search
				String mobileNum = selectionArgs[0];
				// The else binds to the length test, so a second argument other than "_userEntity"
				// leaves returnCursor null.
				if(selectionArgs.length>1){
					String shortUri = selectionArgs[1];
					if("_userEntity".equals(shortUri)){
						returnCursor = FriendProcessor.getInstance().getUserCursor(mobileNum);
					}
				}else
					returnCursor = FriendProcessor.getInstance().searchByMobile(mobileNum);
				break;
			case 1208: // friends/stranger
				String nameOrID = selectionArgs[0];
				returnCursor=FriendProcessor.getInstance().queryPendingFriends(getContext(), nameOrID);
				break;
			case 92000: // friends_online
				String searchKey = selectionArgs[0];
				returnCursor=FriendProcessor.getInstance().queryOnlineFriends(getContext(), searchKey);
				break;
			case 92001: // friends_or_employees
				String clubId = selectionArgs[0];
				returnCursor=FriendProcessor.getInstance().queryFriendById(clubId);
				// An empty result is closed and replaced by null, so callers see null instead of a
				// zero-row cursor.
				if(returnCursor != null && (returnCursor.getCount() == 0)){
					returnCursor.close();
					returnCursor = null;
				}
				break;
			case 92003: // friends/request
				returnCursor=FriendProcessor.getInstance().queryPendingFriends(getContext(), null);
				break;
			case 1209: // friends/news/q
				returnCursor = FriendNewsManager.getInstance().queryFriendsNews(getContext());
				break;
			case 1313: // accost_messages/q/new
				// This string becomes the FROM clause of db.query below, so its four placeholders
				// take the first four selectionArgs. For example, {"42","5","6","20"} returns at
				// most 20 messages with other id 42 and extra type neither 5 nor 6, newest first.
				// Any placeholders in selection bind after these four.
				tableName = " (SELECT pm.* FROM _personal_messages pm WHERE pm._other_id = ?  AND pm._message_type IN ('0', '2') AND pm._extra_type <> ? AND pm._extra_type <> ?  ORDER BY pm._display_time DESC LIMIT ?) ";
				break;
			case 2304: // group/space/q
				// Index 0 is not read here; pages are addressed by selectionArgs[1] and [2].
				String pageNumber = selectionArgs[1];
				String pageSize = selectionArgs[2];
				String companyType = selectionArgs[3];
				returnCursor = SpaceMessageProcessor3.getInstance().queryEnterpriseMessages(getContext(), companyType,pageNumber,pageSize);
				break;
			case 91000: // space_messages
				// Follow mode does not change which argument is the owner: owner is still
				// selectionArgs[0], and it is null only when no arguments were given.
				boolean followMode = ebabledFollowMode(selectionArgs);
				String owner = null;
				if(selectionArgs != null)
					owner = selectionArgs[0];
				AppLogger.debug("SpaceMessageStudentControl", new Object[]{"querySpaceMessage"});
				returnCursor = SpaceMessageProcessor3.getInstance().queryMessagesByOwner(getContext(), owner, followMode);
				break;
			case 91003: // space_content/q
				String spaceId = selectionArgs[0];
				returnCursor = SpaceMessageProcessor3.getInstance().queryMessagesBySpace(getContext(), spaceId);
				break;
			case 91007: // space_messages/my
				spaceId = selectionArgs[0];
				returnCursor = SpaceMessageProcessor3.getInstance().queryCreditedMessages(getContext(), spaceId, spaceId);
				break;
			case 91001: // space_comments
				String spaceOwnerId=selectionArgs[0];
				// A caller-supplied sortOrder selects the sorted variant; otherwise the
				// processor's default order applies.
				if (sortOrder == null) {
					returnCursor = SpaceMessageProcessor3.getInstance().queryComments(getContext(), spaceOwnerId);
				} else
					returnCursor=SpaceMessageProcessor3.getInstance().queryCommentsSorted(getContext(),spaceOwnerId,sortOrder);
				break;
			case 91005: // space_signature
				spaceOwnerId=selectionArgs[0];
				AppLogger.debug("SpaceSignatureControl", new Object[]{"querySpaceSignature"});
				// Reads indices 0 and 2; index 1 is not used on this path.
				returnCursor= SpaceMessageProcessor3.getInstance().queryMessagesByType(getContext(), spaceOwnerId, selectionArgs[2]);
				break;
			case 3302: // campus/space/photo/q
				companyId=selectionArgs[1];
				String campusId=selectionArgs[2];
				returnCursor= SpaceMessageProcessor3.getInstance().queryPublisherPhotoMessages(getContext(),companyId, campusId);
				break;
			case 3401: // campus/school/space/q
				String spaceType=selectionArgs[1];
				String isRefresh=selectionArgs[2];
				String spaceId2=selectionArgs[3];
				// The first argument is fixed at "4" and the last two at -1, so only spaceType,
				// isRefresh and spaceId2 vary.
				returnCursor=SpaceMessageProcessor3.getInstance().queryMessagePage(getContext(),String.valueOf(4), isRefresh , spaceType, spaceId2, -1, -1);
				break;
			case 3304: // campus/space/gift/q
				String spaceMessageType=selectionArgs[0];
				String lastCommentTime=selectionArgs[1];
				String direction=selectionArgs[2];
				returnCursor = SpaceMessageProcessor3.getInstance().queryMessagesByType(getContext(), lastCommentTime, String.valueOf(8));
				break;
 			case 3400: // notices/q
				returnCursor = NoticesProcessor.getInstance().getRecentNoticesCursor(getContext());
				break;
			case 2307: // groups/invited
				returnCursor = NoticesProcessor.getInstance().getGroupNoticeCursor(getContext());
				break;
			case 110001: // campus/mcontent/q
				String messageType = selectionArgs[0];
				String message_number = selectionArgs[1];
				// count defaults to 3 when selectionArgs[2] is not a number, e.g. "abc" gives 3; a
				// missing third argument still throws, since only NumberFormatException is caught.
				int count = 3;
				try {
					count = Integer.parseInt(selectionArgs[2]);
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				// message_number and count are each passed twice, filling two parameter slots with
				// the same value.
				returnCursor = SpaceMessageProcessor3.getInstance().queryMContents(messageType, message_number, message_number, count, count);
				break;
			case 99003: // storage/audios
				// parseInt is not guarded here, so a non-numeric first argument throws out of
				// query.
				int maxTimeNumber=Integer.parseInt(selectionArgs[0]);
				campusId=selectionArgs[1];
				String isRefresh1=selectionArgs[2];
				// With three arguments every campus goes through queryFiles. With four, only
				// maxTimeNumber 0 yields a cursor: campus "0" takes queryLocal, and any other
				// campus takes buildLocalCursor.
				if(selectionArgs.length<4){
					returnCursor=FileProcessor.getInstance().queryFiles(getContext(), campusId, isRefresh1, 4,maxTimeNumber);
				}else if(maxTimeNumber==0){
					if("0".equals(campusId)){
						returnCursor=FileProcessor.getInstance().queryLocal(getContext(), campusId, 4, true);
					}else{
						returnCursor=FileProcessor.getInstance().buildLocalCursor(getContext(), campusId, isRefresh1, 4);
					}
				}
				break;
			case 99002: // storage/videos
				maxTimeNumber=Integer.parseInt(selectionArgs[0]);
				campusId=selectionArgs[1];
				isRefresh1=selectionArgs[2];
				// The four storage paths differ only in the numeric kind passed to FileProcessor:
				// 5 here, 3 for photos, 2 for files and 4 for audios.
				returnCursor=FileProcessor.getInstance().queryFiles(getContext(), campusId, isRefresh1, 5,maxTimeNumber);
 				break;
			case 99001: // storage/photos
				maxTimeNumber=Integer.parseInt(selectionArgs[0]);
				campusId=selectionArgs[1];
				isRefresh1=selectionArgs[2];
				returnCursor=FileProcessor.getInstance().queryFiles(getContext(), campusId, isRefresh1, 3,maxTimeNumber);
				break;
			case 99004: // storage/files
				maxTimeNumber=Integer.parseInt(selectionArgs[0]);
				campusId=selectionArgs[1];
				isRefresh1=selectionArgs[2];
				returnCursor=FileProcessor.getInstance().queryFiles(getContext(), campusId, isRefresh1, 2,maxTimeNumber);
				break;
			case 3300: // campus/space/q
				String  count1=selectionArgs[1];
				String isRefresh_=selectionArgs[2];
				String spaceType_=selectionArgs[3];
				returnCursor=SpaceMessageProcessor3.getInstance().queryMessagesByTypeAndOwner(getContext(), isRefresh_, count1, spaceType_);
				break;
			case 94001: // follows
			case 95001: // meetings
			case 95002: // meeting/attendants
			case 95003: // meetings/day
				// registered, but nothing is served for them here
				break;
			default:
				AppLogger.warn("LoochaProvider", "uri has no matched token");
				break;
			}
		// Only the accost path sets tableName; the caller's projection, selection, selectionArgs
		// and sortOrder are passed unchanged to SQLiteDatabase.query.
		if(tableName != null){
			SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
			if(db != null)
				commandCursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}
		if(commandCursor != null)
			returnCursor = commandCursor;
		// Registering the requested Uri lets the cursor observe change notifications sent for that
		// Uri through the application's ContentResolver.
		if(returnCursor != null){
			returnCursor.setNotificationUri(getContext().getApplicationContext().getContentResolver(), uri);
		}
		return returnCursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnResult=null;
		switch (uriMatcher.match(uri)) {
		// Any other Uri, including those registered only for query, falls through and returns
		// null.
		case 1107: // login
			returnResult=UserManager.getInstance().onUserLogin(values,getContext());
			break;
		case 1207: // friends/search/makefriend
			returnResult=FriendProcessor.getInstance().requestFriend(values);
			break;
		}
		return returnResult;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted and 0 is always returned, whatever the Uri.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection ,String[] selectionArgs) {
		// Every exception, including too few selectionArgs, is caught and reported as 0 rows, so
		// update never throws to the caller.
		try {
			int rowsAffected = 0; 
			switch (uriMatcher.match(uri)) {
				case 1210: // friends/news/u
					String updateType = selectionArgs[0];
					// Returns directly, bypassing rowsAffected, with whatever count
					// refreshFriendsNews reports.
					return FriendNewsManager.getInstance().refreshFriendsNews(updateType);
				case 3301: // campus/space/u
					String columnId = selectionArgs[0];
					String columnName = selectionArgs[1];
					String enterpriseId = selectionArgs[2];
					String spaceType = selectionArgs[3];
					// pushId is optional and null when fewer than five arguments are given.
					String pushId = selectionArgs.length >= 5 ? selectionArgs[4] : null;
					rowsAffected = SpaceMessageProcessor3.getInstance().syncCampusSpace(getContext(), columnId, columnName, enterpriseId, spaceType, pushId);
					break;
				case 91004: // space_messages/u
					String updateSpaceId=selectionArgs[0];
					String updateCount=selectionArgs[1];
					AppLogger.debug("SpaceMessageStudentControl", new Object[]{"updateSpaceMessage"});
					rowsAffected=SpaceMessageProcessor3.getInstance().syncMySpace(getContext(), updateCount, updateSpaceId,false);
					break;
				case 91008: // space_messages/my/u
					String spaceId = selectionArgs[0];
					String count_str = selectionArgs[1];
					// Only the exact string "true" counts as true when a third argument is
					// present; "TRUE" or "yes" give false.
					boolean credited = selectionArgs.length >= 3 ? String.valueOf(true).equals(selectionArgs[2]) : true;
					rowsAffected = SpaceMessageProcessor3.getInstance().syncMessageCredit(getContext(), count_str, spaceId, credited);
					break;
				case 3305: // campus/space/gift/u
					spaceId = selectionArgs[0];
					columnId = selectionArgs[1];
					String isRefresh_str = selectionArgs[2];
					String spaceType_str = selectionArgs[3];
					rowsAffected = SpaceMessageProcessor3.getInstance().syncSpaceOwnerMessages(getContext(), spaceId, columnId, spaceType_str, isRefresh_str);
					break;
				case 91006: // space_signature/u
					spaceId=selectionArgs[0];
					String userId=selectionArgs[1];
					spaceType_str=selectionArgs[2];
					AppLogger.debug("SpaceSignatureControl", new Object[]{"updateSpaceSignature"});
					rowsAffected=SpaceMessageProcessor3.getInstance().syncMessageType(getContext(),userId,spaceId, spaceType_str);
					break;
				case 3303: // campus/space/photo/u
					spaceId=selectionArgs[0];
					String companyId=selectionArgs[1];
					String companyType=selectionArgs[2];
					spaceType_str=selectionArgs[3];
					// Uses the six-argument overload: the column slot is null, and space type
					// comes before company id and type, unlike the order of selectionArgs.
					rowsAffected=SpaceMessageProcessor3.getInstance().syncCampusSpace(getContext(),
							spaceId, null, spaceType_str, companyId, companyType);
					break;
				case 2305: // group/space/u
					String groupSpaceId = selectionArgs[0];
					String groupColumnId = selectionArgs[1];
					String groupType = selectionArgs[2];
					String groupSpaceType = selectionArgs[3];
					// The processor takes the arguments in a different order from selectionArgs:
					// space type, column id, group type, then space id.
					rowsAffected = SpaceMessageProcessor3.getInstance().loadGroupSpace(getContext(), groupSpaceType, groupColumnId, groupType, groupSpaceId);
					break;
				case 91002: // space_comments/u
					String commentsCount = selectionArgs[0];
					spaceId = selectionArgs[1];
					columnId = selectionArgs[2];
					String count_lastId = selectionArgs[3];
					// The fifth argument is optional and passed as null when absent.
					String count_order = selectionArgs.length > 4 ? selectionArgs[4] : null;
					rowsAffected = SpaceMessageProcessor3.getInstance().getCommentCount(getContext(), commentsCount, spaceId, count_lastId, count_order, columnId);
					break;
			}
			return rowsAffected;
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * True only when there are at least two arguments and the last is exactly "_follow_mode". For
	 * example, {"7","_follow_mode"} gives true, while {"_follow_mode"} gives false because the
	 * marker cannot also be the owner.
	 */
	private boolean ebabledFollowMode(String[] selectionArgs){
		if(selectionArgs!=null){
			if(selectionArgs.length>1){
				String mode=selectionArgs[selectionArgs.length-1];
				if(!StringUtils.isBlank(mode)){
					if(mode.equals("_follow_mode")){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The integer codes are the cases switched on in query, insert and update. A code registered
	 * here with no case in a method behaves there like an unmatched Uri: query logs and returns
	 * null, and update returns 0.
	 */
	protected void registerUris(){
		uriMatcher.addURI(authority, "login", 1107);
		uriMatcher.addURI(authority, "users/net/userupdate", 1100);
		uriMatcher.addURI(authority, "friends", 1203);
		uriMatcher.addURI(authority, "friends/close", 1204);
		uriMatcher.addURI(authority, "friends/stranger", 1208);
		uriMatcher.addURI(authority, "friends_online", 92000);
		uriMatcher.addURI(authority, "friends_or_employees", 92001);
		uriMatcher.addURI(authority, "friends/search", 1206);
		// UriMatcher compares whole segments, so this pattern and friends/search match different
		// Uris, and neither matches the other's path.
		uriMatcher.addURI(authority, "friends/search/makefriend", 1207);
		uriMatcher.addURI(authority, "personal_message_mcontent_file_url", 1310);
		uriMatcher.addURI(authority, "accost_messages/q/new", 1313);
		uriMatcher.addURI(authority, "space_messages", 91000);
		uriMatcher.addURI(authority, "space_messages/u", 91004);
		uriMatcher.addURI(authority, "space_messages/my", 91007);
		uriMatcher.addURI(authority, "space_messages/my/u", 91008);


		uriMatcher.addURI(authority, "space_content/q", 91003);
		uriMatcher.addURI(authority, "space_signature", 91005);
		uriMatcher.addURI(authority, "space_signature/u", 91006);
		uriMatcher.addURI(authority, "space_comments", 91001);
		uriMatcher.addURI(authority, "space_comments/u", 91002);

		uriMatcher.addURI(authority, "space_mcontent_file_url", 1608);
		uriMatcher.addURI(authority, "storage/photos", 99001);
		uriMatcher.addURI(authority, "storage/videos", 99002);
		uriMatcher.addURI(authority, "storage/audios", 99003);
		uriMatcher.addURI(authority, "storage/files", 99004);
		uriMatcher.addURI(authority,"enterprise/employee",2402);
		uriMatcher.addURI(authority,"enterprise",2401);
		uriMatcher.addURI(authority,"directory/employees",98002);
		uriMatcher.addURI(authority,"directory/departments",98001);
		uriMatcher.addURI(authority,"directory/employees/online",98003);
		uriMatcher.addURI(authority,"meetings",95001);
		uriMatcher.addURI(authority,"meeting/attendants",95002);
		uriMatcher.addURI(authority,"meetings/day",95003);
		uriMatcher.addURI(authority,"friends/request",92003);
		uriMatcher.addURI(authority,"follows",94001);
		uriMatcher.addURI(authority, "groups/invited", 2307);
		uriMatcher.addURI(authority, "group/space/q", 2304);
		uriMatcher.addURI(authority, "group/space/u", 2305);
		uriMatcher.addURI(authority, "campus/space/q", 3300);
		uriMatcher.addURI(authority, "campus/space/u", 3301);
		uriMatcher.addURI(authority, "campus/space/photo/q", 3302);
		uriMatcher.addURI(authority, "campus/space/photo/u", 3303);
		uriMatcher.addURI(authority, "notices/q", 3400);
		uriMatcher.addURI(authority, "friends/news/q", 1209);
		uriMatcher.addURI(authority, "friends/news/u", 1210);
		uriMatcher.addURI(authority, "campus/space/gift/q", 3304);
		uriMatcher.addURI(authority, "campus/space/gift/u", 3305);


		uriMatcher.addURI(authority, "campus/mcontent/q", 110001);
		uriMatcher.addURI(authority, "campus/school/space/q", 3401);
		uriMatcher.addURI(authority, "campus/school/space/u", 3402);


	}
	
}
