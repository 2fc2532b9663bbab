/*
 * Holds the client's table of server endpoints as static ApiEndpoint values, each pairing a path
 * template with an HTTP method. Most paths begin with a #user_id# segment and carry further named
 * tokens wrapped in # signs, such as #activity_id#, #group_id# or #message_id#. The login and
 * auto-registration paths are the only ones without a leading #user_id#. Several paths appear more
 * than once with different methods, so the method, not the path, tells those operations apart. The
 * admin and hot-space endpoints are not literals: each getter reads its URL from an Android string
 * resource on the first request and then caches the result in a private static field.
 */
package com.teltano.loochadroid.http;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.method.HttpMethod;

/**
 * Every field and method here is static; the class extends ApiEndpoint, but its only constructor
 * is protected and hands null to the parent, so an instance carries no path or method of its own.
 */
public class CampusApiPaths extends ApiEndpoint {
	/**
	 * Token names are not uniform across this table (#other_user_id#, #otherId# and #other_id# all
	 * occur), so each entry's tokens have to be read as written rather than assumed from a
	 * neighbour.
	 */
	public static final ApiEndpoint campusApplications = new ApiEndpoint("/#user_id#/campus/application", HttpMethod.GET);
	/**
	 * Uses #school_group_id#, a different token from the #school_id# in schoolInfo two entries
	 * below.
	 */
	public static final ApiEndpoint schoolInformationByGroup = new ApiEndpoint("/#user_id#/information/school/#school_group_id#", HttpMethod.GET);

	public static final ApiEndpoint schoolInfo = new ApiEndpoint("/#user_id#/campus/school/#school_id#/info", HttpMethod.GET);
	/**
	 * Unlike its neighbours, this path has no #user_id# segment.
	 */
	public static final ApiEndpoint login = new ApiEndpoint("/campus/login", HttpMethod.GET);
	public static final ApiEndpoint bindAuth = new ApiEndpoint("/#user_id#/campus/auth/bind", HttpMethod.POST);
	public static final ApiEndpoint authRecommend = new ApiEndpoint("/#user_id#/campus/auth/recommend", HttpMethod.GET);
	public static final ApiEndpoint authFriends = new ApiEndpoint("/#user_id#/campus/auth/friends", HttpMethod.GET);
	/**
	 * Shares its myspace/personal tail with the telecom variants below; this one has no
	 * #activity_id#.
	 */
	public static final ApiEndpoint myspacePersonal = new ApiEndpoint("/#user_id#/myspace/#space_owner_id#/personal", HttpMethod.POST);

	/**
	 * Path and method match userPersonal further down exactly, so the two constants describe the
	 * same request.
	 */
	public static final ApiEndpoint telecomUserPersonal = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#space_owner_id#/personal", HttpMethod.POST);
	/**
	 * Needs two tokens beyond the user: the activity and the other user, in that order.
	 */
	public static final ApiEndpoint linkActivity = new ApiEndpoint("/#user_id#/campus/link/activity/#activity_id#/#other_user_id#", HttpMethod.GET);
	/**
	 * POST on the group's myspace path; myspaceGroupType below adds a #message_type# segment and
	 * uses GET instead.
	 */
	public static final ApiEndpoint myspaceGroup = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#", HttpMethod.POST);
	public static final ApiEndpoint myspaceGroupType = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#message_type#", HttpMethod.GET);
	/**
	 * Differs from activityResult below by the extra #other_user_id# segment and by using POST
	 * rather than GET.
	 */
	public static final ApiEndpoint activityResultByOther = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/#message_id#/#other_user_id#/result", HttpMethod.POST);

	public static final ApiEndpoint activityResult = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/#message_id#/result", HttpMethod.GET);
	/**
	 * Same path and method as activityUsersInGroup; in both, the group token comes before the
	 * activity token.
	 */
	public static final ApiEndpoint activityUsersByGroup = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	/**
	 * deleteActivityPlayer reaches the same player resource but inserts #activity_record_id#
	 * before /player and uses DELETE.
	 */
	public static final ApiEndpoint activityPlayer = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/player", HttpMethod.POST);
	public static final ApiEndpoint myspaceWord = new ApiEndpoint("/#user_id#/myspace/word", HttpMethod.GET);
	public static final ApiEndpoint activityUsersInGroup = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	public static final ApiEndpoint activityInformation = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/information", HttpMethod.GET);
	public static final ApiEndpoint mySpaceInfo = new ApiEndpoint("/#user_id#/myspace/#other_user_id#/spaceinfo", HttpMethod.GET);
	public static final ApiEndpoint deleteActivityPlayer = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/#activity_record_id#/player", HttpMethod.DELETE);
	/**
	 * breakMessageInfo on the next line reads the same message with GET at /breakinfo.
	 */
	public static final ApiEndpoint breakMessage = new ApiEndpoint("/#user_id#/myspace/#message_id#/break", HttpMethod.POST);
	public static final ApiEndpoint breakMessageInfo = new ApiEndpoint("/#user_id#/myspace/#message_id#/breakinfo", HttpMethod.GET);
	public static final ApiEndpoint schoolTime = new ApiEndpoint("/#user_id#/campus/school/time", HttpMethod.GET);

	public static final ApiEndpoint navigation = new ApiEndpoint("/#user_id#/campus/navigation", HttpMethod.GET);
	public static final ApiEndpoint myspaceHomeInfo = new ApiEndpoint("/#user_id#/campus/myspace/home/info", HttpMethod.GET);
	public static final ApiEndpoint myspaceBeauty = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/beauty", HttpMethod.GET);
	/**
	 * Token order here is message type, then group, then other user, whereas myspaceGroupType puts
	 * the group before the message type.
	 */
	public static final ApiEndpoint myspaceTypeInfo = new ApiEndpoint("/#user_id#/campus/myspace/#message_type#/#group_id#/#other_user_id#/info", HttpMethod.GET);
	public static final ApiEndpoint rsaUser = new ApiEndpoint("/#user_id#/campus/rsauser", HttpMethod.GET);

	public static final ApiEndpoint piece = new ApiEndpoint("/#user_id#/campus/piece/#other_user_id#", HttpMethod.GET);
	/**
	 * Combines an #enterprise_id# token with #group_id#; enterpriseGroupRecommend further down
	 * uses the enterprise token without a group.
	 */
	public static final ApiEndpoint enterpriseRealtimeInfo = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/realtime_info", HttpMethod.GET);

	public static final ApiEndpoint fileLink = new ApiEndpoint("/#user_id#/file/link", HttpMethod.GET);
	public static final ApiEndpoint shareMessageOthers = new ApiEndpoint("/#user_id#/campus/myspace/share/#message_id#/others", HttpMethod.POST);

	public static final ApiEndpoint commodityGift = new ApiEndpoint("/#user_id#/commodity/#activity_id#/gift", HttpMethod.GET);
	public static final ApiEndpoint advert = new ApiEndpoint("/#user_id#/advert", HttpMethod.GET);

	/**
	 * The telecom advert pair differs only by the trailing /pic segment; both use GET.
	 */
	public static final ApiEndpoint telecomAdvert = new ApiEndpoint("/#user_id#/telecom/advert", HttpMethod.GET);
	public static final ApiEndpoint telecomAdvertPic = new ApiEndpoint("/#user_id#/telecom/advert/pic", HttpMethod.GET);
	public static final ApiEndpoint relationNewActive = new ApiEndpoint("/#user_id#/campus/relation/new/active", HttpMethod.GET);
	/**
	 * Keyed by the other user, while the neighbouring relation sums and relationNewActive take no
	 * token beyond #user_id#.
	 */
	public static final ApiEndpoint relationNew = new ApiEndpoint("/#user_id#/campus/relation/#other_user_id#/new", HttpMethod.GET);
	public static final ApiEndpoint relationUnlockSum = new ApiEndpoint("/#user_id#/campus/relation/unlock/sum", HttpMethod.GET);
	public static final ApiEndpoint relationPassiveSum = new ApiEndpoint("/#user_id#/campus/relation/passive/sum", HttpMethod.GET);

	public static final ApiEndpoint activityZoneNew = new ApiEndpoint("/#user_id#/telecom/activity/zone/new", HttpMethod.GET);
	/**
	 * Path segment spelling such as activitys is part of the literal path and must stay as
	 * written.
	 */
	public static final ApiEndpoint activityList = new ApiEndpoint("/#user_id#/telecom/activity/#activity_id#/activitys", HttpMethod.GET);
	public static final ApiEndpoint activityData = new ApiEndpoint("/#user_id#/telecom/activity/data", HttpMethod.GET);
	public static final ApiEndpoint activityVoteList = new ApiEndpoint("/#user_id#/telecom/activity/#activity_id#/votelist", HttpMethod.GET);
	public static final ApiEndpoint myspaceMessage = new ApiEndpoint("/#user_id#/myspace/message/#message_type#/#other_user_id#", HttpMethod.GET);
	public static final ApiEndpoint telecomUserGiftList = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#other_user_id#/giftlist", HttpMethod.GET);

	/**
	 * followAll, followUser and followUserUpdate share the /telecom/follow/#other_user_id# prefix.
	 */
	public static final ApiEndpoint followAll = new ApiEndpoint("/#user_id#/telecom/follow/#other_user_id#/all", HttpMethod.GET);
	public static final ApiEndpoint telecomUserRealtimeInfo = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo", HttpMethod.GET);
	/**
	 * Extends telecomUserRealtimeInfo's path with a /count segment; same tokens, same GET method.
	 */
	public static final ApiEndpoint telecomUserRealtimeCount = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo/count", HttpMethod.GET);
	/**
	 * These two constants use upper-case names, unlike the rest of the table.
	 */
	public static final ApiEndpoint SHARE_INFO = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#other_user_id#/shareinfo", HttpMethod.GET);
	public static final ApiEndpoint USER_LIST = new ApiEndpoint("/#user_id#/telecom/userlist", HttpMethod.GET);
	/**
	 * followUserUpdate on the next line has the identical path; POST here and PUT there are the
	 * only difference.
	 */
	public static final ApiEndpoint followUser = new ApiEndpoint("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.POST);
	public static final ApiEndpoint followUserUpdate = new ApiEndpoint("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.PUT);
	/**
	 * Both music endpoints (titlesong here, playcount below) are PUT requests keyed by
	 * #message_id#.
	 */
	public static final ApiEndpoint musicTitleSong = new ApiEndpoint("/#user_id#/telecom/music/#message_id#/titlesong", HttpMethod.PUT);

	public static final ApiEndpoint deleteTelecomMessage = new ApiEndpoint("/#user_id#/myspace/telecom/#message_id#", HttpMethod.DELETE);
	/**
	 * Private messages are posted per activity with no recipient token in the path.
	 */
	public static final ApiEndpoint userPrivateMessage = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/pm", HttpMethod.POST);
	public static final ApiEndpoint activitySearch = new ApiEndpoint("/#user_id#/telecom/activity/search", HttpMethod.GET);
	public static final ApiEndpoint userUpdate = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/update", HttpMethod.PUT);
	public static final ApiEndpoint userMusic = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/music", HttpMethod.POST);

	public static final ApiEndpoint musicPlayCount = new ApiEndpoint("/#user_id#/telecom/music/#message_id#/playcount", HttpMethod.PUT);
	public static final ApiEndpoint activityProvince = new ApiEndpoint("/#user_id#/telecom/activity/province", HttpMethod.GET);
	/**
	 * The only entry using #province_id#; activityProvince above returns the list it would come
	 * from.
	 */
	public static final ApiEndpoint activityCitys = new ApiEndpoint("/#user_id#/telecom/activity/#province_id#/citys", HttpMethod.GET);
	public static final ApiEndpoint activityUsers = new ApiEndpoint("/#user_id#/telecom/activity/#activity_id#/users", HttpMethod.GET);
	public static final ApiEndpoint activityFollows = new ApiEndpoint("/#user_id#/telecom/activity/#activity_id#/follows", HttpMethod.GET);
	public static final ApiEndpoint activityWorks = new ApiEndpoint("/#user_id#/telecom/activity/#activity_id#/works", HttpMethod.GET);

	/**
	 * userEnroll further down has the same path with POST, so GET here and POST there select the
	 * operation.
	 */
	public static final ApiEndpoint userEnrollStatus = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/enroll", HttpMethod.GET);
	public static final ApiEndpoint userType = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/type", HttpMethod.GET);
	public static final ApiEndpoint userMessageLeave = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/message/#message_type#/#other_user_id#/leave", HttpMethod.GET);
	/**
	 * Identical path and method to telecomUserPersonal near the top of the table.
	 */
	public static final ApiEndpoint userPersonal = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/#space_owner_id#/personal", HttpMethod.POST);
	/**
	 * Uses a bare #type# token rather than the #message_type# token used elsewhere.
	 */
	public static final ApiEndpoint telecomMessageType = new ApiEndpoint("/#user_id#/telecom/message/#type#", HttpMethod.GET);

	public static final ApiEndpoint userEnroll = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/enroll", HttpMethod.POST);
	/**
	 * Lives under /activity/spacemessage rather than /telecom, though it also enrolls by
	 * #activity_id#.
	 */
	public static final ApiEndpoint spaceMessageEnroll = new ApiEndpoint("/#user_id#/activity/spacemessage/#activity_id#/enroll", HttpMethod.POST);
	public static final ApiEndpoint userMessages = new ApiEndpoint("/#user_id#/telecom/#activity_id#/user/messages/#other_user_id#", HttpMethod.GET);
	public static final ApiEndpoint groupTag = new ApiEndpoint("/#user_id#/group/tag", HttpMethod.GET);
	public static final ApiEndpoint groupTagLocation = new ApiEndpoint("/#user_id#/group/tag/loc", HttpMethod.GET);
	public static final ApiEndpoint commentList = new ApiEndpoint("/#user_id#/campus/comment/#message_id#", HttpMethod.GET);

	/**
	 * Extends commentList's path with a #comment_id# segment to address one comment of a message.
	 */
	public static final ApiEndpoint commentDetail = new ApiEndpoint("/#user_id#/campus/comment/#message_id#/#comment_id#", HttpMethod.GET);
	public static final ApiEndpoint accostBlockList = new ApiEndpoint("/#user_id#/campus/accost/#message_type#/blocklist", HttpMethod.GET);
	public static final ApiEndpoint bindPic = new ApiEndpoint("/#user_id#/campus/bind/pic", HttpMethod.GET);
	/**
	 * applicationByClient narrows campusApplications from the top of the table by a #client_id#
	 * segment.
	 */
	public static final ApiEndpoint applicationByClient = new ApiEndpoint("/#user_id#/campus/application/#client_id#", HttpMethod.GET);
	public static final ApiEndpoint photoInfo = new ApiEndpoint("/#user_id#/photo/info", HttpMethod.GET);
	/**
	 * photoDetail and photoInfoById share the /photo/info/#photo_id# prefix and differ only in the
	 * last segment.
	 */
	public static final ApiEndpoint photoDetail = new ApiEndpoint("/#user_id#/photo/info/#photo_id#/detail", HttpMethod.GET);
	public static final ApiEndpoint photoInfoById = new ApiEndpoint("/#user_id#/photo/info/#photo_id#/info", HttpMethod.GET);
	public static final ApiEndpoint photoAll = new ApiEndpoint("/#user_id#/photo/info/#other_user_id#/all", HttpMethod.GET);
	public static final ApiEndpoint photoTagAll = new ApiEndpoint("/#user_id#/photo/tag/all", HttpMethod.GET);
	public static final ApiEndpoint photoTagHot = new ApiEndpoint("/#user_id#/photo/tag/hot", HttpMethod.GET);
	/**
	 * The setTag segment is mixed case, unlike other segments here; photoTagsDelete removes tags
	 * through the separate /tags segment with DELETE.
	 */
	public static final ApiEndpoint photoSetTag = new ApiEndpoint("/#user_id#/photo/info/#photo_id#/setTag", HttpMethod.POST);
	public static final ApiEndpoint photoTagsDelete = new ApiEndpoint("/#user_id#/photo/info/#photo_id#/tags", HttpMethod.DELETE);

	public static final ApiEndpoint wordFriend = new ApiEndpoint("/#user_id#/campus/word/friend", HttpMethod.GET);
	public static final ApiEndpoint order = new ApiEndpoint("/#user_id#/order", HttpMethod.GET);
	/**
	 * orderDelete on the next line uses the same path with DELETE, and orderSwitch adds /switch
	 * with POST.
	 */
	public static final ApiEndpoint orderCreate = new ApiEndpoint("/#user_id#/order/#other_user_id#", HttpMethod.POST);
	public static final ApiEndpoint orderDelete = new ApiEndpoint("/#user_id#/order/#other_user_id#", HttpMethod.DELETE);

	public static final ApiEndpoint orderSwitch = new ApiEndpoint("/#user_id#/order/#other_user_id#/switch", HttpMethod.POST);

	public static final ApiEndpoint newActivityHome = new ApiEndpoint("/#user_id#/campus/newactivity/home", HttpMethod.GET);
	public static final ApiEndpoint newActivityList = new ApiEndpoint("/#user_id#/campus/newactivity/list", HttpMethod.GET);
	public static final ApiEndpoint newActivityLevel = new ApiEndpoint("/#user_id#/campus/newactivity/level", HttpMethod.GET);
	public static final ApiEndpoint newActivityOld = new ApiEndpoint("/#user_id#/campus/newactivity/old", HttpMethod.GET);
	public static final ApiEndpoint newActivitySearch = new ApiEndpoint("/#user_id#/campus/newactivity/search", HttpMethod.GET);
	public static final ApiEndpoint htmlActivity = new ApiEndpoint("/#user_id#/campus/html/activity", HttpMethod.GET);
	/**
	 * Uses a generic #id# token found nowhere else in this table.
	 */
	public static final ApiEndpoint htmlAll = new ApiEndpoint("/#user_id#/campus/html/#id#/all", HttpMethod.GET);
	public static final ApiEndpoint studentSignature = new ApiEndpoint("/#user_id#/campus/student/signature", HttpMethod.POST);
	/**
	 * settingUpdate two lines down shares this path; GET reads the settings and POST writes them.
	 */
	public static final ApiEndpoint setting = new ApiEndpoint("/#user_id#/setting", HttpMethod.GET);
	public static ApiEndpoint tracMessage = new ApiEndpoint("/#user_id#/trac/message", HttpMethod.GET);
	public static final ApiEndpoint settingUpdate = new ApiEndpoint("/#user_id#/setting", HttpMethod.POST);
	public static final ApiEndpoint enterpriseGroupRecommend = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/recommend", HttpMethod.GET);

	/**
	 * Creation takes no group token; the later temp-group calls all address a group through
	 * #group_id# or, for QR entry, #qrcode#.
	 */
	public static final ApiEndpoint tempGroupCreate = new ApiEndpoint("/#user_id#/group/temp/create", HttpMethod.POST);
	public static final ApiEndpoint tempSpaceGroup = new ApiEndpoint("/#user_id#/group/tempspace/#group_id#", HttpMethod.POST);

	/**
	 * Leaving a temporary group is a DELETE, whereas invite and enter are POST and name, info,
	 * kick and qrcode are PUT.
	 */
	public static final ApiEndpoint tempGroupQuit = new ApiEndpoint("/#user_id#/group/temp/#group_id#/quit", HttpMethod.DELETE);
	public static final ApiEndpoint tempGroupInvite = new ApiEndpoint("/#user_id#/group/temp/#group_id#/invite", HttpMethod.POST);
	public static final ApiEndpoint tempGroupName = new ApiEndpoint("/#user_id#/group/temp/#group_id#/name", HttpMethod.PUT);
	public static final ApiEndpoint tempGroupInfo = new ApiEndpoint("/#user_id#/group/temp/#group_id#/info", HttpMethod.PUT);
	public static final ApiEndpoint tempGroupEnter = new ApiEndpoint("/#user_id#/group/temp/#group_id#/enter", HttpMethod.POST);
	public static final ApiEndpoint tempGroupKick = new ApiEndpoint("/#user_id#/group/temp/#group_id#/kick", HttpMethod.PUT);
	public static final ApiEndpoint tempGroupQrcode = new ApiEndpoint("/#user_id#/group/temp/#group_id#/qrcode", HttpMethod.PUT);
	public static final ApiEndpoint tempSpaceSelf = new ApiEndpoint("/#user_id#/group/tempspace/self", HttpMethod.GET);
	public static final ApiEndpoint tempSpaces = new ApiEndpoint("/#user_id#/group/tempspace", HttpMethod.GET);
	public static final ApiEndpoint tempSpaceMember = new ApiEndpoint("/#user_id#/group/tempspace/member", HttpMethod.POST);
	/**
	 * Here #qrcode# fills the slot that #group_id# takes in the entries above, so entering by code
	 * needs no group id.
	 */
	public static final ApiEndpoint tempQrcodeEnter = new ApiEndpoint("/#user_id#/group/temp/#qrcode#/enter", HttpMethod.POST);
	public static final ApiEndpoint tempQrcodeInfo = new ApiEndpoint("/#user_id#/group/temp/#qrcode#/info", HttpMethod.GET);

	/**
	 * judgeEnrollActivity on the next line is the same enroll call with an #activity_id# segment
	 * appended.
	 */
	public static final ApiEndpoint judgeEnroll = new ApiEndpoint("/#user_id#/telecom/judge/enroll", HttpMethod.POST);
	public static final ApiEndpoint judgeEnrollActivity = new ApiEndpoint("/#user_id#/telecom/judge/enroll/#activity_id#", HttpMethod.POST);
	public static final ApiEndpoint judgeComment = new ApiEndpoint("/#user_id#/telecom/judge/#activity_id#/#other_user_id#/comment", HttpMethod.POST);
	/**
	 * Entries keyed by #judge_id# (info, userlist, send, zonelist) are separate from those keyed
	 * by #activity_id# (judges, state).
	 */
	public static final ApiEndpoint judgeInfo = new ApiEndpoint("/#user_id#/telecom/judge/#judge_id#/info", HttpMethod.GET);
	public static final ApiEndpoint judgeJudges = new ApiEndpoint("/#user_id#/telecom/judge/#activity_id#/judges", HttpMethod.GET);
	public static final ApiEndpoint judgeCommentList = new ApiEndpoint("/#user_id#/telecom/judge/#other_user_id#/commentlist", HttpMethod.GET);
	public static final ApiEndpoint judgeUserList = new ApiEndpoint("/#user_id#/telecom/judge/#judge_id#/userlist", HttpMethod.GET);
	public static final ApiEndpoint judgeSend = new ApiEndpoint("/#user_id#/telecom/judge/#judge_id#/send", HttpMethod.POST);
	public static final ApiEndpoint judgeState = new ApiEndpoint("/#user_id#/telecom/judge/#activity_id#/state", HttpMethod.GET);

	/**
	 * tracLocation reads one user's location with GET; tracUpdate posts to the bare /trac path.
	 */
	public static final ApiEndpoint tracLocation = new ApiEndpoint("/#user_id#/trac/#other_user_id#/location", HttpMethod.GET);
	public static final ApiEndpoint tracUpdate = new ApiEndpoint("/#user_id#/trac", HttpMethod.POST);
	public static final ApiEndpoint userPointDouble = new ApiEndpoint("/#user_id#/user/#other_user_id#/point_double", HttpMethod.GET);

	public static final ApiEndpoint judgeZoneList = new ApiEndpoint("/#user_id#/telecom/judge/#judge_id#/zonelist", HttpMethod.GET);
	/**
	 * A PUT on the whole notice collection with no per-notice token.
	 */
	public static final ApiEndpoint noticeAll = new ApiEndpoint("/#user_id#/notice/all", HttpMethod.PUT);
	public static final ApiEndpoint studentName = new ApiEndpoint("/#user_id#/campus/student/name", HttpMethod.POST);
	public static final ApiEndpoint gossipQuestion = new ApiEndpoint("/#user_id#/gossip/question", HttpMethod.GET);
	/**
	 * The only entry built with a third constructor argument, and one of the two with no #user_id#
	 * segment.
	 */
	public static final ApiEndpoint autoReg = new ApiEndpoint("/autoreg", HttpMethod.POST, false);
	public static final ApiEndpoint gossipMember = new ApiEndpoint("/#user_id#/gossip/member", HttpMethod.GET);
	/**
	 * Uses #otherId# rather than #other_user_id#; gossipChatTrickUpdate adds #chatId# and switches
	 * to PUT.
	 */
	public static final ApiEndpoint gossipChatTrick = new ApiEndpoint("/#user_id#/gossip/chat/#otherId#/trick", HttpMethod.POST);
	public static final ApiEndpoint gossipChatTrickUpdate = new ApiEndpoint("/#user_id#/gossip/chat/#otherId#/trick/#chatId#", HttpMethod.PUT);
	/**
	 * Spells the other-user token as #other_id#, a third variant in this table.
	 */
	public static final ApiEndpoint gossipBlock = new ApiEndpoint("/#user_id#/gossip/block/#other_id#", HttpMethod.POST);
	/**
	 * gossipMember above is the GET form of this path; this is the PUT form.
	 */
	public static final ApiEndpoint gossipMemberUpdate = new ApiEndpoint("/#user_id#/gossip/member", HttpMethod.PUT);
	public static final ApiEndpoint gossipMatch = new ApiEndpoint("/#user_id#/gossip/match", HttpMethod.GET);
	/**
	 * Same path as gossipMatch with DELETE instead of GET.
	 */
	public static final ApiEndpoint gossipMatchDelete = new ApiEndpoint("/#user_id#/gossip/match", HttpMethod.DELETE);
	/**
	 * Same path as gossipQuestion with POST instead of GET.
	 */
	public static final ApiEndpoint gossipQuestionCreate = new ApiEndpoint("/#user_id#/gossip/question", HttpMethod.POST);

    /**
     * Stays null until getAdminDeleteMessage first runs; afterwards it holds the one cached
     * endpoint.
     */
    private static ApiEndpoint adminDeleteMessageUrl;

    /**
     * The URL is a string resource instead of a literal, so it can only be resolved once the
     * application context exists; the first call builds the endpoint and every later call returns
     * that same object.
     */
    public static ApiEndpoint getAdminDeleteMessage() {
        if (adminDeleteMessageUrl == null) {
            // Requires BaseApplication.getInstance() to return a live application; calling this
            // before it is set would fail with a NullPointerException.
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_message);
            adminDeleteMessageUrl = new ApiEndpoint(url,HttpMethod.DELETE);
        }
        return adminDeleteMessageUrl;
    }

    private static ApiEndpoint adminDeleteCommentUrl;

    /**
     * Same lazy pattern as getAdminDeleteMessage, with its own resource and DELETE.
     */
    public static ApiEndpoint getAdminDeleteComment() {
        if (adminDeleteCommentUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_comment);
            adminDeleteCommentUrl = new ApiEndpoint(url,HttpMethod.DELETE);
        }
        return adminDeleteCommentUrl;
    }


    private static ApiEndpoint adminDisallowPostUrl;

    /**
     * Lazily built from its string resource like the other admin getters, but with POST.
     */
    public static ApiEndpoint getAdminDisallowPost() {
        if (adminDisallowPostUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_disallow_user_to_post);
            adminDisallowPostUrl = new ApiEndpoint(url,HttpMethod.POST);
        }
        return adminDisallowPostUrl;
    }


    private static ApiEndpoint adminDeleteDeviceUrl;

    /**
     * Lazily built from its string resource on first call and cached; uses DELETE.
     */
    public static ApiEndpoint getAdminDeleteDevice() {
        if (adminDeleteDeviceUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_device);
            adminDeleteDeviceUrl = new ApiEndpoint(url,HttpMethod.DELETE);
        }
        return adminDeleteDeviceUrl;
    }


    private static ApiEndpoint adminDeleteUserAccountUrl;

    /**
     * Lazily built and cached like the other admin getters; uses DELETE.
     */
    public static ApiEndpoint getAdminDeleteUserAccount() {
        if (adminDeleteUserAccountUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_user_account);
            adminDeleteUserAccountUrl = new ApiEndpoint(url,HttpMethod.DELETE);
        }
        return adminDeleteUserAccountUrl;
    }

    private static ApiEndpoint adminViewUserInfoUrl;

    /**
     * The only lazily built admin endpoint that uses GET.
     */
    public static ApiEndpoint getAdminViewUserInfo() {
        if (adminViewUserInfoUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_admin_view_user_info);
            adminViewUserInfoUrl = new ApiEndpoint(url,HttpMethod.GET);
        }
        return adminViewUserInfoUrl;
    }


    private static ApiEndpoint setSpaceToHotUrl;

    /**
     * Also resolved from a string resource on first call and cached afterwards; uses POST.
     */
    public static ApiEndpoint getSetSpaceToHot() {
        if (setSpaceToHotUrl == null) {
            String url = BaseApplication.getInstance().getApplicationContext().getString(R.string.url_set_space_to_hot);
            setSpaceToHotUrl = new ApiEndpoint(url,HttpMethod.POST);
        }
        return setSpaceToHotUrl;
    }

	/**
	 * Being protected, the constructor can only be reached from this package or a subclass; null
	 * is passed for both parent arguments.
	 */
	protected CampusApiPaths() {
		super(null, null);
	}

}
