/*
 * Carries a response code. toString shows it as "Unknown(code)", for example "Unknown(404)" for
 * 404.
 */
package com.teltano.loochadroid.error;

public class ResponseCodeException extends Exception {
    private int code;
	public ResponseCodeException(int code) {
		super();
		this.code = code;
	}

    @Override
    public String toString(){
        String message = "Unknown(" + code + ")";
        return message;
    }

    public int getCode(){
        return this.code;
    }

}
