package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The data a user signs up for a top ten activity with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public boolean avatarChanged;
	public String avatarSource;
	public String facultyId;
	public String facultyName;
	public String mobile;
	public String name;
	public String schoolId;
	public String schoolName;
	public int schoolType;
	public String tel;
}
