/*
 * Shows the topic list under a two-tab title bar. Tab 0 shows topics, and tab 1 switches the
 * NewTopicControl into tucao mode. The starting tab comes from the "key_topic_sort" preference,
 * and a double tap on the header refreshes the list.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.view.TitleRadioBar;
import com.teltano.loochadroid.ui.controls.NewTopicControl;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.BasePresenter;

/**
 * @ClassName: ActCampusTopicList
 * @Description: 话题列表页
 */
public class ActCampusTopicList extends SlidingContentActivity implements
		TitleRadioBar.TitleRadioBarClickListener {
	private TitleRadioBar titleRadioBar;

	private NewTopicControl topicControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicControl = new NewTopicControl(this);
		setBody(topicControl);
		View rootView = getLayoutInflater().inflate(
				R.layout.layout_home_customer_title_bar, null);
		titleRadioBar = (TitleRadioBar) rootView
				.findViewById(R.id.id_title_radio_bar);
		titleRadioBar.setOnTitleRadioBarClickLister(this);
		setCustomTitleBar(rootView);
		ColorStateList textColorStateList = getResources().getColorStateList(
				R.color.bg_title_tab_txt_black);
		titleRadioBar.leftButton.setTextColor(textColorStateList);
		titleRadioBar.rightButton.setTextColor(textColorStateList);
		titleRadioBar.setTitle(0, getString(R.string.topic));
		titleRadioBar.setTitle(1, getString(R.string.tucao));
		// Only a stored value of 1 picks tab 1; the fallback 3 and any other value pick tab 0.
		int defaultSort =AppHelper.getIntPrefInFile(this, "key_topic_sort", "loocha_preference.xml",
				3);
		switch (defaultSort) {
			case 1:
				titleRadioBar.checkTab(1);
				break;
			default:
				titleRadioBar.checkTab(0);
				break;
		}
		// The bar is shown only after its texts, colours and starting tab are set.
		showCustomTitleBar();
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(topicControl.getPresenter());
	}


	@Override
	public void onTabChanged(int checkedId) {
		// Ids other than 0 and 1 leave the mode unchanged.
		if (checkedId == 0) {
			topicControl.setTucaoMode(false);
		} else if (1 == checkedId) {
			topicControl.setTucaoMode(true);
		}
	}

	@Override
	protected void onHeadDoubleTap() {
		// Double-tapping the header reloads the list through the control's onRefresh.
		topicControl.onRefresh();
	}
}
