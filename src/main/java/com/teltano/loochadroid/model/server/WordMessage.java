/*
 * Carries one message string from server JSON, with unknown keys skipped; the four int codes 0 to
 * 3 label kinds of message and league-create counts.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WordMessage {
	public static final int PAPER_MESSAGE_COUNT_LONGVALUE = 0;
	public static final int BREAK_MESSAGE_COUNT_LONGVALUE = 1;
	public static final int BOLL_MESSAGE_COUNT_LONGVALUE = 2;
	public static final int LEAGUE_CREATE_COUNT_LONGVALU = 3;

	public String message;
}
