/*
 * Account subtype that copies an existing SocialAccount and reports the platform name "Campus".
 */
package com.teltano.social.account;

public  class CampusAccount extends SocialAccount{
	public CampusAccount(SocialAccount account) {
        super(account);
    }

	private boolean enabled;
    @Override
    public String getPlatformName() {
        return "Campus";
    }

    public boolean isEnabled() {
        return enabled;
    }
}
