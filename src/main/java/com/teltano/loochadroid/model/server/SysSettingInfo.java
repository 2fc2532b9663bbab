/*
 * Carries system settings as a uuid and a map from integer keys to strings, alongside many int
 * code constants. getDisabled is fixed to "false", and toString prints both fields.
 */
package com.teltano.loochadroid.model.server;

import java.util.Map;

public class SysSettingInfo extends BaseServerEntity{
	/**
	 * Codes 70, 75, 76 and 77 sit well above the 1–24 range used by the other codes here.
	 */
	public static final int TYPE_PICS = 70;
	public static final int TYPE_MOODS = 75;
	public static final int TYPE_GENTLEMAN_AVATAR = 76;
	public static final int TYPE_WOMAN_AVATAR = 77;
	public static final long serialVersionUID = -1408773059374252193L;
	/**
	 * These codes run from 1 to 24. Values 8 and 11 are not declared, and 19–24 use mixed
	 * prefixes.
	 */
	public static final int INTVALUE_MAXCOUNT = 1;
	public static final int INTVALUE_HOME_SETTING = 2;
	public static final int INTVALUE_TIME_VALID = 3;
	public static final int INTVALUE_SERVER_DID = 4;
	public static final int INTVALUE_PHONE_NUMBER = 5;
	public static final int INTVALUE_WIFI_TIME_OUT = 6;
	public static final int INTVALUE_RE_PHONE_NUMBER = 7;
	public static final int INTVALUE_GROUP_PICKUP_DELAY = 9;	
	public static final int INTVALUE_GROUP_PICKUP_COUNT_LIMIT = 10;
	public static final int INTVALUE_MAIN_PAGE_AD_URL = 12;  //main page ad url
	public static final int INTVALUE_MAIN_WATERFALL_TYPE = 13;  //newest or selected(by admin) waterfall messages
	/**
	 * These two values are the newest and selected choices for code 13, not further codes. They
	 * reuse numbers 1 and 2, which codes 1 and 2 also take.
	 */
	public static final int MAIN_WATERFALL_TYPE_NEWEST = 1;
	public static final int MAIN_WATERFALL_TYPE_SELECTED = 2;
	public static final int INTVALUE_INVITE_SMS_CENTER_NUMBER = 14;
	public static final int INTVALUE_INVITE_SMS_CONTENT = 15;
	public static final int INTVALUE_SERVER_SYNC_TIME = 16;
	public static final int INTVALUE_NEW_PHONE_NUMBER = 17;
	public static final int INTVALUE_NEW_RE_PHONE_NUMBER = 18;
	//电信展示横幅广告  1展示  其他不展示
	public static final int INTVALUE_CHINA_TELECOM_SHOW_BOTTOM_AD = 19; 
	/**
	 * Despite their different prefixes, 20, 21 and 22 continue the same numbering as the
	 * INTVALUE_* codes.
	 */
	public static final int INDEX_HEART_DISTANCE = 20;
	public static final int WIFI_TESTING_URL = 21;  //电信WIFI 测试url
	public static final int INDEX_WIFI_EXP_MOBILE = 22;
	public static final int INTVALUE_HOT_GROUP_QUERY_TIME_GAP = 23;  //热门群组查询间隔时间（单位：分钟）
	public static final int INTVALUE_SWITCH = 24;  //打开/关闭某个功能的开关
	
	public static final int PM_TRICK_SWITCH_VALUE = 1;	//spm埋点开关(1->打开，-1->关闭)
	
	public String uuid;
	/**
	 * May be null. toString checks for that before printing it.
	 */
	public Map<Integer,String> setting;

	/**
	 * Always returns the string "false", whatever the fields hold.
	 */
	@Override
	public String getDisabled(){
		return "false";
	}
	/**
	 * For example, setting {1=a} and uuid "u" give "SysSettingInfo:setting:{1=a},uuid:u}". A null
	 * setting drops the middle part, giving "SysSettingInfo:,uuid:u}".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SysSettingInfo:");
		if(setting!=null){
			sb.append("setting:"+setting.toString());
		}
		sb.append(",uuid:"+uuid).append("}");
		return sb.toString();
	}
}
