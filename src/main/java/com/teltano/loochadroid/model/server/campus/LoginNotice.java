/*
 * Notice record: the user as a UserEntity, a type int, and the distance and the x and y
 * coordinates kept as text.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A notice that a user logged in nearby.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String distance;
	public UserEntity entity;
	public int type;
	public String x;
	public String y;
}
