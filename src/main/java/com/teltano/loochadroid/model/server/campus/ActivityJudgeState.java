/*
 * Current user's judge status for an activity: verification state, support quota and used count,
 * and role flags, all as Strings. The VERIFY_STATE_* ints number the states 0 to 3.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class ActivityJudgeState implements ServerEntity<String>, Serializable {

    private static final long serialVersionUID = 470368039509351369L;

    public String id;          //评委Id
    public String verifyState; //评委状态
    public String supportLimit; //支持上限
    public String supportedCount; //已支持数
    public String isJudgeInfo; //是否需要填写评委个人信息
    public String isJudger;   //是否是评委
    public String isPlayer; //是否是选手
    public String promote; //晋级人数

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public String getId() {
        return String.valueOf(0);
    }

    public static final int VERIFY_STATE_UNENROLL = 0; //未报名
    public static final int VERIFY_STATE_VERIFY = 1; //审核中
    public static final int VERIFY_STATE_PASS = 2; //通过
    public static final int VERIFY_STATE_REFUSE = 3; //不通过
}
