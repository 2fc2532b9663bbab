/*
 * A wide set of public fields, many of them aliases: the constructors write one value into several
 * names, such as spaceId into id and messageId, so code reading any of those names finds it. The
 * constructors chain, each calling the shorter one before setting its own fields. The aliases are
 * separate fields, so a later change to one is not seen through the others.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A space message as the message screens show it, built from a cached row or from a notice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheContent implements Serializable {
	/**
	 * With the id fixed, Java serialization still reads copies written before fields were added;
	 * changing a field's type still makes old copies fail.
	 */
	private static final long serialVersionUID = 1L;

	public boolean anonymous;
	public String appType;
	/**
	 * atInfo, sourceMessage and stationery are objects, so Java serialization of a CacheContent
	 * serializes them too, and their classes must be Serializable whenever these fields are set.
	 */
	public SpaceMessageContent atInfo;
	public int audioCount;
	public String audioUrl;
	public String avatar;
	public String avatarUrl;
	public boolean canPair;
	public String category;
	public String commentCount;
	public int commentFlags;
	public int contactCount;
	public String content;
	public byte[] contentBytes;
	public String coverUrl;
	public String createTime;
	public String enterpriseId;
	public String extraName;
	public String fallbackUrl;
	public int fileCount;
	public String firstMediaUri;
	public int flag;
	public String forwardText;
	public String gameType;
	public String groupId;
	public boolean homeSpace;
	public String honoraryTitle;
	public String id;
	public int imageHeight;
	public String imageInfo;
	public String imagePath;
	public String imageUrl;
	public int imageWidth;
	public boolean isHome;
	public boolean isHomeSpace;
	public String level;
	public String linkUrl;
	public int mediaType;
	public String mediaUrl;
	public String messageId;
	public String messageType;
	public int musicCount;
	public String musicName;
	public long musicSize;
	public String ownerId;
	public int pairCount;
	public String pairName;
	public int pairNumber;
	public boolean paired;
	public int photoCount;
	public int praiseCount;
	public boolean praised;
	public String publishTime;
	public String publisherId;
	public String senderId;
	public String shareAttachText;
	public int shareCount;
	public String shareText;
	public boolean shared;
	public boolean showCheckbox;
	public String sourceId;
	public SpaceMessageContent sourceMessage;
	public String spaceId;
	public String spaceOwnerId;
	public String spaceType;
	public Stationery stationery;
	public String subType;
	public String suffix;
	public String text;
	public String textMessage;
	public String thumbPath;
	public String thumbUrl;
	public String thumbUrl2;
	public int thumbnailHeight;
	public int thumbnailWidth;
	public String title;
	public String topicId;
	public String type;
	public String updateTime;
	public String url;
	public String userAvatar;
	public int userLevel;
	public String userHonoraryTitle;
	public int messageFlag;
	public boolean friend;
	public String userId;
	public String userName;
	public int videoCount;
	public String voiceDuration;
	public String voicePath;
	public String voiceUrl;
	public String webLink;

	/**
	 * The no-argument constructor lets Jackson create an instance and fill the fields by name,
	 * with ignoreUnknown skipping keys that have no field.
	 */
	public CacheContent() {
	}

	/**
	 * The header of a message: where it is, what it is and who published it.
	 */
	public CacheContent(String spaceId, String spaceOwnerId, String publisherId, String spaceType, String messageType,
			String userName, String userAvatar, String createTime) {
		// For example, new CacheContent("s1", "o1", "p1", ...) gives id, spaceId and messageId
		// "s1", spaceOwnerId and ownerId "o1", and publisherId, userId and senderId "p1".
		this.id = spaceId;
		this.spaceId = spaceId;
		this.messageId = spaceId;
		this.spaceOwnerId = spaceOwnerId;
		this.ownerId = spaceOwnerId;
		this.publisherId = publisherId;
		this.userId = publisherId;
		this.senderId = publisherId;
		this.spaceType = spaceType;
		this.messageType = messageType;
		// appType and messageType start equal, as do avatar and userAvatar, and createTime and
		// publishTime.
		this.appType = messageType;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.avatar = userAvatar;
		this.createTime = createTime;
		this.publishTime = createTime;
	}

	/**
	 * The header of a pair (PK) message, with the name of the other side of the pair.
	 */
	public CacheContent(String spaceId, String spaceOwnerId, String publisherId, String spaceType, String messageType,
			String userName, String userAvatar, String createTime, String pairName) {
		// The header goes through the eight-argument constructor first, so every alias is set
		// before pairName.
		this(spaceId, spaceOwnerId, publisherId, spaceType, messageType, userName, userAvatar, createTime);
		this.pairName = pairName;
	}

	/**
	 * A whole message row: the header, the text and the counts of each kind of attachment.
	 */
	public CacheContent(String spaceId, String spaceOwnerId, String publisherId, String spaceType, String messageType,
			String userName, String userAvatar, String commentCount, String updateTime, String textMessage, String voiceUrl,
			String voiceDuration, int musicCount, String musicName, long musicSize, int contactCount, int photoCount,
			int videoCount, String thumbUrl, String thumbUrl2, int fileCount, String enterpriseId, String createTime,
			int praiseCount, boolean praised, int shareCount, boolean shared) {
		// Parameters are positional and many share a type, so swapping two String or int arguments
		// still compiles and fills the wrong fields.
		this(spaceId, spaceOwnerId, publisherId, spaceType, messageType, userName, userAvatar, createTime);
		this.commentCount = commentCount;
		this.updateTime = updateTime;
		this.textMessage = textMessage;
		// The text lands in textMessage, text and content, and thumbUrl also fills imageUrl.
		this.text = textMessage;
		this.content = textMessage;
		this.voiceUrl = voiceUrl;
		this.voiceDuration = voiceDuration;
		this.musicCount = musicCount;
		this.musicName = musicName;
		this.musicSize = musicSize;
		this.contactCount = contactCount;
		this.photoCount = photoCount;
		this.videoCount = videoCount;
		this.thumbUrl = thumbUrl;
		this.imageUrl = thumbUrl;
		this.thumbUrl2 = thumbUrl2;
		this.fileCount = fileCount;
		this.enterpriseId = enterpriseId;
		this.praiseCount = praiseCount;
		this.praised = praised;
		this.shareCount = shareCount;
		this.shared = shared;
	}

	/**
	 * The same whole row as the constructor above, with the stationery set last, after the full
	 * chain has run.
	 */
	public CacheContent(String spaceId, String spaceOwnerId, String publisherId, String spaceType, String messageType,
			String userName, String userAvatar, String commentCount, String updateTime, String textMessage, String voiceUrl,
			String voiceDuration, int musicCount, String musicName, long musicSize, int contactCount, int photoCount,
			int videoCount, String thumbUrl, String thumbUrl2, int fileCount, String enterpriseId, String createTime,
			int praiseCount, boolean praised, int shareCount, boolean shared, Stationery stationery) {
		this(spaceId, spaceOwnerId, publisherId, spaceType, messageType, userName, userAvatar, commentCount, updateTime,
				textMessage, voiceUrl, voiceDuration, musicCount, musicName, musicSize, contactCount, photoCount, videoCount,
				thumbUrl, thumbUrl2, fileCount, enterpriseId, createTime, praiseCount, praised, shareCount, shared);
		this.stationery = stationery;
	}
}
