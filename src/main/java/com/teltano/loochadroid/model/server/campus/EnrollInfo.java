/*
 * Enrollment data: activity id, declaration, mobile and music name as text, a template int, and
 * the music, photo and video each carried as a full SpaceMessage, any of which may stay null.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.SpaceMessage;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The data a user enrolls in an activity with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activityId;
	public String declaration;
	public String mobile;
	public SpaceMessage music;
	public String music_name;
	public SpaceMessage photo;
	public int template;
	public SpaceMessage video;
}
