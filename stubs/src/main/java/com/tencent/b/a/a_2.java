// Stand-in for the Tencent Weibo sign-in SDK (its authorization page): a sign-in service, so a plain stand-in. Its sign-in
// page cannot be had, so the page is blank and the screen reports the error and closes.
package com.tencent.b.a;

import com.teltano.login.AuthUrlProvider;

public final class a_2 implements AuthUrlProvider {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public String getAuthUrl() {
        return "about:blank";
    }
}
