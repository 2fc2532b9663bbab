/*
 * BaseServerEntity record of one setting as a tag text and a type text, both mapped from
 * same-named JSON keys.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A setting of the user kept on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String tag;
	public String type;
}
