package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEntitys extends CollectionBase<UserEntity> {
	private static final long serialVersionUID = 1L;

	public List<UserEntity> list = new ArrayList<UserEntity>();

	@Override
	public List<UserEntity> getList() {
		return list;
	}
}
