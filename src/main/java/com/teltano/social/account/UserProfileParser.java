/*
 * Reads a user's nickname, gender and avatar URL from one platform's profile response. The
 * constructor picks a parser by numeric platform code and catches every exception, so callers get
 * whatever fields were filled before a failure, and unset fields stay null or 0. Each field is
 * read in its own try block, so a missing key skips only that field. Gender becomes 1 or 2 for the
 * two values each platform reports, and otherwise 0, except on platform 1, which uses 1.
 */
package com.teltano.social.account;

import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileParser {

	private int gender;
	private String nickname;
	private String avatarUrl;
	
	/**
	 * Only codes 1, 2, 3 and 7 have parsers. Any other code parses nothing and leaves all three
	 * fields at their defaults.
	 */
	public UserProfileParser(int platform, String response){
		try {
			switch (platform) {
			case 1:
				parseQQ(response);
				break;
			case 2:
				parseWeibo(response);
				break;
			case 3:
				parseRenRen(response);
				break;
			case 7:
				parseWeiXin(response);
				break;
			}
		} catch (com.tencent.b.b.e e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseWeiXin(String response) throws JSONException {
		AppLogger.debug("UserSimple", "response is ", response);
		JSONObject json = new JSONObject(response);
		try {
			nickname = json.getString("nickname");
		} catch (JSONException e) {
		}
		try {
			String genderStr = json.getString("sex");
			// Any value other than "1" or "2", such as "0", gives 0.
			if ("1".equals(genderStr)) {
				gender = 1;
			} else if ("2".equals(genderStr)) {
				gender = 2;
			} else {
				gender = 0;
			}
		} catch (JSONException e) {
		}

		try {
			avatarUrl = json.getString("headimgurl");
		} catch (JSONException e) {
		}
	}

	private void parseQQ(String response) throws Exception, com.tencent.b.b.e {
		JSONObject json = com.tencent.b.b.g.a(response);
		try {
			nickname = json.getString("nickname");
		} catch (JSONException e) {
		}
		try {
			String genderStr = json.getString("gender");
			if ("男".equals(genderStr)) {
				this.gender = 1;
			} else if ("女".equals(genderStr)) {
				this.gender = 2;
			} else {
				this.gender = 1;//无论什么情况都显示男
			}
		} catch (JSONException e) {
		}

		try {
			avatarUrl = json.getString("figureurl_qq_1");
		} catch (JSONException e) {
		}
	}

	private void parseWeibo(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		try {
			nickname = json.getString("name");
		} catch (JSONException e) {
		}
		try {
			String genderStr = json.getString("gender");
			if ("m".equals(genderStr)) {
				this.gender = 1;
			} else if ("f".equals(genderStr)) {
				this.gender = 2;
			} else {
				this.gender = 0;
			}
		} catch (JSONException e) {
		}

		try {
			avatarUrl = json.getString("profile_image_url");
		} catch (JSONException e) {
		}
	}

	private void parseRenRen(String response) throws JSONException {
		JSONObject resObj = new JSONObject(response);
		// If the "response" key is missing, this throws out of the method, so nothing at all is
		// parsed.
		JSONObject content = new JSONObject(resObj.getString("response"));
		try {
			nickname = content.getString("name");
		} catch (JSONException e) {
		}

		try {
			// Sex is nested under basicInformation. If that object or the key is missing, gender
			// stays at 0.
			JSONObject basicObj = new JSONObject(content.getString("basicInformation"));
			String genderStr = basicObj.getString("sex");
			if ("MALE".equals(genderStr)) {
				gender = 1;
			} else if ("FEMALE".equals(genderStr)) {
				gender = 2;
			} else {
				gender = 0;
			}
		} catch (JSONException e) {
		}

		try {
			JSONArray avatarArr = new JSONArray(content.getString("avatar"));

			// Holds the size of the URL picked so far. It starts as null, so the first entry with
			// a non-blank URL is taken.
			AvatarSize last = null;

			for (int index = 0; index < avatarArr.length(); index++) {
				JSONObject avatar = avatarArr.getJSONObject(index);

				// Example: entries TINY, LARGE, MAIN leave avatarUrl at LARGE's URL, because
				// MAIN's rank 3 is not above 4. A JSONException partway through keeps whatever was
				// picked before it.
				last = pickAvatar(avatar.getString("size"), avatar.getString("url"), last);
			}
		} catch (JSONException e) {
		}
	}

	private AvatarSize pickAvatar(String size, String url, AvatarSize last){
		// Blank URLs are skipped and leave the current pick unchanged.
		if(!StringUtils.isBlank(url)){
			AvatarSize current = avatarSizeOf(size);
			if(isLarger(current, last)){
				avatarUrl = url;
				last = current;
			}
		}
		return last;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGender() {
		return gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public static boolean isLarger(AvatarSize current, AvatarSize older) {
		// The comparison is strictly greater, so when two entries have the same size the earlier
		// one stays.
		if (older == null || current.getRank() > older.getRank())
			return true;
		else
			return false;
	}

	public static AvatarSize avatarSizeOf(String size) {
		// Matches enum constant names exactly, so a lower-case "large" matches nothing and yields
		// null.
		if (AvatarSize.LARGE.name().equals(size)) {
			return AvatarSize.LARGE;
		} else if (AvatarSize.MAIN.name().equals(size)) {
			return AvatarSize.MAIN;
		} else if (AvatarSize.HEAD.name().equals(size)) {
			return AvatarSize.HEAD;
		} else if (AvatarSize.TINY.name().equals(size)) {
			return AvatarSize.TINY;
		} else {
			return null;
		}
	}

	/**
	 * Ranks order the sizes from TINY at 1 up to LARGE at 4. They are used only to compare sizes.
	 */
	private static enum AvatarSize {
		LARGE {
			@Override
			public int getRank() {
				return 4;
			}
		},
		MAIN {
			@Override
			public int getRank() {
				return 3;
			}
		},
		HEAD {
			@Override
			public int getRank() {
				return 2;
			}
		},
		TINY {
			@Override
			public int getRank() {
				return 1;
			}
		};

		public abstract int getRank();
	}
}
