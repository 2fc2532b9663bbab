package com.teltano.loochadroid.provider;

import android.net.Uri;

public class ExtendedContentUris extends ProviderUris{

	/**
	 * Java initialises ProviderUris before this subclass, so the inherited authority already holds
	 * its value when these fields are built.
	 */
	public static final Uri topicUri=Uri.parse("content://"+authority+"/topic/q");
	public static final Uri topicCommentUri=Uri.parse("content://"+authority+"/topiccomment/q");
	public static final Uri addressBookContactUri=Uri.parse("content://"+authority+"/addressbook/contact");
	public static final Uri accostBlockUserUri=Uri.parse("content://"+authority+"/accostblockuser/q");
	public static final Uri personalPhotoUri=Uri.parse("content://"+authority+"/personal/photo/q");
	public static final Uri photoTagUri=Uri.parse("content://"+authority+"/photo/tag/q");
	public static final Uri activityInfoUri=Uri.parse("content://"+authority+"/activity/info/q");
	public static final Uri homeHtmlsUri=Uri.parse("content://"+authority+"/home/htmls/q");
	public static final Uri homeHtmlUserUri=Uri.parse("content://"+authority+"/home/html/user/q");
	public static final Uri fileDownloadsUri=Uri.parse("content://"+authority+"/file_downloads/q");
	public static final Uri buzzFriendUri=Uri.parse("content://"+authority+"/buzzfriend/q");
	public static final Uri gameRankUri=Uri.parse("content://"+authority+"/gamerank/q");
	public static final Uri adverInfoUri=Uri.parse("content://"+authority+"/adverinfo/q");
	public static final Uri waterfallUri=Uri.parse("content://"+authority+"/waterfall/q");
	public static final Uri userSettingUri=Uri.parse("content://"+authority+"/userSetting/q");
	
	/**
	 * The three chat-room Uris differ only in their first path segment and all carry the /q
	 * suffix.
	 */
	public static final Uri chatRoomUri = Uri.parse("content://"+authority+"/chatroom/q");
	public static final Uri chatroomMemberUri = Uri.parse("content://"+authority+"/chatroomMember/q");
	public static final Uri chatroomMessageUri = Uri.parse("content://"+authority+"/chatroomMessage/q"); 
}
