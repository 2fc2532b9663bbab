/*
 * Shows one of two double rankings in a list with a pinned header, switched by a radio group
 * inside the header view. `rankType` (8 or 7) selects the adapter, the query and update tokens,
 * the content URIs and the last selection argument, so all of these always agree. Adapters are
 * cached per type, so switching back reuses the earlier one. A login-success broadcast reloads the
 * first page until the control is first shown, when the receiver is unregistered.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterBestDoubleRank;
import com.teltano.loochadroid.ui.adapter.AdapterMostDoubleRank;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class DoubleRankControl extends PinedHeadControl implements RadioGroup.OnCheckedChangeListener {
    
    private RadioButton bestButton;
    private RadioButton mostButton;
    private View headView;
    private RadioGroup tabGroup;

    // 8: best double ranking, 7: most double ranking
    private int rankType;
    /**
     * Lives only from `inflateContent` until the first `onShow`, and is null afterwards.
     */
    private DoubleRankControl.RankChangeReceiver receiver;

    /**
     * Keyed by `rankType`, so each ranking keeps one adapter for the life of the control.
     */
    private SparseArray<CheckableCursorAdapter> adapterCache;

    public DoubleRankControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public DoubleRankControl(Context context) {
        super(context);
        initState();
    }

    private void initState() {
        rankType = 8;
        adapterCache = new SparseArray<CheckableCursorAdapter>();
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Reads `headView` directly, so `getHeadView` must already have inflated it when the base
        // class set up the header.
        tabGroup = (RadioGroup)headView.findViewById(R.id.id_campus_double_tab);
        tabGroup.setOnCheckedChangeListener(this);
        bestButton = (RadioButton)headView.findViewById(R.id.id_best_double);
        mostButton = (RadioButton)headView.findViewById(R.id.id_most_double);

        receiver = new RankChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onShow() {
        // The receiver is removed on the first show, so later login broadcasts no longer reload
        // this control.
        if(receiver!=null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }

        super.onShow();
    }

    @Override
    protected int getHeadViewId() {
        return R.id.head_view;
    }

    @Override
    protected int getHeadBarId() {
        return R.id.id_campus_title;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        CheckableCursorAdapter cursorAdapter = adapterCache.get(rankType);
        // An unknown `rankType` caches a null adapter, so later calls for that key keep returning
        // null.
        if( cursorAdapter == null) {
            switch (rankType){
                case 8:
                    cursorAdapter = new AdapterBestDoubleRank(getContext());
                    break;
                case 7:
                    cursorAdapter = new AdapterMostDoubleRank(getContext());
                    break;
                default:
            }
            adapterCache.put(rankType,cursorAdapter);
        }
        return cursorAdapter;
    }

    @Override
    public View getHeadView() {
        if (headView == null){
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_double_rank_headerview,null);
        }
        return headView;
    }

    @Override
    public int getAsyncQueryToken() {
        // Each ranking has its own query token so results for one type can be told apart from the
        // other; -1 means no known type.
        int token = -1;
        switch (rankType){
            case 8:
                token = 9202;
                break;
            case 7:
                token = 9120;
                break;
            default:
        }
        return token;
    }

    @Override
    public Uri getAsyncQueryUri() {
        Uri uri = null;
        switch (rankType){
            case 8:
                uri = CampusUris.RANK_BEST_DOUBLE_QUERY;
                break;
            case 7:
                uri = CampusUris.RANK_TYPE_QUERY;
                break;
            default:
        }
        return uri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        int token = -1;
        switch (rankType){
            case 8:
                token = 9203;
                break;
            case 7:
                token = 9121;
                break;
            default:
        }
        return token;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        Uri uri = null;
        switch (rankType){
            case 8:
                uri = CampusUris.RANK_BEST_DOUBLE_UPDATE;
                break;
            case 7:
                uri = CampusUris.RANK_TYPE_UPDATE;
                break;
            default:
        }
        return uri;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        if (contentAdapter != null && !firstRequest) {
            if (selectionArgs.get(0).equals("0"))
                selectionArgs.add(String.valueOf("0"));
            else
                selectionArgs.add(String.valueOf(contentAdapter.getCount()));
        } else
            selectionArgs.add("0");
        selectionArgs.add(String.valueOf(rankType));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only an actual change of ranking reloads and restyles, so re-checking the selected tab
        // does nothing.
        if( checkedId == R.id.id_best_double){
            if(rankType != 8){
                rankType = 8;
                reloadContent();
                bestButton.setTextColor(getResources().getColor(R.color.color_rank_headerview_text_select));
                bestButton.setBackgroundResource(R.drawable.ic_space_rank_headerview_select);
                mostButton.setTextColor(getResources().getColor(R.color.color_rank_headerview_text_unselect));
                mostButton.setBackgroundColor(getResources().getColor(com.seltevo.portalclient.R.color.transparent));
            }

        }else if( checkedId == R.id.id_most_double ){
            if(rankType != 7) {
                rankType = 7;
                reloadContent();
                mostButton.setTextColor(getResources().getColor(R.color.color_rank_headerview_text_select));
                mostButton.setBackgroundResource(R.drawable.ic_space_rank_headerview_select);
                bestButton.setTextColor(getResources().getColor(R.color.color_rank_headerview_text_unselect));
                bestButton.setBackgroundColor(getResources().getColor(com.seltevo.portalclient.R.color.transparent));
            }

        }
    }

    /**
     * Order matters: `reset` clears paging, `setupAdapter` binds the cached adapter for the new
     * `rankType`, and `loadPage("0")` then fetches from offset zero with the new URIs.
     */
    protected void reloadContent() {
        reset();
        setupAdapter();
        onHide();
        loadPage("0");
        resetMode();
    }

    @Override
    protected void setupAdapter() {
        // The adapter is looked up by the current `rankType`, so this must run after `rankType`
        // changes.
        contentAdapter = getLoadContentAdapter();
        if(contentAdapter!=null) {
            contentAdapter.setContentListener(this);
            contentAdapter.setFragment(getFragment());
        }
        // Set even when null, which leaves the list empty for an unknown ranking type.
        this.listView.setAdapter(contentAdapter);
    }

    @Override
    protected void hideLoading7() {
        super.hideLoading7();
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Calls the base method directly to drop the loading view once a pull refresh starts.
        super.hideLoading7();
    }

    @Override
    protected void resetRequestState(int status, boolean yes) {
        super.resetRequestState(status, yes);
        // Every request-state reset also hides the loading view, so it cannot stay on screen after
        // a request ends.
        hideLoading7();
    }

    class RankChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any login success restarts the current ranking from offset "0".
            if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
                loadPage("0");
            }
        }
    }
}
