package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Relations extends CollectionBase<Relation> {
	private static final long serialVersionUID = 1L;

	public List<Relation> list = new ArrayList<Relation>();

	@Override
	public List<Relation> getList() {
		return list;
	}
}
