package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GpChats extends CollectionBase<GpChat> {
	private static final long serialVersionUID = 1L;

	public List<GpChat> list = new ArrayList<GpChat>();

	@Override
	public List<GpChat> getList() {
		return list;
	}
}
