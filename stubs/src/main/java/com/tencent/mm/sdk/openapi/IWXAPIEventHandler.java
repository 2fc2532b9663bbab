// Stand-in for the WeChat SDK (IWXAPIEventHandler): a sign-in service, so a plain stand-in. The API reports that
// WeChat is not installed, so the code's own error path runs.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
