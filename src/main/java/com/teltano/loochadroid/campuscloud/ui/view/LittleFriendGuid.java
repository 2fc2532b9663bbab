/*
 * Shows a translucent dialog built from the guide layout, and any tap on its close view dismisses
 * it. The dialog registers itself as the close view's only click listener.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;

public class LittleFriendGuid extends Dialog implements View.OnClickListener{
	private Context context;
	private View guidView;
	private View closeButton;
	
	public LittleFriendGuid(Context context) {
		super(context, R.style.CustomDialog_Translucent);
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.layout_little_friend_guid, null);
		guidView = view.findViewById(R.id.id_guid);
		closeButton = view.findViewById(R.id.id_guid_close);
		closeButton.setOnClickListener(this);
		setContentView(view);
	}
	@Override
	public void onClick(View v) {
		// The close view is the only view given this listener, so every click that reaches here
		// closes the guide.
		dismiss();
		
	}

}
