/*
 * A MessageNotice about a group space that adds the group's id, name, logo and verification code.
 * parseObjectData builds one from JSON and returns null if deserialization throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupSpaceNotice extends MessageNotice {
	public static final int TYPE_SHOW_MESSAGE = 1;
	public static final long serialVersionUID = 4731182578130146432L;
    public String logo;
    public String name;
    public String group_id;
    public String verify;
	
	@Override
    public BaseContent parseObjectData(String json) {
		GroupSpaceNotice data = null;
        try {
            data = JsonSerializer.fromJsonSafe(json, GroupSpaceNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  data;
    }

}
