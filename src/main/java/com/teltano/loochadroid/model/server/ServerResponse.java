/*
 * Jackson target for general server responses: each public field holds one kind of payload, and
 * fields that are absent from the JSON keep their defaults. Unknown properties are ignored.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Students;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserEntitys;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponse extends BaseServerResponse implements Serializable {
    public static final long serialVersionUID = -7193510560339958305L;

    public UserEntity userEntity;
    public UserEntitys userEntitys;
    public Students students;
    /**
     * Kept in this class and exposed through the overridden getStatus and setStatus; it is null
     * until the response or a caller sets it.
     */
    public String status = null;
    @Override
    public String getStatus() {
        return this.status;
    }
    @Override
    public void setStatus(String status){
        this.status = status;
    }
    public PersonalMessage personalMessage;
    public PMessages pmessages = null;
    public Contacts contacts = null;
    public Friend friend = null;
    public Friends friends = null;
    public SyncFile syncfile = null;
    public SyncFiles syncfiles = null;
    public RecordIDList recordidlist = null;
    public InviteRecords inviteRecords;
    public SysSettingInfo sysSettingInfo;
    public FriendStatus friendStatus;
    public MessagesNearBy messagesNearBy;

}
