/*
 * A page of MessageNearBy results. getList returns the live messages list, which starts empty.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

public class MessagesNearBy extends CollectionBase<MessageNearBy>{

	List<MessageNearBy> messages;
	
	public MessagesNearBy()
	{
		messages = new ArrayList<MessageNearBy>();
	}
	
	@Override
	public List<MessageNearBy> getList()
	{
		return messages;
	}

}
