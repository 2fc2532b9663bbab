/*
 * Plain public fields named exactly as the reply's keys, so a JSON mapper fills them by name.
 */
package com.teltano.login.model;

/**
 * WeChat's answer to an access-token or refresh-token request; errcode is set only on failure.
 */
public class WeichatToken {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String errcode;
    public String errmsg;
}
