/*
 * Shows a pull-to-refresh list of honorary titles from HONORARY_TITLE_QUERY, filtered by a type
 * code chosen in a CommdityTypeSelectedControl header. The header is created on first request with
 * this control as its listener. Picking normal or special maps to code 1 or 2, and a real change
 * reloads the first page and resets the pull mode.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class CommdityControlHonoraryTitle extends AbstractControlPullToRefresh implements
        CommdityTypeSelectedControl.OnTypeSelectedListener {
    protected AdapterCommodityHonoraryTitle adapter;
    private CommdityTypeSelectedControl typeSelector;
    /**
     * 1 for the normal descriptor and 2 for the special one, as mapped in onTypeSelected; starts
     * at 1.
     */
    private int honoraryType = 1;

    public CommdityControlHonoraryTitle(Context context) {
        super(context);
    }

    public CommdityControlHonoraryTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        this.selectionArgs.add(String.valueOf(honoraryType));
        this.selectionArgs.add(String.valueOf(isFirstRequest2()));
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        listView.setSelector(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    public View getHeadView() {
        if (null == typeSelector) {
            typeSelector = new CommdityTypeSelectedControl(getContext());
            typeSelector.setOnSelectedListener(this);
            typeSelector.setNormalDesc(R.string.normal_h_t);
            typeSelector.setSpecialDesc(R.string.special_h_t);
        }
        return typeSelector;
    }

    @Override
    public int getAsyncQueryToken() {
        return 3460;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.HONORARY_TITLE_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3461;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.HONORARY_TITLE_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (null == adapter) {
            adapter = new AdapterCommodityHonoraryTitle(getContext());
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public boolean onTypeSelected(com.teltano.loochadroid.ui.controls.CommdityTypeSelectedControl.DescType desc) {
        if (desc == com.teltano.loochadroid.ui.controls.CommdityTypeSelectedControl.DescType.NORMAL) {
            return changeType(1);
        } else if (desc == com.teltano.loochadroid.ui.controls.CommdityTypeSelectedControl.DescType.SPECIAL) {
            return changeType(2);
        }
        return false;
    }

    private boolean changeType(int type) {
        // Selecting the current type again returns false without reloading; a new type is stored
        // before loadFirstPage runs, so the query uses it.
        if (honoraryType == type) {
            return false;
        }
        honoraryType = type;
        loadFirstPage();
        resetMode();
        return true;
    }
}
