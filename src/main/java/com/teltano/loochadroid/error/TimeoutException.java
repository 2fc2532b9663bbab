/*
 * Signals a timeout; it carries no message or cause.
 */
package com.teltano.loochadroid.error;

public class TimeoutException extends Exception {
	public TimeoutException() {
		super();
	}
}
