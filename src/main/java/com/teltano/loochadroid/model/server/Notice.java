/*
 * Models one server notice: a numeric type code kept as a string, and a payload held either as raw
 * object_data text or as a parsed BaseContent. getBase parses object_data through AppUtil and then
 * nulls it. getObject_data serializes base back through toObjectData and then nulls base, so the
 * payload moves between the two forms on demand. The type code drives the group-notice predicates
 * and getBaseType, which serves the BaseContainer contract together with getBaseData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.app.AppUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties from the server are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notice extends BaseServerEntity implements BaseContainer{
    private static final long serialVersionUID = 2145529685791609490L;
    /**
     * Codes are compared with the string field type, through String.valueOf in the predicates
     * below or through Integer.parseInt in getObject_data and getBaseType.
     */
    public static final int TYPE_SYSTEM_NOTICE = 0;
    public static final int TYPE_SPACE_NOTICE = 1;
    public static final int TYPE_SPACE_NOTICE_REPLY = 2;
    public static final int TYPE_INFO_COMMENT_REPLY = 3;
    public static final int TYPE_SPACE_MESSAGE_AT_NOTICE = 4;
    public static final int TYPE_STAT_MESSAGE_NOTICE = 5;
    public static final int TYPE_STAT_USER_RANK_NOTICE = 6;
    public static final int TYPE_USER_LEVEL_UP = 7;//玩家提升等级
    public static final int TYPE_USER_COMPETE_MESSAGE = 8;//积分竞技
    public static final int TYPE_USER_GIFT_MESSAGE = 9;//用户礼物消息

    public static final int TYPE_COMPETE_WIN_SCORE_NOTICE = 103;//竞技得分通知
    public static final int TYPE_SPACE_GAME_PROPS = 105;//道具成功通知
    public final static int TYPE_SPACE_VERIFY_STATE_SUCCESSFUL = 106;
    public final static int TYPE_SPACE_VERIFY_STATE_FAIL = 107;
    public static final int TYPE_SPACE_NOTICE_USER_MESSAGE = 111;
    public static final int TYPE_SPACE_NOTICE_LEAVE_MESSAGE = 112;
    public static final int TYPE_SPACE_NOTICE_LEAVE_MESSAGE_REPLY = 113;
    public static final int TYPE_SPACE_NOTICE_BOLL_MESSAGE_OWNER = 115;
    public static final int TYPE_SPACE_NOTICE_CREATE_BREAK_MESSAGE = 116;
    public static final int TYPE_SPACE_NOTICE_CREATE_BREAK_MESSAGE_AT = 117;
    public static final int TYPE_SPACE_NOTICE_BOLL_MESSAGE_AT = 118;
    public static final int TYPE_SPACE_NOTICE_SHARE = 119;
    public static final int TYPE_SPACE_AS_HOTEST_MESSAGE = 120;
    public static final int TYPE_COLLECTION_PIECE_GET = 121;//获得表情碎片
    public static final int TYPE_COLLECTION_COMPLETE_GET = 122;//获得全套表情

    public static final int TYPE_SPACE_PK_INVITE_ENTER = 100;
    public static final int TYPE_SPACE_PK_INVITE_VOTE_BET = 101;
    public static final int TYPE_SPACE_PK_NOTICE_OWNER_PK_START = 102;
    public static final int TYPE_SPACE_PK_DELETE_CHANGER_NOTICE = 104;
    public static final int TYPE_SPACE_PK_LOSE_SCORE_NOTICE = 110;
    public static final int TYPE_SPACE_GROUP_CREATE_COMMENT = 127;

    public static final int TYPE_SPACE_TELECOM_ACTIVITY_PM = 123;
    public static final int TYPE_SPACE_TELECOM_ACTIVITY_LEAVE = 124;
    public static final int TYPE_SPACE_TELECOM_OTHER_ACTIVITY_PM = 125;
    public static final int TYPE_SPACE_TELECOM_OTHER_ACTIVITY_LEAVE = 126;
    /**
     * TYPE_GROUP_MIN shares the value 10 with TYPE_GROUP_QUIT. TYPE_GROUP_MAX of 50 sits above
     * every group code listed here, the highest being 31.
     */
    public static final int TYPE_GROUP_MIN = 10;
    public static final int TYPE_GROUP_QUIT = 10;//退群消息（退，踢）
    public static final int TYPE_GROUP_REQUEST_JOIN = 11;//被邀加入群（被邀）
    public static final int TYPE_GROUP_DELETE = 12;//群被删除
    public static final int TYPE_GROUP_OWNER_INVITE = 13;//群主邀请
    public static final int TYPE_GROUP_MEMBER_INVITE = 14;//群成员邀请
    public static final int TYPE_GROUP_DELETE_MEMBER = 15;//删除群成员（踢，删除，退）
    public static final int TYPE_GROUP_ALTER_NAME = 16;//群改名（被邀/踢）
    public static final int TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_AGREE = 17;//群主接受请求加入
    public static final int TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE = 18;//群主拒绝请求加入
    public static final int TYPE_GROUP_MEMBER_RESPONSE_OWNER_INVITE = 19;//回应邀请加入
    public static final int TYPE_GROUP_MEMBER_JOIN = 20;//成员直接加入
    public static final int TYPE_GROUP_ANNOUNCE = 22;//群主修改群公告通知
    public static final int TYPE_GROUP_NOTICE_OWNER_LOC_TAG = 23;
    public static final int TYPE_GROUP_SPACE_SHOW_MESSAGE = 31;//空间展示群消息
    public static final int TYPE_GROUP_MAX = 50;//group 消息类型最大值

    private String type;
    /**
     * Parsed payload; it is excluded from JSON, so it is written out only as the text that
     * getObject_data produces from it.
     */
    @Deprecated
    @JsonIgnore
    private BaseContent base;
    /**
     * Raw payload text; it is null after getBase has parsed it and is rebuilt from base by
     * getObject_data.
     */
    private String object_data;
    private String enterprise_id;
    private String time;
    private String read;
    private String user_id;
    private String user_name;
    private String avatar;
    @Deprecated
    @JsonIgnore
    private Stationery stationery;
    private String paper;

    /**
     * Excluded from JSON, so it lives only in memory; the copy constructor carries it over.
     */
    @Deprecated
    @JsonIgnore
    private boolean fromPush = false;           //数据是否来源于推送

    public Notice() {

    }

    /**
     * Shallow copy: base and stationery are shared references, so changing the parsed payload
     * through one notice shows through the other. Id and disabled are copied through the inherited
     * accessors.
     */
    public Notice(Notice notice) {
        this.setId(notice.getId());
        this.type = notice.type;
        this.base = notice.base;
        this.object_data = notice.object_data;
        this.enterprise_id = notice.enterprise_id;
        this.time = notice.time;
        this.read = notice.read;
        this.user_id = notice.user_id;
        this.user_name = notice.user_name;
        this.avatar = notice.avatar;
        this.stationery = notice.stationery;
        this.paper = notice.paper;
        this.setDisabled(notice.getDisabled());
        this.fromPush = notice.fromPush;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Parses lazily: a non-blank object_data is handed, together with this notice, to
     * AppUtil.parseNotice. object_data is cleared only after that call, so the parser still sees
     * it. Later calls find object_data null and return the cached base without parsing again. Null
     * or whitespace-only text such as "  " leaves base as it is, which may be null.
     */
    @JsonIgnore
    public BaseContent getBase() {
        if(object_data!=null && !"".equals(object_data.trim())) {
            base = AppUtil.getInstance().parseNotice(this);
            object_data = null;
        }
        return base;
    }

    /**
     * Always instantiates clazz through its no-arg constructor and parses the current object_data,
     * even when that is null, then caches the result in base and clears object_data. If
     * instantiation throws, the trace is printed, object_data is kept and the previous base is
     * returned. clazz.cast throws ClassCastException if parseObjectData returns another type, and
     * that is not caught.
     */
    public <T extends BaseContent> T getBase(Class<T> clazz){
        try {
            base = clazz.cast(clazz.newInstance().parseObjectData(object_data));
            object_data = null;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) base;
    }

    /**
     * Does not touch object_data: if it still holds non-blank text, the next getBase call replaces
     * this base with a freshly parsed one.
     */
    @JsonIgnore
    public void setBase(BaseContent base) {
        this.base = base;
    }

    /**
     * Every branch of the switch calls base.toObjectData(), so the type matters only in that
     * parseInt must succeed. A null or non-numeric type throws NumberFormatException here, but
     * only while base is set. Without base, the stored text is returned as is.
     */
    public String getObject_data() {
        if(base!=null){
            switch (Integer.parseInt(type)) {
                case TYPE_SYSTEM_NOTICE:
                    object_data = base.toObjectData();
                    break;
                case TYPE_SPACE_GROUP_CREATE_COMMENT:
                case TYPE_SPACE_NOTICE:
                    object_data = base.toObjectData();
                    break;
                case TYPE_SPACE_NOTICE_REPLY:
                    object_data = base.toObjectData();
                    break;
                case TYPE_INFO_COMMENT_REPLY:
                    object_data = base.toObjectData();
                    break;
                case TYPE_SPACE_MESSAGE_AT_NOTICE:
                    object_data = base.toObjectData();
                    break;
                case TYPE_STAT_MESSAGE_NOTICE:
                    object_data = base.toObjectData();
                    break;
                case TYPE_STAT_USER_RANK_NOTICE:
                    object_data = base.toObjectData();
                    break;
                // Gift messages are serialized like the others before base is cleared below.
                case TYPE_USER_GIFT_MESSAGE:
                    object_data = base.toObjectData();
                    break;
                case TYPE_SPACE_VERIFY_STATE_FAIL:
                case TYPE_SPACE_VERIFY_STATE_SUCCESSFUL:
                case TYPE_SPACE_NOTICE_USER_MESSAGE:
                    object_data = base.toObjectData();
                    break;
                default:
                    object_data = base.toObjectData();
                    break;
            }
            // Clearing base makes the text the single live form. A round trip of getBase,
            // getObject_data, getBase therefore yields a new BaseContent object, and references
            // held from the first call no longer track the notice.
            base = null;
        }
        return object_data;
    }

    public void setObject_data(String object_data) {
        this.object_data = object_data;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Stationery getStationery() {
        return stationery;
    }

    public void setStationery(Stationery stationery) {
        this.stationery = stationery;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public boolean isFromPush() {
        return this.fromPush;
    }

    public void setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
    }

    /**
     * Maps the string code to an int for BaseContainer: "7" gives 7, while "abc" or null makes
     * parseInt throw and falls back to -1.
     */
    @Override
    public int getBaseType() {
        int values;
        try {
            values = Integer.parseInt(this.type);
        } catch (NumberFormatException e) {
            values = -1;
        }
        return values;
    }

    /**
     * Returns the field directly without folding base in, unlike getObject_data; after getBase has
     * parsed the payload, this returns null.
     */
    @Override
    public String getBaseData() {
        return object_data;
    }

    /**
     * Matches codes 10, 12, 15, 16, 19, 20, 22, 23 and 31 by exact string equality, so "010" or "
     * 10" do not match and a null type gives false. Codes 11, 13, 14, 17 and 18 are left out.
     */
    @JsonIgnore
    public boolean isGroupDisplayNotice() {
        return String.valueOf(Notice.TYPE_GROUP_DELETE).equals(this.type) || String.valueOf(Notice.TYPE_GROUP_DELETE_MEMBER).equals(this.type)
                || String.valueOf(Notice.TYPE_GROUP_ALTER_NAME).equals(this.type) || String.valueOf(Notice.TYPE_GROUP_QUIT).equals(this.type)
                || String.valueOf(Notice.TYPE_GROUP_MEMBER_RESPONSE_OWNER_INVITE).equals(this.type) || String.valueOf(Notice.TYPE_GROUP_ANNOUNCE).equals(this.type)
                || String.valueOf(Notice.TYPE_GROUP_MEMBER_JOIN).equals(this.type) || String.valueOf(Notice.TYPE_GROUP_SPACE_SHOW_MESSAGE).equals(this.type)
                || String.valueOf(Notice.TYPE_GROUP_NOTICE_OWNER_LOC_TAG).equals(this.type);
    }

    /**
     * True for the owner's agree (17) or refuse (18) reply to a join request.
     */
    @JsonIgnore
    public boolean isGroupOwnResponseNotice() {
        return String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_AGREE).equals(this.type)
                || String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE).equals(this.type);
    }


    /**
     * True only for the refuse code 18, a subset of what isGroupOwnResponseNotice accepts.
     */
    public boolean isRejectNotice() {
        return String.valueOf(Notice.TYPE_GROUP_OWNER_RESPONSE_REQUEST_JOIN_REFUSE).equals(this.type);
    }
}
