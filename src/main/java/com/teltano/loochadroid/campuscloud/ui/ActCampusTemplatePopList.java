/*
 * Three-tab ranking page: tab one shows a CampusTemplatePopList in mode 0, tab two one in mode 1,
 * and tab three a BestWorksControl. The radio group listener calls onRetry, isLoggedIn or
 * onScrollEnd. Each of these hides the other two views and pauses and stops their presenters, then
 * shows, starts and resumes its own view. On first use, each builds its view, adds it to the tab
 * container below the tab bar, and registers the view's presenter under the page's BasePresenter.
 * Views are kept after first use, so switching back reuses them.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.BestWorksControl;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplatePopList;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

public class ActCampusTemplatePopList extends SlidingContentActivity {

	/**
	 * Each view below stays null until its tab is first chosen, then is kept for the life of the
	 * page.
	 */
	private CampusTemplatePopList popularList;
	private CampusTemplatePopList latestList;
	private BestWorksControl bestWorksControl;
	private RelativeLayout tabContainer;

	private String activityId;
	private String type;
	private int template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		// Template defaults to 2; it is passed to both lists but not to the best-works control.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (StringUtils.isBlank(title)) {
			setTitleResId(R.string.top_ten_pop_list);
		} else {
			setTitleText(title);
		}
		// The body layout must be in place before the tab views are looked up below.
		setBodyLayout(R.layout.layout_template_ranks);
		// The presenter is set before any tab is built, because each tab adds its presenter to it.
		setPresenter(new BasePresenter());
		tabContainer = (RelativeLayout) findViewById(R.id.id_group_layout);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_tab_layout);
		// Checking the first radio button at the end of onCreate goes through this listener when
		// that button was not already checked, which builds the popular list.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.id_tab_radio1) {
					onRetry();
				} else if (checkedId == R.id.id_tab_radio2) {
					isLoggedIn();
				} else if (checkedId == R.id.id_tab_radio3) {
					onScrollEnd();
				}
			}
		});
		((RadioButton) findViewById(R.id.id_tab_radio1)).setChecked(true);
	}

	/**
	 * Builds fresh params on each call so that tab content fills the container and sits below the
	 * tab bar instead of covering it.
	 */
	private RelativeLayout.LayoutParams isToastShowing() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.id_tab_layout);
		return params;
	}

	/**
	 * Tab one, the mode 0 list. After each switch, only the chosen tab's presenter is started and
	 * resumed.
	 */
	public void onRetry() {
		if (latestList != null) {
			latestList.setVisibility(View.GONE);
			latestList.getPresenter().onPause();
			latestList.getPresenter().onStop();
		}
		if (bestWorksControl != null) {
			bestWorksControl.setVisibility(View.GONE);
			bestWorksControl.getPresenter().onPause();
			bestWorksControl.getPresenter().onStop();
		}
		// The view is built and registered only on the first visit, so each presenter is added to
		// the page presenter once.
		if (popularList == null) {
			popularList = new CampusTemplatePopList(this);
			popularList.setModeAndActivity(0, activityId);
			popularList.setType(type);
			popularList.setTemplate(template);
			popularList.inflateContent(this);
			tabContainer.addView(popularList, isToastShowing());

			getPresenter().addSubPresenter(popularList.getPresenter());
		}
		popularList.setVisibility(View.VISIBLE);
		popularList.getPresenter().onStart();
		popularList.getPresenter().onResume();
	}

	/**
	 * Tab two: the same steps for the mode 1 list.
	 */
	public void isLoggedIn() {
		if (popularList != null) {
			popularList.setVisibility(View.GONE);
			popularList.getPresenter().onPause();
			popularList.getPresenter().onStop();
		}
		if (bestWorksControl != null) {
			bestWorksControl.setVisibility(View.GONE);
			bestWorksControl.getPresenter().onPause();
			bestWorksControl.getPresenter().onStop();
		}
		if (latestList == null) {
			latestList = new CampusTemplatePopList(this);
			latestList.setModeAndActivity(1, activityId);
			latestList.setType(type);
			latestList.setTemplate(template);
			latestList.inflateContent(this);
			tabContainer.addView(latestList, isToastShowing());

			getPresenter().addSubPresenter(latestList.getPresenter());
		}
		latestList.setVisibility(View.VISIBLE);
		latestList.getPresenter().onStart();
		latestList.getPresenter().onResume();
	}

	/**
	 * Tab three: the same steps for the best-works control, which receives the activity id and
	 * type but no template.
	 */
	public void onScrollEnd() {
		if (latestList != null) {
			latestList.setVisibility(View.GONE);
			latestList.getPresenter().onPause();
			latestList.getPresenter().onStop();
		}
		if (popularList != null) {
			popularList.setVisibility(View.GONE);
			popularList.getPresenter().onPause();
			popularList.getPresenter().onStop();
		}
		if (bestWorksControl == null) {
			bestWorksControl = new BestWorksControl(this);
			bestWorksControl.setActivityId(activityId);
			bestWorksControl.setType(type);
			bestWorksControl.inflateContent(this);
			tabContainer.addView(bestWorksControl, isToastShowing());

			getPresenter().addSubPresenter(bestWorksControl.getPresenter());
		}
		bestWorksControl.setVisibility(View.VISIBLE);
		bestWorksControl.getPresenter().onStart();
		bestWorksControl.getPresenter().onResume();
	}
}
