package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Visitors extends CollectionBase<Visitor> {
	private static final long serialVersionUID = 1L;

	public List<Visitor> list = new ArrayList<Visitor>();

	@Override
	public List<Visitor> getList() {
		return list;
	}
}
