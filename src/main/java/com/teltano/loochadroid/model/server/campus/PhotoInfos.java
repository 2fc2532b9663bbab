package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoInfos extends CollectionBase<PhotoInfo> {
	private static final long serialVersionUID = 1L;

	public List<PhotoInfo> list = new ArrayList<PhotoInfo>();

	@Override
	public List<PhotoInfo> getList() {
		return list;
	}
}
