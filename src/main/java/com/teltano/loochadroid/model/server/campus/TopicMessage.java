/*
 * A topic post carrying its comments, with TYPE_* codes for the kind of topic.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.SpaceMessageBase;

import java.util.List;

public class TopicMessage extends SpaceMessageBase{
	private static final long serialVersionUID = 6741125775691820718L;
	public static final int TYPE_TOPIC = 0;
	public static final int TYPE_TUCAO = 1;
	public static final int TYPE_ALL = 2;
	public static final int TYPE_TOPIC_TIME = 3;
	public List<TopicComment> comments;
	@Deprecated
	private Integer type;
	/**
	 * Returns null until setType is called; setType boxes the int it receives.
	 */
	public Integer getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

}
