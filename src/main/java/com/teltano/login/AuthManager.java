/*
 * Keeps one process-wide registry that maps a platform string to its login or share handler. The
 * constructor registers six handlers, each keyed by its getPlatform() value. Callers look handlers
 * up through the static getProvider.
 */
package com.teltano.login;

import com.teltano.login.auth.BaseLoginHandler;
import com.teltano.login.auth.WeChatLoginHandler;
import com.teltano.share.MyspaceShareHandler;
import com.teltano.share.RenRenShareHandler;
import com.teltano.share.SinaShareHandler;
import com.teltano.share.TencentShareHandler;
import com.teltano.share.WeChatSessionShareHandler;

import java.util.HashMap;

public class AuthManager {
    private static AuthManager instance;
    protected HashMap<String, BaseLoginHandler> providers = new HashMap<>();

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * registries.
     */
    public static synchronized AuthManager getInstance() {
        if(instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    protected AuthManager() {
        registerProvider(new MyspaceShareHandler());
        registerProvider(new SinaShareHandler());
        registerProvider(new TencentShareHandler());
        registerProvider(new RenRenShareHandler());
        registerProvider(new WeChatLoginHandler());
        registerProvider(new WeChatSessionShareHandler());
    }

    protected void registerProvider(BaseLoginHandler provider) {
        // A later handler with the same platform key replaces an earlier one, so registration
        // order decides which one wins.
        providers.put(provider.getPlatform(), provider);
    }

    public static BaseLoginHandler getProvider(String platform) {
        // Returns null for a platform that no handler registered.
        return getInstance().providers.get(platform);
    }
}
