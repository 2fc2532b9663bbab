/*
 * BaseServerEntity photo record: source and thumbnail references with their sizes as text, a
 * PhotoDetail, location and distance, a type int, and the uploader's fields prefixed u. Sizes are
 * strings, so they need parsing before any layout arithmetic, and each is null when missing.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A photo of the photo wall.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoInfo extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String count;
	public PhotoDetail detail;
	public String distance;
	public String locate;
	public String pGender;
	public String src;
	public String srcHeight;
	public String srcWidth;
	public String thumb;
	public String thumbHeight;
	public String thumbWidth;
	public int type;
	public String uAvatar;
	public String uBirthday;
	public String uConstellation;
	public String uGender;
	public String uId;
	public String uName;
	public String uSchoolName;
}
