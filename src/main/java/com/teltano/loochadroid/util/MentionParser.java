/*
 * Handles mentions written as "@name(digits)" in text. It can highlight one known user's mention,
 * strip mentions or cut text at the first "@", return the text from the first mention on, and turn
 * mention markup into spans that show only "@name". toSpannableParsed and removeMentionsParsed
 * share one hand-written scan: it puts a space between ")@", pads the end with a space, then walks
 * from each "@" to the next "(" and ")". A pair is accepted only when a space follows the ")"
 * directly.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.holder.UserProfileSpan;
import com.teltano.loochadroid.ui.adapter.holder.UserSpaceSpan;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionParser {
	private static String MENTION_REGEX = "\\@([^\\(|^\\@]+)\\(([0-9]+)\\)([\\s]*)";
	private static Pattern MENTION_PATTERN = Pattern.compile(MENTION_REGEX);
	

	/**
	 * Only the first occurrence of the formatted mention gets a span; blank content or a null user
	 * returns null, and content without the mention comes back with no span.
	 */
	public static SpannableString buildMentionSpan(Context context, String content, UserEntity userEntity) {
		if (content == null || content.trim().equals("") || userEntity == null) {
			return null;
		}
		int mentionStart;
		int mentionLen;
		SpannableString spannableString = new SpannableString(content);
		String mention = context.getString(R.string.at_sign, userEntity.getName());
		mentionStart = content.indexOf(mention);
		if (mentionStart != -1) {
			mentionLen = mention.length();
			spannableString.setSpan(new UserSpaceSpan(userEntity.getId(), userEntity.getName()), mentionStart, mentionStart + mentionLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
	
	public static String stripMentions(String content) {
		if (content == null) {
			return null;
		}
		return content.replaceAll(MENTION_REGEX, "");
	}

	/**
	 * Keeps only the text before the first "@", so "a@b" becomes "a".
	 */
	public static String cutAtSign(String content) {
		if (content == null) {
			return null;
		}
		int index = content.indexOf("@");
		if (index != -1) {
			content = content.substring(0, index);
		} 
		return content;
	}
	
	public static SpannableString toSpannable(String str) {
		return toSpannableParsed(str, false);
	}


	/**
	 * Returns the text from the start of the first regex match to the end, or "" when the input is
	 * blank or nothing matches.
	 */
	public static String extractMention(String content){
		Matcher m;
		if(!StringUtils.isBlank(content)){
			m = MENTION_PATTERN.matcher(content);
			if(m.find()){
				return content.substring(m.start());
			}
		}
		return "";
	}
	
	public static SpannableString toSpannableParsed(String str, boolean ignoreMenion) {
		if(StringUtils.allBlank(str) == true) {
			return null;
		}
		if(str.indexOf("@") < 0) {
			//不包含@字符视为不包含mention
			return null;
		}

		try {
			if(ignoreMenion == false) {
				ArrayList<UserProfileSpan> list = new ArrayList<UserProfileSpan>();
				int preIndex = -1;
				// Back-to-back mentions such as "@A(1)@B(2)" need the space so that the first one
				// passes the space-after-")" test.
				str = str.replaceAll("\\)\\@", "\\) \\@");
				// The padding gives a mention at the very end its required trailing space.
				if (!str.endsWith(" ")) {
					str += " ";
				}
				long len = str.length();
				while(true) {
					preIndex = preIndex + 1;
					UserProfileSpan span = null;
					int atIndex = str.indexOf('@', preIndex);
					int leftBracketIndex = atIndex;
					while (true) {
						leftBracketIndex = str.indexOf('(', leftBracketIndex + 1);
						int rightBracketIndex = str.indexOf(')', leftBracketIndex+1);
						preIndex = str.indexOf(' ', rightBracketIndex+1);
						// Requires an "@", a "(" after it and at least one character between the
						// brackets; unlike MENTION_REGEX, this scan does not require the id to be
						// digits.
						if (atIndex > -1 && leftBracketIndex > atIndex && rightBracketIndex-1 > leftBracketIndex) {
							if (leftBracketIndex <= len) {
								if (preIndex == rightBracketIndex+1) {
									String name = str.substring(atIndex+1, leftBracketIndex);
									String id = str.substring(leftBracketIndex+1, rightBracketIndex);
									// Example: "hi @Ann(42) " becomes "hi @Ann " and the span
									// covers 3 to 7, which is "@Ann"; the next pass finds no "@"
									// after index 7 and ends the loop.
									str = str.replaceFirst("\\(" + id + "\\)", "");
									preIndex = leftBracketIndex;
									span = new UserProfileSpan(id, name);
									span.index = atIndex;
									span.count = leftBracketIndex;
									list.add(span);
									break;
								} else {
									// The ")" was not followed by a space, so the search moves on
									// to a later "(" for the same "@".
									leftBracketIndex  = leftBracketIndex + 1;
								}
							} else {
								break;
							}
						} else {
							preIndex = atIndex;
							break;
						}
					}
					if (atIndex < 0) {
						break;
					}
				}
				AppLogger.debug("dana","parse result: ",str);
				SpannableString ulpkSpan = new SpannableString(str);
				for (int i = 0; i < list.size(); i++) {
					UserProfileSpan userSpaceSpan = list.get(i);
					ulpkSpan.setSpan(userSpaceSpan,userSpaceSpan.index,userSpaceSpan.count,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return ulpkSpan;
			} else {
				return new SpannableString(stripMentions(str));
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	public static String removeMentions(String str) {
		return removeMentionsParsed(str, false);
	}

	/**
	 * Blank input is returned unchanged; with ignoreNewLine set, every "\n" is removed before the
	 * scan.
	 */
	public static String removeMentionsParsed(String str, boolean ignoreNewLine) {
		if(StringUtils.allBlank(str) == true) {
			return str;
		}

		if(ignoreNewLine) {
			str = str.replaceAll("\n", "");
		}

		if(str.indexOf("@") < 0) {
			//不包含@字符视为不包含mention
			return str;
		}

		int leftBracketIndex, rightBracketIndex, preIndex, atIndex;
		str = str.replaceAll("\\)\\@", "\\) \\@");
		if (!str.endsWith(" ")) {
			str += " ";
		}
		preIndex = -1;
		while(true){
			preIndex = preIndex + 1;
			atIndex = str.indexOf('@', preIndex);
			leftBracketIndex = atIndex;
			while (true) {
				leftBracketIndex = str.indexOf('(', leftBracketIndex + 1);
				rightBracketIndex = str.indexOf(')', leftBracketIndex+1);
				preIndex = str.indexOf(' ', rightBracketIndex+1);
				if (atIndex > -1 && leftBracketIndex > atIndex && rightBracketIndex-1 > leftBracketIndex) {
					if (leftBracketIndex <= str.length()) {
						if (preIndex == rightBracketIndex+1) {
							try {
								// Cuts from the "@" through the space after ")"; "hi @Ann(42)
								// there " becomes "hi there ", and the trailing padding space
								// stays.
								String strSub = str.substring(0, atIndex) + str.substring(preIndex+1);
								// When something non-blank remains, the scan is rewound so that
								// the next pass starts where the removed mention began.
								if (!StringUtils.isBlank(strSub) && !strSub.equals(str)) {
									preIndex = atIndex - 1;
								}
								str = strSub;
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						} else {
							// Skips past this ")" so that the next search looks for a later "("
							// for the same "@".
							leftBracketIndex  = rightBracketIndex + 1;
						}
					} else {
						break;
					}
				} else {
					preIndex = atIndex;
					break;
				}
			}

			if (atIndex < 0) {
				break;
			}
		}
		return str;
	}
}
