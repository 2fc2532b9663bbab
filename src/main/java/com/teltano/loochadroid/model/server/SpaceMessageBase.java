/*
 * Models one feed message exchanged with the server as a Jackson-mapped entity: ids and type codes
 * are kept as strings, the body sits in a Content object, and JsonIgnore fields carry client-only
 * state. The upload cache reads it through the UploadMessage methods, which expose the message id,
 * the owner as receiver, the content list and the runtime class name. Static predicates classify a
 * type in one of two ways: by an exact space_type and message_type string pair, or by parsing
 * message_type and testing it against inclusive numeric ranges. The message field doubles as the
 * entity id and is what equals compares.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are dropped on read, so server fields this class does not declare cause
 * no error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMessageBase extends BaseServerEntity implements MessageUploadCacheManager.UploadMessage<List<MContent>> {

	public static final int TYPE_MIN = 0;
	public static final int TYPE_MAX = 0x1000;
	public static final int LOCAL_MESSAGE_TYPE_ACTIVITY_VOTE = -11;
	public static final int MESSAGE_TYPE_CAMPUS_HALL = 0;

	// space
	public static final int TYPE_SPACE_PUBLIC_MIN = 0x00000000;
	/**
	 * 0x400 is 1024, and isPersonalSpaceMessage accepts every type from 0 to 1024 inclusive. That
	 * also takes in the telecom codes 200 to 250 and the hex information codes further down, e.g.
	 * 0x1d3 = 467.
	 */
	public static final int TYPE_SPACE_PUBLIC_MAX = 0x00000400;
	/**
	 * Codes 0 to 7, from message through file, form the inclusive range tested by
	 * isUserSpaceSpaceMessage; 1 and 3 have no constant here.
	 */
	public static final int TYPE_SPACE_MESSAGE = 0x00000000;
	public static final int TYPE_SPACE_STATUS = 0x00000002;
	public static final int TYPE_SPACE_IMAGE = 0x00000004;
	public static final int TYPE_SPACE_AUDIO = 0x00000005;
	public static final int TYPE_SPACE_VIDEO = 0x00000006;
	public static final int TYPE_SPACE_FILE = 0x00000007;

	public static final int TYPE_SPACE_GIFT_MESSAGE = 8;//活动送礼物
	/**
	 * isPairBollMessage compares against this value as the literal string "14", so the two must
	 * change together.
	 */
	public static final int TYPE_SPACE_BOLL_MESSAGE = 14;//动态投硬币
	public static final int TYPE_SPACE_CHANNEL_MESSAGE = 9;//活动记录点赞
	public static final int TYPE_SPACE_COURSE_PHOTO = 10;//活动投票点赞
	public static final int TYPE_SPACE_LEAVE_MESSAGE = 12;
	/**
	 * isPairDoubleMessage matches this value as the literal string "13".
	 */
	public static final int TYPE_SPACE_BREAK_MESSAGE = 13;
	/**
	 * isTopicMessage matches this value as the literal string "15".
	 */
	public static final int TYPE_SPACE_TOPIC_MESSAGE = 15;
	public static final int TYPE_SPACE_GAME_CHALLEGE = 16;//游戏广场

	/**
	 * 1000 still lies inside the personal range 0 to 1024.
	 */
	public static final int TYPE_SPACE_INDIVIDUALITY_SIGNATURE = 1000;//向好友提问、个性签名.

	// 挑战
	public static final int TYPE_SPACE_CHALLENGE = 4000;
	public static final int TYPE_SPACE_CHALLENGE_COMMENT = 4001;

	/**
	 * 0xBB9 is 3001, the first value above MESSAGE_TYPE_NORMAL_GROUP_MAX.
	 */
	public static final int TYPE_TEST_MIN = 0x00000BB9;

	// group
	public static final int TYPE_GROUP_JOIN = 0x00000002;
	/**
	 * The group codes are distinct powers of two, from 2 up to 0x80 = 128. They reuse values of
	 * the space codes, e.g. TYPE_GROUP_JOIN and TYPE_SPACE_STATUS are both 2, so the number alone
	 * does not tell which family it came from.
	 */
	public static final int TYPE_GROUP_QUIT = 0x00000004;
	public static final int TYPE_GROUP_SCORES = 0x00000010;
	public static final int TYPE_GROUP_MESSAGE = 0x00000020;
	public static final int TYPE_GROUP_SUBJECT = 0x00000008;
	public static final int TYPE_GROUP_BROADCAST = 0x00000080;
	public static final int TYPE_GROUP_SHARE = 0x00000040;

	//friend_trend
	public static final int TYPE_FRIEND_TREND_MIN = 0x00000200;
	/**
	 * Friend-trend codes run from 0x200 = 512 to 0x2BC = 700; TYPE_FRIEND_UPLOAD_AVATAR shares 512
	 * with TYPE_FRIEND_TREND_MIN.
	 */
	public static final int TYPE_FRIEND_CREATE_GROUP = 0x00000201;
	public static final int TYPE_FRIEND_TREND_MAX = 0x000002BC;
	public static final int TYPE_FRIEND_UPLOAD_AVATAR = 0x00000200;

	// space type
	public static final int SPACE_TYPE_SPACE = 0;
	/**
	 * Value 1 is the default of the space_type field.
	 */
	public static final int SPACE_TYPE_GROUP = 1;
	public static final int SPACE_TYPE_ENTERPRISE = 2;
	public static final int SPACE_TYPE_ENTERPRISE_MEETING = 3;
	public static final int SPACE_TYPE_CAMPUS = 4;
	public static final int SPACE_TYPE_NORMAL_GROUP = 5;
	public static final int SPACE_TYPE_FRIEND_FRESH = 6;
	public static final int SPACE_TYPE_FUNNY_TEST = 7;

	public static final int SPACE_TYPE_SPACE_CHALLENGE = 8;
	/**
	 * Enterprise codes 0 to 7 repeat the values of the matching TYPE_SPACE constants.
	 */
	public static final int TYPE_ENTERPRISE_MICRO_BLOG = 0;
	public static final int TYPE_ENTERPRISE_HOT_TOPIC = 0x00000001;
	public static final int TYPE_ENTERPRISE_STATUS = 0x00000002;
	public static final int TYPE_ENTERPRISE_IMAGE = 0x00000004;
	public static final int TYPE_ENTERPRISE_AUDIO = 0x00000005;
	public static final int TYPE_ENTERPRISE_VIDEO = 0x00000006;
	public static final int TYPE_ENTERPRISE_FILE = 0x00000007;
	public static final int TYPE_ENTERPRISE_PUBLIC_MIN = 0x00000000;
	public static final int TYPE_ENTERPRISE_PUBLIC_MAX = 0x00000400;

	/**
	 * The admin range, 0x441 = 1089 to 0x480 = 1152, sits directly after the meeting range, 0x401
	 * = 1025 to 0x440 = 1088. Both start above TYPE_ENTERPRISE_PUBLIC_MAX (1024).
	 */
	public static final int TYPE_ENTERPRISE_ADMIN_MIN = 0x00000441;
	public static final int TYPE_ENTERPRISE_ADMIN_MAX = 0x00000480;

	// 企业/班级空间消息类型
	public static final int TYPE_ENTERPRISE_MEETING = 0x00000402;// 通知
	public static final int TYPE_ENTERPRISE_MEETING_MIN = 0x00000401;
	public static final int TYPE_ENTERPRISE_MEETING_MAX = 0x00000440;
	public static final int TYPE_ENTERPRISE_MEETING_ARRANGE = 0x00000403;// 班级课程表/课程表
	/**
	 * 0x442 to 0x444 (1090 to 1092) fall inside the admin range above.
	 */
	public static final int MESSAGE_TYPE_ENTERPRISE_NEWS = 0x00000442;// 班级新闻
	public static final int MESSAGE_TYPE_ENTERPRISE_ANNOUNCEMENT = 0x00000443;// 班级公告
	public static final int MESSAGE_TYPE_ENTERPRISE_RULES = 0x00000444;// 班级须知

	// information message type
	public static final int MESSAGE_TYPE_INFORMATION_HUMORS = 32;
	public static final int MESSAGE_TYPE_INFORMATION_CONSTELLATION = 33;
	public static final int MESSAGE_TYPE_INFORMATION_HOTTOPIC = 34;
	public static final int MESSAGE_TYPE_INFORMATION_JOBS = 35;
	public static final int MESSAGE_TYPE_INFORMATION_CAMPUS_NEWS = 36;
	public static final int MESSAGE_TYPE_INFORMATION_ENTERTAINMENT = 30;
	public static final int MESSAGE_TYPE_INFORMATION_SPORTS = 31;
	/**
	 * The hex codes here span 0x1b3 = 435 to 0x1e3 = 483, e.g. 0x1d3 = 467. Like the decimal codes
	 * 30 to 36, they fall inside the personal range 0 to 1024.
	 */
	public static final int MESSAGE_TYPE_INFORMATION_ANIMATION = 0x1d3;
	public static final int MESSAGE_TYPE_INFORMATION_MOVIE = 0x1d4;
	public static final int MESSAGE_TYPE_INFORMATION_BEAUTY = 0x1b3;
	public static final int MESSAGE_TYPE_INFORMATION_NOVELTY = 0x1b9;

	public static final int MESSAGE_TYPE_INFORMATION_ASHAMED = 0x1ba;
	public static final int MESSAGE_TYPE_INFORMATION_CRAFTS = 0x1d1;
	public static final int MESSAGE_TYPE_INFORMATION_TELEVISION = 0x1d2;
	public static final int MESSAGE_TYPE_INFORMATION_SERIES = 0x1d5;
	public static final int MESSAGE_TYPE_INFORMATION_PET = 0x1d6;
	public static final int MESSAGE_TYPE_INFORMATION_FUNNY = 0x1d7;
	public static final int MESSAGE_TYPE_INFORMATION_FOOD = 0x1e3;
	public static final int MESSAGE_TYPE_INFORMATION_PHOTOGRAPHY = 0x1C5;

	public static final int MESSAGE_TYPE_CAMPUS_STUDY_ABROAD_GUID = 1600;//留学指南
	public static final int MESSAGE_TYPE_CAMPUS_JOB_GUID = 1601;//求职指南
	public static final int MESSAGE_TYPE_CAMPUS_ANNOUNCEMENT = 1602;//校园公告
	public static final int MESSAGE_TYPE_CAMPUS_PHOTO_WALL = 1603;//照片墙
	public static final int MESSAGE_TYPE_CAMPUS_SURROUND = 1604;//周边快乐天地
	public static final int MESSAGE_TYPE_CAMPUS_THINGS_INNER = 1605;//认领寻物（校内）
	public static final int MESSAGE_TYPE_CAMPUS_THINGS_SURROUND = 1606;//认领寻物（周边）
	public static final int MESSAGE_TYPE_CAMPUS_THINGS_CITY = 1607;//认领寻物（同城）
	public static final int TYPE_CAMPUS_NEW_USER_GUIDE = 1608;

	// information2 message type
	public static final int MESSAGE_TYPE_INFOARMTION_GAME = 600;
	public static final int MESSAGE_TYPE_INFOARMTION_TRAVEL = 620;
	public static final int MESSAGE_TYPE_INFORMATION_TECHNOLOGY = 630;
	public static final int MESSAGE_TYPE_INFOARMTION_WORK = 640;
	public static final int MESSAGE_TYPE_INFOARMTION_SPORT_ENTERTAIMENT = 650;
	public static final int MESSAGE_TYPE_INFOARMTION_LEISURE_OHTER = 660;
	public static final int MESSAGE_TYPE_INFOARMTION_HUMOR = 610;

	// 群组相关消息类型
	public static final int MESSAGE_TYPE_NORMAL_GROUP_MIN = 2000;//群组最小类型
	/**
	 * Each group code is MESSAGE_TYPE_NORMAL_GROUP_MIN plus an offset, so JOIN is 2072.
	 * isGroupSpaceMessage accepts 2000 to MESSAGE_TYPE_NORMAL_GROUP_MAX (3000) inclusive.
	 */
	public static final int MESSAGE_TYPE_NORMAL_GROUP_SHARE = MESSAGE_TYPE_NORMAL_GROUP_MIN+1;//群组分享
	public static final int MESSAGE_TYPE_NORMAL_GROUP_ANNOUNCEMENT = MESSAGE_TYPE_NORMAL_GROUP_MIN + 2;//群组公告
	public static final int MESSAGE_TYPE_NORMAL_GROUP_CURRICULUM_SCHEDULE = MESSAGE_TYPE_NORMAL_GROUP_MIN + 3;//群组系课表
	public static final int MESSAGE_TYPE_NORMAL_GROUP_MESSAGE = MESSAGE_TYPE_NORMAL_GROUP_MIN+4;//群组消息
	public static final int MESSAGE_TYPE_NORMAL_GROUP_CHAT = MESSAGE_TYPE_NORMAL_GROUP_MIN + 5;//群组聊天

	public static final int MESSAGE_TYPE_NORMAL_GROUP_JOIN = MESSAGE_TYPE_NORMAL_GROUP_MIN + 72;//加入群组
	public static final int MESSAGE_TYPE_NORMAL_GROUP_QUIT = MESSAGE_TYPE_NORMAL_GROUP_MIN + 73;//退出群组
	public static final int MESSAGE_TYPE_NORMAL_GROUP_DEL_GROUP = MESSAGE_TYPE_NORMAL_GROUP_MIN + 74;//删除群组
	public static final int MESSAGE_TYPE_NORMAL_GROUP_ADD_USER = MESSAGE_TYPE_NORMAL_GROUP_MIN + 76;//增加用户
	public static final int MESSAGE_TYPE_NORMAL_GROUP_DEL_USER = MESSAGE_TYPE_NORMAL_GROUP_MIN + 77;//移除用户
	public static final int MESSAGE_TYPE_NORMAL_GROUP_EDIT_GROUP_INFO = MESSAGE_TYPE_NORMAL_GROUP_MIN +78;//编辑群组信息
	public static final int MESSAGE_TYPE_NORMAL_GROUP_MODIFY_PRIVILEGE = MESSAGE_TYPE_NORMAL_GROUP_MIN +79;//修改特权

	public static final int MESSAGE_TYPE_NORMAL_GROUP_MAX = 3000;

	// 电信相关消息类型
	public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_PHOTO = 200;//电信活动照片
	public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_EXCEPT_TOP_TEN = 204;//电信活动除了投票top10以外的投票
	/**
	 * 201 is also the string that isTopTenMusicMessage matches; all telecom codes, 200 to 212,
	 * stay below MESSAGE_TYPE_TELECOM_ACTIVITY_MAX (250).
	 */
	public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_MUSIC = 201;//电信流行音乐top10
	public static final int MESSAGE_TYPE_TELECOM_SING_VIDEO=205;//电信唱吧视频区
	public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_LEAVE = 202;//电信活动留言
	public static final int MESSAGE_TYPE_TELECOM_ACTIVITY_MAX = 250;

	public static final int MESSAGE_TYPE_TELECOM_COMMON_PHOTO=210;//电信相册
	public static final int MESSAGE_TYPE_TELECOM_COMMON_MUSIC=211;//电信音乐
	public static final int MESSAGE_TYPE_TELECOM_COMMON_VIDEO=212;//电信云视频

	// 校园活动.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SPORTS = 1700;   // 运动 .
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_MUSIC = 1701;    // 音乐 .
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_GAME = 1702;     // 游戏 .
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_CLUB = 1703;     // 俱乐部 .
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_TRAVE = 1704;    //旅游 .
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_CHAT = 1705;    // 清茶谈.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SHOW_SPACE = 1706; // 明星空间.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SHOW_IMAGE = 1707; // 美图秀才.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_DETAIL = 1708;    // 活动详情.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_RESULT = 1709; // 照片投票取消更新功能.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_RESULT_NEW = 1710; // 低碳一族投票更新功能.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_START_GAME = 1711; // 游戏状态更新.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_SPOKESPERSON = 1712; // 游戏 主持人 列表.
	public static final int MESSAGE_TYPE_CAMPUS_ACTIVITY_VOTE_DETAIL = 1713; // 活动 投票 详情

	/**
	 * Green codes run from 6200 to TYPE_GREEN_OLYMPIC_MAX (6300).
	 */
	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_MIN =6200;//low_carbon_min
	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_QSLS = 6201;//low_carbon_qsls
	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_YDFC = 6202;//low_carbon_ydfc
	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_QGJX = 6203;//low_carbon_qgjx
	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_QCFY = 6204;//low_carbon_qcfy

	public static final int MESSAGE_TYPE_GREEN_OLYMPIC_ZYZ = 6205;//low_carbon_zyz
	public static final int TYPE_GREEN_OLYMPIC_MAX = 6300;//low_carbon_max

	/**
	 * Values for the classify field, which holds them as strings.
	 */
	public static final int CLASSIFY_NORMAL = 0;
	public static final int CLASSIFY_EXCELLENT = 1;
	public static final int CLASSIFY_HOT = 2;

	/**
	 * Values for the owner_flag field, also held as strings.
	 */
	public static final int OWNER_FLAG_ANONYMOUS = 0;//匿名
	public static final int OWNER_FLAG_CAMPUS = 1;//来自校园的
	public static final int OWNER_FLAG_OTHER = 2;//其它

	/**
	 * Jackson leaves every field marked JsonIgnore out of JSON reading and writing, so its value
	 * is set only on the client.
	 */
	@JsonIgnore
	private String activityId;

	/**
	 * Holds the publisher and the MContent list; isSendMsg gives false and getMsgContents gives
	 * null when it is absent.
	 */
	private Content content;
	/**
	 * getDisabled reports this same string.
	 */
	private String delete;
	private String after;
	private String all;
	private String before;
	/**
	 * Defaults to "1", the value of SPACE_TYPE_GROUP, whereas the pair predicates below require
	 * "0" (SPACE_TYPE_SPACE).
	 */
	private String space_type = String.valueOf(1);

	/**
	 * Defaults to "32", the value of MESSAGE_TYPE_INFORMATION_HUMORS. Range checks parse it to an
	 * int, while pair checks compare the raw string.
	 */
	private String message_type = String.valueOf(32);
	private String groupType;
	/**
	 * Also the entity id: getId, setId and getMessageId read or write this same field, and equals
	 * compares it.
	 */
	private String message;//微博id
	/**
	 * getReceiveId returns this as the upload receiver.
	 */
	private String owner;//用户id或者群组id
	private String enterprise_id;

	@JsonIgnore
	private String randomNumber;// 随机数、比分 类似组成标签名的辅助信息 .
	@JsonIgnore
	private String pairMessage;//消息绑定

	@JsonIgnore
	private String multiMessage;//消息合并

	private UserCredit userCredit;
	private int bet_score;
	private String remark;
	private SpaceRealtimeInfo realtimeInfo;

	private String classify;//微博的分类：0普通微博1精品微博2热门微博
	private String owner_flag;//用于标记不同微博的拥有者,0为匿名信息,1为来自校园信息,2为其他
	private String tag;//微博标记

	private Map<Integer, String> messageInfo;

	public SpaceMessageBase() {

	}

	/**
	 * Stores both numbers as decimal strings, e.g. (5, 42) gives message "5" and owner "42"; every
	 * other field keeps its default.
	 */
	public SpaceMessageBase(int messageId, int ownerId) {
		this();
		this.message = String.valueOf(messageId);
		this.owner = String.valueOf(ownerId);
	}

	public String getOwner() {
		return owner;
	}

	public String getMessage() {
		return message;
	}

	public Content getContent() {
		return content;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public String getDelete() {
		return delete;
	}

	public String getAfter() {
		return after;
	}

	public String getAll() {
		return all;
	}

	public String getBefore() {
		return before;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public void setAll(String all) {
		this.all = all;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public void setSpace_type(String space_type) {
		this.space_type = space_type;
	}

	public String getSpace_type() {
		return space_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public SpaceRealtimeInfo getRealtimeInfo() {
		return realtimeInfo;
	}

	public void setRealtimeInfo(SpaceRealtimeInfo realtimeInfo) {
		this.realtimeInfo = realtimeInfo;
	}

	@Override
	@JsonIgnore
	public String getDisabled() {
		// Reports the delete string as the disabled state, so setDelete and getDisabled share one
		// field.
		return delete;
	}

	@Override
	@JsonIgnore
	public String getId() {
		// JsonIgnore keeps this accessor out of JSON; the same value still travels under the name
		// message.
		return message;
	}

	@Override
	public void setId(String message) {
		// Writes the same field as setMessage.
		this.message = message;
	}

	@JsonIgnore
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@JsonIgnore
	public String getGroupType() {
		return groupType;
	}

	@JsonIgnore
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@JsonIgnore
	public boolean isForHomePage() {
		return this.forHomePage;
	}

	@JsonIgnore
	public void setForHomePage(boolean forHomePage) {
		this.forHomePage = forHomePage;
	}

	public UserCredit getUserCredit() {
		return userCredit;
	}

	public void setUserCredit(UserCredit userCredit) {
		this.userCredit = userCredit;
	}

	@JsonIgnore
	public int getBet_score() {
		return bet_score;
	}

	@JsonIgnore
	public void setBet_score(int bet_score) {
		this.bet_score = bet_score;
	}

	@JsonIgnore
	public String getRemark() {
		return remark;
	}

	@JsonIgnore
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Map<Integer, String> getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(Map<Integer, String> messageInfo) {
		this.messageInfo = messageInfo;
	}

	@JsonIgnore
	public String getCompeteId() {
		return competeId;
	}

	@JsonIgnore
	public void setCompeteId(String competeId) {
		this.competeId = competeId;
	}

	@JsonIgnore
	public String getRandomNumber() {
		return randomNumber;
	}

	@JsonIgnore
	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	/**
	 * 动态投硬币
	 */
	@JsonIgnore
	public boolean isPairBollMessage() {
		// Delegates with this instance's raw strings.
		return isPairBollMessage(space_type, message_type);
	}

	public static boolean isPairBollMessage(String space_type, String message_type) {
		// Exact string match: space_type must be "0" and message_type "14"
		// (TYPE_SPACE_BOLL_MESSAGE). Null or padded values such as "014" give false, since the
		// literal is the receiver of equals.
		return String.valueOf(0).equals(space_type) && String.valueOf(14).equals(message_type);
	}

	@JsonIgnore
	public boolean isPairDoubleMessage() {
		return isPairDoubleMessage(space_type, message_type);
	}

	@JsonIgnore
	public boolean isTopicMessage() {
		return isTopicMessage(space_type, message_type);
	}

	public static boolean isPairDoubleMessage(String space_type, String message_type) {
		// Same rule, with message_type "13", the value of TYPE_SPACE_BREAK_MESSAGE.
		return String.valueOf(0).equals(space_type) && String.valueOf(13).equals(message_type);
	}

	public static boolean isTopicMessage(String space_type, String message_type) {
		// Same rule, with "15", the value of TYPE_SPACE_TOPIC_MESSAGE.
		return String.valueOf(0).equals(space_type) && String.valueOf(15).equals(message_type);
	}

	@JsonIgnore
	public boolean isTopTenMusicMessage() {
		return isTopTenMusicMessage(space_type, message_type);
	}

	public static boolean isTopTenMusicMessage(String space_type, String message_type) {
		// Same rule, with "201", the value of MESSAGE_TYPE_TELECOM_ACTIVITY_MUSIC, still under
		// space_type "0".
		return String.valueOf(0).equals(space_type) && String.valueOf(201).equals(message_type);
	}

	@JsonIgnore
	public String getPairMessage() {
		return pairMessage;
	}

	@JsonIgnore
	public void setPairMessage(String pairMessage) {
		this.pairMessage = pairMessage;
	}

	@JsonIgnore
	public String getSharedMessage() {
		return sharedMessage;
	}

	@JsonIgnore
	public void setSharedMessage(String sharedMessage) {
		this.sharedMessage = sharedMessage;
	}

	@JsonIgnore
	public String getShareAttachMessage() {
		return shareAttachMessage;
	}

	public String getMultiMessage() {
		return multiMessage;
	}

	public void setMultiMessage(String multiMessage) {
		this.multiMessage = multiMessage;
	}

	@JsonIgnore
	public void setShareAttachMessage(String shareAttachMessage) {
		this.shareAttachMessage = shareAttachMessage;
	}

	@Override
	public int hashCode() {
		int result = 23;
		HashCodeUtil.combineHash(result, message);
		return result;
	}

	@Override
	public boolean equals(Object other) {
		// Equal when both message strings match. Subclass instances qualify because the test is
		// instanceof, and a null message on this side gives false.
		boolean result = false;
		if (other instanceof SpaceMessageBase)
			result = (getMessage() != null) ? getMessage().equals(((SpaceMessageBase) other).getMessage()) : false;
		return result;
	}

	@JsonIgnore
	public String getActivityId() {
		return activityId;
	}

	@JsonIgnore
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public boolean isTextSpace() {
		return textSpace;
	}

	public void setTextSpace(boolean textSpace) {
		this.textSpace = textSpace;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getOwner_flag() {
		return owner_flag;
	}

	public void setOwner_flag(String owner_flag) {
		this.owner_flag = owner_flag;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	@JsonIgnore
	public boolean isPersonalSpaceMessage() {
		// Parses the string type through ValueParser before the range test, so the result for null
		// or non-numeric text rests on what ValueParser returns.
		return isPersonalSpaceMessage(ValueParser.parseInt(getMessage_type()));
	}

	public static boolean isPersonalSpaceMessage(int messageType) {
		// Inclusive range 0 to 1024: 8 (gift) and 467 (0x1d3) pass, while 1025 (meeting min)
		// fails.
		return messageType >= TYPE_SPACE_PUBLIC_MIN && messageType <= TYPE_SPACE_PUBLIC_MAX;
	}

	public static boolean isUserSpaceSpaceMessage(int messageType) {
		// Narrower inclusive range 0 to 7, from TYPE_SPACE_MESSAGE to TYPE_SPACE_FILE; 8, the gift
		// code, fails.
		return messageType >= SpaceMessageBase.TYPE_SPACE_PUBLIC_MIN && messageType <= SpaceMessageBase.TYPE_SPACE_FILE;
	}

	@JsonIgnore
	public boolean isGroupSpaceMessage() {
		return isGroupSpaceMessage(ValueParser.parseInt(getMessage_type()));
	}

	public static boolean isGroupSpaceMessage(int messageType) {
		// Inclusive range 2000 to 3000: e.g. 2072 (MESSAGE_TYPE_NORMAL_GROUP_JOIN) passes and 3001
		// (TYPE_TEST_MIN) fails.
		return messageType >= MESSAGE_TYPE_NORMAL_GROUP_MIN && messageType <= MESSAGE_TYPE_NORMAL_GROUP_MAX;
	}

	@Override
	public boolean isSendMsg() {
		// True only when content and its publisher are both set and the publisher string equals
		// the logged-in user id from LoochaSettings.
		return (content != null && content.publisher != null && content.publisher.equals(LoochaSettings.getLoginUserId()));
	}

	@Override
	public String getUploadType() {
		// Uses the runtime class, so a subclass reports its own simple name rather than
		// SpaceMessageBase.
		return getClass().getSimpleName();
	}

	@Override
	public String getMessageId() {
		return this.message;
	}

	@Override
	public String getReceiveId() {
		// The owner, a user id or group id per its field comment, serves as the upload receiver.
		return this.owner;
	}

	@Override
	public List<MContent> getMsgContents() {
		// Hands out the content's own list directly, or null when no content is set.
		return (this.content != null) ? this.content.content : null;
	}

	private static final long serialVersionUID = 8049837368163853869L;

	private int status = 0;//阅读状态

	private boolean forHomePage = false;

	@JsonIgnore
	private boolean textSpace = false;

	@JsonIgnore
	private String sharedMessage;

	@JsonIgnore
	private String shareAttachMessage;

	private String clickCount;

	private String competeId;
	@JsonIgnore
	private int template;
}
