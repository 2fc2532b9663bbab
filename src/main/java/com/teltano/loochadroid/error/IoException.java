/*
 * Signals an I/O failure; it carries no message or cause.
 */
package com.teltano.loochadroid.error;

public class IoException extends Exception {
	public IoException() {
		super();
	}
}
