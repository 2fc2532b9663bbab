/*
 * The message goes to Exception, so getMessage returns it.
 */
package com.teltano.loochadroid.error;

public class MessageException extends Exception {
	public MessageException(String message) {
		super(message);
	}
}
