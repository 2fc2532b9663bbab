/*
 * Runs the pull-to-refresh list of invite reward records from the campus provider, filtered by a
 * single request flag that is the only selection argument. After each query result it reports the
 * row count to its listener, which InviteRewardControl uses to recompute its counters.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterInviteRewardList;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class InviteRewardListControl extends AbstractControlPullToRefresh {
    private OnInviteQueryCompleteListener listener;
    private CheckableCursorAdapter adapter;
    /**
     * "0" by default; InviteRewardControl sets "0" or "1" before starting a query.
     */
    private String requestFlag = "0";

    public InviteRewardListControl(Context context) {
        super(context);
    }

    public InviteRewardListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnInviteQueryCompleteListener getmOnQueryCompleteListen() {
        return listener;
    }

    public void setmOnQueryCompleteListen(OnInviteQueryCompleteListener listener) {
        this.listener = listener;
    }

    public String getRequestFlag() {
        return requestFlag;
    }

    public void setRequestFlag(String requestFlag) {
        this.requestFlag = requestFlag;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created on first use and reused across queries.
        if (adapter == null) {
            adapter = new AdapterInviteRewardList(getContext());
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        // Fixed token for this control's queries; updates use a separate token.
        return 90014;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.INVITE_REWARD_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 90015;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.INVITE_REWARD_UPDATE;
    }

    @Override
    public void clearSelectionArgs() {
        // Cleared and refilled with only the current flag each time, so switching flags does not
        // carry an older argument over.
        selectionArgs.clear();
        selectionArgs.add(getRequestFlag());
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public void onQueryResult(Cursor result) {
        super.onQueryResult(result);
        int count = 0;
        // A null cursor is reported as 0.
        if (result != null) {
            count = result.getCount();
        }
        // The listener is called without a null check, so it must be set before any query returns.
        getmOnQueryCompleteListen().setTotalInvite(count);
    }

    public interface OnInviteQueryCompleteListener {
        void setTotalInvite(int total);
    }
}
