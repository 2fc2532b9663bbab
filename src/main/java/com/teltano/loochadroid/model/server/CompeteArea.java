package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of compete (PK) messages of a space.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteArea extends CollectionBase<SpaceMessage> {
	private static final long serialVersionUID = 1L;

	public List<SpaceMessage> infos;

	@Override
	public List<SpaceMessage> getList() {
		return infos;
	}
}
