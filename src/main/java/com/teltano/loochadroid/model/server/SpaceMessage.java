/*
 * SpaceMessageBase variant adding the owning Group, a toast flag and a version text. The comments
 * list is private and reached through getComments and setComments, which Jackson uses for the
 * "comments" key.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A message of a space (personal, group, campus), as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMessage extends SpaceMessageBase {
	private static final long serialVersionUID = 1L;

	public Group group;
	public boolean isHideToast;
	public String version;

	private List<Comment> comments;

	public SpaceMessage() {
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
