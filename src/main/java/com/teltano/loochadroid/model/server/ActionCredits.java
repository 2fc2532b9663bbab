/*
 * A UserCredit that also implements QueryCollection over ActionCredit items. The before, after and
 * all strings are exposed through the interface's getters and setters, and items are appended to
 * the actions Vector by add.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionCredits extends UserCredit implements QueryCollection<ActionCredit> {
	public String before;
	public String after;
	public String all;
	public String chest_id;
	public String chestType;
	public String loginTimes;

	public List<ActionCredit> actions = new Vector<ActionCredit>();

	public void add( ActionCredit actionCredit) {
		actions.add( actionCredit);
	}

	@Override
	public String getAfter() {
		return after;
	}
	@Override
	public void setAfter(String after) {
		this.after = after;
	}
	@Override
	public String getAll() {
		return all;
	}
	@Override
	public void setAll(String all) {
		this.all = all;
	}
	@Override
	public String getBefore() {
		return before;
	}
	@Override
	public void setBefore(String before) {
		this.before = before;
	}
	@Override
	public ArrayList<ActionCredit> getList() {
		ArrayList<ActionCredit> list = new ArrayList<ActionCredit>();
		if(actions != null)
			list.addAll( actions);
		return list;
	}

}
