/*
 * CollectionBase page of AppInfo items; getList returns the list Jackson read from the JSON key
 * "infos", or null when the key is absent.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of apps of the school.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfos extends CollectionBase<AppInfo> {
	private static final long serialVersionUID = 1L;

	public List<AppInfo> infos;

	@Override
	public List<AppInfo> getList() {
		return infos;
	}
}
