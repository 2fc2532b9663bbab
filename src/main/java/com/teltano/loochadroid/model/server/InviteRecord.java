/*
 * Holds every UserEntity field plus the mobile number, so an invited contact reads like a user.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A contact that was invited, with the mobile number the invitation went to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteRecord extends UserEntity {
	private static final long serialVersionUID = 1L;

	public String mobile;
}
