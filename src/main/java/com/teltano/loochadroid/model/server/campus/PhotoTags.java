/*
 * Collection of PhotoTag items whose update_time is reported to CollectionBase as the after value.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)


public class PhotoTags extends CollectionBase<PhotoTag>{

	private static final long serialVersionUID = -1399948218103903665L;
	public String update_time;
	public List<PhotoTag> tags = new ArrayList<>();

	@Override
	public List<PhotoTag> getList() {
		// Returns the live list rather than a copy, so changes to it alter tags.
		return tags;
	}

	@Override
	public String getAfter() {
		return update_time;
	}
}
