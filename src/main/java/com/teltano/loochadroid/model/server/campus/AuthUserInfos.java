package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthUserInfos extends CollectionBase<AuthUserInfo> {
	private static final long serialVersionUID = 1L;

	public List<AuthUserInfo> list = new ArrayList<AuthUserInfo>();

	@Override
	public List<AuthUserInfo> getList() {
		return list;
	}
}
