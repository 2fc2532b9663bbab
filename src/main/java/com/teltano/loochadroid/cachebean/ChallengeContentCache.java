/*
 * Built in the shown code only through its one constructor, which copies each of its 22 arguments
 * into the field of the same name. Fields ending in 1 describe the first thumbnail and those
 * ending in 2 the second.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A challenge message as cached: the champion's and the challenger's content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChallengeContentCache implements Serializable {
	/**
	 * Fixed, so Java-serialized copies stay readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public int challengePhotoCount;
	public String challengeText;
	public String championId;
	public String createTime;
	public String messageType;
	public String ownerId;
	public int photoCount;
	public String publisherAvatar;
	public String publisherId;
	public String publisherName;
	public int score;
	public String spaceId;
	public String spaceType;
	public int status;
	public String textMessage;
	public int thumb1Height;
	public int thumb1Width;
	public int thumb2Height;
	public int thumb2Width;
	public String thumbUrl1;
	public String thumbUrl2;
	public String updateTime;

	/**
	 * Arguments are positional: thumb1Width, thumb1Height, thumb2Width, thumb2Height, status and
	 * score are six ints in a row, so passing them in another order compiles and silently swaps
	 * sizes or scores.
	 */
	public ChallengeContentCache(String spaceId, String ownerId, String spaceType, String messageType, String publisherId,
			String publisherName, String publisherAvatar, String createTime, String updateTime, String textMessage, int photoCount,
			String challengeText, int challengePhotoCount, String thumbUrl1, String thumbUrl2, int thumb1Width, int thumb1Height,
			int thumb2Width, int thumb2Height, int status, int score, String championId) {
		this.spaceId = spaceId;
		this.ownerId = ownerId;
		this.spaceType = spaceType;
		this.messageType = messageType;
		this.publisherId = publisherId;
		this.publisherName = publisherName;
		this.publisherAvatar = publisherAvatar;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.textMessage = textMessage;
		this.photoCount = photoCount;
		this.challengeText = challengeText;
		this.challengePhotoCount = challengePhotoCount;
		this.thumbUrl1 = thumbUrl1;
		this.thumbUrl2 = thumbUrl2;
		this.thumb1Width = thumb1Width;
		this.thumb1Height = thumb1Height;
		this.thumb2Width = thumb2Width;
		this.thumb2Height = thumb2Height;
		this.status = status;
		this.score = score;
		this.championId = championId;
	}
}
