/*
 * Holds one user's profile and sharing state for a social platform: display fields, a token and
 * secret, scopes, the content to share, and shared, bound and consumed flags. Platform subclasses
 * are built from a plain account through the copy constructor and override getPlatformName, whose
 * base value is empty. The share callback is held strongly through setHost or weakly from the
 * first constructor. PlatformType maps platform labels to numeric codes.
 */
package com.teltano.social.account;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.model.server.MContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SocialAccount {
	/**
	 * 昵称
	 */
	private String nickname;
	private String userName;
	/**
	 * 头像url
	 */
	private String avatarUrl;
	private String displayName;
	private List<String> tags;
	private boolean verified;
	/**
	 * Strong reference set through setHost. While it is null, getHost falls back to hostRef.
	 */
	private ShareCallback host;
	/**
	 * Weak reference set by the first constructor, so the account does not by itself keep the
	 * callback alive.
	 */
	private WeakReference<ShareCallback> hostRef;
	//是否被消耗
	private boolean consumed;
	//分享的内容
	private MContent content;
	private boolean shared;
	private String accessSecret;
	private int followerCount;
	private boolean bound;
	private List<String> scopes;

	private String token;

	/**
	 * Each platform carries a code and a label. WEICHATSESSION shares code 1000 with WEICHAT, so
	 * the code alone does not tell those two apart.
	 */
	public enum PlatformType {
		SINA {
			@Override
			public int getCode() {
				return 1;
			}

			@Override
			public String getLabel() {
				return "Sina";
			}
		},
		TENCENT {
			@Override
			public int getCode() {
				return 10;
			}

			@Override
			public String getLabel() {
				return "Tecent";
			}
		},
		RENREN {
			@Override
			public int getCode() {
				return 100;
			}

			@Override
			public String getLabel() {
				return "RenRen";
			}
		},
		WEICHAT {
			@Override
			public int getCode() {
				return 1000;
			}

			@Override
			public String getLabel() {
				return "WeiChat";
			}
		},
		WEICHATSESSION {
			@Override
			public int getCode() {
				return 1000;
			}

			@Override
			public String getLabel() {
				return "WeiChatSession";
			}
		};

		public abstract int getCode();
		public abstract String getLabel();

		/**
		 * Scans for an exact, case-sensitive label match and returns 0 for a null or unknown
		 * label. For example, "RenRen" gives 100 and "renren" gives 0.
		 */
		public static int codeFromLabel(String label) {
			int code = 0;
			PlatformType[] types = PlatformType.values();
			for (PlatformType type : types) {
				if (type.getLabel().equals(label)) {
					code = type.getCode();
					break;
				}
			}
			return code;
		}
	};


	public SocialAccount(ShareCallback host) {
		this.hostRef = new WeakReference<ShareCallback>(host);
	}

	/**
	 * Copies the profile fields, both host references, the content, the shared flag, the secret
	 * and the follower count. consumed is reset to false, and bound, scopes and token are not
	 * copied, so they start at their defaults. The tags list and hostRef are shared with the
	 * source, not duplicated.
	 */
	public SocialAccount(SocialAccount socialAccount) {
		this.nickname = socialAccount.nickname;
		this.userName = socialAccount.userName;
		this.avatarUrl = socialAccount.avatarUrl;
		this.displayName = socialAccount.displayName;
		this.tags = socialAccount.tags;
		this.verified = socialAccount.verified;
		this.host = socialAccount.host;
		this.hostRef = socialAccount.hostRef;
		consumed = false;
		this.content = socialAccount.content;
		this.shared = socialAccount.shared;
		this.accessSecret = socialAccount.accessSecret;
		this.followerCount = socialAccount.followerCount;
	}

	/**
	 * A base account returns an empty name, and each subclass returns its own.
	 */
	public String getPlatformName() {
		return "";
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public final List<String> getScopes() {
		return scopes;
	}

	public final void setScopes(List<String> scopes) {
		this.scopes = scopes;
	}

	/**
	 * Creates the list on first use, so adding works with no scopes set or after setScopes(null).
	 * Duplicates are kept.
	 */
	public final void addScope(String scope) {
		if(scopes == null) {
			scopes = new ArrayList<>();
		}
		scopes.add(scope);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	//优先返回强引用，否则取弱引用
	public ShareCallback getHost() {
		return host != null ? host : (hostRef != null ? hostRef.get() : null);
	}

	public void setHost(ShareCallback host) {
		this.host = host;
	}

	/**
	 * Returns the previous flag and leaves the flag true. The first call returns false and every
	 * later call returns true, so only the first caller sees an unconsumed account.
	 */
	public boolean checkAndMarkConsumed() {
		boolean rtn = consumed;
		if(consumed == false) {
			consumed = true;
		}
		return rtn;
	}

	public MContent getContent() {
		return content;
	}

	public void setContent(MContent content) {
		this.content = content;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}
}
