/*
 * Every field is a primitive or a String, so Java serialization needs no other class when the
 * object rides in an intent. Jackson fills it by name and skips unknown keys.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The data of a space message that the long-press menu and the message commands work on;
 * it travels in intents as "cache_space_message".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheSpaceMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activityOwner;
	public String betScore;
	public int commendationCount;
	public boolean commended;
	public int commentCount;
	public String commentId;
	public String enterpriseId;
	public String flag;
	public boolean forHomePage;
	public String groupId;
	public boolean hasCommendation;
	public boolean isHome;
	public String isPair;
	/**
	 * messageId, spaceId and commentId are separate fields, as are owner, ownerId and
	 * spaceOwnerId, and text and textMessage. Nothing here keeps them in step, so whoever builds
	 * the object must set each field its readers use.
	 */
	public String messageId;
	public String messageType;
	public String otherUserId;
	public String owner;
	public String ownerId;
	public String pageTag;
	public String pairMessage;
	public String pairNumber;
	public int praiseCount;
	public boolean praised;
	public String publisher;
	public String publisherId;
	public String publisherType;
	public String randomNumber;
	public String remark;
	public boolean resend;
	public String schoolId;
	public int shareCount;
	public String spaceId;
	public String spaceOwnerId;
	public String spaceType;
	public String state;
	public int status;
	public String subType;
	public String text;
	public String textMessage;
	public String topType;
	public String totalScore;
}
