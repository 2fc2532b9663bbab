/*
 * Carries campus user replies: user lists and rankings, recommended students, a single student,
 * competition users, telecom info, space header info, points, complaint types, visitors, realtime
 * state, login-order users, login methods, votes, message and game rankings, and user settings. It
 * is a plain holder over BaseServerResponse with no logic of its own, so which fields are filled
 * depends on the request the reply answers, and unset ones stay null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.PointDouble;
import com.teltano.loochadroid.model.server.campus.AuthUserInfos;
import com.teltano.loochadroid.model.server.campus.CompeteUsers;
import com.teltano.loochadroid.model.server.campus.ComplainTypes;
import com.teltano.loochadroid.model.server.campus.GameRanks;
import com.teltano.loochadroid.model.server.campus.LoginOrderUsers;
import com.teltano.loochadroid.model.server.campus.MessageRanks;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.model.server.campus.UserRanks;
import com.teltano.loochadroid.model.server.campus.UserSettingInfo;
import com.teltano.loochadroid.model.server.campus.UserVoteInfoes;
import com.teltano.loochadroid.model.server.campus.Visitors;

/**
 * 校园用户
 *
 */
public class ServerResponseCampusUser extends BaseServerResponse {
    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back.
     */
    public static final long serialVersionUID = -5023670434631731369L;
    public UserInfoes users;
    public UserRanks userranks;
    public RecommendStudents recommends;
    public Student student;
    public CompeteUsers competeUsers;
    public TelecomInfo telecomInfo;
    /**
     * 空间主信息
     */
    public SpaceInfo spaceInfo;
    /**
     * 用户的积分和普通儿表币
     */
    public PointDouble pointDouble;
    /**
     * A bare string id, not a wrapped object like the other fields.
     */
    public String id;
    /**
     * 投诉原因类型
     */
    public com.teltano.loochadroid.model.server.campus.ComplainTypes complainTypes;
    public Visitors visitors;
    public StudentRealtimeInfo studentRealtimeInfo;
    public LoginOrderUsers loginOrderUsers;
    /**
     * 登录方式
     */
    public AuthUserInfos authUserInfos;
    public UserVoteInfoes userVoteInfoes;
    /**
     * 消息数量排行
     */
    public com.teltano.loochadroid.model.server.campus.MessageRanks messageRanks;
    /**
     * 游戏领取奖励的个人信息
     */
    public GameRanks gameRanks;
    public UserSettingInfo userSettingInfo;
}
