/*
 * Signals a network failure; it carries no message or cause.
 */
package com.teltano.loochadroid.error;

public class NetworkException extends Exception {
	public NetworkException() {
		super();
	}

}
