/*
 * One chat room message as received from the server, also usable as an upload entry for
 * MessageUploadCacheManager. Numeric ids are exposed as strings: id serves as both the entity id
 * and the message id, ownerId as the receiver, and userId decides whether the current login user
 * sent it.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.service.MessageUploadCacheManager;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMessage implements ServerEntity<String>, MessageUploadCacheManager.UploadMessage<List<MContent>>,Serializable {
    private static final long serialVersionUID = -8086838024638770236L;
    public long id;
    public long ownerId;
    public long userId;
    public long time;
    public String userName;
    public String avatar;
    public String nickName;
    public List<MContent> mContents;
    @Deprecated
    public int status;

    /**
     * Always reports not disabled, as the string "false".
     */
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * The comparison is done on strings, so a userId of 42 matches a login id of "42". A null
     * login id gives false.
     */
    @Override
    public boolean isSendMsg() {
        return String.valueOf(userId).equals(LoochaSettings.getLoginUserId());
    }

    /**
     * The upload type key is the simple class name, "ChatRoomMessage".
     */
    @Override
    public String getUploadType() {
        return ChatRoomMessage.class.getSimpleName();
    }

    @Override
    public String getMessageId() {
        return String.valueOf(id);
    }

    @Override
    public String getReceiveId() {
        return String.valueOf(ownerId);
    }

    @Override
    public List<MContent> getMsgContents() {
        return mContents;
    }
}
