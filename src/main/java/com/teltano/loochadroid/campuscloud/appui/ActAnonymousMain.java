/*
 * Hosts the anonymous matching home screen, switching among four views in one layout: a page view
 * that yields a gender, a store view, a progress view and an answer view. Each view's presenter is
 * added to AnonymousHomePresenter. The views report back through onModeChanged, while the
 * presenter drives view switches through showLoading and hideLoading3. The gender field carries
 * the chosen or stored gender into the progress and answer animations. onResume sets the
 * login-dependent buttons.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousChatPageAnswerView;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousPageView;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousProgressView;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousStoreView;
import com.teltano.loochadroid.campuscloud.presenter.CountView;
import com.teltano.loochadroid.campuscloud.presenter2.AnonymousHomePresenter;
import com.teltano.loochadroid.campuscloud.view.LoadingView;

public class ActAnonymousMain extends SlidingContentActivity<CountView<LoadingView>> implements View.OnClickListener, ModeListener,LoadingView {

	private ImageView gotoLoginView;
	private ImageView gotoExitView;
	private ImageView gotoExperienceView;
	private AnonymousPageView pageView;
	private AnonymousStoreView storeView;
	private AnonymousProgressView progressView;
	private AnonymousChatPageAnswerView answerView;
	private ImageView storeSkipView;
	/**
	 * Stays 0 until set by the page selection, by setProgressValue, or by member data in
	 * onModeChanged.
	 */
	private int gender=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPresenter(new AnonymousHomePresenter());
		setHeaderHidden(true);
		setBodyLayout(R.layout.layout_anonymouse_main);
		gotoLoginView = (ImageView)findViewById(R.id.id_goto_login);
		gotoExitView = (ImageView)findViewById(R.id.id_goto_exit);
		gotoExperienceView = (ImageView)findViewById(R.id.id_goto_experience);
		gotoLoginView.setOnClickListener(this);
		gotoExitView.setOnClickListener(this);
		gotoExperienceView.setOnClickListener(this);

		pageView = (AnonymousPageView)findViewById(R.id.id_anony_page);
		storeView = (AnonymousStoreView)findViewById(R.id.id_anony_store);
		progressView = (AnonymousProgressView)findViewById(R.id.id_anony_progress);
		answerView = (AnonymousChatPageAnswerView)findViewById(R.id.id_anony_answer);

		pageView.setCallback(this);
		storeView.setListener(this);
		progressView.setListener(this);
		answerView.setCallback(this);
		storeSkipView = (ImageView)findViewById(R.id.id_store_skip);
		storeSkipView.setOnClickListener(this);

		getPresenter().addSubPresenter(pageView.getPresenter());
		getPresenter().addSubPresenter(storeView.getPresenter());
		getPresenter().addSubPresenter(progressView.getPresenter());
		getPresenter().addSubPresenter(answerView.getPresenter());

	}


	@Override
	protected void onResume() {
		super.onResume();
		if (LoochaSettings.isLoggedIn()) {
			gotoExitView.setVisibility(View.VISIBLE);
			gotoLoginView.setVisibility(View.GONE);
			gotoExperienceView.setVisibility(View.GONE);
		} else {
			gotoLoginView.setVisibility(View.VISIBLE);
			gotoExperienceView.setVisibility(View.VISIBLE);
			gotoExitView.setVisibility(View.GONE);
		}
		// If the progress view is still showing when the screen returns, it is replaced by the
		// answer view, whose left switch then starts.
		if(progressView.getVisibility() == View.VISIBLE){
			progressView.setVisibility(View.GONE);
			answerView.setVisibility(View.VISIBLE);
			answerView.beginLeftSwitch();
		}
	}

	@Override
	public void onClick(View v) {
		// The skip button empties the store and hides itself only while the store view is visible.
		// The id is forwarded to the presenter in every case.
		if (v.getId() == R.id.id_store_skip){
			if(storeView.getVisibility()==View.VISIBLE) {
				storeView.clearSays();
				storeSkipView.setVisibility(View.GONE);
			}
		}
		getPresenter().onResult(v.getId());
	}

	@Override
	public void showLoading() {
		// The guard stops repeated calls from resetting the store view or requesting members
		// again. The first call hides the page view, selects option 0 and asks the presenter to
		// load members with false.
		if (storeView.getVisibility() != View.VISIBLE) {
			pageView.setVisibility(View.GONE);
			storeView.setVisibility(View.VISIBLE);
			storeSkipView.setVisibility(View.VISIBLE);
			storeView.selectOption(0);
			getPresenter().loadMember(false);
		}
	}

	@Override
	public void hideLoading3() {
		// The same kind of guard applies: the answer view is set up once, started with the current
		// gender, and asked to fetch its questions.
		if (answerView.getVisibility() != View.VISIBLE) {
			pageView.setVisibility(View.GONE);
			storeView.setVisibility(View.GONE);
			storeSkipView.setVisibility(View.GONE);
			answerView.setVisibility(View.VISIBLE);
			answerView.setGenderAndStartAnimation(gender);
			answerView.getGpQuestions();
		}
	}

	@Override
	public void setProgressValue(int value) {
		gender = value;
	}

	@Override
	public void onModeChanged(int checkedId) {
		switch (checkedId) {
			// Logged-in users take their gender from getAnonymousMemberForUser and visitors from
			// getAnonymousMember. When no member exists, the previous gender value is kept.
			case R.id.id_find_her:
				answerView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (LoochaSettings.isLoggedIn()) {
					if (LoochaSettings.getAnonymousMemberForUser() != null) {
						gender=LoochaSettings.getAnonymousMemberForUser().gender;
					}
				} else {
					if (LoochaSettings.getAnonymousMember() != null) {
						gender=LoochaSettings.getAnonymousMember().gender;
					}
				}
				progressView.setGenderAndStartAnimation(gender);
				break;
			case R.id.id_anony_page:
				// The page's gender is stored before being reported, so later progress and answer
				// animations use it.
				gender = pageView.getSelectGender();
				getPresenter().onGenderSelected(gender);
				break;
			case R.id.id_anony_store:
				// When the store view finishes, the screen moves straight to the answer view.
				hideLoading3();
				break;
		}
	}

}
