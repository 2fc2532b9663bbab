/*
 * Progress dialog that shows a custom loading view with a message. A message set before onCreate
 * is kept in a field and applied once the view exists; later messages go straight to the view.
 * dismiss stops the loading animation before closing.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.view.CustomProgressView;

public class CustomProgressDialog extends ProgressDialog {

	private CharSequence message;
	private CustomProgressView progressView;
	private Context context;
	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_progress_bar);
		progressView = (CustomProgressView) this.findViewById(R.id.id_custom_progress_view);
		progressView.setMessage(message);
	}

	@Override
	public void show() {
		try {
			// Shows and starts the animation only for an Activity context that is not finishing.
			// Other contexts never show, and exceptions from showing are printed and swallowed.
			if(context instanceof Activity){
				if(!((Activity)context).isFinishing()){
					super.show();
					progressView.startLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		if(progressView!=null){
			progressView.stopLoading();	
		}
		super.dismiss();
	}

	@Override
	public void setMessage(CharSequence message) {
		
		if(progressView==null){
			this.message = message;
		}else{
			progressView.setMessage(message);					
		}
	}
	public void setMessageRes(int resId){
		if(context!=null){
			setMessage(context.getString(resId));
		}
	}
	
}
