/*
 * Exposes campus features through a content provider that maps URI paths to numeric codes and
 * hands each call to a singleton processor. registerUris fills uriMatcher2 with the path-to-code
 * table, and both query and update switch on the code that table yields. Parameters arrive by
 * position in selectionArgs, and each case reads its own fixed indices, so callers must send
 * arrays of the matching length and order. query returns the processor's cursor with a
 * notification URI attached, while update returns the processor's int result. Any code without a
 * case here is passed on to the UriRoutingProvider superclass.
 */
package com.teltano.loochadroid.campuscloud.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.provider.UriRoutingProvider;
import com.teltano.loochadroid.provider.processor.ActivityProposerProcessor;
import com.teltano.loochadroid.provider.processor.AppInfoProcessor;
import com.teltano.loochadroid.provider.processor.CityCacheProcessor;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.FacultyProcessor;
import com.teltano.loochadroid.provider.processor.FunnyTestProcessor;
import com.teltano.loochadroid.provider.processor.GMemberProcessor;
import com.teltano.loochadroid.provider.processor.GTypeProcessor;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProvinceProcessor;
import com.teltano.loochadroid.provider.processor.RecommendStudentProcessor;
import com.teltano.loochadroid.provider.processor.SchoolLocalProcessor;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.provider.processor.UserNearbyProcessor;
import com.teltano.loochadroid.provider.processor.UserRankProcessor;
import com.teltano.loochadroid.provider.processor.VisitorProcessor;
import com.teltano.loochadroid.provider.processor.space.SchoolInfoProcessor;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * Adds a second URI table on top of the routing done by UriRoutingProvider, so the campus paths
 * are tried here before the superclass sees the call.
 */
public class CampusCloudProvider extends UriRoutingProvider {

    /**
     * Holds only the codes added in registerUris. It starts with NO_MATCH, so an unknown path
     * yields -1, which reaches the default branch of both switches.
     */
    private UriMatcher uriMatcher2 = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Picks a processor cursor from the matched code, reading arguments by position. Most cases
	 * index selectionArgs without a null or length check, so a short or null array throws there
	 * rather than returning null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Stays null for codes 9000, 9010 and 82105, which return no cursor and also skip the
		// notification step below.
		Cursor cursor = null;
		switch (uriMatcher2.match(uri)) {
			case 91011:
				cursor = CompeteUserProcessor.getInstance().queryUsersByGender(getContext(), selectionArgs[1], selectionArgs[2]);
				break;
			case 91013:
				// The instance from SpaceMessageProcessor3.getInstance() is cast to
				// SpaceMessageProcessor4, so the singleton must be that subclass or this line
				// throws ClassCastException.
				cursor = ((SpaceMessageProcessor4)SpaceMessageProcessor3.getInstance()).queryPublisherPhotoMessages(getContext(), selectionArgs[2]);
				break;
			case 91015:
				cursor = ((SpaceMessageProcessor4)SpaceMessageProcessor3.getInstance()).fetchUserCredit(selectionArgs[0], selectionArgs[1]);
				break;
			case 1381:
				// Reads indices 1, 2, 3 and 6, so the array needs at least seven entries even
				// though indices 0, 4 and 5 are not used.
				cursor = SpaceMessageProcessor3.getInstance().queryPublisherMessages(getContext(), selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[6]);
				break;
			case 2301:
				// Compares against the exact string "true", so "TRUE" or "1" counts as false.
				boolean isCreator = String.valueOf(true).equals(selectionArgs[0]);
				// The domain always comes from settings here, not from the caller's arguments.
				String domainId = LoochaSettings.getDefaultEnterprise();
				cursor = GroupProcessor.getInstance().queryGroupsByFilter(getContext(),domainId,isCreator, selectionArgs[1],null);
				break;
			case 2302:
				cursor = GMemberProcessor.getInstance().queryByGroup(getContext(), selectionArgs[2]);
				break;
			case 2303:
				// Indices 1, 3 and 5 are read without a length check, so at least six entries are
				// required.
				String searchType = selectionArgs[1];
				String keyword = selectionArgs[3];
				String verify = selectionArgs[5];
				// a missing or blank flag counts as "has new"
				boolean hasNew = true;
				// For example, a six-entry array keeps hasNew true. A seventh entry of "false"
				// sets it false, and any other non-blank value such as "no" keeps it true, because
				// only the exact "false" turns it off.
				if (selectionArgs.length > 6 && !StringUtils.isBlank(selectionArgs[6])) {
					hasNew = !"false".equals(selectionArgs[6]);
				}
				// A non-blank keyword selects the keyword search, and the verify value at index 5
				// is then ignored. Otherwise the search filters by verify.
				if (!StringUtils.isBlank(keyword))
					cursor = GroupCacheProcessor.getInstance().queryGroups(getContext(), searchType, keyword, hasNew);
				else
					cursor = GroupCacheProcessor.getInstance().queryGroupsByVerify(getContext(), searchType, verify, hasNew);
				break;
			case 2311:
				String domain = LoochaSettings.getDefaultEnterprise();
				// A null or empty array falls back to the default enterprise, so this route works
				// with no arguments.
				if (selectionArgs != null && selectionArgs.length > 0) {
					domain = selectionArgs[0];
				}
				cursor = GroupProcessor.getInstance().queryEnterpriseGroups(getContext(), domain);
				break;
			case 2313:
				String domainId2 = LoochaSettings.getDefaultEnterprise();
				cursor = GroupProcessor.getInstance().queryInvitedGroups(selectionArgs[0], domainId2);
				break;
			case 2314:
				String domainId3 = LoochaSettings.getDefaultEnterprise();
				cursor = GroupProcessor.getInstance().queryOwnedGroups(LoochaSettings.getLoginUserId(), domainId3);
				break;
			case 2332:
				cursor = GMemberProcessor.getInstance().queryGroupMembersSorted(getContext(), selectionArgs[2]);
				break;
			case 3101:
				// The flag is passed on as a string, and it defaults to "false" when no arguments
				// are given.
				String newCloud = "false";
				if(selectionArgs != null && selectionArgs.length > 0) {
					newCloud = selectionArgs[0];
				}
				cursor = ProvinceProcessor.getInstance().queryProvinces(getContext(), newCloud);
				break;
			case 3103:
				cursor = SchoolProcessor.getInstance().querySchools(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3]);
				break;
			case 3105:
				cursor = FacultyProcessor.getInstance().queryBySchool(getContext(), selectionArgs[0]);
				break;
			case 3107:
				cursor = StudentProcessor.getInstance().queryStudentsByType(getContext(), selectionArgs[6]);
				break;
			case 3109:
			{
				String newCloud2 = "false";
				// Unlike 3101, this path has no null check, so selectionArgs must be non-null with
				// at least one entry. The second entry is optional and defaults to "false".
				if (selectionArgs.length > 1) {
					newCloud2 = selectionArgs[1];
				}
				cursor = CityCacheProcessor.getInstance().queryCities(getContext(),selectionArgs[0], newCloud2);
				break;
			}
			case 3120:
				cursor = SchoolLocalProcessor.getInstance().search(selectionArgs[3]);
				break;
			case 3200:
				boolean isBuddy = false;
				if(selectionArgs.length > 2 ) {
					isBuddy = Boolean.valueOf(selectionArgs[2]);
				}
				cursor = StudentProcessor.getInstance().queryFriendStudent(getContext(), selectionArgs[0]);
				break;
			case 3450:
				cursor = CompeteUserProcessor.getInstance().queryUsers(getContext(), selectionArgs[1]);
				break;
			case 3452:
				// A one-entry array searches with an empty section id rather than failing.
				String sectionId = selectionArgs.length > 1 ? selectionArgs[1] : "";
				cursor = CompeteUserProcessor.getInstance().searchUsersByPinyin(getContext(), selectionArgs[0], sectionId);
				break;
			// Two paths, campus/honorary/title/q and campus/props/q, share this one query by the
			// type at index 1.
			case 3460:
			case 3462:
				cursor = CommodityProcessor.getInstance().queryByType(getContext(), selectionArgs[1]);
				break;
			case 3464:
				// The id is taken only when a fourth entry exists. Otherwise null is passed
				// through.
				String pid = selectionArgs.length > 3 ? selectionArgs[3] : null;
				cursor = CommodityProcessor.getInstance().queryGiftsByType(getContext(), pid);
				break;
			case 3466:
				cursor = CommodityProcessor.getInstance().queryHonorary(getContext(), selectionArgs[0]);
				break;
			case 3468:
				cursor = CommodityProcessor.getInstance().queryProps(getContext(), selectionArgs[0]);
				break;
			case 3470:
				cursor = CommodityProcessor.getInstance().queryGifts(getContext(), selectionArgs[1]);
				break;
			case 3472:
				// Uses the application instance as the context rather than getContext().
				cursor = GTypeProcessor.getInstance().queryTypes(BaseApplication.getInstance(), selectionArgs[0]);
				break;
			case 3480:
				// Exactly two entries select a single-type query, and any other length reads index
				// 2 as well. For example, ["x","5","9"] queries the range from "5" to "9".
				if (selectionArgs.length == 2) {
					cursor = GoodsProcessor.getInstance().queryByType(getContext(), selectionArgs[1]);
				} else {
					cursor = GoodsProcessor.getInstance().queryByTypeRange(getContext(), selectionArgs[1], selectionArgs[2]);
				}
				break;
			case 4001:
				// The type is fixed to the string "3001", and selectionArgs is not consulted.
				String ptypeTest = String.valueOf(3001);
				cursor = FunnyTestProcessor.getInstance().queryByType(getContext(), ptypeTest);
				break;
			case 4002:
				String ptypeTest2 = String.valueOf(3001);
				// lastId is read before the branch, so index 3 must exist even when the ordered
				// query is chosen.
				String lastId = selectionArgs[3];
				// Only the exact "false" at index 2 gives the ordered query. Any other value,
				// including "true" or "", takes the random query with lastId.
				if ("false".equals(selectionArgs[2])) {
                    cursor = FunnyTestProcessor.getInstance().queryByTypeOrdered(getContext(), ptypeTest2, selectionArgs[1]);
                } else {
					cursor = FunnyTestProcessor.getInstance().queryRandom(getContext(), ptypeTest2, selectionArgs[1], lastId);
				}
				break;
			case 5001:
				// parseInt rejects anything that is not an integer string, so "30.5" throws
				// NumberFormatException. The result is turned back into a string, so "030" is
				// passed on as "30".
				int latitude = Integer.parseInt(selectionArgs[0]);
				// This route passes the fixed values "0", -1 and false, whereas route 6001 passes
				// "1", a parsed distance and true.
				cursor = UserNearbyProcessor.getInstance().queryUsers("" + latitude, "0", -1, false);
				break;
			case 6001:
				//lbs q newperson
				int latitude2 = Integer.parseInt(selectionArgs[0]);
				// The distance comes from index 3 and must parse as an int, like index 0.
				int distance = Integer.parseInt(selectionArgs[3]);
				cursor = UserNearbyProcessor.getInstance().queryUsers("" + latitude2, "1", distance, true);
				break;
			case 6310:
				String packName = selectionArgs[1];
				cursor = AppInfoProcessor.getInstance().queryAppInfos(getContext(), packName);
				break;
			case 6314:
				String schoolId = selectionArgs[1];
				cursor = SchoolInfoProcessor.getInstance().querySchoolInfo(getContext(), schoolId);
				break;
			case 9000:
				// A null cursor here means the caller receives null, and no notification URI is
				// set.
				cursor = null;
				break;
			case 9010:
				cursor = null;
				break;
			case 9020:
				String congenericUid = selectionArgs[2];
				String userId = selectionArgs[3];
				// The activity id is optional: it is taken only when a sixth entry exists, and
				// null is passed otherwise.
				String activityId = selectionArgs.length > 5 ? selectionArgs[5] : null;
				cursor = VisitorProcessor.getInstance().queryVisitorsByTagAndExtend(getContext(), userId, congenericUid, activityId);
				break;
			case 9110:
                String userId2 = selectionArgs[2];
                // A blank id is replaced by "-1" before the query, so null or "  " both become
                // "-1".
                if (StringUtils.isBlank(userId2))
                    userId2 = "-1";
				cursor = UserRankProcessor.getInstance().queryGroupRanks(getContext(), userId2);
				break;
			case 9120:
				int roleId2 = Integer.parseInt(selectionArgs[2]);
				cursor = UserRankProcessor.getInstance().queryRankList(getContext(), roleId2);
				break;
			case 9200:
				// Index 1 must be an integer string, otherwise parseInt throws out of query.
				cursor = SpaceMessageProcessor3.getInstance().queryRankedMessages(getContext(), Integer.parseInt(selectionArgs[1]));
				break;
			case 9202:
				// Reads no arguments, and its context comes from inside the processor call.
				cursor = CompeteInfoProcessor.getInstance().queryCompeteByType();
				break;
			case 11101:
				String uid11 = selectionArgs[0];
				cursor = CompeteInfoProcessor.getInstance().queryCompeteBySpace(getContext(), uid11);
				break;
			case 12001:
				String competeId = selectionArgs[0];
				cursor = UserRankProcessor.getInstance().queryTopGroupRanks(getContext(), competeId);
				break;
			case 60001:
				String type = selectionArgs[1];
				cursor = InformationCacheProcessor.getInstance().queryCommentCursor(getContext(), type);
				break;
			case 60002:
				String informationId = selectionArgs[0];
				cursor = InformationCacheProcessor.getInstance().queryContentCursor(getContext(), informationId);
				break;
			case 82004:
				cursor = ActivityProposerProcessor.getInstance().queryProposers(getContext(), selectionArgs[2]);
				break;
			case 82105:
				cursor = null;
				break;
			case 83001:
				// Reuses the type variable declared in case 60001. Java gives one scope to the
				// whole switch block, so wrapping that earlier case in braces would stop this case
				// compiling. For example, "news" and "20" build the key "news_20".
				type = selectionArgs[2];
				String time2 = selectionArgs[3];
				cursor = InformationCacheProcessor.getInstance().queryInformationCursor(getContext(), type + "_" + time2);
				break;
			case 84014:
				// These three routes query a table directly, passing the caller's projection,
				// selection, arguments and sort order through unchanged, with no grouping or
				// having clause.
				cursor = LoochaDatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_message", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case 84015:
				cursor = LoochaDatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_member", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case 84016:
				cursor = LoochaDatabaseHelper.getInstance().getReadableDatabase().query("_activity_result_player", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case 90011:
				// Starts at 0 so that a non-numeric first argument such as "abc" still runs the
				// query, with type 0.
				int ptype = 0;
				try {
					ptype = Integer.parseInt(selectionArgs[0]);
				} catch (NumberFormatException e) {
					// not a number: keep type 0
				}
				// userId was declared in case 9020 and is reassigned here. Cases 90012 and 90014
				// reuse it the same way.
				userId = selectionArgs[1];
				cursor = RecommendStudentProcessor.getInstance().queryRecommendStudentsByType(getContext(), userId, ptype);
				break;
			case 90012:
				userId = selectionArgs[0];
				cursor = ContactInviteProcessor.getInstance().queryContacts(getContext(), userId);
				break;
            case 90014:
                userId = selectionArgs[0];
                cursor = ContactInviteProcessor.getInstance().queryInviteReward(userId);
                break;
			case 90101:
				String studentId = selectionArgs[0];
				String userId3 = selectionArgs[1];
				String congenericType = selectionArgs[2];
				// Only the exact "10" at index 2 selects the plain recommendation query, and every
				// other value selects the invite variant. Index 0 is read but not passed on.
				if("10".equals(congenericType))
					cursor = RecommendStudentProcessor.getInstance().queryRecommendStudents(getContext(), userId3);
				else
					cursor = RecommendStudentProcessor.getInstance().queryInviteRecommendStudents(getContext(), userId3);
				break;
			default:
				// The superclass result is returned as it is, bypassing the notification step
				// below, so setting a notification URI for those routes is left to the superclass.
				return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// Registers the cursor to watch the requested URI, so a notifyChange on that URI reaches
		// observers of the cursor. A null cursor skips this to avoid a NullPointerException.
		if(cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}
	/**
	 * Runs the processor action for the matched code and returns its int result. ContentValues is
	 * ignored by every case here, and only the default branch passes it to the superclass.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Stays 0 when a case is guarded out or its exception is caught, as in 3465, 3481 and
		// 9121.
		int result = 0;
		switch (uriMatcher2.match(uri)) {
			case 91012:
				// Arguments are passed out of index order (0, 1, 4, 2, 3), so all five entries are
				// needed.
				result = CompeteUserProcessor.getInstance().fetchUsers(selectionArgs[0], selectionArgs[1], selectionArgs[4], selectionArgs[2], selectionArgs[3]);
				break;
			case 91014:
				result = ((SpaceMessageProcessor4)SpaceMessageProcessor3.getInstance()).syncActivityVotes(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2]);
				break;
			case 1380:
				// read so that all seven arguments are required
				String templateExtra = selectionArgs[6];
				// Indices 0, 5, 1 and 3 are passed in that order, while indices 2 and 4 are
				// ignored.
				result = ((SpaceMessageProcessor4)SpaceMessageProcessor3.getInstance()).syncPhotoWall(selectionArgs[0], selectionArgs[5], selectionArgs[1], selectionArgs[3]);
				break;
			case 2306:
				result = GroupCacheProcessor.getInstance().loadGroups(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], selectionArgs[5]);
				break;
			case 2308:
				result = GMemberProcessor.getInstance().fetchMemberCount(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3]);
				break;
			case 2309:
				result = GroupCacheProcessor.getInstance().loadMoreGroups(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2]);
				break;
			case 3102:
				result = ProvinceProcessor.getInstance().syncProvinces(getContext());
				break;
			case 3104:
				result = SchoolProcessor.getInstance().syncSchools(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2]);
				break;
			case 3106:
				result = FacultyProcessor.getInstance().syncFaculties(getContext(), selectionArgs[0]);
				break;
			case 3108:
				// Index 6 is skipped and index 12 is the highest read, so the array needs thirteen
				// entries.
				result = StudentProcessor.getInstance().countStudents(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], selectionArgs[5], selectionArgs[7], selectionArgs[8],  selectionArgs[9], selectionArgs[10], selectionArgs[11], selectionArgs[12]);
				break;
			case 3110:
				result = CityCacheProcessor.getInstance().loadCities(getContext(),selectionArgs[0]);
				break;
			case 3121:
				result = SchoolLocalProcessor.getInstance().startSync();
				break;
			case 3201:
				String me = selectionArgs[0];
				// Boolean.valueOf ignores case, so "TRUE" gives true here, while cases using
				// String.valueOf(true).equals, such as 3461, would treat "TRUE" as false.
				boolean isBuddy = Boolean.valueOf(selectionArgs[1]);
				result = StudentProcessor.getInstance().refreshStudent(me,isBuddy, true);
				break;
			case 3451:
				String uid = selectionArgs[0];
				String cloudUserId = selectionArgs[1];
				result = CompeteUserProcessor.getInstance().syncCompeteUsers(cloudUserId, uid);
				break;
			case 3453:
				String uid2 = selectionArgs[0];
				result = CompeteUserProcessor.getInstance().loadParticipants(uid2);
				break;
			case 3461:
				String userId2 = selectionArgs[0];
				// userId2 and support are declared in this case and reused by cases 3463 and 3465,
				// which share the switch scope.
				boolean support = String.valueOf(true).equals(selectionArgs[2]);
				result = CommodityProcessor.getInstance().loadHonorary(getContext(), userId2, support);
				break;
			case 3463:
				userId2 = selectionArgs[0];
				support = String.valueOf(true).equals(selectionArgs[2]);
				result = CommodityProcessor.getInstance().loadProps(getContext(), userId2, support);
				break;
			case 3465:
				// With three or fewer entries nothing is loaded and the result stays 0, instead of
				// failing on index 3.
				if (selectionArgs.length > 3) {
					userId2 = selectionArgs[0];
					support = String.valueOf(true).equals(selectionArgs[2]);
					String pid = selectionArgs[3];
					result = CommodityProcessor.getInstance().loadGifts(getContext(), userId2, pid, support);
				}
				break;
			case 3467:
				result = CommodityProcessor.getInstance().loadHonoraryFirst(getContext());
				break;
			case 3469:
				result = CommodityProcessor.getInstance().loadPropsFirst(getContext());
				break;
			case 3471:
				result = CommodityProcessor.getInstance().loadGiftsFirst(getContext());
				break;
			case 3473:
				result = GTypeProcessor.getInstance().fetchGTypes(BaseApplication.getInstance());
				break;
			case 3481:
				// Any exception from this load is printed and swallowed, so the caller sees 0
				// rather than a crash.
				try {
					result = GoodsProcessor.getInstance().loadHonoraryGoods(getContext(), selectionArgs[0], selectionArgs[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4010:
				String id = selectionArgs[0];
				String state = selectionArgs[1];
				// The type is the fixed string "3001", the same value the 4001 and 4002 queries
				// use.
				String ptype = String.valueOf(3001);
				result = FunnyTestProcessor.getInstance().fetchFunnyTests(getContext(), id , ptype, state);
				break;
			case 5012:
				//lbs u
				int time = Integer.parseInt(selectionArgs[0]);
				double latitude = Double.parseDouble(selectionArgs[1]);
				double longitude = Double.parseDouble(selectionArgs[2]);
				result = UserNearbyProcessor.getInstance().syncNearbyUsers(BaseApplication.getInstance().getApplicationContext(),
						time, latitude, longitude);
				break;
			case 6012:
				//lbs u newperson
				int time2 = Integer.parseInt(selectionArgs[0]);
				double latitude2 = Double.parseDouble(selectionArgs[1]);
				double longitude2 = Double.parseDouble(selectionArgs[2]);
				// All four entries are parsed and can throw, but only the distance (passed as a
				// string) and the time reach the processor.
				int distance2 = Integer.parseInt(selectionArgs[3]);
				result = UserNearbyProcessor.getInstance().loadUsers(BaseApplication.getInstance().getApplicationContext(),
						"" + distance2, time2);
				break;
			case 6311:
				String packName = selectionArgs[0];
				result = AppInfoProcessor.getInstance().fetchAppInfos(getContext(), packName, null, null);
				break;
			case 6315:
				String schoolId = selectionArgs[1];
				result = SchoolInfoProcessor.getInstance().loadSchoolInfo(getContext(), schoolId);
				break;
			case 9001:
				// Fetches with the fixed kind "visitor", an empty id and role 0, with no arguments
				// read.
				result = VisitorProcessor.getInstance().fetchVisitors(getContext(), "visitor", "", 0);
				break;
			case 9011:
				int ptype2 = Integer.parseInt(selectionArgs[1]);
				// Same fetch as 9001 but with the kind "praised" and a role parsed from index 1.
				result = VisitorProcessor.getInstance().fetchVisitors(getContext(), "praised", "", ptype2);
				break;
			case 9021:
				String activityId = selectionArgs[0];
				int roleId3 = Integer.parseInt(selectionArgs[1]);
				String congenericUid = selectionArgs[2];
				String congenericUserId = selectionArgs[3];
				String fromUid = selectionArgs[4];
				// Only these two exact kinds at index 3 take the activity-user fetch with the ids
				// at indices 0, 4 and 2. Any other kind takes the visitor fetch with the role
				// parsed from index 1.
				if("activity_normal_apply".equals(congenericUserId) || "activity_normal_contestant".equals(congenericUserId)){
					result = VisitorProcessor.getInstance().fetchActivityUsers(getContext(), congenericUserId, activityId, fromUid, congenericUid);
				} else {
					result = VisitorProcessor.getInstance().fetchVisitors(getContext(), congenericUserId, congenericUid, roleId3);
				}
				break;
			case 9111:
				// roleId3 is reused from case 9021. The false argument is fixed for this route.
				roleId3 = Integer.parseInt(selectionArgs[1]);
				userId2 = selectionArgs[2];
				result = UserRankProcessor.getInstance().fetchGroupRankSumPage(getContext(), false, roleId3, userId2);
				break;
			case 9121:
				// A non-integer role or grade is caught here, so bad input gives 0 instead of an
				// exception.
				try {
					roleId3 = Integer.parseInt(selectionArgs[1]);
					int grade = Integer.parseInt(selectionArgs[2]);
					result = UserRankProcessor.getInstance().fetchUserRankSum(getContext(), roleId3, grade);
				} catch (Exception e) {
					// malformed arguments leave the result at 0
				}
				break;
			case 9201:
				roleId3 = Integer.parseInt(selectionArgs[1]);
				boolean isUpdate = String.valueOf(true).equals(selectionArgs[2]);
				result = UserRankProcessor.getInstance().fetchMessageRankSum(getContext(), roleId3, isUpdate);
				break;
			case 9203:
				String type = selectionArgs[0];
				int number = Integer.parseInt(selectionArgs[1]);
				roleId3 = Integer.parseInt(selectionArgs[2]);
				// The flag is true only when index 0 is exactly "0". For example, "0" gives true
				// and "1" gives false.
				result = CompeteInfoProcessor.getInstance().fetchRankings(getContext(), roleId3 , number, String.valueOf(0).equals(type));
				break;
			case 11102:
				String uid11 = selectionArgs[0];
				result = CompeteInfoProcessor.getInstance().fetchBetResult(getContext(), uid11);
				break;
			case 12002:
				String competeId = selectionArgs[0];
				// The id must be non-null, because equals is called on it. The value "-1" selects
				// the overall rank sum, and any other id selects the sum for that group.
				if (competeId.equals("-1"))
					result = UserRankProcessor.getInstance().fetchRankSum(BaseApplication.getInstance(), true);
				else
					result = UserRankProcessor.getInstance().fetchGroupRankSum(BaseApplication.getInstance(), true, competeId);
				break;
			case 60011:
				String type2 = selectionArgs[0];
				String informationId2 = selectionArgs[1];
				String userId3 = selectionArgs[2];
				String userName = selectionArgs[3];
				boolean isInformation = false;
				// Only a type of "0" marks the comments as information comments. The user name at
				// index 3 is read but not passed on.
				if ("0".equals(type2))
					isInformation = true;
				result = InformationCacheProcessor.getInstance().loadComments(getContext(), informationId2, userId3, isInformation);
				break;
			case 82104:
				String proposerId = selectionArgs[0];
				String field = selectionArgs[1];
				String value = selectionArgs[2];
				result = ActivityProposerProcessor.getInstance().syncProposers(getContext(), proposerId, field, value);
				break;
			case 83011:
				String informationId = selectionArgs[0];
				type = selectionArgs[1];
				userId3 = selectionArgs[2];
				userName = selectionArgs[3];
				// Boolean.parseBoolean ignores case, so "True" at index 1 gives true, and any
				// other text, including null, gives false.
				result = InformationCacheProcessor.getInstance().loadNewsWaterfall(getContext(), userId3, userName, informationId, Boolean.parseBoolean(type));
				break;
			case 90012:
				userId3 = selectionArgs[0];
				String congenericType = selectionArgs[1];
				result = RecommendStudentProcessor.getInstance().syncRecommendStudents(userId3, congenericType);
				break;
			case 90013:
				result = ContactInviteProcessor.getInstance().updateContacts();
				break;
			case 90015:
				result = ContactInviteProcessor.getInstance().updateInviteReward(getContext());
				break;
			case 90102:
				String studentId2 = selectionArgs[0];
				String userId4 = selectionArgs[1];
				congenericType = selectionArgs[2];
				// As in query case 90101, only the exact "10" selects the plain bind sync, and
				// every other type selects the invite variant.
				if("10".equals(congenericType))
					result = RecommendStudentProcessor.getInstance().syncBindAccountFriends(studentId2, userId4);
				else
					result = RecommendStudentProcessor.getInstance().syncInviteBindAccountFriends(studentId2, userId4);
				break;
			default:
				// Unmatched codes are handled by the superclass, together with the ContentValues
				// that this class otherwise ignores.
				result = super.update(uri, values, selection, selectionArgs);
		}
		return result;
	}

    /**
     * Registers the superclass routes first, then adds the campus paths to uriMatcher2. Each code
     * has a meaning only through the case that reads it in query or update, so a code added here
     * with no matching case falls through to the superclass.
     */
    @Override
    protected void registerUris() {
    	super.registerUris();
		uriMatcher2.addURI(authority, "groups", 2301);
        uriMatcher2.addURI(authority, "group/member/q", 2302);
        uriMatcher2.addURI(authority, "group/member/u", 2308);
        uriMatcher2.addURI(authority, "group/search", 2303);
        uriMatcher2.addURI(authority, "group/search/u", 2306);
        uriMatcher2.addURI(authority, "group/other/u", 2309);
        uriMatcher2.addURI(authority, "groups/joined", 2313);
        uriMatcher2.addURI(authority, "groups/create", 2314);
		uriMatcher2.addURI(authority, "school/local/q", 3120);
		uriMatcher2.addURI(authority, "school/local/u", 3121);
		uriMatcher2.addURI(authority, "school/q", 3103);
		uriMatcher2.addURI(authority, "school/u", 3104);
		uriMatcher2.addURI(authority, "faculty/query", 3105);
		uriMatcher2.addURI(authority, "faculty/u", 3106);
		uriMatcher2.addURI(authority, "province/q", 3101);
		uriMatcher2.addURI(authority, "province/u", 3102);
		uriMatcher2.addURI(authority, "city/q", 3109);
		uriMatcher2.addURI(authority, "city/u", 3110);
		uriMatcher2.addURI(authority, "campus/crush/me/q", 82105);
		uriMatcher2.addURI(authority, "student/search/q", 3107);
		uriMatcher2.addURI(authority, "student/search/u", 3108);
		uriMatcher2.addURI(authority, "profile/student/query", 3200);
		uriMatcher2.addURI(authority, "profile/student/u", 3201);
		uriMatcher2.addURI(authority, "activities/proposer", 82004);
		uriMatcher2.addURI(authority, "activities/proposer/u", 82104);
		uriMatcher2.addURI(authority, "participants/q", 3450);
		uriMatcher2.addURI(authority, "participants/u", 3451);
		uriMatcher2.addURI(authority, "special/participants/q", 3452);
		uriMatcher2.addURI(authority, "special/participants/u", 3453);
		uriMatcher2.addURI(authority, "campus/information/q", 83001);
		uriMatcher2.addURI(authority, "campus/information/u", 83011);
		uriMatcher2.addURI(authority, "campus/information/content/q", 60002);
		uriMatcher2.addURI(authority, "campus/information/comment/q", 60001);
		uriMatcher2.addURI(authority, "campus/information/comment/u", 60011);
		uriMatcher2.addURI(authority, "campus/test/q", 4001);
		uriMatcher2.addURI(authority, "campus/test/recommend/q", 4002);
		uriMatcher2.addURI(authority, "campus/test/u", 4010);
		uriMatcher2.addURI(authority, "campus/goods/q", 3480);
		uriMatcher2.addURI(authority, "campus/goods/u", 3481);
		uriMatcher2.addURI(authority, "campus/honorary/title/q", 3460);
		uriMatcher2.addURI(authority, "campus/honorary/title/u", 3461);
		uriMatcher2.addURI(authority, "campus/honorary/title/recommend/q", 3466);
		uriMatcher2.addURI(authority, "campus/honorary/title/recommend/u", 3467);
		uriMatcher2.addURI(authority, "campus/props/q", 3462);
		uriMatcher2.addURI(authority, "campus/props/u", 3463);
		uriMatcher2.addURI(authority, "campus/props/recommend/q", 3468);
		uriMatcher2.addURI(authority, "campus/props/recommend/u", 3469);
		uriMatcher2.addURI(authority, "campus/gift/q", 3464);
		uriMatcher2.addURI(authority, "campus/gift/u", 3465);
		uriMatcher2.addURI(authority, "campus/gift/recommend/q", 3470);
		uriMatcher2.addURI(authority, "campus/gift/recommend/u", 3471);
		uriMatcher2.addURI(authority, "campus/gift/type/q", 3472);
		uriMatcher2.addURI(authority, "campus/gift/type/u", 3473);
		uriMatcher2.addURI(authority, "campus/friend/recommend/q", 90011);
		uriMatcher2.addURI(authority, "campus/friend/recommend/u", 90012);
		uriMatcher2.addURI(authority, "campus/visitor/q", 9000);
		uriMatcher2.addURI(authority, "campus/visitor/u", 9001);
		uriMatcher2.addURI(authority, "campus/praised/q", 9010);
		uriMatcher2.addURI(authority, "campus/praised/u", 9011);
		uriMatcher2.addURI(authority, "campus/praised/activity/q", 9020);
		uriMatcher2.addURI(authority, "campus/praised/activity/u", 9021);
		uriMatcher2.addURI(authority, "campus/rank/q", 9110);
		uriMatcher2.addURI(authority, "campus/rank/u", 9111);
		uriMatcher2.addURI(authority, "campus/rank/type/q", 9120);
		uriMatcher2.addURI(authority, "campus/rank/type/u", 9121);
		uriMatcher2.addURI(authority, "campus/rank/message/q", 9200);
		uriMatcher2.addURI(authority, "campus/rank/message/u", 9201);
		uriMatcher2.addURI(authority, "campus/rank/top3/q", 12001);
		uriMatcher2.addURI(authority, "campus/rank/top3/u", 12002);
		uriMatcher2.addURI(authority, "campus/rank/bestdouble/q", 9202);
		uriMatcher2.addURI(authority, "campus/rank/bestdouble/u", 9203);
		uriMatcher2.addURI(authority, "lbs/q", 5001);
		uriMatcher2.addURI(authority, "lbs/u", 5012);
		// Paths match exactly with no wildcards, so lbs/q/newperson is a separate route from lbs/q
		// rather than a child of it.
		uriMatcher2.addURI(authority, "lbs/q/newperson", 6001);
		uriMatcher2.addURI(authority, "lbs/u/newperson", 6012);
		// A code reaches query or update only through the method the caller invokes, so the same
		// code can carry different meanings in the query and update switches.
		uriMatcher2.addURI(authority, "campus/contact/q", 90012);
		uriMatcher2.addURI(authority, "campus/contact/u", 90013);
		uriMatcher2.addURI(authority, "campus/invite/reward/q", 90014);
		uriMatcher2.addURI(authority, "campus/invite/reward/u", 90015);
		uriMatcher2.addURI(authority, "campus/appinfo/q", 6310);
		uriMatcher2.addURI(authority, "campus/appinfo/u", 6311);
		uriMatcher2.addURI(authority, "campus/schoolinfo/q", 6314);
		uriMatcher2.addURI(authority, "campus/schoolinfo/u", 6315);
		uriMatcher2.addURI(authority, "campus/bind/recommend/q", 90101);
		uriMatcher2.addURI(authority, "campus/bind/recommend/u", 90102);
		uriMatcher2.addURI(authority, "campus/result/message/q", 84014);
		uriMatcher2.addURI(authority, "campus/result/member/q", 84015);
		uriMatcher2.addURI(authority, "campus/result/player/q", 84016);
		uriMatcher2.addURI(authority, "campus/double/q", 11101);
		uriMatcher2.addURI(authority, "campus/double/u", 11102);
		uriMatcher2.addURI(authority, "activity/beauty/u", 91012);
		uriMatcher2.addURI(authority, "activity/beauty/q", 91011);
		uriMatcher2.addURI(authority, "activity/beauty/detail/u", 91014);
		uriMatcher2.addURI(authority, "activity/beauty/detail/q", 91013);
		uriMatcher2.addURI(authority, "activity/beauty/photo/q", 91015);
		uriMatcher2.addURI(authority, "group/self/q", 2311);
		uriMatcher2.addURI(authority, "new/group/member/q", 2332);
		uriMatcher2.addURI(authority, "template/upload/q", 1381);
		uriMatcher2.addURI(authority, "template/upload/u", 1380);
    }
}
