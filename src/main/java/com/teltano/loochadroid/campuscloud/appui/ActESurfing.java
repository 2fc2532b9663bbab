/*
 * Variant of the entertainment centre with its own layout, title and CampusAppNavPresenter. It
 * reuses the parent's onClick, so a tap on any of its five entries reaches the presenter's
 * onResult with the view id.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.CampusAppNavPresenter;
import com.teltano.loochadroid.ui.view.NavigationImageButton;

/**
 * 电信
 * 
 */
public class ActESurfing extends ActEntertainmentCenter {
	private View greenOlympicView,eJobView,appRecommendView,schoolInternetPwdView,mobileInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate already sets the parent's layout and presenter and calls initViews2,
		// which runs this override against the parent layout. These lines then replace the layout
		// and the presenter and run it again.
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_mine_plus_e_surfing);
		setPresenter(new CampusAppNavPresenter());
		initViews2();
	}

	@Override
	protected void initViews2() {
		setNavigationType(NavigationImageButton.NavigationType.BACK);
		setTitleResId(R.string.str_mine_plus_e_surfing);
		greenOlympicView = findViewById(R.id.id_green_olympic);
		eJobView = findViewById(R.id.id_e_job);
		appRecommendView = findViewById(R.id.id_app_recommend);
		schoolInternetPwdView = findViewById(R.id.id_school_internet_pwd);
		mobileInfoView = findViewById(R.id.id_mobile_info);
		View[] views = new View[]{greenOlympicView,eJobView,appRecommendView,schoolInternetPwdView,mobileInfoView};
		for(View value : views){
			// The null check skips any id not found in the current layout, as can happen on the
			// first run against the parent layout.
			if(null != value){
				value.setOnClickListener(this);
			}
		}
	}
}
