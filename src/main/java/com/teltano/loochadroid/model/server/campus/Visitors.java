/*
 * Page of Visitor items with a total sum and today's count, both long values from their own keys
 * and independent of the list size.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of visitors of the user's space.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Visitors extends CollectionBase<Visitor> {
	private static final long serialVersionUID = 1L;

	public long sum;
	public long today;
	public List<Visitor> visitors;

	@Override
	public List<Visitor> getList() {
		return visitors;
	}

	/**
	 * Same list object as getList, returned without a copy.
	 */
	public List<Visitor> getVisitors() {
		return visitors;
	}
}
