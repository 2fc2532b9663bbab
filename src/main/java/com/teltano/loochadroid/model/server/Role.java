/*
 * Role record holding a role name, a permission value string rval, and uid, cid and time. The
 * constants define level bands and permission values.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Role extends BaseServerEntity {
    public static final int ROLE_GROUP_CREATOR = 4;
    public static final int ROLE_LOOCHA_MANAGER = 5;

    public static final Boolean inGroup = false;
    public static final Boolean outGroup = true;
    public static final int LVL_GROUP_ACTIVITY_MIN = 0;


    public static final int VISIABLE_YES = 1;
    public static final int VISIABLE_NO = 0;

    /**
     * The level bands chain, each MIN equal to the previous MAX: activity 0 to 12, group manager
     * 12 to 16, creator 16 to 20, the next band 20 to 27, then 31 on its own.
     */
    public static final int LVL_GROUP_ACTIVITY_MAX = 12;
    public static final int LVL_GROUP_MANAGER_MIN = LVL_GROUP_ACTIVITY_MAX;
    public static final int LVL_GROUP_MANAGER_MAX = 16;
    public static final int LVL_GROUP_CREATOR_MIN = LVL_GROUP_MANAGER_MAX;
    public static final int LVL_GROUP_CREATOR_MAX = 20;
    public static final int LVL_LOOCHA_GROUP_MANAGER_MIN = LVL_GROUP_CREATOR_MAX;
    public static final int LVL_LOOCHA_GROUP_MANAGER_MAX = 27;
    public static final int LVL_LOOCHA_MANAGER = 31;

    //solider
    public static final int VAL_ACTIVITY_MIN = 0;
    /**
     * Each VAL_ACTIVITY value is a distinct power of two. VAL_DEFAULT of 96 equals
     * VAL_ACTIVITY_MESSAGE | VAL_ACTIVITY_SHARE (32 + 64).
     */
    public static final int VAL_ACTIVITY_JOIN = 2;
    public static final int VAL_ACTIVITY_QUIT = 4;
    public static final int VAL_ACTIVITY_SUBJECT = 8;
    public static final int VAL_ACTIVITY_SCORES = 16;
    public static final int VAL_ACTIVITY_MESSAGE = 32;
    public static final int VAL_ACTIVITY_SHARE = 64;
    public static final int VAL_ACTIVITY_BROADCAST = 128;
    public static final int VAL_ACTIVITY_MAX = 4096;

    //manager
    public static final int VAL_GROUP_MANAGER_MIN = VAL_ACTIVITY_MAX;
    public static final int VAL_GROUP_ADD_USER = 8192;
    public static final int VAL_GROUP_DEL_USER = 16384;
    public static final int VAL_GROUP_ELEVATED = 32768;
    public static final int VAL_GROUP_MANAGER_MAX = 65536;

    //creator
    public static final int VAL_GROUP_CREATOR_MIN = VAL_GROUP_MANAGER_MAX;
    /**
     * Works out to 65536 * 2 = 131072, the single bit between the creator MIN and MAX.
     */
    public static final int VAL_GROUP_CREATOR = VAL_GROUP_CREATOR_MIN * 2;
    public static final int VAL_GROUP_CREATOR_MAX = 1048576;
    public static final int VAL_LOOCHA_GROUP_MANAGER_MIN = VAL_GROUP_CREATOR_MAX;
    public static final int VAL_LOOCHA_GROUP_MANAGER_MAX = 134217728;
    /**
     * Equals Integer.MIN_VALUE, the lone sign bit 1 << 31. VAL_MAX below is Integer.MIN_VALUE + 1,
     * which has bit 31 and bit 0 set.
     */
    public static final int VAL_LOOCHA_MANAGER = -2147483648;

    public static final int VAL_MAX = -2147483647;
    public static final int VAL_DEFAULT = 96;
    public String rname;//角色名;(创建者,管理者,活跃者)
    /**
     * Permission value held as a string.
     */
    public String rval;//角色权限
    public String uid;
    public String cid;
    public String time;
}
