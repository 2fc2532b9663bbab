/*
 * A comment on a topic, with its referenced ids and a placement flag.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.Comment;

public class TopicComment extends Comment {
	public String ref_ids;
	
	/**
	 * Possible values for flag.
	 */
	public static final int FLAG_COMMENT_IN_LIST = 0;
	public static final int FLAG_COMMENT_IN_FLOOR = 1;
	@Deprecated
	public int flag;
}
