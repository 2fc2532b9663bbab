/*
 * Holds a server status code parsed from text. A non-numeric string makes the constructor throw
 * NumberFormatException. toString gives "failed" for 1, "not found" for 2, and "server(code)"
 * otherwise, for example "server(5)".
 */
package com.teltano.loochadroid.error;

public class ServerStatusException extends Exception {
    public int code;
    public ServerStatusException(String code){
        this.code = Integer.parseInt(code);
    }

    public int getCode(){
        return code;
    }

    public String toString(){
        String message = "server(" + code + ")";
        switch(code){
            case 1:
                message = "failed";
                break;
            case 2:
                message = "not found";
                break;
        }
        return message;
    }

}
