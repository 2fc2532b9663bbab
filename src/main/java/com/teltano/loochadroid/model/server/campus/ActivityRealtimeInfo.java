/*
 * Live state of an activity where every count, flag and vote time is kept as a string, so callers
 * must parse them; a key missing from the JSON leaves its field null rather than zero.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The live counts and flags of an activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityRealtimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String disabled;
	public String donation_flag;
	public String enter_flag;
	public String image_count;
	public String message_count;
	public String praise_count;
	public String praise_flag;
	public String show_message_flag;
	public String user_sum;
	public String vote_end_time;
	public String vote_message_id;
	public String vote_start_time;
}
