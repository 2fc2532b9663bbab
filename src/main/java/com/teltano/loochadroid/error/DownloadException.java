/*
 * Signals a download failure; it carries no message or cause.
 */
package com.teltano.loochadroid.error;

public class DownloadException extends Exception {

    public DownloadException() {
        super();
    }
}
