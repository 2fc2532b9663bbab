/*
 * Abstract pull-to-refresh base that only fixes the scroll-operator layout; subclasses supply the
 * list, adapter and query.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;

/**
 * 下拉控件的基类
 *
 * @see com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh
 */
public abstract class ScrollOperatorPullToRefreshControl extends AbstractControlPullToRefresh {

	public ScrollOperatorPullToRefreshControl(Context context) {
		super(context);
	}

	public ScrollOperatorPullToRefreshControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_control_pull_to_refresh_scrolloperator;
	}

}
