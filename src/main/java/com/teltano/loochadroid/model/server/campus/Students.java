package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Students extends CollectionBase<Student> {
	private static final long serialVersionUID = 1L;

	public List<Student> list = new ArrayList<Student>();

	@Override
	public List<Student> getList() {
		return list;
	}
}
