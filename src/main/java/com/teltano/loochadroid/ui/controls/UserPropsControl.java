/*
 * Shows a pull-to-refresh list of props from the goods query URI, filtered by a three-tab header.
 * The tab number chosen through canSelectTab becomes a type code (12, 13 or 14), which
 * clearSelectionArgs appends to the query arguments. Changing tab reloads from the first page,
 * resets the pull mode and resets the data. Rows are drawn by AdapterUserProps, created once per
 * control.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterUserProps;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class UserPropsControl extends AbstractControlPullToRefresh implements UserTabHeaderControl.TabSelectedListener {

    private UserTabHeaderControl tabHeader;
    /**
     * Type code sent in the query. It starts at 12, the code canSelectTab gives for the first tab.
     */
    private int selectedType = 12;
    private AdapterUserProps adapter;

    public UserPropsControl(Context context) {
        super(context);
    }

    public UserPropsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getTitleString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Does nothing until getHeadView has built the header; after that, it delegates to the
     * header's own tab selection.
     */
    public void setTab(int index) {
        if (tabHeader != null) {
            tabHeader.selectTab(index);
        }
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // A transparent selector hides the list's default press highlight on rows.
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    /**
     * Uses the same query and update tokens and goods URIs as UserHonoraryTitleControl; the
     * selection arguments tell the two lists apart.
     */
    @Override
    public int getAsyncQueryToken() {
        return 3480;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GOODS_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3481;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GOODS_UPDATE;
    }

    @Override
    public View getHeadView() {
        if (tabHeader == null) {
            tabHeader = new UserTabHeaderControl(getContext());
            tabHeader.inflateContent(getContext());
            tabHeader.setDescriptions(getTitleString(R.string.normal_props),
                    getTitleString(R.string.special_props),
                    getTitleString(R.string.activity_props));
            // Three tabs to match the three labels. The listener is registered before
            // setSelected(1), so any callback from it reaches canSelectTab.
            tabHeader.setTabCount(3);
            tabHeader.setSelectedListener(this);
            tabHeader.setSelected(1);
        }
        return tabHeader;
    }

    @Override
    public void clearSelectionArgs() {
        // The type code is appended after the parent's reset, so it follows whatever the parent
        // leaves in selectionArgs.
        super.clearSelectionArgs();
        selectionArgs.add(String.valueOf(selectedType));
        if (selectedType == 21) {
            selectionArgs.add(String.valueOf(23));
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created once on first request and returned on every later call.
        if (adapter == null) {
            adapter = new AdapterUserProps(getContext());
        }
        return adapter;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Only the pull from the end (bottom) of the list is enabled.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    /**
     * Returns false with no reload when the type is unchanged. Otherwise it stores the type before
     * loadFirstPage, resetMode and onDataReset, so steps that rebuild the query see the new code.
     */
    private boolean selectTab(int type) {
        boolean selected;
        if (selectedType != type) {
            selected = true;
            selectedType = type;
            loadFirstPage();
            resetMode();
            onDataReset();
        } else {
            selected = false;
        }
        return selected;
    }

    @Override
    public boolean canSelectTab(int tab) {
        boolean selected = false;
        // Maps header tabs 1, 2 and 3 to type codes 12, 13 and 14. For example, tab 3 calls
        // selectTab(14). Any other tab returns false.
        switch (tab) {
            case 1:
                selected = selectTab(12);
                break;
            case 2:
                selected = selectTab(13);
                break;
            case 3:
                selected = selectTab(14);
                break;
        }
        return selected;
    }
}
