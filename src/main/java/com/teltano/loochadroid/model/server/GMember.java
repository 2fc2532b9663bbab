/*
 * Describes one group membership: the member user, group id, privilege value, times, school name
 * and a disable flag. The disabled accessors are routed through the disable field. Constants give
 * level ranges as MIN/MAX pairs whose ends touch (activity ends at 12 where manager begins), and
 * privilege values that are mostly single powers of two.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GMember extends BaseServerEntity {

	public static final int LVL_GROUP_ACTIVITY_MIN = 0;
	public static final int LVL_GROUP_ACTIVITY_MAX = 12;
	public static final int LVL_GROUP_MANAGER_MIN = 12;  //use by group
	public static final int LVL_GROUP_MANAGER_MAX = 16;
	public static final int LVL_GROUP_CREATOR_MIN = 16;
	public static final int LVL_GROUP_CREATOR_MAX = 20;
	public static final int LVL_LOOCHA_GROUP_MANAGER_MIN = 20;  //use by loocha group
	public static final int LVL_LOOCHA_GROUP_MANAGER_MAX = 27;
	public static final int LVL_LOOCHA_MANAGER = 31;

	public static final int PRIVILEGE_CAMPUS_DELETE = 256;
	public static final int PRIVILEGE_CAMPUS_LIMIT_MIN = 0;
	public static final int PRIVILEGE_CAMPUS_LIMIT_MAX = 4096;
	public static final int PRIVILEGE_CAMPUS_CURRICULUM_SCHEDULE = 8;
	public static final int PRIVILEGE_CAMPUS_JOIN = 2;
	public static final int PRIVILEGE_CAMPUS_QUIT = 4;
	public static final int PRIVILEGE_CAMPUS_MESSAGE = 32;
	public static final int PRIVILEGE_CAMPUS_ANNOUNCEMENT = 128;
	public static final int PRIVILEGE_CAMPUS_SHARE = 64;
	public static final int PRIVILEGE_CAMPUS_ADD_USER = 512;
	public static final int PRIVILEGE_CAMPUS_DELETE_USER = 1024;
	public static final int PRIVILEGE_CAMPUS_EDIT_GROUP_INFO = 2048;
	public static final int PRIVILEGE_CAMPUS_MODIFY_PRIVILEGE = 4096;

	public static final int PRIVILEGE_ADD = 8;

	public static final int PRIVILEGE_COMMENT = 4;

	/**
	 * 31 equals READ + PUBLIC + COMMENT + ADD + DELETE (1 + 2 + 4 + 8 + 16).
	 */
	public static final int PRIVILEGE_MANAGER = 31;

	/**
	 * 7 equals READ + PUBLIC + COMMENT (1 + 2 + 4).
	 */
	public static final int PRIVILEGE_DEFAULT = 7;
	public static final int PRIVILEGE_DELETE = 16;
	public static final int PRIVILEGE_PUBLIC = 2;
	public static final int PRIVILEGE_READ = 1;

	public static final String ROLE_GROUP_CREATOR = "creator";
	public static final String ROLE_LOOCHA_MANAGER = "loocha manager";

	public static final int VAL_GROUP_ADD_USER = 8192;
	public static final int VAL_GROUP_DEL_USER = 16384;
	public static final int VAL_GROUP_ELEVATED = 32768;
	public static final int VAL_GROUP_MANAGER_MIN = 4096;
	public static final int VAL_GROUP_MANAGER_MAX = 65536;

	public static final int VAL_ACTIVITY_MIN = 0;
	public static final int VAL_ACTIVITY_MAX = 4096;

	/**
	 * 102 equals SHARE + MESSAGE + QUIT + JOIN (64 + 32 + 4 + 2).
	 */
	public static final int VAL_DEFAULT = 102; //版块缺省权限
	public static final int VAL_ACTIVITY_QUIT = 4;
	public static final int VAL_ACTIVITY_JOIN = 2;
	public static final int VAL_ACTIVITY_MESSAGE = 32;
	public static final int VAL_ACTIVITY_SCORES = 16;
	public static final int VAL_ACTIVITY_BROADCAST = 128;
	public static final int VAL_ACTIVITY_SHARE = 64;
	public static final int VAL_ACTIVITY_SUBJECT = 8;

	//群成员可见性
	public static final int VISIABLE_NO = 0;
	public static final int VISIABLE_YES = 1;

	public static final long serialVersionUID = -3502682478740627047L;

	/**
	 * Boxed flags: outGroup is true and inGroup is false.
	 */
	public static final Boolean outGroup = true;
	public static final Boolean inGroup = false;

	/**
	 * Kept as a string, so callers must parse it before comparing it against the int constants.
	 */
	public String privilege;
	public String disable;
	public String time;
	public String update_time;
	public String group_id;
	public UserEntity member;
	public String school_name;

	@Override
	@JsonIgnore
	public String getDisabled() {
		return disable;
	}

	@Override
	public void setDisabled(String disable) {
	this.disable=disable;
	}

}
