/*
 * Collects int type codes and has no fields or methods. The codes are 1–32, 38, 39, 41 and 50–52,
 * each used once, but they are not declared in numeric order.
 */
package com.teltano.loochadroid.model.server;

public class TypeValue {
    /**
     * Codes 1–5 name PK values. The PK time codes 6–8 and the user level code 9 are declared
     * further down but fill the gap before 10.
     */
    public static final int TYPE_PK_STATUS = 1;
    public static final int TYPE_PK_TOTAL_SCORE = 2;
    public static final int TYPE_PK_VOTE_USER_ID = 3;
    public static final int TYPE_PK_BET_USER_ID = 4;
    public static final int TYPE_PK_BET_SCORE = 5;

    public static final int TYPE_HONORARY_TITLE = 10;

    public static final int TYPE_PK_END_TIME = 11;  //pk结束时间
    public static final int TYPE_RANK_MESSAGE_SCORE = 12;  //将贴子标记成“Hot”的分数

    public static final int TYPE_TEST_COUNT = 22;

    public static final int TYPE_MESSAGE_HOT_TIME = 23;  //装载的是一个时间戳，代表用户将贴子标记“Hot”的时间
    /**
     * Codes 24–32 form one contiguous block about the original of a shared message. Only 30 refers
     * to the sharing user instead.
     */
    public static final int TYPE_SHARE_MESSAGE_COMMENT_COUNT = 24;  //原动态的评论数
    public static final int TYPE_SHARE_MESSAGE_COMMENDATION_COUNT = 25;  //原动态的赞数
    public static final int TYPE_SHARE_MESSAGE_SHARE_COUNT = 26;  //原动态的转发数
    public static final int TYPE_SHARE_MESSAGE_USER_NAME = 27;  //原动态的用户名
    public static final int TYPE_SHARE_MESSAGE_USER_AVATAR = 28;  //原动态的用户头像
    public static final int TYPE_SHARE_MESSAGE_USER_ID = 29;  //原动态的用户ID
    public static final int TYPE_SHARE_MESSAGE_OWNER_ID = 30;  //分享此动态的用户ID
    public static final int TYPE_SHARE_MESSAGE_ORIGIN_ID = 31;  //原动态的ID
    public static final int TYPE_SHARE_MESSAGE_TIME = 32;  //原动态的时间戳
    /**
     * These are declared after 32 but fall numerically between 5 and 10. A new code must be
     * checked against every declaration, not just the last one.
     */
    public static final int TYPE_PK_CREATE_TIME = 6;  //pk创建时间
    public static final int TYPE_PK_COMPETE_TIME = 7;  //pk开始时间
    public static final int TYPE_PK_REMAIN_TIME = 8; //pk倒计时
    public static final int TYPE_BEAUTY_ROUND_VALUE = 41;  //抢楼的价值
    public static final int TYPE_USER_LEVEL = 9;  //用户等级

    public static final int TYPE_GIFT_COUNT = 52;  //礼物个数

    /***type of 新活动 ***/
    public static final int TYPE_ACTIVITY_LOTTERY_START_TIME = 13; //活动的抽奖开始时间(抽奖时间则为end_time)
    /**
     * Activity codes run 13–18, with 17 and 18 holding counts and review state rather than times
     * or redirects.
     */
    public static final int TYPE_ACTIVITY_LOTTERY_END_TIME = 14;
    public static final int TYPE_ACTIVITY_ANDROID_REDIRECT = 15;   //安卓跳转(若配置为url 则跳转URL)
    public static final int TYPE_ACTIVITY_IOS_REDIRECT = 16;

    public static final int TYPE_ACTIVITY_PRAISE_COUNT = 17;   //点赞数
    public static final int TYPE_ACTIVITY_VERIFY_STATE = 18;   //审核状态(已审核,已删除)

    public static final int TYPE_PAIR_COMPLETE = 19;   //配对完成
    public static final int TYPE_PAIR_SEIZE = 20;   //抢单
    public static final int TYPE_PAIR_CAN_RUSH = 21;   //可抢具有的优惠券(此类型参数value值,第一个参数为优惠券String名称 , 第二个参数为 可抢到的POST动态ID)

    public static final int TYPE_STUDENT_BIRTHDAY = 50; //用户生日
    public static final int TYPE_STUDENT_GENDER = 51; //用户性别

    public static final int TYPE_SHOW_MESSAGE_VOTE_COUNT = 38; //投票数
    public static final int TYPE_SHOW_MESSAGE_VOTE_SUER_ID = 39; //是否在投票名单中的判断(如果值为true，则已经投过)

}
