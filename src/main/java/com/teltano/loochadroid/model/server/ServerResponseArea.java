/*
 * Response variant for area lookups: each of the four fields is filled only when the JSON carries
 * that key, so a reply listing schools leaves the other three null. Citys and Provinces wrap their
 * own list keys, "cities" and "provinces".
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusDepartments;
import com.teltano.loochadroid.model.server.campus.Citys;
import com.teltano.loochadroid.model.server.campus.Provinces;
import com.teltano.loochadroid.model.server.campus.Schools;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying campusDepartments, citys, provinces, schools.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseArea extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public CampusDepartments campusDepartments;
	public Citys citys;
	public Provinces provinces;
	public Schools schools;
}
