package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUsers extends CollectionBase<FollowUser> {
	private static final long serialVersionUID = 1L;

	public List<FollowUser> list = new ArrayList<FollowUser>();

	@Override
	public List<FollowUser> getList() {
		return list;
	}
}
