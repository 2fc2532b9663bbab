package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRanks extends CollectionBase<UserRank> {
	private static final long serialVersionUID = 1L;

	public List<UserRank> list = new ArrayList<UserRank>();

	@Override
	public List<UserRank> getList() {
		return list;
	}
}
