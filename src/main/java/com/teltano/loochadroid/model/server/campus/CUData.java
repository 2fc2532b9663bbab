/*
 * Profile block of a campus user: birth city and province both as names and as long ids, birthday
 * and constellation as text, gender as an int, and a list of SchoolData entries under "sdatas".
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The profile data of a campus user that is uploaded with the student record.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CUData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String birth_city;
	public long birth_city_id;
	public String birth_province;
	public long birth_province_id;
	public String birthday;
	public String constellation;
	public int gender;
	public String mobile;
	public String realName;
	public List<SchoolData> sdatas;
}
