/*
 * UserEntity extended with rank details (birthday, counts, department, gender, praise number,
 * school, update time), all text; parseObjectData on it yields a UserRank.
 */
package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user in a rank list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRank extends UserEntity {
	private static final long serialVersionUID = 1L;

	public String birthday;
	public String boy_count;
	public String depart_name;
	public String gender;
	public String girl_count;
	public String praiseNum;
	public String school_name;
	public String update_time;
}
