/*
 * A WebView that lets one TouchInterceptor veto touch handling: each event goes to the WebView
 * first, and the interceptor's answer is then combined with the WebView's own result.
 */
package com.teltano.loochadroid.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CampusWebView extends WebView {

	@SuppressLint("NewApi")
	public CampusWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public CampusWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CampusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusWebView(Context context) {
		super(context);
	}

	/**
	 * This overload takes a TouchInterceptor, not a View.OnTouchListener, so it does not replace
	 * the standard listener; passing null removes the interceptor.
	 */
	public void setOnTouchListener(TouchInterceptor onTouchListener){
		this.touchListener = onTouchListener;
	}

	private TouchInterceptor touchListener;
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean status = super.onTouchEvent(event);
		if(touchListener != null){
			// intercept is evaluated first, so it sees every event even when the WebView returned
			// false; the event counts as handled only if both return true.
			status = touchListener.intercept(event) && status;
		}
		return status;
	}

	public interface TouchInterceptor{
		 boolean intercept(MotionEvent event);
	}
}
