/*
 * Personal message record exchanged with the server and also handed to the upload cache manager as
 * an UploadMessage whose contents are the MContent list. Codes such as message_type, dir and read
 * are kept as strings, and the helper methods compare them with the constants through string
 * equality or ValueParser. getId and getDisabled map the message and delete fields onto the
 * ServerEntity contract. The UploadMessage methods expose message, other, dir and content.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalMessage implements ServerEntity<String>, MessageUploadCacheManager.UploadMessage<List<MContent>>, Serializable {
    public static final int TYPE_MIN = Integer.MIN_VALUE;
    public static final int TYPE_PM_MESSAGE = 0;
    public static final int TYPE_FRIEND_RECOMMEND = 1;
    public static final int TYPE_ACCOST = 2;
    public static final int TYPE_SMS_MESSAGE = 50;
    public static final int TYPE_BUMP_MESSAGE = 100;
    /**
     * TYPE_LIMIT_NFS_MIN shares 200 with TYPE_INVITE_TO_GROUP, and together with
     * TYPE_LIMIT_NFS_MAX of 300 it frames the group codes 200 to 204.
     */
    public static final int TYPE_LIMIT_NFS_MIN = 200;//receiving nfs , hide buttons
    public static final int TYPE_INVITE_TO_GROUP = 200;//邀请加群
    public static final int TYPE_ACCEPT_INVITE_TO_GROUP = 201;
    public static final int TYPE_REFUSE_INVITE_TO_GROUP = 202;
    public static final int TYPE_ACCEPT_JOIN_GROUP = 203;//接受入群请
    public static final int TYPE_REFUSE_JOIN_GROUP = 204;//拒绝入群请求
    public static final int TYPE_LIMIT_NFS_MAX = 300;

    /**
     * The call codes 150 and 151 fall between the bump code 100 and 200, outside the 200 to 300
     * band.
     */
    public static final int TYPE_PHONE_CALL = 150;
    public static final int TYPE_PUSH_TO_TALK = 151;
    public static final int TYPE_MAX = Integer.MAX_VALUE;

    public static final int FROM_TENCENT = 1;
    public static final int FROM_SINA = 2;
    public static final int FROM_RENREN = 3;

    /**
     * These match the boolean that setDir takes, which is stored in dir as "true" or "false".
     */
    public static final boolean DIR_SEND = true;
    public static final boolean DIR_RECEIVE = false;

    public String message;//id
    public String other;//该消息对应的消息对象（接收或者发送的用户）
    public String time;
    public String dir; //true 标示发送的 false 标示接收的
    public String read;
    public String message_type;//message type
    public UserEntity entity;
    public String delete;
    public List<MContent> content;
    public String feedback;
    public String count; //未接收ptt未读个数
    public String mobile;//收信对象手机号
    public String enterprise_id;
    /**
     * Defaults to 0, the same value as ServerEntity.STATUS_OK; that interface also defines -1 for
     * sending and 1 for fail.
     */
    public int status = 0;
    /**
     * Excluded from JSON; it defaults to -1 until set in memory.
     */
    @JsonIgnore
    public int responseState = -1;

    /**
     * Overload taking a boolean: it stores String.valueOf(dir), so DIR_SEND becomes "true".
     */
    public void setDir(boolean dir) {
        this.dir = String.valueOf(dir);
    }

    /**
     * Only the exact lowercase string "true" counts as read; "TRUE", "1" or null give false.
     */
    public boolean isReaded() {
        return "true".equals(this.read);
    }

    @Override
    public @JsonIgnore
    String getDisabled() {
        return this.delete;
    }

    @Override
    public @JsonIgnore
    String getId() {
        return this.message;
    }

    /**
     * Accepts the codes 0, 2, 100 and 50 by exact string match. Friend recommendations (1), the
     * group codes and the call codes are excluded, and a null message_type gives false.
     */
    public @JsonIgnore
    boolean isReadablePM() {
        return String.valueOf(PersonalMessage.TYPE_PM_MESSAGE).equals(this.message_type) ||
                String.valueOf(PersonalMessage.TYPE_ACCOST).equals(this.message_type) ||
                String.valueOf(PersonalMessage.TYPE_BUMP_MESSAGE).equals(this.message_type) ||
                String.valueOf(PersonalMessage.TYPE_SMS_MESSAGE).equals(this.message_type);
    }

    /**
     * Reads dir through ValueParser.parseBoolean, so it reflects the string that setDir stores.
     */
    @Override
    public boolean isSendMsg() {
        return ValueParser.parseBoolean(this.dir);
    }

    /**
     * Uses the simple class name, "PersonalMessage", as the upload type key.
     */
    @Override
    public String getUploadType() {
        return PersonalMessage.class.getSimpleName();
    }

    @Override
    public String getMessageId() {
        return message;
    }

    @Override
    public String getReceiveId() {
        return this.other;
    }

    @Override
    public List<MContent> getMsgContents() {
        return content;
    }

}
