/*
 * Serializable account record: its name and password as text and expires_time as a long, 0 when
 * absent.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A third-party account bound to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String account_name;
	public long expires_time;
	public String password;
}
