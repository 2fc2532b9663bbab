/*
 * Represents one typed part of a message. type names what the part is, using a TYPE_ code kept as
 * a string, and object_data holds the part's payload as serialized text. getBase turns that
 * payload into a BaseContent on demand through AppUtil and caches it. Both setObject_data
 * overloads clear the cache, so the next getBase parses the new payload. getBaseType and
 * getBaseData expose the same type and payload through the BaseContainer interface.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.app.AppUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MContent implements BaseContainer,Serializable{

	public  final static int TYPE_MESSAGE 				= 0;                 // 短消息
	public  final static int TYPE_CARD_UDPATE 			= 1;                // 名片更新
	public  final static int TYPE_CARD 					= 2;                // 名片
	public  final static int TYPE_FRIEND_REQUEST 		= 4;            //好友请求
	public  final static int TYPE_FRIEND_RESPONSE 		= 5;            // 加为好友回复
	public  final static int TYPE_FILE 					= 7;            // 文件
	public  final static int TYPE_MESSAGE_TITLE			= 12;            //留言标题
	public  final static int TYPE_SHARE 				= 14;            // 分享
	public  final static int TYPE_SYSTEM 				= 15;            // 系统信息
	public  final static int TYPE_INFO_TYPE 			= 16;            //实时信息分类
	public  final static int TYPE_INFO_ID 				= 17;            //实时信息ID
	public  final static int TYPE_AT_USER_LIST          = 23;           //@列表 userid，userid，单聊消息无效
	public  final static int TYPE_APP_INFO               = 43;            //应用信息
	public  final static int TYPE_CHALLENGE_CHAMPION = 25;
	public  final static int TYPE_CHALLENGE_GAME = 27;
	public  final static int TYPE_MESSAGE_USED = 26;
	public  final static int TYPE_LINK = 35;
	public  final static int TYPE_TEXT_SHOW = 28;//根据文本进行显示，在chatting中，按照文本不链接，预览中按照文本进行显示


	public interface ItemId {
		public static final int ID_CHALLENGE_SUCCESS = 2;
		public static final int ID_CHALLENGE_FAILED = 3;
		public static final int ID_CHALLENGE_DESPISE = 4;
	}

	/*-----------以下是群动态专用-----------*/
	public  final static int TYPE_BOLL_NUMBER			= 40;           //分值 test  测试比赛使用
	public  final static int TYPE_VIDEO_CHANNEL 		= 29;            //视频直播使用
	public  final static int TYPE_GAMES 			= 31;            //比赛页面
	public  final static int TYPE_TOPIC_FLAG 			= 62;           //省共鸣排行榜统计

	public  final static int TYPE_USER = 20;           //用户基本信息：用户头像、时间、名字
	public  final static int TYPE_INFO_SHARE			= 19;         //分享到群
	public  final static int TYPE_GROUP 				= 13;            //群
	public  final static int TYPE_COVER_TARGET_FILE 	= 41;         //对角信息,群头像，群封面
	public  final static int TYPE_TRICK		 			= 44;         // 科学的模式展开
	public  final static int TYPE_UNKNOW_1	 			= 30;
	public  final static int TYPE_CALL = 11; //随机通话类型
	public  final static int TYPE_MISS_CALL = 10; //语音未接来电
	public  final static int TYPE_TEST = 33; //问卷
	/**
	 * The only negative code here, so it stays distinct from the -1 that getBaseType returns for
	 * an unparsable type.
	 */
	public  final static int TYPE_GIF = -9; //gif图片
	public  final static int TYPE_MICRO_VIDEO = 61; //微视频
	public  final static int TYPE_AVATAR = 22; //头像
	/* 以下是点点专用*/
	public  final static int TYPE_INFO_TIME				= 18;          //实时信息时间
	public  final static int TYPE_ACTIVITY 				= 21;            //活动
	public  final static int TYPE_ACTIVITY_ID 			= 56;            //活动ID 点点部分使用
	/*以下是私信使用*/
	public  final static int TYPE_SHARE_MESSAGE			= 42;           //分享主题
	public  final static int TYPE_GROUP_ADD 			= 32;            //群加入请求
	public  final static int TYPE_TEST_RESULT 			= 34;            //问卷测试结果
	public  final static int TYPE_SPECIAL_PROP 			= 24;            //特殊道具
	public  final static int TYPE_SMS_REQUEST 			= 36;             // 手机短信请求
	public  final static int TYPE_SMS_RESPONSE_OK 		= 37;            // 手机短信回复OK
	public  final static int TYPE_SMS_RESPONSE_NO 		= 38;            // 手机短信回复NO
	public  final static int TYPE_SMS_RESPONSE_CLEAR 	= 39;            //清零
	//实时消息转发接口
	public  final static int TYPE_PM_REDIRECT = 59;
	public  final static int TYPE_PM_REDIRECT_IOS = 60;
	//分享至群.聊天显示方向和sms同步分享图文
	public final static int TYPE_PM_SHARE_MESSAGE_INFO = 54;
	//第三方应用卡片
	public final static int TYPE_THIRD_USER = 52;
	public final static int TYPE_WEB_LINK = 53;

	/**
	 * Stored as text, e.g. "14" for TYPE_SHARE; getBaseType converts it to an int.
	 */
	private String type;
	private String item;
	private String message;
	/**
	 * Raw payload text; getBase parses it through AppUtil, and getBaseData returns it unparsed.
	 */
	private String object_data;

	private String messageId;

    public MContent() {
    }

    public String getType() {
        return type;
    }

    public String getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

	public String getObject_data(){
		return this.object_data;
	}

	/**
	 * Marked as the JSON property so Jackson binds object_data through this String setter instead
	 * of the BaseContent overload. Clearing base makes the next getBase reparse the new text.
	 */
	@JsonProperty
	public void setObject_data(String object_data){
		this.object_data = object_data;
		this.base = null;
	}

	/**
	 * Stores the text from baseContent.toObjectData, so baseContent must not be null. base is
	 * cleared instead of being set to baseContent, so getBase later parses a fresh object from
	 * that text.
	 */
	@JsonIgnore
	public void setObject_data(BaseContent baseContent){
		this.object_data = baseContent.toObjectData();
		this.base = null;
	}

	/**
	 * Cache for getBase; every change to the payload resets it to null.
	 */
	@Deprecated
	private BaseContent base;

    public @JsonIgnore
    BaseContent getBase(){
        // Parses only when nothing is cached and the payload has non-whitespace text. If
        // parseContent returns null, nothing is cached and the next call tries again.
        if(base == null && object_data != null && !TextUtils.isEmpty(object_data.trim())) {
	        base = AppUtil.getInstance().parseContent(this);
		}
        return base;
    }

    public @JsonIgnore String getMessageId() {
        return messageId;
    }

    public @JsonIgnore void setMessageId(String messageId) {
        this.messageId = messageId;
    }

	@Override
	public int getBaseType() {
		// Integer.parseInt throws NumberFormatException for both a null and a non-numeric type, so
		// both yield -1. For example, "14" gives 14 and "abc" gives -1.
		int typeInt = -1;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
		}
		return typeInt;
	}

	@Override
	public String getBaseData() {
		return object_data;
	}
}
