/*
 * Almost every field is a String, counts, scores and sizes included, so code doing arithmetic with
 * them must parse the text and handle null or non-numeric values. Only pkEndTime is a long.
 * Champion and challenger fields come in matching pairs.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A compete (PK) message as cached: the champion, the challenger and the votes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteCache implements Serializable {
	private static final long serialVersionUID = 1L;

	public String betScore;
	public String betUserId;
	public String challengeExtraType;
	public String challengeMusicName;
	public String challengeVoiceDuration;
	/**
	 * challengeVoiceUrl and challengerVoiceUrl are separate fields, as are the matching music-name
	 * and voice-duration fields; the names differ by two letters, so check which one a reader
	 * uses.
	 */
	public String challengeVoiceUrl;
	public String challenger;
	public String challengerAvatar;
	public String challengerConstellation;
	public String challengerGender;
	public String challengerId;
	public String challengerMusicName;
	public String challengerName;
	public String challengerText;
	public String challengerVoiceDuration;
	public String challengerVoiceUrl;
	public String challengerVoteCount;
	public String challengerVotes;
	public String championAvatar;
	public String championConstellation;
	public String championGender;
	public String championId;
	public String championMusicName;
	public String championName;
	public String championText;
	public String championVoiceDuration;
	public String championVoiceUrl;
	public String championVoteCount;
	public String championVotes;
	public String commentCount;
	public String competeTime;
	public String createTime;
	public String extraType;
	public String loveAmount;
	public String messageId;
	/**
	 * Stays 0 when the JSON has no pkEndTime.
	 */
	public long pkEndTime;
	public String pkStatus;
	public String pkUserId;
	public String praiseCount;
	public String preferCount;
	public String preferFlag;
	public String preferUserId;
	public String remainTime;
	public String shareCount;
	public String shareFlag;
	public String spaceId;
	public String thumb1Height;
	public String thumb1Width;
	public String thumb2Height;
	public String thumb2Width;
	public String thumbUrl1;
	public String thumbUrl2;
	public String totalScore;
	public String voteUserId;
}
