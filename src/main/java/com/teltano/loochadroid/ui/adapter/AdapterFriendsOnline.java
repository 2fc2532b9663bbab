/*
 * Friend-list adapter in which a row click, with the default clickAction 0, makes the username
 * stored in the clicked view's indexPosition tag the current account. It then closes the hosting
 * Activity unless setFinishOnClick(false) was called.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.util.ToastHelper;

public class AdapterFriendsOnline  extends AdapterFriends{
	private boolean finishOnClick=true;
	public int clickAction=0;//0-切换帐号
	public AdapterFriendsOnline(Context context) {
		super(context);
	}

	@Override
	protected void handleItemClick(View view) {
		String username = (String)view.getTag(R.id.indexPosition);
		AppConfig config = AppConfig.getInstance();
		if(config != null){
			switch(clickAction){
			case 0:
				config.setCurrentAccount(username);
				break;
			}

			// The cast requires the adapter's context to be an Activity.
			if(finishOnClick) ((Activity)getContext()).finish();
		}else{
			// Shown instead of switching accounts when AppConfig has no instance.
			ToastHelper.showToast(getContext(), "Config Permission!", Toast.LENGTH_SHORT);
		}
	}

	public void setFinishOnClick(boolean value){this.finishOnClick = value;}

}
