/*
 * Serves both as a Jackson-mapped record and as a BaseContent: plain getters and setters wrap the
 * public fields, the constructors fill id, name and avatar for use without JSON, and
 * parseObjectData turns JSON text back into an instance of the runtime class.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user as the server sends it inside other records: id, name and avatar, with the enterprise
 * (school) it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEntity extends BaseContent implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String avatar;
	public String enterprise_id;
	public String verifyState;

	/**
	 * Jackson needs this no-argument constructor to create instances before filling the fields.
	 */
	public UserEntity() {
	}

	public UserEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public UserEntity(String id, String name, String avatar) {
		this(id, name);
		this.avatar = avatar;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getVerifyState() {
		return verifyState;
	}

	public void setVerifyState(String verifyState) {
		this.verifyState = verifyState;
	}

	/**
	 * Always null here and in subclasses that do not override it; ChatRoomMember and
	 * ActivityNewInfo are the entities that report a value.
	 */
	@Override
	public String getDisabled() {
		return null;
	}

	/**
	 * Returns null when the text does not parse.
	 */
	@Override
	public BaseContent parseObjectData(String content) {
		try {
			// getClass() gives the runtime type, so on a UserRank this parses into a UserRank with
			// its extra fields; any exception is printed and swallowed.
			return JsonSerializer.fromJsonSafe(content, getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
