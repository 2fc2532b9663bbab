/*
 * Holds a list of group members along with the after, before, member_count and all strings from
 * the response.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GMembers extends CollectionBase<GMember>{

	public List<GMember> members = new Vector<GMember>();
	public String after;
	public String before;
	public String member_count;
	public String all;
	
	/**
	 * Appends to the same list that getList returns.
	 */
	public void add(GMember s) {
		members.add(s);
	}
	
	/**
	 * Returns the live list rather than a copy, so edits by the caller change this object.
	 */
	@Override
	public List<GMember> getList() {
		return members;
	}
}
