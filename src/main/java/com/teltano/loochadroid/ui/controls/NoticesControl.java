/*
 * Shows notices in a cursor-backed list loaded from NOTICES_URI with query token 3400. Pull
 * gestures are switched off. Whenever a refresh starts, the adapter is also asked to refresh its
 * notices.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class NoticesControl extends AbstractControlPullToRefresh {

    /**
     * Created lazily by getLoadContentAdapter and reused after that; before it exists,
     * refreshAdapter does nothing.
     */
    private AdapterNotices noticesAdapter;

    public NoticesControl(Context context) {
        super(context);
    }

    public NoticesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Header and footer dividers are off, so only the 1 dp theme-coloured lines between items
        // show.
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_notice_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_notice_list;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (noticesAdapter == null) {
            noticesAdapter = new AdapterNotices(getContext());
        }
        return noticesAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 3400;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.NOTICES_URI;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // DISABLED turns off the pull gesture, so refreshes start only from code.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected Drawable getDividerDrawable() {
        // A colour resource loaded as a drawable; its thickness comes from getDividerHeight.
        return getContext().getResources().getDrawable(R.color.theme_color_line_list_divider);
    }

    @Override
    protected int getDividerHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp);
    }

    @Override
    protected int getEmptyString() {
        return R.string.no_reminder;
    }

    @Override
    public void onRefreshStarted() {
        // The base refresh runs first, then the adapter refreshes its notices.
        super.onRefreshStarted();
        refreshAdapter();
    }

    public void refreshAdapter() {
        if (noticesAdapter != null) {
            noticesAdapter.refreshNotices();
        }
    }
}
