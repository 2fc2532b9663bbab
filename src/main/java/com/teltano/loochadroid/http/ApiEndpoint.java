package com.teltano.loochadroid.http;

import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.utils.HashCodeUtil;

/**
 * API接口类，所有的接口都被定义到这里
 *
 */
public class ApiEndpoint{

    /**
     * Each constant is one server endpoint: a path template, a method and an auth flag. Several
     * constants share a path and differ only in method. These pairs compare equal under equals.
     */
    public static final ApiEndpoint UserMobileCreate = new ApiEndpoint("/user/mobile", HttpMethod.POST);
    /**
     * This endpoint shares its path with UserMobileCreate, so the two compare equal.
     */
    public static final ApiEndpoint UserMobileQuery = new ApiEndpoint("/user/mobile",HttpMethod.GET);
    public static final ApiEndpoint UserCodeQuery = new ApiEndpoint("/user/code",HttpMethod.GET);
    /**
     * This endpoint shares its path with InviteAddressBookCreatePublic.
     */
    public static final ApiEndpoint InviteAddressBookCreate = new ApiEndpoint("/#user_id#/invite/address_book", HttpMethod.POST);
    public static final ApiEndpoint NewUserRandomCodeCreate = new ApiEndpoint("/new_user/random/#random_code#", HttpMethod.POST);
    public static final ApiEndpoint CodeQuery = new ApiEndpoint("/code", HttpMethod.GET);
    public static final ApiEndpoint UserIdCodeQuery = new ApiEndpoint("/#user_id#/code", HttpMethod.GET);

    /**
     * This is built with authRequired set to false, so the request is sent without auth
     * information. The same holds for PasswordResetCreate, the UserResetPwd endpoints,
     * InviteAddressBookCreatePublic, SupportCreatePublic and StatFuncCreatePublic.
     */
    public static final ApiEndpoint RegisterCreate = new ApiEndpoint("/register", HttpMethod.POST, false);

    public static final ApiEndpoint CampusAuthRebindCreate = new ApiEndpoint("/#user_id#/campus/auth/rebind", HttpMethod.POST);
    public static final ApiEndpoint PasswordResetCreate = new ApiEndpoint("/resetpwd", HttpMethod.POST, false);


    public static final ApiEndpoint LoginQuery = new ApiEndpoint("/login", HttpMethod.GET);
    /**
     * This has the same path and method as InviteAddressBookCreate, but it does not require auth.
     * Because equality looks only at the path, the two compare equal and share a hash code.
     */
    public static final ApiEndpoint InviteAddressBookCreatePublic = new ApiEndpoint("/#user_id#/invite/address_book", HttpMethod.POST, false);
    /**
     * This endpoint opts out of auth even though its path still has a #user_id# placeholder, so
     * the placeholder has to be filled without relying on a session.
     */
    public static final ApiEndpoint SupportCreatePublic = new ApiEndpoint("/#user_id#/support", HttpMethod.POST, false);

    public static final ApiEndpoint UserUpdate = new ApiEndpoint("/#user_id#", HttpMethod.PUT);
    public static final ApiEndpoint UserResetPwdMobileCreate = new ApiEndpoint("/user/resetpwd/mobile", HttpMethod.POST, false);
    public static final ApiEndpoint UserResetPwdPollUpdate = new ApiEndpoint("/user/resetpwd/poll", HttpMethod.PUT, false);
    public static final ApiEndpoint WebLogoutQuery = new ApiEndpoint("/web/logout", HttpMethod.GET);

    public static final ApiEndpoint ContactsQuery = new ApiEndpoint("/#user_id#/contacts", HttpMethod.GET);
    public static final ApiEndpoint ContactsUpdate = new ApiEndpoint("/#user_id#/contacts", HttpMethod.PUT);
    /**
     * The path needs two placeholders filled, #user_id# and #contact_id#. Leaving either one
     * unfilled sends the literal #...# text in the URL.
     */
    public static final ApiEndpoint ContactDelete = new ApiEndpoint("/#user_id#/contacts/#contact_id#", HttpMethod.DELETE);

    public static final ApiEndpoint PmAllQuery = new ApiEndpoint("/#user_id#/pm/all", HttpMethod.GET);
    public static final ApiEndpoint PmCreate = new ApiEndpoint("/#user_id#/pm", HttpMethod.POST);
    public static final ApiEndpoint PmDelete = new ApiEndpoint("/#user_id#/pm/#pm_id#", HttpMethod.DELETE);
    public static final ApiEndpoint AccostSendCreate = new ApiEndpoint("/#user_id#/campus/accost/#message_type#/send", HttpMethod.POST);
    public static final ApiEndpoint AccostChatCreate = new ApiEndpoint("/#user_id#/campus/accost/#message_type#/chat", HttpMethod.POST);
    public static final ApiEndpoint AccostBlockCreate = new ApiEndpoint("/#user_id#/campus/accost/#message_type#/#other_user_id#/block", HttpMethod.POST);

    public static final ApiEndpoint EnterprisePmAllQuery = new ApiEndpoint("/#user_id#/pm/enterprise/#enterprise_id#/all", HttpMethod.GET);
    public static final ApiEndpoint EnterprisePmFriendQuery = new ApiEndpoint("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", HttpMethod.GET);
    /**
     * This has the same path as EnterprisePmFriendQuery, so the two compare equal; only the method
     * tells them apart.
     */
    public static final ApiEndpoint EnterprisePmFriendUpdate = new ApiEndpoint("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", HttpMethod.PUT);

    public static final ApiEndpoint PmUpdate = new ApiEndpoint("/#user_id#/pm", HttpMethod.PUT);
    public static final ApiEndpoint PmFeedbackUpdate = new ApiEndpoint("/#user_id#/pm/#pm_id#/feedback", HttpMethod.PUT);
    public static final ApiEndpoint PmTypeQuery = new ApiEndpoint("/#user_id#/pm/type", HttpMethod.GET);
    /**
     * PmTypeQuery and PmTypeUpdate share this path and compare equal.
     */
    public static final ApiEndpoint PmTypeUpdate = new ApiEndpoint("/#user_id#/pm/type", HttpMethod.PUT);

    public static final ApiEndpoint FileCreate = new ApiEndpoint("/#user_id#/file", HttpMethod.POST);
    /**
     * FileCreate and FileUpdate share this path and compare equal.
     */
    public static final ApiEndpoint FileUpdate = new ApiEndpoint("/#user_id#/file", HttpMethod.PUT);
    public static final ApiEndpoint FileDeleteUpdate = new ApiEndpoint("/#user_id#/file/delete", HttpMethod.PUT);
    public static final ApiEndpoint FileCopyCreate = new ApiEndpoint("/#user_id#/file/copy/to/#parent_id#", HttpMethod.POST);
    /**
     * Both #origin_id# and #file_id# appear in this path, so the caller must supply both values.
     */
    public static final ApiEndpoint FileOverwriteUpdate = new ApiEndpoint("/#user_id#/file/overwrite/#origin_id#/#file_id#", HttpMethod.PUT);
    public static final ApiEndpoint FileMyspaceCreate = new ApiEndpoint("/#user_id#/file/myspace/#message_id#", HttpMethod.POST);

    public static final ApiEndpoint SearchQuery = new ApiEndpoint("/#user_id#/search", HttpMethod.GET);
    public static final ApiEndpoint SearchUserQuery = new ApiEndpoint("/#user_id#/search/user", HttpMethod.GET);
    public static final ApiEndpoint FriendSearchCreate = new ApiEndpoint("/#user_id#/friend/search/#search_id#", HttpMethod.POST);

    public static final ApiEndpoint FriendQuery = new ApiEndpoint("/#user_id#/friend", HttpMethod.GET);
    /**
     * FriendDelete and FriendUpdate share this path, so they are equal under equals and hash the
     * same.
     */
    public static final ApiEndpoint FriendDelete = new ApiEndpoint("/#user_id#/friend/#friend_record_id#", HttpMethod.DELETE);
    public static final ApiEndpoint FriendUpdate = new ApiEndpoint("/#user_id#/friend/#friend_record_id#", HttpMethod.PUT);
    @Deprecated
    public static final ApiEndpoint FriendRecordMyspaceCreate = new ApiEndpoint("/#user_id#/friend/#friend_record_id#/#friend_user_id#/myspace/#space_message_id#", HttpMethod.POST);
    @Deprecated
    public static final ApiEndpoint FriendBumpCreate = new ApiEndpoint("/#user_id#/friend/bump/#bump#/#friend_id#", HttpMethod.POST);
    @Deprecated
    public static final ApiEndpoint MyspaceCreate = new ApiEndpoint("/#user_id#/myspace", HttpMethod.POST);
    public static final ApiEndpoint MyspacePersonalCreate = new ApiEndpoint("/#user_id#/myspace/personal", HttpMethod.POST);
    public static final ApiEndpoint MyspaceFriendCreate = new ApiEndpoint("/#user_id#/myspace/friend/#friend_record_id#/#space_owner_id#", HttpMethod.POST);
    public static final ApiEndpoint GroupSpaceCreate = new ApiEndpoint("/#user_id#/groups/#space_owner_id#/space", HttpMethod.POST);
    @Deprecated
    public static final ApiEndpoint MyspaceMessageCreate = new ApiEndpoint("/#user_id#/myspace/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint MyspaceCommentCreate = new ApiEndpoint("/#user_id#/myspace/#space_owner_id#/#message_id#/comment", HttpMethod.POST);
    public static final ApiEndpoint MyspaceFriendMessageCreate = new ApiEndpoint("/#user_id#/myspace/friend/#friend_record_id#/#space_owner_id#/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint GroupSpaceMessageCreate = new ApiEndpoint("/#user_id#/groups/#space_owner_id#/space/#message_id#", HttpMethod.POST);

    public static final ApiEndpoint MyspaceQuery = new ApiEndpoint("/#user_id#/myspace", HttpMethod.GET);
    public static final ApiEndpoint MyspaceFriendSpaceQuery = new ApiEndpoint("/#user_id#/myspace/friend/#friend_record_id#/#friend_id#/myspace", HttpMethod.GET);
    public static final ApiEndpoint MyspaceOtherSpaceQuery = new ApiEndpoint("/#user_id#/myspace/#other_user_id#/myspace", HttpMethod.GET);
    public static final ApiEndpoint MyspaceMessageQuery = new ApiEndpoint("/#user_id#/myspace/message/#message_type#/#other_user_id#", HttpMethod.GET);
    public static final ApiEndpoint MyspaceMessagesQuery = new ApiEndpoint("/#user_id#/myspace/#space_owner_id#/messages/#message_type#", HttpMethod.GET);

    public static final ApiEndpoint CampusPraiseSpaceMessageCreate = new ApiEndpoint("/#user_id#/campus/myspace/praise/space_message/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint MyspaceShareCreate = new ApiEndpoint("/#user_id#/myspace/share/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusNewShareCreate = new ApiEndpoint("/#user_id#/campus/myspace/newshare/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint MyspaceOtherCommentQuery = new ApiEndpoint("/#user_id#/myspace/#other_user_id#/myspace/#message_id#/comment", HttpMethod.GET);
    public static final ApiEndpoint MyspaceMessageDelete = new ApiEndpoint("/#user_id#/myspace/#message_id#", HttpMethod.DELETE);
    public static final ApiEndpoint MyspaceCommentDelete = new ApiEndpoint("/#user_id#/myspace/#message_id#/#comment_id#", HttpMethod.DELETE);

    public static final ApiEndpoint CampusMyspaceMessageDelete = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#message_id#", HttpMethod.DELETE);

    public static final ApiEndpoint EnterpriseMyspaceQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/myspace", HttpMethod.GET);
    @Deprecated
    public static final ApiEndpoint MyspaceOwnerMessageQuery = new ApiEndpoint("/#user_id#/myspace/#space_owner_id#/#message_id#", HttpMethod.GET);

    public static final ApiEndpoint CampusCommentRelativeQuery = new ApiEndpoint("/#user_id#/campus/comment/#message_id#/relative", HttpMethod.GET);
    public static final ApiEndpoint CampusGroupPhotoWallQuery = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/photo_wall",HttpMethod.GET);
    public static final ApiEndpoint CampusPhotoWallQuery = new ApiEndpoint("/#user_id#/campus/myspace/photo_wall",HttpMethod.GET);
    public static final ApiEndpoint CampusPraiseSpaceCreate = new ApiEndpoint("/#user_id#/campus/myspace/praise/space/#other_user_id#", HttpMethod.POST);

    @Deprecated
    public static final ApiEndpoint EnterpriseGroupCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group", HttpMethod.POST);
    public static final ApiEndpoint EnterpriseGroupInfoUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/info", HttpMethod.PUT);
    public static final ApiEndpoint EnterpriseGroupSelfQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/self", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupSearchQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/search", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupActiveQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/active", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupHotQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/hot", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupTagSearchQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/tag/search", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupEnterQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#other_user_id#/enter", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupDelete = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.DELETE);
    public static final ApiEndpoint EnterpriseGroupEnterCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/entergroup", HttpMethod.POST);
    public static final ApiEndpoint EnterpriseGroupRequestCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/request", HttpMethod.POST);
    public static final ApiEndpoint GroupTagNoticeCreate = new ApiEndpoint("/#user_id#/group/tag/#group_id#/notice", HttpMethod.POST);
    public static final ApiEndpoint EnterpriseGroupResponseUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/response/#notice_id#", HttpMethod.PUT);
    public static final ApiEndpoint EnterpriseGroupInfoNoticeQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/info/#notice_id#", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupQuitDelete = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/quit", HttpMethod.DELETE);
    /**
     * EnterpriseGroupUpdate, EnterpriseGroupQuery and EnterpriseGroupDelete all use one path, so
     * all three compare equal to each other.
     */
    public static final ApiEndpoint EnterpriseGroupUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.PUT);
    public static final ApiEndpoint EnterpriseGroupQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupInviteResponseUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/response-invite/#notice_id#", HttpMethod.PUT);
    public static final ApiEndpoint EnterpriseGroupKickUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/kick_members", HttpMethod.PUT);
    public static final ApiEndpoint GROUP_INVITE = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/invite", HttpMethod.POST);

    public static final ApiEndpoint EnterpriseGroupSpaceMessageCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage", HttpMethod.POST);
    public static final ApiEndpoint EnterpriseGroupSpaceMessageHomeCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/home", HttpMethod.POST);
    public static final ApiEndpoint EnterpriseGroupSpaceMessageCommentCreate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#/comment", HttpMethod.POST);

    public static final ApiEndpoint EnterpriseGroupSpaceMessageQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_type#", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupSpaceMessageDelete = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#", HttpMethod.DELETE);
    public static final ApiEndpoint EnterpriseGroupSpaceMessageCommentDelete = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#/comment/#comment_id#", HttpMethod.DELETE);
    public static final ApiEndpoint EnterpriseGroupMemberPromoteUpdate = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/member/promote", HttpMethod.PUT);
    public static final ApiEndpoint EnterpriseGroupCountQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/count", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupSpaceMessageLatestQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_type#/latest", HttpMethod.GET);
    public static final ApiEndpoint EnterpriseGroupDetailQuery = new ApiEndpoint("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/detail", HttpMethod.GET);

    @Deprecated
    public static final ApiEndpoint CampusSchoolProvinceQuery = new ApiEndpoint("/#user_id#/campus/school/province", HttpMethod.GET);
    public static final ApiEndpoint CampusSchoolCollegeQuery = new ApiEndpoint("/#user_id#/campus/school/#province_id#/college", HttpMethod.GET);
    public static final ApiEndpoint CampusSchoolCityQuery = new ApiEndpoint("/#user_id#/campus/school/#province_id#/city", HttpMethod.GET);
    public static final ApiEndpoint CampusSchoolProvinceCityQuery = new ApiEndpoint("/#user_id#/campus/school/province/#city_id#", HttpMethod.GET);
    public static final ApiEndpoint CampusSchoolQuery = new ApiEndpoint("/#user_id#/campus/school/#school_id#", HttpMethod.GET);

    public static final ApiEndpoint CampusStudentSearchNewQuery = new ApiEndpoint("/#user_id#/campus/student/search_new", HttpMethod.GET);
    /**
     * This path carries its own query string, "?v=2", after a trailing slash. Any code that
     * appends query parameters has to join them with '&' rather than '?', or the URL will hold two
     * '?' separators. CampusStudentUpdate, CampusStudentCoverUpdate and CampusStudentAudioUpdate
     * have the same suffix.
     */
    public static final ApiEndpoint CampusStudentCreate = new ApiEndpoint("/#user_id#/campus/student/?v=2", HttpMethod.POST);
    public static final ApiEndpoint CampusStudentUpdate = new ApiEndpoint("/#user_id#/campus/student/?v=2", HttpMethod.PUT);
    public static final ApiEndpoint CampusStudentCoverUpdate = new ApiEndpoint("/#user_id#/campus/student/cover/?v=2", HttpMethod.PUT);
    /**
     * This path is the same as CampusStudentCreate without "?v=2", so it ends in a slash. By
     * equals it is a different endpoint from CampusStudentCreate and CampusStudentUpdate.
     */
    public static final ApiEndpoint CampusStudentListQuery = new ApiEndpoint("/#user_id#/campus/student/", HttpMethod.GET);
    public static final ApiEndpoint CampusStudentQuery = new ApiEndpoint("/#user_id#/campus/student/#student_id#", HttpMethod.GET);
    public static final ApiEndpoint CampusStudentRealtimeQuery = new ApiEndpoint("/#user_id#/campus/student/#student_id#/realtime", HttpMethod.GET);
    public static final ApiEndpoint CampusStudentSearchQuery = new ApiEndpoint("/#user_id#/campus/student/search/#type#", HttpMethod.GET);

    public static final ApiEndpoint FriendCampusSearchCreate = new ApiEndpoint("/#user_id#/friend/campus/search/#friend_user_id#", HttpMethod.POST);
    public static final ApiEndpoint FriendCampusCreate = new ApiEndpoint("/#user_id#/friend/campus/#friend_user_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusRelationCareCreate = new ApiEndpoint("/#user_id#/campus/relation/#care_user_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusRelationDelete = new ApiEndpoint("/#user_id#/campus/relation/#relation_id#", HttpMethod.DELETE);
    public static final ApiEndpoint CampusRelationUnlockUpdate = new ApiEndpoint("/#user_id#/campus/relation/unlock", HttpMethod.PUT);
    /**
     * This endpoint is deprecated. Its path ends with a slash after #group_id#, which sets it
     * apart, under equals, from a path without the trailing slash.
     */
    @Deprecated
    public static final ApiEndpoint CampusMyspaceGroupCreate = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/", HttpMethod.POST);
    public static final ApiEndpoint ActivitySpaceMessageHomeCreate = new ApiEndpoint("/#user_id#/activity/spacemessage/#group_id#/home", HttpMethod.POST);

    public static final ApiEndpoint CampusMyspaceGroupMessageCreate = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusMyspaceGroupTypeQuery = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#message_type#", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceGroupMessageCommentQuery = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#message_id#/comment", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceOtherPersonalQuery = new ApiEndpoint("/#user_id#/campus/myspace/#other_user_id#/personal/#message_type#", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceGroupPersonalQuery = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#other_user_id#/personal/#message_type#", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceMessageQuery = new ApiEndpoint("/#user_id#/campus/myspace/message/#message_type#", HttpMethod.GET);
    /**
     * This path ends in a trailing slash. Equality compares path strings exactly, so the same
     * route written without the slash would be a different endpoint.
     */
    public static final ApiEndpoint CampusMyspaceShareGroupCreate = new ApiEndpoint("/#user_id#/campus/myspace/share/#message_id#/#group_id#/", HttpMethod.POST);
    public static final ApiEndpoint MyspaceTypeAreaQuery = new ApiEndpoint("/#user_id#/myspace/#message_type#/area", HttpMethod.GET);

    public static final ApiEndpoint InformationAllQuery = new ApiEndpoint("/#user_id#/information/all", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceHomepageQuery = new ApiEndpoint("/#user_id#/campus/myspace/homepage/#type#", HttpMethod.GET);
    public static final ApiEndpoint InformationQuery = new ApiEndpoint("/#user_id#/information/#information_id#", HttpMethod.GET);
    public static final ApiEndpoint InformationPraiseCreate = new ApiEndpoint("/#user_id#/information/praise/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint InformationCommentsQuery = new ApiEndpoint("/#user_id#/information/#message_id#/comments", HttpMethod.GET);
    public static final ApiEndpoint InformationCommentCreate = new ApiEndpoint("/#user_id#/information/#message_id#/comment", HttpMethod.POST);
    public static final ApiEndpoint InformationShareCreate = new ApiEndpoint("/#user_id#/information/share/#message_id#", HttpMethod.POST);
    public static final ApiEndpoint InformationShareGroupCreate = new ApiEndpoint("/#user_id#/information/share/#message_id#/#group_id#", HttpMethod.POST);
    /**
     * This has the same path shape as InformationSettingDelete, but the placeholder names differ.
     * Because equality compares the raw template string, the two are not equal.
     */
    public static final ApiEndpoint InformationCommentDelete = new ApiEndpoint("/#user_id#/information/#message_id#/#comment_id#", HttpMethod.DELETE);
    public static final ApiEndpoint InformationTypeSettingCreate = new ApiEndpoint("/#user_id#/information/#type#/setting", HttpMethod.POST);
    public static final ApiEndpoint InformationSettingQuery = new ApiEndpoint("/#user_id#/information/setting", HttpMethod.GET);
    public static final ApiEndpoint InformationSettingDelete = new ApiEndpoint("/#user_id#/information/#setting_id#", HttpMethod.DELETE);

    public static final ApiEndpoint CampusMyspaceHomeQuery = new ApiEndpoint("/#user_id#/campus/myspace/home", HttpMethod.GET);
    public static final ApiEndpoint MyspacePageCreate = new ApiEndpoint("/#user_id#/myspace/page", HttpMethod.POST);
    public static final ApiEndpoint CampusMyspaceHomepageCountQuery = new ApiEndpoint("/#user_id#/campus/myspace/homepage/#type#/count", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspaceHotpageQuery = new ApiEndpoint("/#user_id#/campus/myspace/hotpage", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityUsersQuery = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityCreate = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusActivityQuitDelete = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/quit", HttpMethod.DELETE);

    public static final ApiEndpoint CampusActivityRealtimeInfoQuery = new ApiEndpoint("/#user_id#/campus/activity/#group_id#/#activity_id#/realtime_info", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityPraiseCreate = new ApiEndpoint("/#user_id#/campus/activity/praise/#activity_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusActivityDonationCreate = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/donation", HttpMethod.POST);
    public static final ApiEndpoint CampusActivityGrabCreate = new ApiEndpoint("/#user_id#/campus/activity/grab/#activity_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusMyspaceActivityTypeQuery = new ApiEndpoint("/#user_id#/campus/myspace/#group_id#/#activity_id#/#message_type#", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityCompeteUsersQuery = new ApiEndpoint("/#user_id#/campus/activity/#school_group_id#/#activity_id#/compete/users", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityVoteInfoQuery = new ApiEndpoint("/#user_id#/campus/activity/#school_group_id#/#activity_id#/voteinfo", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityVoteCreate = new ApiEndpoint("/#user_id#/campus/activity/#school_group_id#/#activity_id#/vote/#activity_record_id#", HttpMethod.POST);


    public static final ApiEndpoint CampusSearchVisitorQuery = new ApiEndpoint("/#user_id#/campus/search/visitor", HttpMethod.GET);
    /**
     * Here the placeholder is spelled #otherUserId#, not #other_user_id#. Substitution code must
     * match this spelling.
     */
    public static final ApiEndpoint CampusSearchOtherVisitorQuery = new ApiEndpoint("/#user_id#/campus/search/#otherUserId#/visitor", HttpMethod.GET);
    public static final ApiEndpoint CampusMyspacePraiseUserQuery = new ApiEndpoint("/#user_id#/campus/myspace/praise/user", HttpMethod.GET);
    /**
     * This uses the same #otherUserId# spelling as CampusSearchOtherVisitorQuery.
     */
    public static final ApiEndpoint CampusSearchOtherPraiseQuery = new ApiEndpoint("/#user_id#/campus/search/#otherUserId#/praise", HttpMethod.GET);
    public static final ApiEndpoint CampusActivityPraiseUsersQuery = new ApiEndpoint("/#user_id#/campus/activity/#activity_id#/praise/users", HttpMethod.GET);
    public static final ApiEndpoint CampusRankGroupQuery = new ApiEndpoint("/#user_id#/campus/rank/#group_id#", HttpMethod.GET);
    public static final ApiEndpoint CampusRankQuery = new ApiEndpoint("/#user_id#/campus/rank", HttpMethod.GET);
    public static final ApiEndpoint CampusRankProvinceQuery = new ApiEndpoint("/#user_id#/campus/rank/province", HttpMethod.GET);
    public static final ApiEndpoint CampusRankMessageQuery = new ApiEndpoint("/#user_id#/campus/rank/message", HttpMethod.GET);
    public static final ApiEndpoint StatisticsVisitCreate = new ApiEndpoint("/#user_id#/statistics/visit/#other_user_id#", HttpMethod.POST);
    public static final ApiEndpoint InformationTypeQuery = new ApiEndpoint("/#user_id#/information/type", HttpMethod.GET);
    public static final ApiEndpoint NoticeQuery = new ApiEndpoint("/#user_id#/notice", HttpMethod.GET);
    /**
     * NoticeQuery and NoticeUpdate share this path and compare equal.
     */
    public static final ApiEndpoint NoticeUpdate = new ApiEndpoint("/#user_id#/notice", HttpMethod.PUT);
    public static final ApiEndpoint MyspaceFriendFreshQuery = new ApiEndpoint("/#user_id#/myspace/friendfresh", HttpMethod.GET);
    public static final ApiEndpoint MyspaceFriendFreshCountQuery = new ApiEndpoint("/#user_id#/myspace/friendfresh/count", HttpMethod.GET);

    /**
     * TelecomQuery and TelecomCreate share a path and are equal under equals.
     */
    public static final ApiEndpoint TelecomQuery = new ApiEndpoint("/#user_id#/telecom", HttpMethod.GET);
    public static final ApiEndpoint TelecomCreate = new ApiEndpoint("/#user_id#/telecom", HttpMethod.POST);

    public static final ApiEndpoint MyspaceMessageDigCreate = new ApiEndpoint("/#user_id#/myspace/message/#message_id#/dig", HttpMethod.POST);
    /**
     * This path has two message placeholders, #message_id# and #message_cid#, and both must be
     * filled.
     */
    public static final ApiEndpoint InformationNewsDigCreate = new ApiEndpoint("/#user_id#/information/news/#message_id#/#message_cid#/dig", HttpMethod.POST);

    public static final ApiEndpoint CreditQuery = new ApiEndpoint("/#user_id#/credit", HttpMethod.GET);
    public static final ApiEndpoint MyspaceTopHomepageUpdate = new ApiEndpoint("/#user_id#/myspace/top/homepage/#message_id#", HttpMethod.PUT);
    public static final ApiEndpoint CreditLevelUpdate = new ApiEndpoint("/#user_id#/credit/level", HttpMethod.PUT);
    public static final ApiEndpoint CreditEnterQuery = new ApiEndpoint("/#user_id#/credit/enter", HttpMethod.GET);

    public static final ApiEndpoint MyspaceUserMessageCreditQuery = new ApiEndpoint("/#user_id#/myspace/user/message/credit", HttpMethod.GET);
    public static final ApiEndpoint CreditReceiveQuery = new ApiEndpoint("/#user_id#/credit/receive/#message_id#", HttpMethod.GET);
    public static final ApiEndpoint CreditReceiveAllQuery = new ApiEndpoint("/#user_id#/credit/receive/all", HttpMethod.GET);
    public static final ApiEndpoint CreditManageQuery = new ApiEndpoint("/#user_id#/credit/manage", HttpMethod.GET);
    public static final ApiEndpoint UserLevelInfoQuery = new ApiEndpoint("/#user_id#/user/level/info", HttpMethod.GET);

    public static final ApiEndpoint CampusMyspaceTypeHomeQuery = new ApiEndpoint("/#user_id#/campus/myspace/#message_type#/home", HttpMethod.GET);
    /**
     * InviteRecordCreate and InviteRecordQuery share this path and compare equal.
     */
    public static final ApiEndpoint InviteRecordCreate = new ApiEndpoint("/#user_id#/invite/record", HttpMethod.POST);
    public static final ApiEndpoint InviteRecordQuery = new ApiEndpoint("/#user_id#/invite/record", HttpMethod.GET);
    public static final ApiEndpoint InviteMsgQuery = new ApiEndpoint("/#user_id#/invite/msg", HttpMethod.GET);

    public static final ApiEndpoint CommodityHonoraryNotHaveQuery = new ApiEndpoint("/#user_id#/commodity/honorary/nothave", HttpMethod.GET);
    public static final ApiEndpoint CommodityHonoraryCanBuyQuery = new ApiEndpoint("/#user_id#/commodity/honorary/canbuy" , HttpMethod.GET);
    public static final ApiEndpoint CommodityPropNotHaveQuery = new ApiEndpoint("/#user_id#/commodity/prop/nothave", HttpMethod.GET);
    public static final ApiEndpoint CommodityPropCanBuyQuery = new ApiEndpoint("/#user_id#/commodity/prop/canbuy" , HttpMethod.GET);
    public static final ApiEndpoint CommodityGiftAllQuery = new ApiEndpoint("/#user_id#/commodity/gift/all", HttpMethod.GET);
    public static final ApiEndpoint CommodityGiftCanBuyQuery = new ApiEndpoint("/#user_id#/commodity/gift/canbuy" , HttpMethod.GET);

    public static final ApiEndpoint CommodityTypeQuery = new ApiEndpoint("/#user_id#/commodity/#type#", HttpMethod.GET);
    public static final ApiEndpoint CommodityEmoQuery = new ApiEndpoint("/#user_id#/commodity/emo", HttpMethod.GET);
    public static final ApiEndpoint CommodityGiftMineQuery = new ApiEndpoint("/#user_id#/commodity/gift/mine", HttpMethod.GET);
    public static final ApiEndpoint CommodityHonoraryPutUpdate = new ApiEndpoint("/#user_id#/commodity/#honorary_id#/put", HttpMethod.PUT);
    public static final ApiEndpoint CommodityBuyCreate = new ApiEndpoint("/#user_id#/commodity/#title_id#/buy", HttpMethod.POST);
    public static final ApiEndpoint CreditChestCreate = new ApiEndpoint("/#user_id#/credit/#chest_id#/chest", HttpMethod.POST);
    public static final ApiEndpoint CommodityGiftToFriendCreate = new ApiEndpoint("/#user_id#/commodity/gift/#title_id#/to/#friend_id#", HttpMethod.POST);
    public static final ApiEndpoint CommodityGiftTypeQuery = new ApiEndpoint("/#user_id#/commodity/gift/type", HttpMethod.GET);

    public static final ApiEndpoint TestTestsQuery = new ApiEndpoint("/#user_id#/test/tests", HttpMethod.GET);
    public static final ApiEndpoint TestConclusionQuery = new ApiEndpoint("/#user_id#/test/#test_id#/conclusion", HttpMethod.GET);
    public static final ApiEndpoint TestShareConclusionQuery = new ApiEndpoint("/#user_id#/test/#test_id#/share/conclusion", HttpMethod.GET);
    public static final ApiEndpoint TestSpaceCommentCreate = new ApiEndpoint("/#user_id#/test/space/#space_owner_id#/#message_id#/comment", HttpMethod.POST);

    public static final ApiEndpoint PkCompeteQuery = new ApiEndpoint("/#user_id#/pk/#compete_id#", HttpMethod.GET);
    public static final ApiEndpoint PkEnterCreate = new ApiEndpoint("/#user_id#/pk/#compete_id#/enter", HttpMethod.POST);
    public static final ApiEndpoint PkVoteCreate = new ApiEndpoint("/#user_id#/pk/#compete_id#/#vote_user_id#/vote", HttpMethod.POST);
    public static final ApiEndpoint PkBetCreate = new ApiEndpoint("/#user_id#/pk/#compete_id#/#bet_user_id#/bet", HttpMethod.POST);
    public static final ApiEndpoint PkAreaQuery = new ApiEndpoint("/#user_id#/pk/#compete_id#/area", HttpMethod.GET);



    public static final ApiEndpoint SmsRequestCreate = new ApiEndpoint("/#user_id#/sms/request", HttpMethod.POST);
    public static final ApiEndpoint SmsFriendUpdate = new ApiEndpoint("/#user_id#/sms/#friend_record_id#/#friend_id#", HttpMethod.PUT);
    /**
     * This shares its path with SmsFriendUpdate, so the two compare equal and only the method
     * separates them.
     */
    public static final ApiEndpoint SmsFriendDelete = new ApiEndpoint("/#user_id#/sms/#friend_record_id#/#friend_id#", HttpMethod.DELETE);
    public static final ApiEndpoint FriendAliasUpdate = new ApiEndpoint("/#user_id#/friend/alias/#friend_record_id#/#friend_user_id#", HttpMethod.PUT);

    public static final ApiEndpoint TracPersonQuery = new ApiEndpoint("/#user_id#/trac/person", HttpMethod.GET);
    public static final ApiEndpoint TracPersonOnlineQuery = new ApiEndpoint("/#user_id#/trac/person/online", HttpMethod.GET);
    /**
     * This shares its path with TracPersonQuery, so the two compare equal.
     */
    public static final ApiEndpoint TracPersonCreate = new ApiEndpoint("/#user_id#/trac/person", HttpMethod.POST);
    public static final ApiEndpoint TracPersonAvatarQuery = new ApiEndpoint("/#user_id#/trac/person/avatar", HttpMethod.GET);
    public static final ApiEndpoint CampusStudentAudioUpdate = new ApiEndpoint("/#user_id#/campus/student/audio/?v=2", HttpMethod.PUT);
    public static final ApiEndpoint CampusStudentVerifyUpdate = new ApiEndpoint("/#user_id#/campus/student/verify", HttpMethod.PUT);
    public static final ApiEndpoint TracPersonAccostQuery = new ApiEndpoint("/#user_id#/trac/person/accost", HttpMethod.GET);
    public static final ApiEndpoint CommodityTitleSumQuery = new ApiEndpoint("/#user_id#/commodity/#title_id#/sum", HttpMethod.GET);
    public static final ApiEndpoint CommodityTitleOpenCreate = new ApiEndpoint("/#user_id#/commodity/#title_id#/open", HttpMethod.POST);
    public static final ApiEndpoint TelecomAdvertJobCreate = new ApiEndpoint("/#user_id#/telecom/advert/job", HttpMethod.POST);
    public static final ApiEndpoint CommodityTitleToFriendCreate = new ApiEndpoint("/#user_id#/commodity/#title_id#/to/#friend_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusBindDidCreate = new ApiEndpoint("/#user_id#/campus/bind/did", HttpMethod.POST);
    public static final ApiEndpoint CampusBindTextQuery = new ApiEndpoint("/#user_id#/campus/bind/text", HttpMethod.GET);
    public static final ApiEndpoint RoleQuery = new ApiEndpoint("/#user_id#/role", HttpMethod.GET);
    public static final ApiEndpoint CampusLinkQuery = new ApiEndpoint("/#user_id#/campus/link/#message_id#", HttpMethod.GET);
    public static final ApiEndpoint GroupTagLocCreate = new ApiEndpoint("/#user_id#/group/tag/#group_id#/loc", HttpMethod.POST);
    /**
     * This shares its base route with EnterprisePmFriendQuery and EnterprisePmFriendUpdate, but
     * adds a /delete segment. Because of that segment it does not compare equal to them.
     */
    public static final ApiEndpoint EnterprisePmFriendDelete = new ApiEndpoint("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#/delete", HttpMethod.DELETE);
    public static final ApiEndpoint CampusComplainTypeQuery = new ApiEndpoint("/#user_id#/campus/complain/type", HttpMethod.GET);
    public static final ApiEndpoint CampusComplainCreate = new ApiEndpoint("/#user_id#/campus/complain/#other_user_id#", HttpMethod.POST);
    public static final ApiEndpoint TracUpdate = new ApiEndpoint("/#user_id#/trac", HttpMethod.PUT);
    public static final ApiEndpoint CampusMyspaceMessageCommentQuery = new ApiEndpoint("/#user_id#/campus/myspace/#message_type#/comment", HttpMethod.GET);

    public static final ApiEndpoint StatFuncCreatePublic = new ApiEndpoint("/#user_id#/stat/func", HttpMethod.POST, false);
    public static final ApiEndpoint CampusShareCountCreate = new ApiEndpoint("/#user_id#/campus/sharecount", HttpMethod.POST);
    public static final ApiEndpoint MobileCreate = new ApiEndpoint("/#user_id#/mobile", HttpMethod.POST);
    public static final ApiEndpoint CampusWordCreate = new ApiEndpoint("/#user_id#/campus/word/#game_id#", HttpMethod.POST);
    public static final ApiEndpoint CampusStudentAvatarCreate = new ApiEndpoint("/#user_id#/campus/student/avatar", HttpMethod.POST);
    public static final ApiEndpoint FriendStatusQuery = new ApiEndpoint("/#user_id#/friend/status", HttpMethod.GET);
    /**
     * The placeholder here is #other_id#, while GossipChatUpdate uses #otherId# for the matching
     * value. The two need separate keys when they are filled.
     */
    public static final ApiEndpoint GossipChatCreate = new ApiEndpoint("/#user_id#/gossip/chat/#other_id#", HttpMethod.POST);
    public static final ApiEndpoint GossipChatQuery = new ApiEndpoint("/#user_id#/gossip/chat", HttpMethod.GET);
    /**
     * This placeholder is spelled #otherId#. It is not the same string as #other_id# in
     * GossipChatCreate.
     */
    public static final ApiEndpoint GossipChatUpdate = new ApiEndpoint("/#user_id#/gossip/chat/#otherId#", HttpMethod.PUT);
    public static final ApiEndpoint PmTrickCreate = new ApiEndpoint("/#user_id#/pm/#other_user_id#/trick", HttpMethod.POST);
    public static final ApiEndpoint AccostTrickCreate = new ApiEndpoint("/#user_id#/campus/accost/#message_type#/#other_user_id#/trick", HttpMethod.POST);
    public static final ApiEndpoint PmTrickMessageUpdate = new ApiEndpoint("/#user_id#/pm/#other_user_id#/trick/#message_id#", HttpMethod.PUT);

    /**
     * The path is a template, not a finished URL. Segments written as #name# are placeholders that
     * have to be replaced before a request is sent. The same name can be spelled in more than one
     * way: #other_user_id#, #otherUserId#, #other_id# and #otherId# all occur. Any substitution
     * must use the exact spelling found in each path. The field is protected, so subclasses can
     * set it directly.
     */
    protected String path;
    private HttpMethod method;
    /**
     * When true, the request is expected to carry auth information. The two-argument constructor
     * sets this to true; only endpoints built with an explicit false opt out.
     */
    private boolean authRequired; // 需要auth信息

    /**
     * This is the usual constructor and always marks the endpoint as needing auth.
     */
    public ApiEndpoint(String path, HttpMethod method){
        this(path, method, true);
    }

    /**
     * The values are stored as given, with no check for null. A null path makes equals and
     * hashCode depend on how they handle null.
     */
    public ApiEndpoint(String path, HttpMethod method, boolean authRequired){
        this.path = path;
        this.method = method;
        this.authRequired = authRequired;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    /**
     * Two endpoints are equal when their paths match; the HTTP method and the auth flag play no
     * part. So UserMobileCreate equals UserMobileQuery, ContactsQuery equals ContactsUpdate, and
     * InviteAddressBookCreate equals InviteAddressBookCreatePublic, even though one needs auth and
     * the other does not. Any map or set keyed by ApiEndpoint will treat such pairs as one key, so
     * a value stored for the POST form is found again when looking up the GET form.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test, so equals(null) returns false without
        // reaching the cast.
        if(!(o instanceof ApiEndpoint)){
            return false;
        }
        ApiEndpoint p = (ApiEndpoint)o;
        // The other endpoint's path is read through getPath(), while this side reads the field
        // directly. A subclass that overrides getPath() can therefore make equality one-sided. If
        // the other endpoint's path is null, this call throws a NullPointerException instead of
        // returning false.
        return p.getPath().equals(path);
    }

    @Override
    public int hashCode() {
        // The hash is built from the path alone, matching equals, so endpoints that are equal
        // always share a hash. The method and the auth flag must stay out of it unless equals
        // starts comparing them too. The seed 23 only has to stay the same for hashes to keep
        // matching.
        return HashCodeUtil.combineHash(23, path);
    }
}
