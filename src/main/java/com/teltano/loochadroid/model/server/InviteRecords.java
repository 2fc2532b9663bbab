package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteRecords extends CollectionBase<InviteRecord> {
	private static final long serialVersionUID = 1L;

	public List<InviteRecord> list = new ArrayList<InviteRecord>();

	@Override
	public List<InviteRecord> getList() {
		return list;
	}
}
