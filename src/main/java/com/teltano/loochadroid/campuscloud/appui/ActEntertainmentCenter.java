/*
 * Entertainment centre menu whose entries all pass their view id to the presenter's onResult,
 * leaving CampusFunNavPresenter to decide what each tap opens. onCreate sets the layout and
 * presenter and then calls initViews2, which subclasses override to wire their own entries.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.HeaderPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.CampusFunNavPresenter;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.mvp.view.MessageView;

/***
 * 娱乐中心
 * 
 */
public class ActEntertainmentCenter extends SlidingContentActivity<HeaderPresenter<MessageView>> implements	View.OnClickListener,MessageView{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_mine_plus_entertainment_center);
		setPresenter(new CampusFunNavPresenter());
		initViews2();
	}
	
	/**
	 * This hook also runs inside onCreate for subclasses, which is where ActESurfing's override is
	 * first called.
	 */
	protected void initViews2(){
		setNavigationType(NavigationImageButton.NavigationType.BACK);
		setTitleResId(R.string.str_mine_plus_entertainment_center);
		View[] views = new View[]{findViewById(R.id.id_gift),findViewById(R.id.id_test),findViewById(R.id.id_we_video),findViewById(R.id.id_tao_space),findViewById(R.id.id_pair_boll),findViewById(R.id.id_daqian_world),findViewById(R.id.id_challenge)};
		for(View value : views){
			// An entry missing from the current layout gives null and is left without a listener.
			if(null != value){
				value.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Relies on the presenter that onCreate has already set.
		getPresenter().onResult(v.getId());
	}
}
