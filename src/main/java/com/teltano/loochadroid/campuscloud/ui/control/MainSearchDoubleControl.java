/*
 * A main-page search control that reuses MainSearchPkControl and changes only its compete-info
 * type, adapter, page layout and header.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.AdapterDoubleArea;
import com.teltano.loochadroid.ui.adapter.CursorListAdapter;

/**
 * 校园云服务首页-双节校区双节内容
 */
public class MainSearchDoubleControl extends MainSearchPkControl implements AbsMainPageControl.OnRefreshStatusChangedListener{

	public MainSearchDoubleControl(Context context) {
		super(context);
	}

	public MainSearchDoubleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getCompeteInfoType() {
		return 1;
	}

	@Override
	protected CursorListAdapter createAdapter() {
		return new AdapterDoubleArea(getContext());
	}

	private View headerView;

	@Override
	public View getHeaderView() {
		// The header is inflated on first request and then reused, so every caller gets the same
		// instance.
		if(headerView == null){
			headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_home_double_headerview,null);
		}
		return headerView;
	}

	@Override
	protected int getCampusMainPageLayout() {
		return R.layout.layout_campus_home_double_control;
	}

	@Override
	public boolean initControl() {
		// The refresh listener is registered only when the parent reports that initialisation
		// succeeded.
		boolean curAttach = super.initControl();
		if(curAttach){
			setOnRefreshStatusChangedListener(this);
		}
		return curAttach;
	}

	@Override
	public void onRefreshStarted() {

	}

	@Override
	public void onRefreshFinished() {

	}
}
