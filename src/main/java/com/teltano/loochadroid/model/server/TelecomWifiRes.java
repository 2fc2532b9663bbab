/*
 * Read from JSON with unknown properties ignored; holds an account id, password, an int result
 * code and a time string. The string statusCode is marked deprecated.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 电信的帐号密码
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomWifiRes implements Serializable{
    /**下单成功,账号密码有效*/
    public static final int CODE_ORDER_CZ_NET = 1;
    @Deprecated
    public String statusCode;
	public String id;
	public String password;
    public int code;
    public String time;
}
