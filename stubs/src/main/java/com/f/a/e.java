// Stand-in for the Sina Weibo sign-in SDK (its authorization page): a sign-in service, so a plain stand-in. Its sign-in
// page cannot be had, so the page is blank and the screen reports the error and closes.
package com.f.a;

import com.teltano.login.AuthUrlProvider;

public final class e implements AuthUrlProvider {
    private static final e INSTANCE = new e();

    public static e getInstance() {
        return INSTANCE;
    }

    @Override
    public String getAuthUrl() {
        return "about:blank";
    }
}
