/*
 * BaseServerEntity record of a city with its name and the id of its province as text, read from
 * "province_id".
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A city of a province.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String province_id;
}
