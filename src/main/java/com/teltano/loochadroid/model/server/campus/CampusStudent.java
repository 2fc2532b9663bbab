/*
 * Serializable pair of texts, sign and userInfo; userInfo is a plain string, so any structure
 * inside it is not mapped by Jackson here.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A student as the campus app list sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusStudent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sign;
	public String userInfo;
}
