/*
 * List of GType records bound from JSON.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GTypes  extends CollectionBase<GType>{

	public List<GType> types ;

	/**
	 * Returns a new copy, which is empty when types is null.
	 */
	@Override
	public ArrayList<GType> getList() {
		ArrayList<GType> result = new ArrayList<>();
		if (types != null) {
			result.addAll(types);
		}
		return result;
	}
}
