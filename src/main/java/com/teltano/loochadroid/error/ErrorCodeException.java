/*
 * Carries an integer code. The -1 default is always replaced by the constructor.
 */
package com.teltano.loochadroid.error;

public class ErrorCodeException extends Exception {
    private int code = -1;

    public ErrorCodeException(int code) {
        super();
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
