/*
 * Holds an app entry's fields and rebuilds an instance from a JSON string in parseObjectData.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

public class PMAppInfo extends BaseContent implements Serializable {

	private static final long serialVersionUID = -1879353412993737529L;
	public String id;
	public String icon;
	public String open_class_name;
	public String name;
	public String package_name;
	public String link;
	public String ios_package_name;
	public String open_id;

	@Override
	public BaseContent parseObjectData(String data) {
		// An exception from parsing is printed and swallowed, leaving result null, so callers must
		// check the return value for null.
		PMAppInfo result = null;
		try {
			result = JsonSerializer.fromJsonSafe(data, PMAppInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
