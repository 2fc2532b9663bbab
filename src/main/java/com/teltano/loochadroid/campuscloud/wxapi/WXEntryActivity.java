/*
 * Receives callbacks from the WeChat SDK. onCreate builds the IWXAPI from the wechat_app_id string
 * and passes the launch intent to handleIntent, which calls back onReq or onResp on this activity.
 * onResp handles two kinds of response. A login (SendAuth) result is checked against a stored
 * state value, and only then is its auth code passed to the WeChat login provider. A share result
 * is routed by its transaction prefix to the matching share handler and that handler's host. Each
 * branch of onResp ends with finish().
 */
package com.teltano.loochadroid.campuscloud.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.login.AuthManager;
import com.teltano.login.auth.WeChatLoginHandler;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.callback.ShareManager;
import com.teltano.share.WeChatShareHandler;
import com.teltano.share.WeChatSessionShareHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private String appId;
    /**
     * Created in onCreate and used there only, to dispatch the incoming intent.
     */
    private IWXAPI api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(this, appId, false);
        // handleIntent reads the SDK extras from the intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged. Unlike onResp, this path does not finish the activity.
        AppLogger.debug("WX",new Object[]{"onReq"});
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLogger.debug("WX",new Object[]{"onResp"});

        WeChatShareHandler handler = null;
        String shareTo = null;
        // Login responses go here. The instanceof test is also false for null, so a null response
        // falls to the last else.
        if (resp instanceof SendAuth.Resp) {
            SharedPreferences preference = AppHelper.getAppContext().getSharedPreferences("share_token", 0);
            String key = preference.getString("key_weichat_state","");
            // A login response is acted on only when a non-empty state is stored under
            // key_weichat_state in the share_token preferences and it equals the response's state.
            // Otherwise the activity just closes.
            if(TextUtils.isEmpty(key) || !TextUtils.equals(((SendAuth.Resp)resp).state,key)){
                finish();
            }else {
                // 登陆
                switch (resp.errCode) {
                    case -4:
                        // 被拒绝
                        ToastHelper.showToast(this, resp.errStr, Toast.LENGTH_SHORT);
                        break;
                    case -2:
                        // 取消
                        break;
                    case 0:
                        // 登陆成功
                        String authCode = ((SendAuth.Resp) resp).code;
                        // The provider registered as "WeiChat" is cast to WeChatLoginHandler and
                        // given the one-time code through requestAccessToken.
                        WeChatLoginHandler loginHandler = (WeChatLoginHandler) AuthManager.getProvider("WeiChat");
                        loginHandler.requestAccessToken(authCode);
                        break;
                }
                // Codes other than -4, -2 and 0 match no case and do nothing, but every outcome
                // still closes the activity here.
                finish();
            }
        }else if(resp!=null){
            // the transaction prefix tells which share target the request was sent to
            if(resp.transaction.startsWith(String.valueOf(1))){
                // A transaction starting with "1" selects the "WeiChat" handler and one starting
                // with "0" selects "WeiChatSession". shareTo carries that name on to the host's
                // onComplete.
                handler = (WeChatShareHandler) (Object) ShareManager.getHandler("WeiChat");
                shareTo = "WeiChat";
            }else if(resp.transaction.startsWith(String.valueOf(0))){
                handler = (WeChatSessionShareHandler) (Object) ShareManager.getHandler("WeiChatSession");
                shareTo = "WeiChatSession";
            }
            // The host hears about the result only when a handler matched and it has share content
            // with a host. Otherwise nothing is reported and the activity just closes.
            if(handler != null && handler.getShareContent()!=null && handler.getShareContent().getHost()!=null) {
                switch (resp.errCode) {
                    // A user cancel reports nothing to the host.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        ToastHelper.showToast(this, resp.errStr, Toast.LENGTH_SHORT);
                        handler.getShareContent().getHost().onFailed("WeiChat",0);
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        final WeChatShareHandler finalHandler = handler;
                        // reportShare runs on its own new thread, so onComplete and the success
                        // toast below do not wait for it.
                        new Thread(){
                            @Override
                            public void run() {
                                finalHandler.reportShare(finalHandler.getShareContent());
                            }
                        }.start();
                        handler.getShareContent().getHost().onComplete("WeiChat",shareTo);
                        AppHelper.showToastWithType(getString(R.string.weichat_publish_success), Toast.LENGTH_SHORT, 1);
                        break;
                    // Any other non-OK code is reported to the host as a failure with code 0.
                    default:
                        handler.getShareContent().getHost().onFailed("WeiChat",0);
                        break;
                }

            }

            finish();
        }else{
            // A null response is ignored apart from closing.
            finish();
        }

    }

}
