/*
 * Passes incoming intents to the WeChat SDK, which calls back onReq or onResp on this object.
 * Responses of type 1 or 2 are shown in a short toast with their error string and transaction;
 * other types and all requests are ignored.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXMessageReceiver extends BroadcastReceiver implements IWXAPIEventHandler {

	/**
	 * Saved in onReceive so the callbacks, which receive no context, can show toasts; it holds the
	 * context from the latest broadcast.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.info("WXMessageReceiver", "onReceive action is ", intent.getAction());
		// A new API object is created for each broadcast, with a null app id.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		this.context = context;
		if(api.handleIntent(intent, this)){

		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()){
			case 1:
				ToastHelper.showToast(context, "get auth resp, processed here: errStr is " + resp.errStr + ", transaction is " + resp.transaction, Toast.LENGTH_SHORT);
				break;
			case 2:
				ToastHelper.showToast(context, "get message resp, processed here: errStr is " + resp.errStr + ", transaction is " + resp.transaction, Toast.LENGTH_SHORT);
				break;
		}
	}
}
