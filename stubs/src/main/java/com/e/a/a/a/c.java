// Stand-in for the Renren sign-in SDK (its authorization page): a sign-in service, so a plain stand-in. Its sign-in
// page cannot be had, so the page is blank and the screen reports the error and closes.
package com.e.a.a.a;

import com.teltano.login.AuthUrlProvider;

public final class c implements AuthUrlProvider {
    private static final c INSTANCE = new c();

    public static c getInstance() {
        return INSTANCE;
    }

    @Override
    public String getAuthUrl() {
        return "about:blank";
    }
}
