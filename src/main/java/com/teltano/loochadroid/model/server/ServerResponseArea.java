package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusDepartments;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying campusDepartments, citys, provinces, schools.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseArea extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public CampusDepartments campusDepartments;
	public List<City> citys;
	public List<Province> provinces;
	public List<School> schools;
}
