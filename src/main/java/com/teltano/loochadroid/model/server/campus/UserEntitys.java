/*
 * CollectionBase page of UserEntity items; getList returns the list read from the JSON key
 * "users", null when that key is absent.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEntitys extends CollectionBase<UserEntity> {
	private static final long serialVersionUID = 1L;

	public List<UserEntity> users;

	@Override
	public List<UserEntity> getList() {
		return users;
	}
}
