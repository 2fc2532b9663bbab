/*
 * Wraps a copy of an existing SocialAccount and reports the platform name "RenRen".
 */
package com.teltano.social.account;

public class RenrenAccount extends SocialAccount{
	public RenrenAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "RenRen";
    }
}
