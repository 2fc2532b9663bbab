/*
 * Public fields that Jackson fills by name. Unknown keys are skipped, and missing ones keep their
 * defaults: 0 for the two counts and null for every string.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A funny test as cached.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheFunnyTest implements Serializable {
	private static final long serialVersionUID = 1L;

	public int commentCount;
	public String cover;
	public String logo;
	public String messageId;
	public String publisherId;
	public String shareFlag;
	public String shortUrl;
	public int testCount;
	public String testCover;
	public String testId;
	public String testLogo;
	public String testTitle;
	public String testUrl;
	public String title;
	public String url;
}
