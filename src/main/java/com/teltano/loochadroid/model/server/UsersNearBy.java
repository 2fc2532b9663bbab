/*
 * Wraps UserNearBy records read from JSON. getList returns a new ArrayList copy of users.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersNearBy extends CollectionBase<UserNearBy> {

	private static final long serialVersionUID = 2519501678846873149L;
	public List<UserNearBy> users;
	public UsersNearBy(){
		// Nothing to do
	}
	
	/**
	 * users starts null, so it must be set before this call. addAll with a null collection throws
	 * NullPointerException.
	 */
	@Override
	public ArrayList<UserNearBy> getList() {
		ArrayList<UserNearBy> list = new ArrayList<UserNearBy>();
		list.addAll(users);
		return list;
	}

}
