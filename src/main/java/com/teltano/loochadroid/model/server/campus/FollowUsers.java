/*
 * CollectionBase page of FollowUser items read from the JSON key "users"; getList hands back that
 * same list, null if the key is missing.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of fans of a top ten user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUsers extends CollectionBase<FollowUser> {
	private static final long serialVersionUID = 1L;

	public List<FollowUser> users;

	@Override
	public List<FollowUser> getList() {
		return users;
	}
}
