/*
 * Extends UserEntity with recommendation fields. The TYPE_ constants 1 to 6 are ints while the
 * type field is a String, so comparing the two needs parsing first.
 */
package com.teltano.loochadroid.model.server.campus;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendStudent extends UserEntity {

    public static final long serialVersionUID = -4070841886826762070L;

    /**
     * 无关系推荐通讯录联系人
     */
    public static final int TYPE_ADDRESS_BOOK = 1;
    /**
     * 朋友的朋友
     */
    public static final int TYPE_FRIEND_FRIEND = 2;
    /**
     * 同校老乡
     */
    public static final int TYPE_SCHOOL_HOME = 3;
    /**
     * 同系
     */
    public static final int TYPE_SAME_DEPARTMENT = 4;
    /**
     * 同城好友
     */
    public static final int TYPE_SAME_CITY = 5;

    /**
     * 随机推荐，无好友关系
     */
    public static final int TYPE_RANDOM = 6;

    /**
     * These fields are all Strings, count included; Jackson fills them from JSON and drops unknown
     * properties.
     */
    public String depart_name;
    public String school_name;
    public String count;
    public String province;
    public String type;
    /**
     * 排序的依据
     */
    @Deprecated
    public String order;

}
