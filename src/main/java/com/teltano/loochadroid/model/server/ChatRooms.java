/*
 * Groups subclass whose getList returns the live rooms list itself, not a copy.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

public class ChatRooms  extends Groups {
	List<Group> rooms = new ArrayList<Group>();

	@Override
	public List<Group> getList() {
		return rooms;
	}
	
}
