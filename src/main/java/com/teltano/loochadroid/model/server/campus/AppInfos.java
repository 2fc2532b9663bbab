package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfos extends CollectionBase<AppInfo> {
	private static final long serialVersionUID = 1L;

	public List<AppInfo> list = new ArrayList<AppInfo>();

	@Override
	public List<AppInfo> getList() {
		return list;
	}
}
