/*
 * Shows a collection list for the user id from the "userId" extra, or for the logged-in user when
 * that id is blank or absent. It also passes an optional "GRAPH_ID" extra through to the control.
 * The CampusCollectionControl is configured, inflated and asked for its first page before it
 * becomes the body, and its presenter is registered under a fresh BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusCollectionControl;
import com.teltano.loochadroid.utils.StringUtils;

/*
 * 收藏
 * */
@ActivityConfig(needLogin = true)
public class ActCampusCollection extends SlidingContentActivity {

	private CampusCollectionControl collectionControl;
    private String userId;
	private String graphId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if( getIntent() != null )
			if(getIntent().hasExtra("userId"))
				userId = getIntent().getStringExtra("userId");
		if(getIntent() != null){
			if(getIntent().hasExtra("GRAPH_ID")){
				graphId = getIntent().getStringExtra("GRAPH_ID");
			}
		}
		// A missing extra leaves userId null, which counts as blank here, so the page falls back
		// to the logged-in user.
		if(StringUtils.isBlank(userId))
			userId = LoochaSettings.getLoginUserId();
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.collection);
		collectionControl = new CampusCollectionControl(this);
		// Both ids are given to the control before it is inflated and loads its first page.
		collectionControl.setOtherUserId(userId);
		collectionControl.setGraphId(graphId);
		collectionControl.inflateContent(this);
		collectionControl.loadFirstPage();
		setBody(collectionControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(collectionControl.getPresenter());
	}


}
