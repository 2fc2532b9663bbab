/*
 * Builds a fixed catalogue of content-scheme Uri constants. Each is made by joining
 * ContentResolver.SCHEME_CONTENT, "://", the authority inherited from ContentUris2 and a
 * slash-separated path. No method is declared: every member is a public static final Uri created
 * once when the class is initialized, so all callers share the same instances. Most entries come
 * in pairs whose paths differ only in the last segment, /q on the *_QUERY constant and /u on the
 * *_UPDATE one. Several paths break that pattern and are noted where they occur.
 */
package com.teltano.loochadroid.provider;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Java initializes ContentUris2 before this class, so authority is read while these fields are
 * built and its value is copied into every Uri string below. Reassigning authority afterwards
 * would not change any of these final fields.
 */
public class CampusUris extends ContentUris2 {
    /**
     * Uri.parse wraps the string and parses it lazily without validating it, so a typo in any path
     * here causes no error at class load. It surfaces only when the Uri is compared, matched or
     * resolved. The full form is the content scheme, "://", the authority, then a path such as
     * /campus/information/q.
     */
    public static final Uri INFORMATION_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/information/q");
    public static final Uri INFORMATION_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/information/u");
    /**
     * The comment paths insert a segment before the suffix, so /campus/information/q is not a
     * prefix of /campus/information/comment/q. A ContentResolver observer registered on
     * INFORMATION_QUERY with notifyForDescendants set would therefore not see notifications sent
     * on the comment Uris.
     */
    public static final Uri INFORMATION_COMMENT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/information/comment/q");
    public static final Uri INFORMATION_COMMENT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/information/comment/u");
    /**
     * Information content has only a query path in this class, with no /u partner.
     */
    public static final Uri INFORMATION_CONTENT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/information/content/q");

    /**
     * Each field depends only on authority and its own literal, never on another constant, so
     * declarations can be reordered or regrouped without changing any value. The jobs paths sit at
     * the top level, not under /campus.
     */
    public static final Uri JOBS_QUERY=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/jobs/q");
    public static final Uri JOBS_UPDATE=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/jobs/u");

    /**
     * SCHOOL_LOCAL paths add a segment under /school before the suffix, so they are siblings of
     * SCHOOL_QUERY's /school/q and not beneath it.
     */
    public static final Uri SCHOOL_LOCAL_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/school/local/q");
    public static final Uri SCHOOL_LOCAL_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/school/local/u");

    public static final Uri SCHOOL_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/school/q");
    public static final Uri SCHOOL_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/school/u");

    /**
     * FACULTY_QUERY ends in /query rather than /q, while its update partner ends in /u. Uri.equals
     * compares the full string form, so any code comparing against this Uri must use this exact
     * spelling.
     */
    public static final Uri FACULTY_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/faculty/query");
    public static final Uri FACULTY_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/faculty/u");

    public static final Uri PROVINCE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/province/q");
    public static final Uri PROVINCE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/province/u");

    public static final Uri CITY_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/city/q");
    public static final Uri CITY_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/city/u");

    /**
     * Crush has two query constants and no update constant. The "me" variant adds one segment
     * before /q, which keeps it outside /campus/crush/q for descendant notifications.
     */
    public static final Uri CRUSH_ME_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/crush/me/q");
    public static final Uri CRUSH_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/crush/q");

    /**
     * The student search pair is top-level under /student, not under /campus like most families
     * here.
     */
    public static final Uri STUDENT_SEARCH_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/student/search/q");
    public static final Uri STUDENT_SEARCH_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/student/search/u");

    /**
     * Like FACULTY_QUERY, this query path ends in /query while its partner ends in /u.
     */
    public static final Uri PROFILE_STUDENT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/profile/student/query");
    public static final Uri PROFILE_STUDENT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/profile/student/u");

    /**
     * ACTIVITY_PROPOSER has no /q suffix, so ACTIVITY_PROPOSER_UPDATE's path
     * /activities/proposer/u lies directly beneath it. A ContentResolver observer registered on
     * ACTIVITY_PROPOSER with notifyForDescendants set also receives notifications sent on the
     * update Uri.
     */
    public static final Uri ACTIVITY_PROPOSER = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activities/proposer");
    public static final Uri ACTIVITY_PROPOSER_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activities/proposer/u");

    public static final Uri FRIEND_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/friend/recommend/q");
    public static final Uri FRIEND_RECOMMEND_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/friend/recommend/u");
    
    /**
     * SETTING_TAG is a single constant with no /q or /u segment and no partner.
     */
    public static final Uri SETTING_TAG = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/setting/tag");
    
    /**
     * The participants pair is top-level, and the special variant prefixes /special instead of
     * nesting under /participants.
     */
    public static final Uri PARTICIPANTS_QUERY=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/participants/q");
    public static final Uri PARTICIPANTS_UPDATE=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/participants/u");
    
    public static final Uri SPECIAL_PARTICIPANTS_QUERY=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/special/participants/q");
    public static final Uri SPECIAL_PARTICIPANTS_UPDATE=Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/special/participants/u");
    
    /**
     * The top3 path inserts its segment before /q, so it is a sibling of RANK_QUERY's
     * /campus/rank/q, not a child. The same holds for the type, message and bestdouble families
     * below.
     */
    public static final Uri RANK_TOP3_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/top3/q");
    public static final Uri RANK_TOP3_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/top3/u");
    
    public static final Uri RANK_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/q");
    public static final Uri RANK_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/u");

    /**
     * RANK_TOP3_ALIAS_QUERY holds exactly the same path as RANK_TOP3_QUERY, so Uri.equals is true
     * between them and either matches wherever the other is compared. Editing one path without the
     * other would make them differ.
     */
    public static final Uri RANK_TOP3_ALIAS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/top3/q");
    
    public static final Uri RANK_TYPE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/type/q");
    public static final Uri RANK_TYPE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/type/u");
    
    public static final Uri RANK_MESSAGE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/message/q");
    public static final Uri RANK_MESSAGE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/message/u");
    
    /**
     * bestdouble is written as one path segment, unlike the constant name, which splits it into
     * two words.
     */
    public static final Uri RANK_BEST_DOUBLE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/bestdouble/q");
    public static final Uri RANK_BEST_DOUBLE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/rank/bestdouble/u");
    
    public static final Uri HONORARY_TITLE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/honorary/title/q");
    public static final Uri HONORARY_TITLE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/honorary/title/u");
    
    /**
     * The recommend variants extend /campus/honorary/title by one segment before the suffix, so
     * they are siblings of HONORARY_TITLE_QUERY, not descendants.
     */
    public static final Uri HONORARY_TITLE_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/honorary/title/recommend/q");
    public static final Uri HONORARY_TITLE_RECOMMEND_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/honorary/title/recommend/u");
    
    public static final Uri PROPS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/props/q");
    public static final Uri PROPS_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/props/u");
    
    public static final Uri PROPS_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/props/recommend/q");
    public static final Uri PROPS_RECOMMEND_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/props/recommend/u");
    
    public static final Uri GIFT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/q");
    public static final Uri GIFT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/u");
    
    public static final Uri GIFT_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/recommend/q");
    public static final Uri GIFT_RECOMMEND_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/recommend/u");
    
    public static final Uri GIFT_TYPE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/type/q");
    public static final Uri GIFT_TYPE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/gift/type/u");
    
    /**
     * Goods has three query constants but one update constant. The props and emo segments nest
     * before /q, so none of the three query paths is a prefix of another.
     */
    public static final Uri GOODS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/goods/q");
    public static final Uri GOODS_PROPS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/goods/props/q");
    public static final Uri GOODS_PROPS_EMO_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/goods/props/emo/q");
    public static final Uri GOODS_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/goods/u");
    
    public static final Uri TEST_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/test/q");
    public static final Uri TEST_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/test/u");
    
    /**
     * Test recommend has only a query path in this class.
     */
    public static final Uri TEST_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/test/recommend/q");
    
    public static final Uri VISITOR_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/visitor/q");
    public static final Uri VISITOR_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/visitor/u");
    
    public static final Uri PRAISED_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/praised/q");
    public static final Uri PRAISED_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/praised/u");
    
    /**
     * The activity variant nests under /campus/praised before its suffix, a sibling of
     * PRAISED_QUERY's /campus/praised/q.
     */
    public static final Uri PRAISED_ACTIVITY_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/praised/activity/q");
    public static final Uri PRAISED_ACTIVITY_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/praised/activity/u");
    
    public static final Uri CONTACT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/contact/q");
    public static final Uri CONTACT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/contact/u");
    
    public static final Uri INVITE_REWARD_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/invite/reward/q");
    public static final Uri INVITE_REWARD_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/invite/reward/u");
    
    /**
     * The LBS paths place /q and /u before the extra segment, unlike every other family. As a
     * result, /lbs/q/newperson is a descendant of /lbs/q and /lbs/u/newperson of /lbs/u. Observers
     * registered on LBS_QUERY or LBS_UPDATE with notifyForDescendants set also receive the
     * new-person notifications.
     */
    public static final Uri LBS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/lbs/q");
    public static final Uri LBS_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/lbs/u");
    
    public static final Uri LBS_NEW_PERSON_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/lbs/q/newperson");
    public static final Uri LBS_NEW_PERSON_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/lbs/u/newperson");
    
    /**
     * This path uses the segment rec, not recommend as other families do, and has only a query
     * form.
     */
    public static final Uri VIDEO_CHANNEL_HOT_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/hot/rec/q");
    
    /**
     * The hot paths insert /hot before the suffix, so they are siblings of VIDEO_CHANNEL_QUERY's
     * /campus/video/channel/q rather than children. The same holds for the mine and member
     * variants.
     */
    public static final Uri VIDEO_CHANNEL_HOT_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/hot/q");
    public static final Uri VIDEO_CHANNEL_HOT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/hot/u");

    public static final Uri VIDEO_CHANNEL_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/q");
    public static final Uri VIDEO_CHANNEL_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/u");
    
    public static final Uri VIDEO_CHANNEL_MINE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/mine/q");
    public static final Uri VIDEO_CHANNEL_MINE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/mine/u");

    /**
     * The mine videos paths hang off /campus/video, not /campus/video/channel like
     * VIDEO_CHANNEL_MINE.
     */
    public static final Uri VIDEO_MINE_VIDEOS_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/mine/videos/q");
    public static final Uri VIDEO_MINE_VIDEOS_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/mine/videos/u");

    public static final Uri VIDEO_SCHEDULE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/schedule/q");
    public static final Uri VIDEO_SCHEDULE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/schedule/u");
    
    public static final Uri VIDEO_CHANNEL_MEMBER_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/member/q");
    public static final Uri VIDEO_CHANNEL_MEMBER_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/video/channel/member/u");
    
    public static final Uri APPINFO_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/appinfo/q");
    public static final Uri APPINFO_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/appinfo/u");
    
    public static final Uri SCHOOLINFO_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/schoolinfo/q");
    public static final Uri SCHOOLINFO_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/schoolinfo/u");

    public static final Uri BIND_RECOMMEND_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/bind/recommend/q");
    public static final Uri BIND_RECOMMEND_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/bind/recommend/u");

    /**
     * The three result constants are query-only, and each inserts its segment under /campus/result
     * before /q.
     */
    public static final Uri RESULT_MESSAGE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/result/message/q");
 
    public static final Uri RESULT_PLAYER_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/result/player/q");
    
    public static final Uri RESULT_MEMBER_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/result/member/q");

    public static final Uri DOUBLE_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/double/q");
    public static final Uri DOUBLE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/campus/double/u");

    /**
     * The space messages family declares update before query and uses an underscore in its
     * top-level segment. Uri strings match character for character, so that underscore must be
     * kept.
     */
    public static final Uri SPACE_MESSAGES_TOPIC_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/space_messages/topic/u");
    public static final Uri SPACE_MESSAGES_TOPIC_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/space_messages/topic/q");

    /**
     * The beauty paths live under /activity (singular), while ACTIVITY_PROPOSER uses /activities.
     * Mixing the two produces a different, non-equal Uri. The photo variant exists only as a
     * query.
     */
    public static final Uri BEAUTY_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activity/beauty/u");
    public static final Uri BEAUTY_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activity/beauty/q");
    public static final Uri BEAUTY_DETAIL_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activity/beauty/detail/u");
    public static final Uri BEAUTY_DETAIL_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activity/beauty/detail/q");
    public static final Uri BEAUTY_PHOTO_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/activity/beauty/photo/q");

    /**
     * GROUP_SELF_QUERY is query-only and a sibling of the /group/tag and /group/nearby update
     * paths further down.
     */
    public static final Uri GROUP_SELF_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/group/self/q");

    /**
     * This path begins with /new, so it does not fall under /group even though it names group
     * members.
     */
    public static final Uri NEW_GROUP_MEMBER_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/new/group/member/q");

    /**
     * The topten family declares eleven update constants and no query constant. Several share
     * prefixes, such as /topten/zone and /topten/fans, but the trailing /u keeps every path a
     * sibling rather than a descendant of another.
     */
    public static final Uri TOPTEN_ZONE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/zone/u");
    public static final Uri TOPTEN_ZONE_AREA_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/zone/area/u");
    public static final Uri TOPTEN_HOME_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/home/u");
    public static final Uri TOPTEN_VOTE_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/vote/u");
    public static final Uri TOPTEN_SEARCH_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/search/u");
    public static final Uri TOPTEN_POP_LIST_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/pop/list/u");
    public static final Uri TOPTEN_NEW_LIST_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/new/list/u");
    public static final Uri TOPTEN_FANS_LIST_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/fans/list/u");
    public static final Uri TOPTEN_DETAIL_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/detail/u");
    public static final Uri TOPTEN_GIFT_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/gift/u");
    public static final Uri TOPTEN_FANS_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/topten/fans/u");

    /**
     * learnpa has only an update path in this class.
     */
    public static final Uri LEARNPA_UPLOAD_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/learnpa/upload/u");

    /**
     * The template pair declares update before query. Declaration order has no effect on the
     * values.
     */
    public static final Uri TEMPLATE_UPLOAD_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/template/upload/u");
    public static final Uri TEMPLATE_UPLOAD_QUERY = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/template/upload/q");

    /**
     * These two group paths are update-only, with no matching /q constants in this class.
     */
    public static final Uri GROUP_TAG_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/group/tag/u");
    public static final Uri GROUP_NEARBY_UPDATE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/group/nearby/u");

    /**
     * TELECOM_RANK_WORK ends in a plain segment with no /q or /u. It is the only path under
     * /telecom.
     */
    public static final Uri TELECOM_RANK_WORK = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/telecom/rank/work");

    /**
     * PROFILE_AVATAR has no suffix and sits beside the /profile/student paths, not above them, so
     * notifications on it do not reach observers of the student profile Uris.
     */
    public static final Uri PROFILE_AVATAR = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/profile/avatar");
}
