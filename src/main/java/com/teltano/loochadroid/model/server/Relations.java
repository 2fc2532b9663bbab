/*
 * Jackson-mapped wrapper whose getList returns the list read from the JSON key "relations"; that
 * list stays null when the key is absent.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The relations of the current user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Relations extends CollectionBase<Relation> {
	private static final long serialVersionUID = 1L;

	public List<Relation> relations;

	@Override
	public List<Relation> getList() {
		return relations;
	}
}
