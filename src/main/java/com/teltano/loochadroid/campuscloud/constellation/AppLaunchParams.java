/*
 * Plain holder of launch values, all kept as strings with no checks.
 */
package com.teltano.loochadroid.campuscloud.constellation;

/**
 * The parameters a campus app is launched with: who launches it, the sign-in token, the version
 * it needs and where the user is.
 */
public class AppLaunchParams {
	public String openId;
	public String clientId;
	public String token;
	public String version;
	public String force;
	public String link;
	public String hostPackageName;
	public String latitude;
	public String longitude;
}
