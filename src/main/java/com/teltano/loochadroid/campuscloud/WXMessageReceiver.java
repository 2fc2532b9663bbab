package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.tencent.mm.sdk.openapi.b;

public class WXMessageReceiver extends BroadcastReceiver implements b {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.info("WXMessageReceiver", "onReceive action is ", intent.getAction());
		com.tencent.mm.sdk.openapi.a_2 api = com.tencent.mm.sdk.openapi.c.a(context, null);
		// Kept so the response callbacks, which get no context, can show toasts.
		this.context = context;
		if(api.a(intent, this)){

		}
	}

	@Override
	public void a(com.tencent.mm.sdk.d.a_2 req) {

	}

	@Override
	public void a(com.tencent.mm.sdk.d.b resp) {
		switch (resp.a()){
			case 1:
				ToastHelper.showToast(context, "get auth resp, processed here: errStr is " + resp.b + ", transaction is " + resp.c, Toast.LENGTH_SHORT);
				break;
			case 2:
				ToastHelper.showToast(context, "get message resp, processed here: errStr is " + resp.b + ", transaction is " + resp.c, Toast.LENGTH_SHORT);
				break;
		}
	}
}
