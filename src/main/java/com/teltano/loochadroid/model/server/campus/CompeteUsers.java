/*
 * Page of CompeteUser entries with an announcedTime text alongside the list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of users of a compete activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteUsers extends CollectionBase<CompeteUser> {
	private static final long serialVersionUID = 1L;

	public String announcedTime;
	/**
	 * Starts as an empty ArrayList, so getList returns an empty list, not null, when the JSON
	 * lacks "users"; an explicit null still replaces it.
	 */
	public List<CompeteUser> users = new ArrayList<CompeteUser>();

	@Override
	public List<CompeteUser> getList() {
		return users;
	}
}
