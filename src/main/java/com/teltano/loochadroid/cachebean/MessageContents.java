/*
 * Adds only a fixed serialVersionUID to MContentList.
 */
package com.teltano.loochadroid.cachebean;

/**
 * The contents of a personal message as stored in its "_mcontents_buf" column.
 */
public class MessageContents extends MContentList {
	private static final long serialVersionUID = 1L;
}
