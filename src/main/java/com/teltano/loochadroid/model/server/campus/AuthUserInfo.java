/*
 * Record of one login account option: a name, a nick, an openid and a url, all as text mapped from
 * same-named JSON keys.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A third-party account the user can log in with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String nick;
	public String openid;
	public String url;
}
