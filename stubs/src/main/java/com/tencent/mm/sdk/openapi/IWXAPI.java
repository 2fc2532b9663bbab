// Stand-in for the WeChat SDK (IWXAPI): a sign-in service, so a plain stand-in. The API reports that
// WeChat is not installed, so the code's own error path runs.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
