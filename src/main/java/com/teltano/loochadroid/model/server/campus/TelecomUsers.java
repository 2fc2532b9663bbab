package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomUsers extends CollectionBase<TelecomUser> {
	private static final long serialVersionUID = 1L;

	public List<TelecomUser> list = new ArrayList<TelecomUser>();

	@Override
	public List<TelecomUser> getList() {
		return list;
	}
}
