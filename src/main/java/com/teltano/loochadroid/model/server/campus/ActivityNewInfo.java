/*
 * Activity list entry implementing ServerEntity with String ids: times, ids, counts and type codes
 * are numeric fields, while disabled stays raw text returned as is.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An activity in a list of activities.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityNewInfo implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public long attribute;
	public String disabled;
	public long endTime;
	public int flag;
	public long groupId;
	public long id;
	public int level;
	public String logo;
	public String name;
	public int praiseCount;
	public long startTime;
	public int template;
	public int type;
	public String typeName;

	/**
	 * Converts the numeric id to decimal text, so 1024 gives "1024"; a JSON without "id" leaves it
	 * 0 and returns "0", never null.
	 */
	@Override
	public String getId() {
		return String.valueOf(id);
	}

	@Override
	public String getDisabled() {
		return disabled;
	}
}
