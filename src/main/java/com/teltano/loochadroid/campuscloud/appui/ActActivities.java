/*
 * Hosts the activities screen. onCreate puts a MainActivitiesView in the body, installs a
 * BaseFragment presenter and adds the view's own presenter to it as a sub-presenter. The class
 * also keeps the roll title and the page switch view in step. Page scrolls move the title, and
 * title item selections set the current page.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.ActivitiesSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.MainActivitiesView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BaseViewPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.BaseFragment;
import com.teltano.loochadroid.campuscloud.ui.view.RollTitle;
import com.teltano.loochadroid.campuscloud.view.BaseView;
import com.teltano.loochadroid.utils.GestureDirection;

/**
 * The ActivityConfig annotation marks this screen as needing a logged-in user.
 */
@ActivityConfig(needLogin = true)
public class ActActivities extends SlidingContentActivity<BaseViewPresenter<BaseView>>
		implements InfiniteTabSwitchView.PageScrollListener,
		BaseView, RollTitle.OnRollTitleItemClickListener{

	ActivitiesSwitchView switchView;
	RollTitle rollTitle;
	MainActivitiesView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView =	new MainActivitiesView(this);
		setBody(mainView);

		BaseFragment mainActivityPresenter = new BaseFragment();
		setPresenter(mainActivityPresenter);
		// This runs after setPresenter, so getPresenter returns the BaseFragment just installed,
		// which then owns the body view's presenter.
		getPresenter().addSubPresenter(mainView.getPresenter());
		setTitleResId(R.string.actvitiy);
	}

	@Override
	public boolean canSelectItem(int index) {
		// Returns false for every index.
		return false;
	}

	@Override
	public void onItemSelected(int index) {
		switchView.setCurrentPage(index);
	}

	@Override
	public int getCurrentPopItemIndex() {
		return 0;
	}

	@Override
	public void onPageScroll(int currentPosition, int nextPosition, float offset, int pixelOffset, GestureDirection direction) {
		// Passes the next page, the swipe direction and the fractional offset, so the title moves
		// along with the gesture.
		rollTitle.onItemScroll(nextPosition, direction, true, offset);
	}

	@Override
	public void onPageSelected(int currentPosition, GestureDirection direction) {
	}
}
