/*
 * Activity record read from server JSON, with unknown keys ignored, by parseObjectData through
 * JsonSerializer. Most fields stay Strings as the server sends them, and the constants give the
 * codes and bit masks they carry. Two getters fill praise_count and verifyState on first use from
 * the integer-keyed otherInfo map, using keys 0x11 and 0x12, and keep the value in the field.
 * getCacheActivityNewInfo turns the string fields into numbers through ValueParser and copies them
 * into an ActivityNewCache.
 */
package com.teltano.loochadroid.model.server.campus;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 来自服务器的活动实体
 * name:活动名称，由前台编辑
 * logo:活动Logo，由后台适配转码
 * home_page:首页HTML页面
 * page_logo:主页面Logo、由后台适配转码
 * description:活动描述、由前台编辑
 * time:活动时间,活动[开始时间--结束时间]|[结束时间]、由前台编辑
 * address:活动地点、由前台编辑
 * type:活动类型
 * attribute:活动属性位标志，见ATTRIBUTE_*
 * scope_flag:活动范围,0:本校，1:本市，2:本省，3.全国、由前台编辑
 * community_group_id:限制在指定团体活动、由前台编辑
 * community_name:团体名称
 * type_name:活动类型名称
 * template:活动模板，用于区分处理详情页面不同UI
 * result_flag:是否含有结果
 * ticketcount:票数
 * praise_count:点赞票数
 * play_flag:是否显示参与选手
 * enroll_to_play:是否允许他人报名推荐为参赛选手
 * enroll_flag:是否显示报名用户
 * player_verify_flag:是否需要参与选手审核通过
 * voting:是否支持投票
 * start_time:活动开始时间
 * end_time:活动结束时间
 * school_type:0:不限、1:电信、2:联通、4:移动、8:仅限本校
 * realtimeInfo:活动实时信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityInfo extends BaseContent implements ServerEntity<String>, Serializable {
    /**
     * String forms of the on/off flags, since flag fields such as voting and result_flag are
     * Strings.
     */
    public static final String FLAG_ENABLE = "1";
    public static final String FLAG_UNABLE = "0";
    public final static int ACTIVITY_SCHOOL_GROUP_TYPE_SCHOOL = 0;  //学校
    public final static int ACTIVITY_SCHOOL_GROUP_TYPE_CITY = 1;    //城市

    public static final int ACTIVITY_SCOPE_SCHOOL = 0;
    public static final int ACTIVITY_SCOPE_CITY = 1;
    public static final int ACTIVITY_SCOPE_PROVINCE = 2;

    /**
     * Powers of two, so they can be OR-ed together: telecom plus own-school only is 0x01 | 0x08 =
     * 0x09.
     */
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_NULL = 0x0;//不限
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_TELECOM = 0x01;
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_UNICOM = 0x02;
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_MOBILE = 0x04;
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_SCHOOL = 0x08;
    public static final int ACTIVITY_ONLY_SCHOOL_TYPE_CITY = 0x10;

    public static final boolean ONLY_SCHOOL = true;
    public static final boolean NONLY_SCHOOL = false;
    public static final boolean SUPPORT_VOTING = true;
    public static final boolean NSUPPORT_VOTING = false;

    public static final int ACTIVITY_QUERY_TYPE_SCHOOL = 0;
    public static final int ACTIVITY_QUERY_TYPE_CITY = 1;
    public static final int ACTIVITY_QUERY_TYPE_PROVINCE = 2;
    public static final int ACTIVITY_QUERY_TYPE_COUNTRY = 3;
    /**
     * The template field is a String; getCacheActivityNewInfo parses it to int to compare with
     * these values.
     */
    public static final int TEMPLATE_BY_SETTING = 0;
    public static final int TEMPLATE_ONLY_DETAIL_RESULT = 1;
    public static final int TEMPLATE_TOP_TEN = 2;
    public static final int ORDER_BY_TIME = 0;
    public static final int ORDER_BY_PRAISE = 1;

    public static final int PERIOD_TYPE_RELATIVE_DAY = 1;
    public static final int PERIOD_TYPE_ABSOLUTE = 2;

    /**
     * String codes, since verifyState is a String.
     */
    public static final String VERIFY_STATE_UNKNOW = "0";// 未报名
    public static final String VERIFY_STATE_CHECK = "1";// 审核中
    public static final String VERIFY_STATE_SUCESS = "2";// 报名通过
    public static final String VERIFY_STATE_FAIL = "3";// 报名不通过

    /**
     * Bounds 0 to 20. The 200-series types below (200, 207, 208, 209) fall outside this range.
     */
    public static final int TYPE_MIN = 0;// type 区间
    public static final int TYPE_MAX = 20;// type 区间

    /* Web版活动类型 --start--------------------------------*/
    public final static int TYPE_SPORTS = 0;    // 体育
    public final static int TYPE_MUSIC = 1;    // 音乐
    public final static int TYPE_GAME = 2;    // 游戏
    public final static int TYPE_CLUB = 3;    // 社团
    public final static int TYPE_CHAT = 5;    // 告白墙
    public final static int TYPE_SHOW = 6;    // 才艺

    /* 隶属电信、联通、移动的选手进行PK */
    public final static int TYPE_TELECOM = 4;

    //Top10
    public final static int TYPE_TOP_TEN = 207;
    //历史的霸业 武林风华
    public final static int TYPE_START_IMPORTANT_ACTIVITY = 200;
    //50强
    public final static int TYPE_LEARN_PA = 208;

    public final static int TYPE_SCHOOL_BEAUTY = 209;    //校花
    /* Web版活动类型 ---end----------------------------------*/

    /* Web版活动属性 --start--------------------------------*/
    public final static int ATTRIBUTE_DETAIL = 1;                        // 是否有详情
    /**
     * Each attribute is a distinct bit in the attribute field, which getCacheActivityNewInfo
     * parses to long. For example, attribute "6" is 0x02 | 0x04, so RESULT and COMMENTING are set
     * and DETAIL is not.
     */
    public final static int ATTRIBUTE_RESULT = 0x02;                    // 是否有结果页面
    public final static int ATTRIBUTE_COMMENTING = 0x04;                // 是否允许评论
    public final static int ATTRIBUTE_ENROLLING = 0x08;                // 前台报名
    public final static int ATTRIBUTE_SUPPORTING = 0x10;                // 前台支持
    public final static int ATTRIBUTE_INTERACTING = 0x20;                // 后台互动

    public static final int ATTRIBUTE_ENROLLING_LIST = 0x40;            // 报名用户列表
    public static final int ATTRIBUTE_REWARD = 0x80;                    // 赠送
    public static final int ATTRIBUTE_DONATION = 0x100;                // 捐赠
    public static final int ATTRIBUTE_PRAISE_RANK = 0x200;                // 点赞
    public static final int ATTRIBUTE_VIDEO_LIVE = 0x400;                // 拍视频直播
    public static final int ATTRIBUTE_SEND_RANDOM_CODE = 0x800;        // 发送验证码
    public static final int ATTRIBUTE_IMPORT_PLAYER = 0x1000;            // 导入参赛选手
    public static final int ATTRIBUTE_NEW_RESULT = 0x2000;                // 新的结果页面
    public static final int ATTRIBUTE_VOTING = 0x4000;                    // 投票
    public static final int ATTRIBUTE_ENROLLING_TO_PLAYER = 0x8000;    // 报名用户推荐为参赛选手
    public static final int ATTRIBUTE_PLAYER_LIST = 0x10000;            // 参赛选手列表
    public static final int ATTRIBUTE_PLAYER_VERIFY = 0x20000;            // 参赛用户需要审核
    public static final int ATTRIBUTE_TICKET = 0x40000;                // 使用新的票
    public static final int ATTRIBUTE_START_GAME = 0x80000;            // 有才艺展示、可以发起pk
    public static final int ATTRIBUTE_BEAUTY_CONTEST = 0x100000;
    public static final int ATTRIBUTE_GIFT_VOTING = 0x400000;            // 使用礼物投票
    public static final int ATTRIBUTE_JUDGE_ENROLL = 0x800000;            // 使用官方活动角色报名、权限控制
    public static final int ATTRIBUTE_EXTENDS_ACTIVITY = 0x1000000;    // 拓展活动，没有正常的活动流程
    public static final int ATTRIBUTE_DETAIL_HTML = 0x2000000;            // 有详情，而且用html展示

    /**
     * Private so its getter can fall back to otherInfo when JSON left it null.
     */
    private String praise_count;

    /**
     * Returns the field if set. Otherwise it scans otherInfo for key 0x11 and, if the key is
     * found, stores that value in the field and returns it. After the first non-null result, later
     * changes to otherInfo are no longer seen. If no key matches, it returns null and scans again
     * on the next call.
     */
    public String getPraise_count() {
        if (praise_count == null && otherInfo != null) {
            Set<Integer> keySet = otherInfo.keySet();
            Iterator<Integer> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                Integer i = iterator.next();
                if (i.intValue() == 0x11) {
                    // Caching here means getCacheActivityNewInfo, which reads the field directly,
                    // only sees the otherInfo value after this getter has run.
                    praise_count = otherInfo.get(i);
                    return otherInfo.get(i);
                }
            }
        }
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    private String verifyState; //选美活动报名状态

    /**
     * Same lazy fallback as getPraise_count, but for key 0x12. A missing key returns null and the
     * scan repeats on later calls.
     */
    public String getVerifyState() {
        if (verifyState == null && otherInfo != null) {
            Set<Integer> keySet = otherInfo.keySet();
            Iterator<Integer> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                Integer i = iterator.next();
                if (i.intValue() == 0x12) {
                    verifyState = otherInfo.get(i);
                    return otherInfo.get(i);
                }
            }
        }
        return verifyState;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    /* Web版活动属性 	----end-------------------------------*/

    public String id;
    public String name;
    public String logo;
    public String home_page;
    public String page_logo;
    public String description;
    public String time;
    public String address;
    /**
     * int, unlike the other String codes, while checkTypeIn takes a String type to compare against
     * int values.
     */
    public int type;
    /**
     * Bit set of ATTRIBUTE_* flags sent as a decimal string.
     */
    public String attribute;
    public String group_id;
    public String scope_flag;// 0:本校，1:本市
    public String community_group_id;
    public String community_name;
    public String state;
    public String disabled;
    public String type_name;
    public String template;
    public String result_flag;
    public String ticketcount;
    public String play_flag;
    public String enroll_flag;
    public String player_verify_flag;
    public String enroll_to_play;
    public String start_time;
    public String end_time;
    public String school_type;
    public ActivityRealtimeInfo realtimeInfo;
    public String only_school;// 0:不限、1:电信、2:联通、4:移动、8:仅限本校
    public String voting;// 0:否、1:是
    public String school_group_id;
    public String out_time;
    public String interacting_end;
    public String update_time;//模板对应的更新时间


    /*Web版活动属性*/
    public HashMap<Integer, String> otherInfo = new HashMap<Integer, String>();
    public String enterprise_id;    //活动所属企业id
    public String needLogin;//策划活动扫码需要登录

    /**
     * Silences lint's advice to use SparseArray for the Integer-keyed HashMap, which is created as
     * part of this constructor.
     */
    @SuppressLint("UseSparseArrays")
    public ActivityInfo() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public BaseContent parseObjectData(String strData) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = JsonSerializer.fromJsonString(strData, ActivityInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityInfo;
    }

    /*type是否等于给定值之一*/
    public static boolean checkTypeIn(String type, int... values) {
        if (!TextUtils.isEmpty(type)) {
            for (int value : values) {
                if (TextUtils.equals(type, String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getDisabled() {
        return this.disabled;
    }

    /**
     * Converts the string id, group, template, attribute, times and praise count to numbers
     * through ValueParser. The name and type_name strings and the int type are copied as they are.
     */
    public ActivityNewCache getCacheActivityNewInfo() {
        ActivityNewCache cacheActivityNewInfo = new ActivityNewCache(0);
        cacheActivityNewInfo.setRowId(ValueParser.parseLong(id));
        cacheActivityNewInfo.setGroupId(ValueParser.parseLong(group_id));
        cacheActivityNewInfo.name = name;
        cacheActivityNewInfo.setType(type);
        cacheActivityNewInfo.typeName = type_name;
        cacheActivityNewInfo.setTemplate(ValueParser.parseInt(template));
        cacheActivityNewInfo.logo = logo;
        cacheActivityNewInfo.setAttribute(ValueParser.parseLong(attribute));
        cacheActivityNewInfo.setStartTime(ValueParser.parseLong(start_time));
        cacheActivityNewInfo.setEndTime(ValueParser.parseLong(end_time));
        // Reads the praise_count field, not getPraise_count, so a value held only in otherInfo is
        // left out unless the getter ran first.
        cacheActivityNewInfo.setPraiseCount(ValueParser.parseInt(praise_count));
        return cacheActivityNewInfo;
    }
}
