/*
 * Wraps a copy of an existing SocialAccount and reports the platform name "Sina".
 */
package com.teltano.social.account;

public class SinaAccount extends SocialAccount{
	public SinaAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "Sina";
    }
}
