/*
 * Wraps a copy of an existing SocialAccount. Its name "Tecent" equals the TENCENT label in
 * PlatformType, so codeFromLabel maps it to 10.
 */
package com.teltano.social.account;

public class TencentAccount extends SocialAccount{
	public TencentAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "Tecent";
    }
}
