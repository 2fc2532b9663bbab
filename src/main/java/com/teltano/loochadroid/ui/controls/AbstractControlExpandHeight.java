/*
 * List control variant for an expand-height layout: the list found under the list id is an
 * ExpandableHeightListView switched into expanded mode, and showLoading and hideLoading7 do
 * nothing, so no loading indicator is shown or hidden.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.widget.ExpandableHeightListView;

public abstract class AbstractControlExpandHeight extends AbstractControl {
	public AbstractControlExpandHeight(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public AbstractControlExpandHeight(Context context) {
        super(context);
    }

    @Override
    protected ListView getListView() {
        // The cast fails unless this layout's list is an ExpandableHeightListView.
        ExpandableHeightListView view = (ExpandableHeightListView)findViewById(getListViewId());
        view.setExpanded(true);
        return view;
    }
    @Override
    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_expand_height;
    }
    
    @Override
    protected void showLoading(){}

    protected void hideLoading7(){}

}
