/*
 * A MessageNotice about a group that adds the group's name, logo, verification code, announcement
 * and previous name. parseObjectData deserializes into this subclass and returns null if that
 * throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupNotice extends MessageNotice {

    public static final long serialVersionUID = -8209769547918841551L;
    public String name;
    public String logo;
    public String verify;
    public String announcement;
    public String old_name;

    
    @Override
    public BaseContent parseObjectData(String json) {
        GroupNotice data = null;
        try {
            data = JsonSerializer.fromJsonSafe(json,GroupNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  data;
    }

}
