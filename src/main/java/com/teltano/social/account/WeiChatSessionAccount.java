/*
 * Wraps a copy of an existing SocialAccount. Its name matches the WEICHATSESSION label, which
 * codeFromLabel also maps to 1000.
 */
package com.teltano.social.account;

public class WeiChatSessionAccount extends SocialAccount{
	public WeiChatSessionAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "WeiChatSession";
    }
}
