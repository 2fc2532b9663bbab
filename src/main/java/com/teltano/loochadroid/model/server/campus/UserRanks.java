/*
 * Rank page with the current user's rank as text and a total sum as an int, both independent of
 * the list size.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of a rank list, with the rank of the current user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRanks extends CollectionBase<UserRank> {
	private static final long serialVersionUID = 1L;

	public String self_rank;
	public int sum;
	public List<UserRank> users;

	@Override
	public List<UserRank> getList() {
		return users;
	}

	/**
	 * Returns the same list object as getList, so changes through either are visible through both.
	 */
	public List<UserRank> getUsers() {
		return users;
	}
}
