/*
 * Extends UserEntity with nearby-listing data read from JSON, ignoring unknown properties. It
 * holds coordinates, distance and time as strings, profile texts, and int type and sex fields.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserNearBy extends UserEntity {

    private static final long serialVersionUID = 1L;
    /**
     * This pair and the TYPE_ACCOST_* pair overlap at value 1. A stored value of 1 alone does not
     * show which set it belongs to.
     */
    public static final int NEAR_BY_PERSON = 0;
    public static final int NEW_PERSON = 1;

    public static final int TYPE_ACCOST_MULTI = 1;  //多人搭讪
    public static final int TYPE_ACCOST_SINGLE = 2;  //一对一搭讪

    /** x-坐标值 **/
    public String x;
    /** y-坐标值 **/
    public String y;
    /** 距离 **/
    public String distance;
    /** 记录更新时间 **/
    public String time;
    /** 用户自我介绍 */
    public String signature;

    /** 音频 */
    public String audio;
    public String birthday;

	/** 校园点赞数*/
    public String praise_count;

    /** 学生院系*/
    public String school_name;

    /** 科系*/
    public String depart_name;

    public int type;
    public int sex;
    public String mId;
    

    public UserNearBy(){}

}
