/*
 * CollectionBase wrapper over AuthUserInfo items read from the JSON key "infos"; getList returns
 * that list itself, so changes made through it change this object.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The third-party accounts the user can log in with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthUserInfos extends CollectionBase<AuthUserInfo> {
	private static final long serialVersionUID = 1L;

	public List<AuthUserInfo> infos;

	@Override
	public List<AuthUserInfo> getList() {
		return infos;
	}
}
