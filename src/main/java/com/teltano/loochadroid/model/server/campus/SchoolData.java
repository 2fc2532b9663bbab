/*
 * JSON holder for school, department, class and year values, every one kept as a string, the ids
 * and the year included.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolData implements Serializable{

	public String school_name;
	public String school_address;
	public String school_address_province_id;
	public String depart_name;
	public String depart_server_id;
	public String depart_class_name;
	public String year;
	public String school_serverId;
	public String type;
}
