/*
 * Holds item replies: the points-shop goods list, the user's gender avatar info, points messages,
 * and the user's dog food and treasure box list.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;

/**
 * 物品
 * 
 */
public class ServerResponseProps extends BaseServerResponse {

	private static final long serialVersionUID = 516969578665248723L;

	/** 获取积分商城商品列表 */
	public Commoditys commoditys;

	/** 获取用户性别形象信息 */
	public UserCreditAvatar userCreditAvatar;

	/** 积分消息信息 */
	public UserCreditMessage creditMessage;

	/** 用户狗粮、宝箱信息列表 */
	public GoodsList goodsList;

}
