/*
 * Holds a space reply with space data, competition info and area, and space messages; Jackson
 * skips unknown JSON properties.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 个人空间和公共空间返回数据
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseSpace extends BaseServerResponse {

	public static final long serialVersionUID = -4598641489646272702L;

	/**
	 * An explicit null equals the default, so myspace stays null unless it is set.
	 */
	public Myspace myspace=null;

	public CompeteInfo competeInfo;

	public CompeteArea area;

	/** 空间留言 */
	public SpaceMessage spacemessage = null;

}
