/*
 * BaseServerEntity record of a department with its name and the id of its school, the latter kept
 * as text read from "school_id".
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A department (faculty) of a school.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusDepartment extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String school_id;
}
