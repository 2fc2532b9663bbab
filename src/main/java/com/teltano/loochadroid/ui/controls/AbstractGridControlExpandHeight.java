/*
 * Grid control variant for an expand-height layout: the grid found under the grid id is an
 * ExpandableHeightGridView put into expanded mode, and showLoading and hideLoading7 do nothing, so
 * no loading indicator is shown or hidden.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.widget.ExpandableHeightGridView;

public abstract class AbstractGridControlExpandHeight extends AbstractGridControl {
    public AbstractGridControlExpandHeight(Context context) {
        super(context);
    }

    public AbstractGridControlExpandHeight(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public int getGridViewId() {
        return R.id.id_loocha_base_grid;
    }

    public int getInflateLayout() {
        return R.layout.layout_base_content_grid_control_expand_height;
    };


    @Override
    public GridView getGridContents() {
        // The cast fails unless this layout's grid is an ExpandableHeightGridView.
        ExpandableHeightGridView view = (ExpandableHeightGridView)findViewById(getGridViewId());
        view.setExpanded(true);
        return view;
    }

    @Override
    protected void showLoading(){}

    @Override
    protected void hideLoading7(){}
}
