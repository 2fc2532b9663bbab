/*
 * Extends Serializable, so every page can be stored with Java serialization. Each getter pairs
 * with a setter over the same string value, and getList supplies the items.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

/**
 * A page of results from the server with its cursors: "after" and "before" bound the page, "all"
 * is "true" when nothing more is left to fetch.
 */
public interface QueryCollection<T> extends Serializable {
	public List<T> getList();

	public String getAfter();

	public void setAfter(String after);

	public String getBefore();

	public void setBefore(String before);

	public String getAll();

	public void setAll(String all);
}
