/*
 * JSON record of a user's honorary title and level, both kept as strings.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditInfo {
	
	/**
	 * 用户荣誉称号
	 */
	public  String honorary_title;
	/**
	 * 用户的级别
	 */
	public  String level;	

}
