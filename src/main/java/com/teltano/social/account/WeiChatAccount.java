/*
 * Wraps a copy of an existing SocialAccount. Its name matches the WEICHAT label, which
 * codeFromLabel maps to 1000.
 */
package com.teltano.social.account;

public class WeiChatAccount extends SocialAccount{
	public WeiChatAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "WeiChat";
    }
}
