/*
 * Public fields filled by name, with unknown keys skipped. Yes/no values come in mixed forms:
 * isPair, praised and pkStatus are strings while flag and pairType are ints, so each must be
 * compared in its own form.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.Stationery;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A row of the waterfall (home feed) table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaterfallItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String codeType;
	public String comment;
	public int extraType;
	public int flag;
	public String forward;
	public int imageHeight;
	public String imageUri;
	public int imageWidth;
	public int infoArea;
	public String infoId;
	public String isPair;
	public String label;
	public String largeImage;
	public String ownerId;
	public int pageIndex;
	public String pairNumber;
	public int pairType;
	public String pkStatus;
	public String praised;
	public String publisherAvatar;
	public String publisherId;
	public String publisherName;
	public String publisherTime;
	public String publisherType;
	public int sortType;
	public int srcHeight;
	public int srcWidth;
	/**
	 * The only object field: serializing an item also serializes its stationery, so a non-null
	 * Stationery must be Serializable.
	 */
	public Stationery stationery;
	public String title;
	public String totalScore;
	public int videoScheduleEndTime;
	public int videoScheduleStartTime;
	public String webLink;
}
