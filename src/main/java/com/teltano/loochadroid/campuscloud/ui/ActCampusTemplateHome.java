/*
 * Hosts a CampusTemplateControl for one activity as a secondary page. onCreate copies the title,
 * activity id, type and template from the intent into fields before calling super.onCreate.
 * showLoading then builds the control once from those fields and adds it with scaled page margins,
 * while applyExitAnimation sets the page title. Lifecycle calls and activity results are forwarded
 * to the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

@ActivityConfig(needLogin = true)
public class ActCampusTemplateHome extends SecondaryPageActivity {

	private String activityId;
	private CampusTemplateControl control;
	private String title;
	private int template;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fields are set before super.onCreate, so they are ready for any setup the base class
		// runs inside it.
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent() != null && getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent() != null && getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}

		String intentTemplate = null;
		if (getIntent() != null) {
			intentTemplate = getIntent().getStringExtra("_template");

		}
		// A string extra takes priority: "3" gives 3, and an unparseable string falls back to 2.
		// With no string extra the int extra is read, also defaulting to 2.
		if (!StringUtils.isBlank(intentTemplate)) {
			template = ValueParser.parseInt(intentTemplate, 2);
		} else {
			template = getIntent().getIntExtra("_template", 2);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View applyExitAnimation() {
		// A missing or empty title becomes an empty title text.
		if (TextUtils.isEmpty(title)) {
			getPageControl().setTitleText("");
		} else {
			getPageControl().setTitleText(title);
		}

		return null;
	}

	@Override
	protected void showLoading() {
		// The control is built once; later calls reuse it but still add it with fresh layout
		// params.
		if (control == null) {
			control = new CampusTemplateControl(this);
			control.setActivityId(activityId);
			control.setTitle(title);
			control.setType(type);
			control.setTemplate(template);
			control.inflateContent(this);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Side margins are 70% of the page margin and the top margin is half the vertical margin;
		// with a 20px page margin, each side gets 14px.
		layoutParams.leftMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
		layoutParams.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
		addRelativePageView(control, layoutParams);
		// Page bottom padding is cleared, so only the layout's bottom margin separates the control
		// from the edge.
		pageControl.setPadding(pageControl.getPaddingLeft(), pageControl.getPaddingTop(), pageControl.getPaddingRight(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			// Resume forwards the control's onHide, and onDestroy below forwards its onShow.
			control.onHide();
		}
	}

	@Override
	protected void onPause() {
		if (control != null) {
			control.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (control != null) {
			control.onShow();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (control != null) {
			// Results are handed only to the control; super.onActivityResult is not called.
			control.onActivityResult3(requestCode, resultCode, data);
		}
	}
}
