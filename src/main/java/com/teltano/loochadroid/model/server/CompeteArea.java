/*
 * Compete messages come under the JSON key infos. getList returns that field as is, which is null
 * when the key was absent.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of compete (PK) messages of an area.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteArea extends CollectionBase<CompeteInfo> {
	private static final long serialVersionUID = 1L;

	public List<CompeteInfo> infos;

	@Override
	public List<CompeteInfo> getList() {
		return infos;
	}
}
