// Stand-in for the WeChat SDK (BaseResp): a sign-in service, so a plain stand-in. The API reports that
// WeChat is not installed, so the code's own error path runs.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    /**
     * Holds only three of the SDK's error codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
