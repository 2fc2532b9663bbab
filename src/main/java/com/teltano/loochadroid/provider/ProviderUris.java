package com.teltano.loochadroid.provider;

import android.net.Uri;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;

public class ProviderUris {
	/**
	 * Public and not final; the URIs below copy its value at class load, so assigning it later
	 * changes none of them.
	 */
	public static String authority = BroadcastActions
			.getPackageName(BaseApplication.getInstance());

	public static final Uri URI_COMMENT_SEND_OK = Uri.parse("content://"
			+ authority + "/comment/send/ok");

	public static final Uri URI_FRIENDS = Uri.parse("content://" + authority
			+ "/friends/q");

	public static final Uri URI_FOOT_BAR_SHOW = Uri.parse("content://"
			+ authority + "/foot/bar/show/q");

	public static final Uri URI_FOOT_BAR_HIDE = Uri.parse("content://"
			+ authority + "/foot/bar/hide/q");

	public static final Uri URI_CUSTOMER_FOOT_BAR_SHOW = Uri.parse("content://"
			+ authority + "/customer/foot/bar/show/q");

	public static final Uri URI_CUSTOMER_FOOT_BAR_HIDE = Uri.parse("content://"
			+ authority + "/customer/foot/bar/hide/q");

	public static final Uri URI_MAINPAGE_UPDATE = Uri.parse("content://"
			+ authority + "/mainpage/update");

	public static final Uri URI_UNIVERSE_DATA = Uri.parse("content://"
			+ authority + "/universedata/q");

	public static final Uri URI_PERSONAL_MESSAGE = Uri.parse("content://"
			+ authority + "/personal/message/q");

	public static final Uri URI_FRIEND_RECOMMEND = Uri.parse("content://"
			+ authority + "/friend/recommend/q");

	/**
	 * Matches code 3005 in LoochaProvider, which hands the query to
	 * LocalDatabaseProcessor.queryById instead of reading a table.
	 */
	public static final Uri URI_CONVERSATIONS = Uri.parse("content://"
			+ authority + "/conversations/q");

	public static final Uri URI_CATEGORY_CONVERSATIONS = Uri.parse("content://"
			+ authority + "/category/conversations/q");

	/**
	 * Code 3007 reads from the visitor anonymous database through the per-category collapsing
	 * subquery.
	 */
	public static final Uri URI_CONVERSATIONS_VISITOR_ANONY = Uri
			.parse("content://" + authority + "/conversations/visitoranony/q");

	/**
	 * Code 3008 reads the plain _conversations table of the visitor anonymous database.
	 */
	public static final Uri URI_CATEGORY_CONVERSATIONS_VISITOR_ANONY = Uri
			.parse("content://" + authority
					+ "/category/conversations/visitoranony/q");

	public static final Uri URI_CHATROOM = Uri.parse("content://" + authority
			+ "/chatroom/q");
	/**
	 * gpchat/q reads _gp_chat from the visitor anonymous database, and gpchat/login/q reads the
	 * same table from the login user's database.
	 */
	public static final Uri URI_GPCHAT = Uri.parse("content://" + authority
			+ "/gpchat/q");
	public static final Uri URI_GPCHAT_LOGIN = Uri.parse("content://"
			+ authority + "/gpchat/login/q");


	// The same lists under the names their other callers use.
	public static final Uri NOTICES_URI = ContentUris2.noticesUri;
	public static final Uri URI_FRIENDS_NEWS = ContentUris2.friendsNewsQueryUri;
	public static final Uri URI_FRIENDS_NEWS_UPDATE = ContentUris2.friendsNewsUpdateUri;
	public static final Uri SPACE_MESSAGE_QUERY_URI = ContentUris2.spaceMessagesUri;
	public static final Uri SPACE_MESSAGE_UPDATE_URI = ContentUris2.spaceMessagesUpdateUri;
	public static final Uri SPACE_STUDENT_CONTENT_URI = ContentUris2.spaceContentUri;
	public static final Uri SPACE_STUDENT_SYNC_URI = ContentUris2.mySpaceMessagesUpdateUri;
	public static final Uri URI_GROUP_NOTICES = ContentUris2.invitedGroupsUri;
	public static final Uri NEW_GROUP_SEARCH_URI = ContentUris2.groupSearchUri;
	public static final Uri GROUP_CHANGES_URI = ContentUris2.groupsUri;
	/**
	 * The same URI as URI_CATEGORY_CONVERSATIONS, so a change notified on either reaches observers
	 * of both.
	 */
	public static final Uri URI_GROUP_CONVERSATIONS = URI_CATEGORY_CONVERSATIONS;
	// Parsed here, not read from the subclass ExtendedContentUris: a first use of that class loads
	// this one while the subclass's fields are still null.
	public static final Uri chatroomMessageUri = Uri.parse("content://" + authority + "/chatroomMessage/q");
}
