/*
 * Serializable record declaring no fields of its own, so Jackson skips every key of the JSON it is
 * mapped from.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A photo of a user's photo wall.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoWall implements Serializable {
	private static final long serialVersionUID = 1L;


}
