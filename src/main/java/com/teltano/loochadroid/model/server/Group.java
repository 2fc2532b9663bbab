/*
 * Models a chat group as the server sends it. Almost every field is kept as the raw JSON string,
 * so the type, attribute and verification checks compare against String.valueOf of the int
 * constants instead of parsing numbers. The derived checks chain together: isLeauge reads
 * getVerify, which consults isGradeGroup, so a grade notification group always counts as verified.
 * Instances come from JSON through parseObjectData or from another Group through the copy
 * constructor, and equality rests on the id alone.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group extends BaseContent implements ServerEntity<String>, Serializable
{

	public static final long serialVersionUID = 3976040512520515946L;

	// 群类型：0:公开（public）1:公开需要审核（public_req）2:隐藏（hide）
	public static final int TYPE_PUBLIC = 0;
	public static final int TYPE_PUBLIC_REQ = 1;
	public static final int TYPE_HIDE = 2;
	/**
	 * Visibility codes 0 to 2 for the type field; system-generated groups instead use type codes
	 * between TYPE_SYSTEM_MIN and TYPE_SYSTEM_MAX.
	 */
	public static final int[] TYPES = new int[] { TYPE_PUBLIC, TYPE_PUBLIC_REQ, TYPE_HIDE };

    // 企业群，院系群，专业群，俱乐部群，班级群, 其他校内圈子群，普通群，聊天室
    public static final int ATTRIBUTE_ENTERPRISE_GROUP = 1;
    public static final int ATTRIBUTE_DEPARTMENT_GROUP = 2;
    public static final int ATTRIBUTE_PROFILE_GROUP = 3;
    public static final int ATTRIBUTE_CAMPUS_GROUP = 4;
    public static final int ATTRIBUTE_CAMPUS_CLASS_GROUP = 5;
    public static final int ATTRIBUTE_CAMPUS_ORTHER_GROUP = 6;
    public static final int ATTRIBUTE_ENTERPRISE_MEETING = 7; // 企业服务会对话的群聊
    public static final int ATTRIBUTE_GROUP = 8; // 普通群
    public static final int ATTRIBUTE_COMPETE_GROUP = 10; // 比赛群
    public static final int ATTRIBUTE_CHAT_ROOM = 14; // 聊天室
    public static final int ATTRIBUTE_NORMAL_GROUP = 0; //校内圈子普通群
    
	// 标签常量
	public static final String TAG_COMMUNITY = "tag_community";
	public static final String TAG_PHOTOGRAPHY = "tag_photography";
	public static final String TAG_MOVIES = "tag_movies";
	public static final String TAG_PET = "tag_pet";
	public static final String TAG_MUSIC = "tag_music";
	public static final String TAG_GAME = "tag_game";
	public static final String TAG_SPORTS = "tag_sports";
	public static final String TAG_JOB = "tag_job";
	public static final String TAG_TRAVEL = "tag_travel";
	public static final String TAG_FOOD = "tag_food";
	public static final String TAG_HUMOR = "tag_humor";
	public static final String TAG_LEISURE = "tag_leisure";
	// 群标签,其中包括学联群与本校群
	public static final String TAG_LOCAL_SCHOOL = "tag_local_school";//本校群
	public static final String TAG_ABORABLE = "tag_aborable";//有爱

	public static final String TAG_ALL = "tag_all";//全部

	public static final String TAG_LEAGUE_ALL = "tag_league_all";//全部
	public static final String TAG_LEAGUE_STUDENT_UNION = "tag_league_student_union";//学生联合会
	public static final String TAG_LEAGUE_STUDENT = "tag_league_student";//学生会
	public static final String TAG_LEAGUE_ORG = "tag_league_org";//社团联盟
	public static final String TAG_LEAGUE_FACULTY = "tag_league_faculty";//教职工组织

	// 学联关联验证状态
	public static int LEAGUE_VERIFY_ALL = -1;
	/**
	 * These codes are matched as strings against getVerify: "0" makes isLeauge false, and any
	 * other value, including null, makes it true.
	 */
	public static int LEAGUE_VERIFY_GROUP = 0;
	public static int LEAGUE_VERIFY_LEAGUE = 1;
	public static int LEAGUE_VERIFY_SUCCESS = 2;

    public static final int NOTIFY = 1; //消息提醒
    public static final int NOT_NOTIFY = 0;  //消息免扰
    public static final int MAX_TAG_COUNT = 3;

    public static final int NOT_INVITED_GROUP = 0;  //未受邀请，普通的群
    public static final int INVITED_GROUP = 1;  //受邀请加入的群

    /**
     * Same value as ATTRIBUTE_NORMAL_GROUP, so a group left at the default attribute compares as a
     * normal campus circle group.
     */
    public static final int DEFAULT_ATTRIBUTE = 0;
	/**
	 * 系统生成群的 type 下限
	 */
	public static final int TYPE_SYSTEM_MIN = 200;
    /**
     * 班级新生通知群服务端编号
     */
    public static final int TYPE_SYSTEM_CAMPUS_CLASS =202;

    /**
     * 年级通知群服务端编号
     */
    public static final int TYPE_SYSTEM_CAMPUS_GRADE = 201;
    
	/**
	 * The grade (201) and class (202) notification group codes both fall inside this range.
	 */
	public static final int TYPE_SYSTEM_MAX = 250;


	public String id;
	public String user_id;
	public String name;
	public String description;
	public String disabled;
	public String time;
	public String update_time;
	/**
	 * Kept as text; compare it with String.valueOf of an ATTRIBUTE_ constant, e.g. "8" for an
	 * ordinary group.
	 */
	public String attribute;
	public String owner_id;
	public String enterprise_id;
	/**
	 * Holds a TYPES visibility code or a system code. isGradeGroup and isClassGroup need an exact
	 * match, so "201" counts as a grade group but " 201" does not.
	 */
	public String type;
	public String def_privilege;
	public String logo;
	/**
	 * Only the first entry is used by getTagsStr. The copy constructor duplicates this list
	 * instead of sharing it.
	 */
	public List<String> tags;
	public String member_count;
	public String max_member;
	public UserEntity manager;
	public String all_credit;
	public String searchWord;
    public String inviteMessageId; //被邀请入群的信息。
	public String cover;
	public String cover_id;
    public String school_group_id; //此组属于哪个学校
    public String signature;

	// 群关联属性
	public String verify;

    //学校对象属性
    public String province_id; //学校属于某个省
    public String city_id; //学校属于某个市
    public String school_id; //学校id
    public String school_name; //学校name
    
    /**
     * Field initializers set these defaults before any constructor body runs. That includes a copy
     * made from a null reference.
     */
    public int isInvitedGroup = NOT_INVITED_GROUP;
    public int notifyFlag = NOTIFY;   //消息是否提醒，默认是提醒

    //碰一碰时，位置相关信息
    public GroupLoc loc;

    public String qrcode;

    /**
     * For a grade notification group this returns "2" (LEAGUE_VERIFY_SUCCESS) whatever verify
     * holds; otherwise it returns verify unchanged, which may be null.
     */
    public String getVerify() {
    	if(isGradeGroup()){ //年级群为已验证
    		return String.valueOf(LEAGUE_VERIFY_SUCCESS);
    	}
		
		return verify;
	}

	/**
     * 是否是学联成员
     * @return
     */
    public @JsonIgnore boolean isLeauge(){
    	// Example: verify "1" or "2" gives true and "0" gives false. A null verify also gives
    	// true, because "0".equals(null) is false.
    	return !String.valueOf(LEAGUE_VERIFY_GROUP).equals(getVerify());
    }

	/**
	 * 是否为年级通知群
	 * @return true：是
	 */
	public @JsonIgnore boolean isGradeGroup(){
		// Compares the whole string with "201"; a null type gives false.
		return String.valueOf(TYPE_SYSTEM_CAMPUS_GRADE).equals(type);
	}

	/**
	 * 是否为班级通知群群
	 * @return true：是
	 */
	public @JsonIgnore boolean isClassGroup(){
		// Compares the whole string with "202"; a null type gives false.
		return String.valueOf(TYPE_SYSTEM_CAMPUS_CLASS).equals(type);
	}


    /**
     * The JSON deserializer needs a no-argument constructor, and declaring the copy constructor
     * removes the implicit one.
     */
    public Group() {
    }

    /**
     * Copies every field from ref. tags becomes a fresh ArrayList, empty when ref.tags is null,
     * while manager and loc are the same objects as in ref, so changing them through either Group
     * affects both. A null ref leaves every field at its default.
     */
    public Group(Group ref) {
        if(ref != null){
            this.id = ref.id;
            this.user_id = ref.user_id;
            this.name = ref.name;
            this.description = ref.description;
            this.disabled = ref.disabled;
            this.time = ref.time;
            this.update_time = ref.update_time;
            this.attribute = ref.attribute;
            this.owner_id = ref.owner_id;
            this.enterprise_id = ref.enterprise_id;
            this.type = ref.type;
            this.def_privilege = ref.def_privilege;
            this.logo = ref.logo;
            this.tags = new ArrayList<String >();
            if(ref.tags != null)this.tags.addAll(ref.tags);
            this.member_count = ref.member_count;
            this.max_member = ref.max_member;
            this.manager = ref.manager;
            this.all_credit = ref.all_credit;
            this.searchWord = ref.searchWord;
            this.inviteMessageId = ref.inviteMessageId;
            this.cover = ref.cover;
            this.cover_id = ref.cover_id;
            this.school_group_id = ref.school_group_id;
            this.signature  = ref.signature ;
            this.verify  = ref.verify ;

            this.province_id = ref.province_id;
            this.city_id = ref.city_id;
            this.school_id = ref.school_id;
            this.school_name = ref.school_name;
            this.isInvitedGroup = ref.isInvitedGroup;
            this.notifyFlag = ref.notifyFlag;
            this.loc = ref.loc;
            this.qrcode = ref.qrcode;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisabled() {
        return disabled;
    }

	/**
	 * 返回第一个标签
	 * @return
	 */
	public @JsonIgnore String getTagsStr(){
		// The loop breaks after its first pass, so the result is the first tag trimmed; e.g. ["
		// music ", "pet"] gives "music". A null or empty list gives an empty string.
		StringBuilder builder = new StringBuilder();
		if(tags != null ) {
			for (String tag : tags) {
				builder.append(""+tag);
				break;
			}
		}
		return builder.toString().trim();
	}

    @Override
    public BaseContent parseObjectData(String json){
        Group data = null;
        // If deserialization throws, the stack trace is printed and null is returned, so callers
        // must handle a null result.
        try {
            data = JsonSerializer.fromJsonSafe(json, Group.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public @Override
    int hashCode() {
        final int seed = 23;
        HashCodeUtil.combineHash(seed, id);
        return seed;
    }

    public @Override
    boolean equals(Object aObject) {
        // Two groups are equal only when both ids are non-null and match, whatever their other
        // fields hold. A Group with a null id is not equal even to itself.
        return (aObject instanceof Group) && ((Group) aObject).getId() != null && getId() != null && getId().equals(((Group) aObject).getId());
    }
}
