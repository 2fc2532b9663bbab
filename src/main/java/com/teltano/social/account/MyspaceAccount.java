/*
 * Account subtype built from an existing SocialAccount that adds a level and reports the platform
 * name "Myspace".
 */
package com.teltano.social.account;

public class MyspaceAccount extends SocialAccount{
	public MyspaceAccount(SocialAccount account) {
        super(account);
    }

    @Override
    public String getPlatformName() {
        return "Myspace";
    }

    /**
     * Not taken from the source account, so it starts at 0 until setLevel is called.
     */
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;    	
    }
   
}
