package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteUsers extends CollectionBase<CompeteUser> {
	private static final long serialVersionUID = 1L;

	public List<CompeteUser> list = new ArrayList<CompeteUser>();

	@Override
	public List<CompeteUser> getList() {
		return list;
	}
}
