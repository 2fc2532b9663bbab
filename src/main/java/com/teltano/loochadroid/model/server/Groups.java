/*
 * A page of groups. getList returns the live list, which starts empty, and the index is stored as
 * the inherited after value.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

public class Groups extends CollectionBase<Group>
{
	public List<Group> groups;
	
	public Groups()
	{
		this.groups= new ArrayList<Group>();
	}

	@Override
	public List<Group> getList()
	{
		return this.groups;
	}

	@Override
	public void setIndex(String index)
	{
		super.setAfter(index);
	}

	@Override
	public String getIndex()
	{
		return super.getAfter();
	}
	
}
