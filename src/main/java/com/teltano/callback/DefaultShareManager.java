/*
 * Creates the shared manager on first request with the base handlers plus Campus; getInstance must
 * run before ShareManager's static lookups.
 */
package com.teltano.callback;

import com.teltano.share.CampusShareHandler;

public class DefaultShareManager extends ShareManager {
    private DefaultShareManager() {
    	super();
    	registerHandler(new CampusShareHandler());
    }
    
    public static synchronized ShareManager getInstance() {
    	if(instance == null) {
    		instance = new DefaultShareManager();
    	}
    	return instance;
    }
}
