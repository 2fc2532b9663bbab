/*
 * BaseServerEntity record adding only a name text mapped from the JSON key "name".
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A type of complaint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplainType extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
}
