/*
 * Holds the portal address in a static field, null until some code assigns it, plus the preference
 * key it is stored under.
 */
package com.seltevo.portalclient.util;

/**
 * The portal client's settings: the portal's real address, kept in memory and stored in the
 * "loginInfo" preferences under realUrlKey.
 */
public class Config {
	public static String realUrl;

	public static final String realUrlKey = "realUrl";
}
