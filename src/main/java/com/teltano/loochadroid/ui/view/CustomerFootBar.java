/*
 * A RelativeLayout that hides itself when any view passed to setTouchDismissView is touched.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomerFootBar extends RelativeLayout implements View.OnTouchListener{

	public CustomerFootBar(Context context) {
		super(context);
	}
	
	public CustomerFootBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomerFootBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTouchDismissView(View view){
		if(null != view){
			view.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setVisibility(View.GONE);
		// Returns false, so the touched view still handles the event after the bar is hidden.
		return false;
	}
}
