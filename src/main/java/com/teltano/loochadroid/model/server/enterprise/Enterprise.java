/*
 * Server-side enterprise record read from JSON with unknown keys ignored; it holds display data,
 * owner and group ids, and a visibility value kept as a string.
 */
package com.teltano.loochadroid.model.server.enterprise;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Enterprise extends BaseServerEntity {
	/**
	 * The visibility constants are distinct powers of two, so several can be combined as bits in
	 * one value.
	 */
	public static final int VISIBLE_PUBLIC = 1;
    public static final int VISIBLE_CMMB= 2;
	public static final int VISIBLE_CAMPUS = 4;
	public static final int VISIBLE_ENTERPRISE = 8;
	public static final int VISIBLE_CHINATELECOM = 16;
	public static final int VISIBLE_JSEIC = 32;//江苏企业
	public static final int VISIBLE_MASTONE = 64;
	public static final int VISIBLE_GOV = 128;//政府
	public static final String STR_ENTREPRISE_LOOCHA = "1";

	public String name;//企业名称
	public String chairman;//企业负责人
	public String logo;//企业LOGO头像
	public String description;
	public String user_id;
	public String group_id;//用户企业群组ID
	public String visible;
	public String update_time;
	public String time;
}
