/*
 * Holds the shared paging part of list results. Each subclass declares its own list field and
 * returns it from getList. The cursor and page fields live here as public strings that Jackson
 * fills, and the accessors read and write them directly.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base of the server's list results: the list itself comes from the subclass, the paging values
 * (after, before, all, index, limit) are read from the response as they are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CollectionBase<T> implements QueryCollection<T>, PageCollection {
	/**
	 * Needed because QueryCollection extends Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public String after;
	public String before;
	public String all;
	public String index;
	public String limit;

	@Override
	public abstract List<T> getList();

	@Override
	public String getAfter() {
		return after;
	}

	@Override
	public void setAfter(String after) {
		this.after = after;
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
	public String getAll() {
		return all;
	}

	@Override
	public void setAll(String all) {
		this.all = all;
	}

	@Override
	public String getIndex() {
		return index;
	}

	@Override
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public String getLimit() {
		return limit;
	}

	@Override
	public void setLimit(String limit) {
		this.limit = limit;
	}
}
