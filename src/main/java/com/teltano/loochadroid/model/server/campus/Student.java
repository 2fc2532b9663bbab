/*
 * Plain data holder for a user profile as delivered by the server. Nearly every value is a string,
 * and the int constants give the codes those strings or ints are compared against.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Student extends BaseServerEntity{

	public String avatar;
	public String coverUrl;
	public String name;
	public String level;
	public String time;
	public String savatar;
	public String signature;
	public String group_id;
	public String school_group_id;

	public String update_time;
	public String data;
 
	public String credit_sum;
	/**
	 * privilege is a string, but the PRIVILEGE_* constants are int bit flags, so the value has to
	 * be parsed before it is masked.
	 */
	public String privilege;//用户的权限值，priv：新闻公告、规章制度 
  	public int coverResId = -1;
	/**
	 * Holds one of the VERIFY_STATUS_* codes; the int default of 0 equals
	 * VERIFY_STATUS_UNCOMMITTED.
	 */
	public int verifyState;
	public String register_message;
	
	public String fdata;
	public String data_type;
	public String pdata;
	public String realName;
	public String login_mobile;
	public String audio_url;
	public String honorary_title;          //个人头衔

	@Deprecated
	public boolean updateAvatar = false;;
	
	@Deprecated
	public boolean updateName = false;
	
	@Deprecated
	public boolean updateCover = false;
	
	@Deprecated
	public int isSearchData = NOT_SEARCH_DATA;
	
	@Deprecated
	public boolean updateVoice = false;
	
	public static final int DEFAULT_DATA_TYPE = 2;
	
	public static final int NOT_SEARCH_DATA = 0;
	public static final int SEARCH_DATA = 1;
	public static final int SEARCH_DATA_FIRST = 2;
 
	/** 权限值：默认没有任何权限 */
	public static final int PRIVILEGE_DEFAULT = 0;
	/**
	 * These are single bits that can be combined with OR; for example, NEWS | RULES = 1 | 4 = 5.
	 */
	public static final int PRIVILEGE_NEWS = 1 << 0;
	public static final int PRIVILEGE_ANNOUNCEMENT = 1 << 1;
	public static final int PRIVILEGE_RULES = 1 << 2;

	/**
	 * Bit 16, value 65536, lies well above the content flags, so it never overlaps them.
	 */
	public static final int PRIVILEGE_LEADER =  1 << 16;
	
	
	/**
	 * 0x7FFFFFFF sets all 31 non-sign bits, so it contains every flag above, LEADER included.
	 */
	public static final int PRIVILEGE_MANAGER = 0x7FFFFFFF;
	public static final int PRIVILEGE_MAX = 0x7FFFFFFF;
	
	/**
	 * Codes for the string field visible declared below.
	 */
	public static final int VISIBLE_CLOSED = 0;
	public static final int VISIBLE_OPEN = 1;
	public static final int VISIBLE_ONLY_FRIEND_OPEN = 2;
	
	public static final int VERIFY_STATUS_UNCOMMITTED = 0;//未提交
	public static final int VERIFY_STATUS_VERIFYING = 1;//审核中
	public static final int VERIFY_STATUS_PASS = 2;//审核通过
	public static final int VERIFY_STATUS_FAIL = 3;//审核失败
	public String visible;
	
	// 成长值
	public String add_credit;
	public String school_customized_url;
	public String school_short_name;
	public String school_logo_url;
	public String user_id;

	@Deprecated
	public int gender;

	/**
	 * Compared as a string against school_group_id.
	 */
	public static final String ANONYMOUS_STUDENT_SCHOOL_GROUP_ID = "0";
	
	@Deprecated
	public boolean fromQuickParse = false;


}
