/*
 * Supplies the campus space feed to WaterfallPresenter: the content Uri, a remote fetch for the
 * inherited paging, and a local cursor query whose rows become items of type 2. On top of the base
 * setup, it listens for login success and connectivity changes on the presenter's context. The
 * receiver is registered in onFirstStart and removed in onDestroy before the base teardown. A
 * login shows the local page and then refreshes from the network. A connectivity change refreshes
 * only when the list is empty and a network is available.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PagedDataPresenter;
import com.teltano.loochadroid.campuscloud.view.WaterfallView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;

public class NetworkWaterfallPresenter extends WaterfallPresenter<WaterfallView> implements
        PagedDataPresenter<WaterfallView> {

    /**
     * Non-null only between onFirstStart and onDestroy. onDestroy nulls it after unregistering, so
     * a second call skips the unregister.
     */
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (connectivityReceiver != null) {
            getContext().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected Uri getContentUri() {
        return ContentUris2.campusSpaceBollUri;
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Remote page request that uses the current refresh mode and a page size of
        // EntityProcessor2.smallPageSize.
        return SpaceMessageProcessor3.getInstance().fetchCampusSpace(getRefreshMode(), null, 0,
                String.valueOf(14), null, String.valueOf(EntityProcessor2.smallPageSize), null);
    }

    @Override
    protected Bundle getLoaderArgs() {
        // Returns an empty Bundle where the base class returns null. queryCursor here ignores its
        // args either way.
        return new Bundle();
    }

    @Override
    protected Cursor queryCursor(Bundle args) {
        // Local query with fixed arguments. WaterfallLoader closes the returned cursor after
        // reading it.
        return SpaceMessageProcessor3.getInstance().queryMessagesForSpace(getContext(),
                String.valueOf(0), String.valueOf(14), null, null);
    }

    @Override
    protected int getItemType() {
        // Passed to the constructor of every WaterFallItem2 that the loader builds.
        return 2;
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
                loadPage(); // use local data in DB
                refreshData();
            } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A null or empty list with an available network starts a refresh. A list that
                // already holds items is left as it is.
                if ((getView().getData() == null || getView().getData().size() == 0)
                        && NetworkUtils.isNetworkAvailable(context)) {
                    refreshData();
                }
            }
        }
    }

}
