/*
 * Inherits every ProfileCache field and needsFaculty, so its JSON carries the full profile plus
 * avatarSource and tel.
 */
package com.teltano.loochadroid.cachebean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The data a user signs up for a top ten activity with: the stored profile, plus the chosen
 * avatar's source and the phone number typed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpInfo extends ProfileCache {
	private static final long serialVersionUID = 1L;

	public String avatarSource;
	public String tel;
}
