/*
 * Friend list response bound from JSON; unknown keys are ignored.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Friends  extends CollectionBase<Friend>{
	public List<Friend> friends = new Vector<Friend>();

	/**
	 * Builds a new ArrayList copy, empty when friends is null or empty, so changes to the result
	 * do not touch the field.
	 */
	@Override
	public ArrayList<Friend> getList() {
		ArrayList<Friend> result = new ArrayList<Friend>();
		if (friends != null && !friends.isEmpty()) {
			result.addAll(friends);
		}
		return result;
	}

	/**
	 * Always null.
	 */
	@Override
	public String getBefore() {
		return null;
	}
	
	
}
