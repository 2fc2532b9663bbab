/*
 * Record of the avatar and savatar references and the now_credit value, all as text and null when
 * their key is missing.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The avatar and credit of the user after buying an avatar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditAvatar implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String now_credit;
	public String savatar;
}
