/*
 * Holds the data for one portal request: a username and session id, usually set together through
 * the two-argument constructor, plus a token, a bitmap and a key value that callers fill in
 * through setters.
 */
package com.seltevo.portalclient.model;

import android.graphics.Bitmap;

public class RequestModel {
	private String token;
	private Bitmap bitmap;
	private String keyvalue;
	private String sessionId;
	private String username;

	public RequestModel() {
	}

	/**
	 * The username has no setter, so this constructor is the only way to give it a value.
	 */
	public RequestModel(String username, String sessionId) {
		this.username = username;
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		// The token is not included in this text.
		return "RequestModel [bitmap=" + bitmap + ", keyvalue=" + keyvalue + ", sessionId=" + sessionId + ", username="
				+ username + "]";
	}

}
