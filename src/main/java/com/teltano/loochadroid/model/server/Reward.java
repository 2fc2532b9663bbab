/*
 * Reward description: a type code kept as a string, a BaseReward payload, and redirect and
 * parameter strings for Android and iOS.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reward {
	/**
	 * The codes run from 0 to 8, plus 11; type holds one of them as a string.
	 */
	public static final int TYPE_NULL = 0;
	public static final int TYPE_PROPS = 1;
	public static final int TYPE_MOVIE = 2;
	public static final int TYPE_GIFT = 3;	//高阶奖品
	public static final int TYPE_SAME_SEX = 4;
	public static final int TYPE_OPPOSITE_SEX = 5;
	public static final int TYPE_TELE_FARE = 6;
	public static final int TYPE_CONCERT_TICKET = 7;//演唱会门票
	public static final int TYPE_TRAFFIC_CARD = 8;//交通卡
	public static final int TYPE_NORMAL_JUMP = 11;//长度随机跳转
	public BaseReward base;
	/*当奖品类型type为0时，不需任何数据*/
	/*当奖品类型type为1时，道具id=propsgid*/
	/*当奖品类型type为2时，电影xml地址movieAddr*/
	
	public String type; //奖品类型
	public String andRedir; //Redir为redirect的简写
	public String andParam; //  Param为parameter的简写
	public String iosRedir; //同上
}
