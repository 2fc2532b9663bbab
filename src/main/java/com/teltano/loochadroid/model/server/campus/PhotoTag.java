/*
 * BaseServerEntity record of a tag with a name and a gender text, both mapped from same-named JSON
 * keys.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A tag of the photo wall.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoTag extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String gender;
	public String name;
}
