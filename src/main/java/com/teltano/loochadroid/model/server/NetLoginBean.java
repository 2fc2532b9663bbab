/*
 * Plain holder for network login values: wlanacIp, rec, code and an integer version.
 */
package com.teltano.loochadroid.model.server;

public class NetLoginBean {

	public String wlanacIp;
	public String rec;
	public String code;
	public int version;

}
