/*
 * Each name ending in 1 belongs to the row's first news item and the same name ending in 2 to the
 * second, so the two items are filled and read in matching pairs. flag, sequence and type have no
 * suffix and belong to the whole row.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A row of the campus information (news) table: two news items side by side.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheInformation extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String addTime1;
	public String addTime2;
	public String content1;
	public String content2;
	public String flag;
	public String image1;
	public String image2;
	public String infoId1;
	public String infoId2;
	public int mHeight1;
	public int mHeight2;
	public int mWidth1;
	public int mWidth2;
	public int sHeight1;
	public int sHeight2;
	public int sWidth1;
	public int sWidth2;
	public String sequence;
	public String summary1;
	public String summary2;
	public String title1;
	public String title2;
	public String type;
}
