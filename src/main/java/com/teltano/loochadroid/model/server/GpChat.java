/*
 * One chat entry in a circle, holding the other party's id, name and avatar, an attachment, the
 * time, direction, user id and read flag. Unknown JSON keys are ignored.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 圈子聊天
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GpChat  extends BaseServerEntity {
    /**
     * 对方ID
     */
    public String otherId;
    /**
     * 对方名字
     */
    public String otherName;
    /**
     * 对方头像
     */
    public String otherAvatar;
    public MAttach attach;
    /**
     * Starts at 0 unless the JSON sets it.
     */
    public int status=0;
    /**
     * 聊天时间
     */
    public String time;

    /**
     * 聊天方向
     */
    public String direction;

    public String userId;

    public String read;

}
