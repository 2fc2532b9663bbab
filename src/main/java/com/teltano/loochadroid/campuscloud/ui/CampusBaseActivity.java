/*
 * Each hook here is routed through a method a subclass can override: the title bar through
 * setupTitleBar, the body through setBody, menu ids through onTitleButtonClick, and scrolling and
 * enter animations through scrollDown and getActivityAnimations. The defaults just hand back to
 * SecondaryPageActivity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * Base of the top-ten screens: a secondary page whose subclasses fill the title bar in
 * setupTitleBar and build the body in initControl, once the page is created.
 */
public abstract class CampusBaseActivity extends SecondaryPageActivity {

	/** The page's body container, which holds the views given to setBody. */
	protected RelativeLayout bodyLayout;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The base setup runs first, so the body container exists before bodyLayout looks it up
		// and before initControl uses it.
		super.initActivity(savedInstanceState);
		bodyLayout = (RelativeLayout) findViewById(R.id.id_page_content_control_body);
		initControl();
	}

	@Override
	protected View applyExitAnimation() {
		return setupTitleBar();
	}

	protected View setupTitleBar() {
		return null;
	}

	/**
	 * Empty by default; subclasses build their body here after bodyLayout is set.
	 */
	protected void initControl() {
	}

	protected void setBody(View body) {
		addPageView(body);
	}

	protected void setBody(View body, RelativeLayout.LayoutParams params) {
		addRelativePageView(body, params);
	}

	protected void setTitleBarViews(View[] views) {
		setButtons(views);
	}

	protected void scrollDown(ScrollView scrollView) {
		super.scrollToInput(scrollView);
	}

	@Override
	protected void scrollToInput(ScrollView scrollView) {
		// Routed through scrollDown, so a subclass changes the scrolling by overriding scrollDown
		// instead of this method.
		scrollDown(scrollView);
	}

	protected int[] getActivityAnimations() {
		return super.getEnterAnimations();
	}

	@Override
	protected int[] getEnterAnimations() {
		return getActivityAnimations();
	}

	public void onTitleButtonClick(int id) {
	}

	@Override
	public void onMenuItemSelected2(int itemId) {
		// Menu item ids reach subclasses as title button clicks.
		onTitleButtonClick(itemId);
	}
}
