/*
 * BaseServerEntity chat room record: avatar, name, owner id and QR code as text, the members as
 * UserEntity items under "entitys", and an isMember flag.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chat room.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomInfo extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public List<UserEntity> entitys;
	public boolean isMember;
	public String name;
	public String ownerId;
	public String qrCode;
}
