/*
 * Carries a status message, an optional code and the server response object. Only the
 * three-argument constructor sets the code. The other constructors leave it at -1, and the
 * one-argument form also leaves the response null. The message is kept in its own field and read
 * through getStatusMessage, because super() receives none.
 */
package com.teltano.loochadroid.error;

import com.teltano.loochadroid.model.server.BaseServerResponse;

public class ServerResponseException extends Exception {

    private int code = -1;//状态码
    private String message = "";//动态消息
    private BaseServerResponse response;

    public ServerResponseException(String message, int code, BaseServerResponse response) {
        super();
        this.message = message;
        this.response = response;
        this.code = code;
    }


    public ServerResponseException(String message, BaseServerResponse response) {
        super();
        this.message = message;
        this.response = response;
    }

    public ServerResponseException(String message) {
        this(message, null);
    }

    public String getStatusMessage() {
        return message;
    }

    public BaseServerResponse getResponse() {
        return response;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString(){
    	// Appends the stored message text, not the code, after the label.
    	return super.toString() + "; status code = " + this.message;
    }
}
