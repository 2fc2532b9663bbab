/*
 * Holds three picture entry strings, and getId reports pic as the id.
 */
package com.teltano.loochadroid.model.server;

public class TelecomPicInfo extends BaseServerEntity{
	public String pic;
	public String url;
	public String broadwise;
	
	@Override
	public String getId(){
		return pic;
	}
}
