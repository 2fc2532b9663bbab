/*
 * Index and limit are kept as strings, and implementers store and return them without parsing.
 */
package com.teltano.loochadroid.model.server;

/**
 * A result paged by index and page size rather than by cursors.
 */
public interface PageCollection {
	public String getIndex();

	public void setIndex(String index);

	public String getLimit();

	public void setLimit(String limit);
}
