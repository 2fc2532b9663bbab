/*
 * Holds a result code where 0 means success, a sub-code defaulting to -2, detail and extra;
 * serialize omits extra, so the defaults give "0--2-;".
 */
package com.teltano.loochadroid.cachebean;

public class StatusCode {

    public StatusCode(){}

    public StatusCode(int code){
        this.code = code;
    }

    public int code = 0;
    public int subCode = -2;
    public String detail = "";
    public String extra;


    public boolean isSuccess(){
        return code == 0;
    }

    public String serialize() {
        return code+"-"+subCode+ "-" + detail + ";";
    }
}
