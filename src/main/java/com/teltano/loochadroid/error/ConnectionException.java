/*
 * Carries a message read back through getErrorMessage, since super() receives none.
 */
package com.teltano.loochadroid.error;

public class ConnectionException extends Exception {
    String message = "";

    public ConnectionException(String message) {
        super();
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
