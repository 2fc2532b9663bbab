package com.teltano.loochadroid.provider;

import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;

public class ContentUris2 {

	public static String authority =  BroadcastActions.getOldPackageName(BaseApplication.getInstance());
	/**
	 * A path that UriRoutingProvider.registerUris does not add reaches the default branch of its
	 * query, which logs a warning and returns null.
	 */
	public static final Uri usersUri=Uri.parse("content://"+authority+"/users");
	/**
	 * Used with insert: code 1107 passes the ContentValues to UserManager.onUserLogin and returns
	 * whatever Uri it yields.
	 */
	public static final Uri loginUri=Uri.parse("content://"+authority+"/login");
	/**
	 * Queried without selection arguments: case 92003 calls queryPendingFriends with a null key,
	 * whereas friends/stranger passes selectionArgs[0].
	 */
	public static final Uri friendRequestUri=Uri.parse("content://"+authority+"/friends/request");
	public static final Uri friendsUri=Uri.parse("content://"+authority+"/friends");
	public static final Uri friendsOnlineUri=Uri.parse("content://"+authority+"/friends_online");
	/**
	 * selectionArgs[0] is a mobile number; a second argument of "_userEntity" switches the lookup
	 * to getUserCursor, while any other second argument yields no cursor.
	 */
	public static final Uri friendSearchUri=Uri.parse("content://"+authority+"/friends/search");
	/**
	 * Returns null rather than an empty cursor when nothing matches the id in selectionArgs[0].
	 */
	public static final Uri friendsOrEmployeesUri=Uri.parse("content://"+authority+"/friends_or_employees");
	/**
	 * The only path answered by a direct SQL query: selectionArgs bind, in order, the other-party
	 * id, two excluded extra types and a row limit.
	 */
	public static final Uri newAccostMessagesUri=Uri.parse("content://"+authority+"/accost_messages/q/new");
	public static final Uri spaceMessagesUri=Uri.parse("content://"+authority+"/space_messages");
	/**
	 * Update takes the space id, then the count; the matching read path is spaceMessagesUri.
	 */
	public static final Uri spaceMessagesUpdateUri=Uri.parse("content://"+authority+"/space_messages/u");
	public static final Uri mySpaceMessagesUri=Uri.parse("content://"+authority+"/space_messages/my");
	/**
	 * Update takes space id, count and an optional third "true" or "false"; when the third
	 * argument is missing it counts as true.
	 */
	public static final Uri mySpaceMessagesUpdateUri=Uri.parse("content://"+authority+"/space_messages/my/u");
	public static final Uri spaceSignatureUri=Uri.parse("content://"+authority+"/space_signature");
	public static final Uri activityShowImageUri=Uri.parse("content://"+authority+"/activity_show_image");
	public static final Uri spaceSignatureUpdateUri=Uri.parse("content://"+authority+"/space_signature/u");
	public static final Uri spaceContentUri=Uri.parse("content://"+authority+"/space_content/q");
	public static final Uri spaceContentNewUri=Uri.parse("content://"+authority+"/space_content_new/q");
	public static final Uri spaceRealtimeUri=Uri.parse("content://"+authority+"/space_realtime/q");
	public static final Uri spaceCommentsUri=Uri.parse("content://"+authority+"/space_comments");
	public static final Uri spaceCommentsUpdateUri=Uri.parse("content://"+authority+"/space_comments/u");
	/**
	 * All four storage paths read selectionArgs as max time number (must parse as an int), campus
	 * id and refresh flag. Only audios looks at whether a fourth argument exists, which moves it
	 * onto a different branch.
	 */
	public static final Uri storagePhotosUri=Uri.parse("content://"+authority+"/storage/photos");
	public static final Uri storageVideosUri=Uri.parse("content://"+authority+"/storage/videos");
	public static final Uri storageAudiosUri=Uri.parse("content://"+authority+"/storage/audios");
	public static final Uri storageFilesUri=Uri.parse("content://"+authority+"/storage/files");
	public static final Uri hotTopicsUri=Uri.parse("content://"+authority+"/hot_topics");
	public static final Uri hotTopicsHotUri=Uri.parse("content://"+authority+"/hot_topics/hot");
	public static final Uri companyNewsUri=Uri.parse("content://"+authority+"/company/news");
	public static final Uri companyRuleUri=Uri.parse("content://"+authority+"/company/rule");
	public static final Uri companyAnnouncementUri=Uri.parse("content://"+authority+"/company/anouncement");
	public static final Uri meetingsSpaceUri=Uri.parse("content://"+authority+"/meetings/space");
	public static final Uri meetingAttendantsUri=Uri.parse("content://"+authority+"/meeting/attendants");

	public static final Uri groupsUri=Uri.parse("content://"+authority+"/groups");
	public static final Uri invitedGroupsUri=Uri.parse("content://"+authority+"/groups/invited");
	public static final Uri groupMemberQueryUri=Uri.parse("content://"+authority+"/group/member/q");
	public static final Uri groupMemberUpdateUri=Uri.parse("content://"+authority+"/group/member/u");
	public static final Uri groupSearchUri=Uri.parse("content://"+authority+"/group/search");
	public static final Uri groupSearchUpdateUri=Uri.parse("content://"+authority+"/group/search/u");
	public static final Uri otherGroupUpdateUri=Uri.parse("content://"+authority+"/group/other/u");
	public static final Uri joinedGroupsUri=Uri.parse("content://"+authority+"/groups/joined");
	public static final Uri createGroupsUri=Uri.parse("content://"+authority+"/groups/create");
	
	/**
	 * Query reads selectionArgs[1] to [3] as page number, page size and company type; update reads
	 * space id, column id, group type and space type.
	 */
	public static final Uri groupSpaceQueryUri=Uri.parse("content://"+authority+"/group/space/q");
	public static final Uri groupSpaceUpdateUri=Uri.parse("content://"+authority+"/group/space/u");
	
	public static final Uri campusSpaceQueryUri=Uri.parse("content://"+authority+"/campus/space/q");
	public static final Uri campusSpaceUpdateUri=Uri.parse("content://"+authority+"/campus/space/u");
	
	public static final Uri campusSpacePhotoQueryUri=Uri.parse("content://"+authority+"/campus/space/photo/q");
	public static final Uri campusSpacePhotoUpdateUri=Uri.parse("content://"+authority+"/campus/space/photo/u");
	public static final Uri campusPhotoWallUri = Uri.parse("content://" +authority+ "/campus/photo/wall/q");

	public static final Uri campusSpaceGiftQueryUri=Uri.parse("content://"+authority+"/campus/space/gift/q");
	public static final Uri campusSpaceGiftUpdateUri=Uri.parse("content://"+authority+"/campus/space/gift/u");
	public static final Uri campusSpaceBollUri = Uri.parse("content://"+authority+"/campus/space/boll/q");
	public static final Uri campusHomeUri=Uri.parse("content://"+authority+"/campus/home/q");
	public static final Uri campusHomeDefaultUri=Uri.parse("content://"+authority+"/campus/home/query/default");
	public static final Uri campusHomeAudioUri=Uri.parse("content://"+authority+"/campus/home/query/audio");
	public static final Uri campusHomeVoiceUri=Uri.parse("content://"+authority+"/campus/home/query/voice");
	public static final Uri campusHomeVideoUri=Uri.parse("content://"+authority+"/campus/home/query/video");
	public static final Uri campusHomePhotoUri=Uri.parse("content://"+authority+"/campus/home/query/photo");
	public static final Uri campusHomePkUri=Uri.parse("content://"+authority+"/campus/home/query/pk");
	public static final Uri campusHomeHotUri=Uri.parse("content://"+authority+"/campus/home/query/hot");
	public static final Uri showMessageToHomeUri=Uri.parse("content://"+authority+"/campus/showmessagetohome/q");
	public static final Uri sendToHomePageUri=Uri.parse("content://"+authority+"/campus/sendtohomepage/q");
	
	public static final Uri collegeApkUri=Uri.parse("content://"+authority+"/collegeapk");
	
	/**
	 * Read with no selection arguments; the cursor comes from
	 * NoticesProcessor.getRecentNoticesCursor.
	 */
	public static final Uri noticesUri = Uri.parse("content://" + authority + "/notices/q");
	public static final Uri friendsNewsQueryUri = Uri.parse("content://" + authority + "/friends/news/q");
	public static final Uri friendsNewsUpdateUri = Uri.parse("content://" + authority + "/friends/news/u");
	
	public static final Uri campusMcontentUri = Uri.parse("content://" +authority+ "/campus/mcontent/q");
	public static final Uri campusSchoolSpaceQueryUri = Uri.parse("content://" +authority+ "/campus/school/space/q");
	/**
	 * Registered in the provider's matcher, but update has no case for its code, so an update on
	 * this Uri returns 0.
	 */
	public static final Uri campusSchoolSpaceUpdateUri = Uri.parse("content://" +authority+ "/campus/school/space/u");
	
	public static final Uri learnpaContentUpdateUri = Uri.parse("content://" +authority+ "/learnpa/content/u");
	public static final Uri toptenContentUpdateUri = Uri.parse("content://" +authority+ "/topten/content/u");
	

}
