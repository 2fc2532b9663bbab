/*
 * Lists every funny test in a pull-to-refresh list that is inflated in the constructor. The base
 * class loads it from the test query URI and sends updates to the test update URI. It uses the
 * same update token as FunnyTestControl, so both controls ask for updates alike. The only
 * selection argument added after the page is the blank limit.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterFunnyTestMore;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

/**
 * Every funny test, newest first; tapping one hands it back to the screen that asked.
 */
public class FunnyTestMoreControl extends AbstractControlPullToRefresh {
    protected AdapterFunnyTestMore adapter;

    public FunnyTestMoreControl(Context context) {
        super(context);
        // Inflated at once, which works because the layout and list-id overrides return constants
        // and need no state set beforehand.
        inflateContent(context);
    }

    public FunnyTestMoreControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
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
        // After the page: a blank limit, so the update asks for a page of the default size.
        selectionArgs.add("");
    }

    @Override
    public int getAsyncQueryToken() {
        return 4001;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.TEST_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // This is the same update token that FunnyTestControl uses.
        return 4010;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.TEST_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The adapter is created once, on first request, and the same instance is reused for every
        // load.
        if (adapter == null) {
            adapter = new AdapterFunnyTestMore(getContext());
        }
        return adapter;
    }
}
