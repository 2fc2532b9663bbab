/*
 * Describes a friendship as the server sends it, with each side's state held as a numeric string.
 * The instance checks parse ustate and fstate with Integer.parseInt, so both must hold integers
 * before those checks are called. The static checks take states that are already parsed. JSON
 * binding ignores unknown keys and skips the @JsonIgnore accessors.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Friend extends BaseServerEntity {

	//id
	public String friend;
	//name
	public String name;
	//头像
	public String avatar;
	//昵称
	public String alias;
	/**
	 * 	修改时间戳
	 */
	public String time = "";
	//好友关系状态说明：
	/**
	 * 
0-user删除Friend(即user删除了好友friend)
1-user请求，friend还未回应或忽略
2-user已接受来自Friend的好友体请求
	 */
	public String ustate;
	/**
	 * friend相对于user的状态。
	 * 
0-Friend删除了好友user(即Friend删除了好友user)
1-Friend请求user，而user还未回应或忽略
2-Friend已接受来自user的好友体请求
	 */
	public String fstate;
	/**
	 * 
user相对于friend的短信邀请状态，该项应只出现多朋友列表应答中，且固定为0
	 */
	public String usmsstate;
	/**
	 * 
friend相对于user的短信邀请状态，该项应只出现多朋友列表应答中，且固定为0
	 */
	public String fsmsstate;
	
	public String user;
	public String level;
	public String update;
	// 手机号
	public String mobile;
	//0-Friend还未接受user提交的涂鸦手机认证请求。
	//2-Friend已接受。
	//3-Friend已拒绝
	public String verifyState;

    //简介
    public String profile;

    public String to;

    public String flag;

    /**
     * 是否标记为删除密友
     */
    public boolean deleteCloseFriend;
	
	public Friend() {
		super();
	}
	
	/**
	 * Sets only id, name, avatar and alias; ustate and fstate stay null, so the instance
	 * relationship checks throw until they are filled.
	 */
	public Friend(String f, String n, String a, String alias) {
		super();
		this.friend = f;
		this.name = n;
		this.avatar = a;
		this.alias = alias;
	}
	
	public final static int STATE_DUMMY = -1;
	
	public final static int STATE_DELETE = 0;
	public final static int STATE_IGNORE = 1;
	public final static int STATE_ACCEPT = 2;
	
	public final static int STATE_SMS_INIT = 0;
	public final static int STATE_SMS_PADDING = 1;
	public final static int STATE_SMS_ACCEPT = 2;
	public final static int STATE_SMS_REJECT = 3;

	public final static int CAMPUS_ADMIN_FLAG = 1;

    public final static int ADMIN_LEVEL_CAMPUS = 0;

    public final static int ADMIN_LEVEL_GAME = 1;

	/**
	 * Matches only the pair (2, 2), both sides at STATE_ACCEPT.
	 */
	public static boolean isCloseFriendRelationship (int u, int f) {
		return u == 2 && f == 2;
	}

	/**
	 * Matches only u = 0 and f = 1, which under the field comments reads as the user side deleted
	 * while the friend side has requested.
	 */
	public static boolean isCloseFriendRequestRelationship (int u, int f) {
		return u == 0 && f == 1;
	}

	@JsonIgnore
	public boolean isFriendRelationship() {
		return (Integer.parseInt(this.ustate) == STATE_ACCEPT
				&& Integer.parseInt(this.fstate) == STATE_ACCEPT);
	}

	@JsonIgnore
	public boolean isDeleteRelationship () {
		return (Integer.parseInt(this.ustate) == STATE_DELETE
				&& Integer.parseInt(this.fstate) == STATE_DELETE);
	}

	@Override
	@JsonIgnore
	public String getDisabled() {
		return "false";
	}

	@JsonIgnore
	public boolean isDeleteCloseFriend() {
		return deleteCloseFriend;
	}

	@JsonIgnore
	public void setDeleteCloseFriend(boolean deleteCloseFriend) {
		this.deleteCloseFriend = deleteCloseFriend;
	}
}
