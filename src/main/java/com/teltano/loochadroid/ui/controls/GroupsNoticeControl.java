/*
 * Shows group notices from URI_GROUP_NOTICES in a pull-to-refresh list with pulling disabled and a
 * no-reminder empty text. Saving nests the base view state in a Bundle under "instanceState" and
 * asks the adapter to save its own state. Restoring unpacks that Bundle, lets the adapter restore,
 * then passes the nested state to the base class.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterGroupNotices;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

public class GroupsNoticeControl extends AbstractControlPullToRefresh {

    private AdapterGroupNotices noticeAdapter;

    public GroupsNoticeControl(Context context) {
        super(context);
    }


    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (noticeAdapter == null) {
            noticeAdapter = new AdapterGroupNotices(getContext());
        }
        return noticeAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2307;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_group_notices;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_GROUP_NOTICES;
    }

    @Override
    protected int getEmptyString() {
        return R.string.no_reminder;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        AppLogger.debug("AsyncControl", "onSaveInstanceState");
        Bundle bundle = new Bundle();
        // The base state must sit under this key, because onRestoreInstanceState reads it back
        // from there.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        if (noticeAdapter != null) {
            noticeAdapter.saveState();
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        AppLogger.debug("AsyncControl", "onRestoreInstanceState");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (noticeAdapter != null) {
                // The adapter receives the whole Bundle, not the nested base state.
                noticeAdapter.restoreState(state);
            }
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            // Any state that is not a Bundle goes straight to the base class.
            super.onRestoreInstanceState(state);
        }
    }
}
