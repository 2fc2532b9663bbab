/*
 * Gives BaseLayout-based controls the same fragment-or-activity routing. Each constructor installs
 * a fresh BasePresenter through beginLeftSwitch, and inflateContent attaches the subclass layout
 * to this view. startActivityCompat starts an activity for a result through the weakly held
 * fragment if it is still there, and otherwise through the context cast to Activity.
 * onActivityResult3 is an empty hook where subclasses receive those results.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.presenter.BasePresenter;

import java.lang.ref.WeakReference;

public abstract class RCRelativeLayout extends BaseLayout {
	private WeakReference<Fragment> fragmentRef;

	public RCRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor calls this, so the presenter is in place before any subclass
		// constructor body runs.
		beginLeftSwitch();
	}

	public RCRelativeLayout(Context context) {
		super(context);
		beginLeftSwitch();
	}

	public RCRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		beginLeftSwitch();
	}

	private void beginLeftSwitch() {
		setPresenter(new BasePresenter<>());
	}

	public void inflateContent(Context context) {
		LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
		
	}

	public abstract int getInflateLayout();
	public void setFragmentRef(Fragment fragment){
		fragmentRef = new WeakReference<Fragment>(fragment);
	}
	public Fragment getFragment(){
		return fragmentRef != null ? fragmentRef.get() : null;
	}
	public void startActivityCompat(Intent intent,int requestCodeType){
		if(getFragment()!=null){
			getFragment().startActivityForResult(intent, requestCodeType);	
		}else{
			((Activity)getContext()).startActivityForResult(intent,requestCodeType);	
		}					
	}
	/**
	 * Does nothing here. Subclasses override it to act on results; RegisterProfileEditControl
	 * calls super first.
	 */
	@Override
	public void onActivityResult3(int requestCodeType,int resultCodeType,Intent intent){
		
	}
	
}
