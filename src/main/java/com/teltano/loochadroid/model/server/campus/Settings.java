/*
 * Groups Setting items under a type string; addSetting appends to a Vector that starts empty.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class Settings  {
    public String type;
	public List<Setting> settings = new Vector<Setting>();

	public void addSetting(Setting setting){
		settings.add(setting);
	}
}
