/*
 * Loads WaterFallItem2 entries from a cursor supplied by the subclass and pushes them into a
 * PagedDataView, while PagedListPresenter handles network refresh and paging. onFirstStart
 * registers a broadcast receiver, registers a content observer when getContentUri() is non-null,
 * and starts a load. WaterfallLoader then builds numbered items from queryCursor and hands them to
 * onDataLoaded, which updates the view according to the refresh mode. The last network check is
 * cached in connected for loadMore, which falls back to a local reload when offline.
 * UpdateWaterfallCountTask writes counts returned from another screen onto the item at the
 * matching position.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.view.PagedDataView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.PagedListPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterfallPresenter<V extends PagedDataView<List<WaterFallItem2>>> extends
        PagedListPresenter<V> implements GenericListView<List<WaterFallItem2>, V> {

    /**
     * Starts true and is updated only by checkNetwork, which refreshData calls.
     */
    private boolean connected = true;
    /**
     * Hash-based loader id reused by every loadPage call. Example: a hash of 123456 gives 12345 +
     * 4 = 12349.
     */
    private int loaderId = hashCode() / 10 + 4;
    protected int pageSize = EntityProcessor2.smallPageSize;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        registerRefreshReceiver();
        // A subclass may return null, in which case no content observer is registered.
        Uri campusSpaceBollUri = getContentUri();
        if (campusSpaceBollUri != null)
            registerObserver(campusSpaceBollUri);
        loadPage();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter(BroadcastActions.waterfallNotifyAction);
        BaseApplication.getInstance().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        // unregisterReceiver throws for a receiver that was never registered. The exception is
        // swallowed so onDestroy still reaches the base teardown.
        try {
            BaseApplication.getInstance().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before super.onDestroy, so they are gone before the base teardown
        // runs.
        unregisterObservers();
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    protected void onUriChange(Uri uri) {
        // The base handling runs first. A Uri that is the same instance getContentUri() returns
        // then reloads the local page.
        super.onUriChange(uri);
        if (uri == getContentUri()) {
            loadPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // flowId defaults to 0 when absent. All three counts stay strings and are set on the item
        // exactly as received.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                int flowId = data.getIntExtra("flowId", 0);
                String scanNum = data.getStringExtra("praise_count");
                String commentNum = data.getStringExtra("comment_count");
                String shareNum = data.getStringExtra("share_count");
                UpdateWaterfallCountTask task = new UpdateWaterfallCountTask(flowId,
                        (List) ((PagedDataView) getView()).getData());
                // The leading 1 is the task type (the local pool); the praise, comment and share
                // values become report[0], report[1] and report[2].
                task.execute(1, scanNum, commentNum, shareNum);
            }
        }
    }

    protected boolean checkNetwork() {
        connected = NetworkUtils.isNetworkAvailable(getContext());
        return connected;
    }

    @Override
    public void refreshData() {
        // When offline, the loading indicator is dropped and the content shown, with no request
        // and no toast.
        if (checkNetwork()) {
            super.refreshData();
        } else {
            ((PagedDataView) getView()).hideLoading();
            ((PagedDataView) getView()).showContent();
        }
    }

    @Override
    public void loadMore() {
        // Offline paging shows the empty state, switches refreshMode to "1", reloads from the
        // local cursor, and then shows a toast.
        if (connected) {
            super.loadMore();
        } else {
            ((PagedDataView) getView()).showEmpty();
            refreshMode = String.valueOf(1);
            loadPage();
            ToastHelper.showToast(BaseApplication.getInstance(),
                    R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Only the remote loader is torn down. The loading indicator is left to onResponse and
        // onDataLoaded.
        destroyLoader(loaderId3);
    }

    @Override
    public void onResponse(HttpResult<Object> response) {
        // Example: status "0" with entity 3 leaves the view alone. A non-numeric status parses to
        // -1, leaves result null, and hides both loading indicators.
        int code = ValueParser.parseInt(response.getStatusCode(), -1);
        Integer result = null;
        if (code == 0) {
            result = (Integer) response.getEntity();
        }
        if (result == null || result <= 0) {
            ((PagedDataView) getView()).hideLoading2();
            ((PagedDataView) getView()).hideLoading();
            if ("0".equals(getRefreshMode())) {
                ((PagedDataView) getView()).showContent();
            } else {
                ((PagedDataView) getView()).showLoading();
            }
        }
    }

    protected void loadPage() {
        // Each call creates a new WaterfallLoader under the same id. Its args come from
        // getLoaderArgs, which is null unless a subclass overrides it.
        restartLoader(loaderId, getLoaderArgs(), new WaterfallLoader<V>(getContext(), this));
    }

    protected Bundle getLoaderArgs() {
        return null;
    }

    /**
     * A static nested class, so it reaches the presenter only through getPresenter(), which is
     * checked for null before use.
     */
    private static class WaterfallLoader<V extends PagedDataView<List<WaterFallItem2>>> extends
            AsyncPresenterLoader {

        public WaterfallLoader(Context context,
                               WaterfallPresenter<V> presenter) {
            super(context, presenter);
        }

        public List<WaterFallItem2> loadItems() {
            List<WaterFallItem2> result = new ArrayList<WaterFallItem2>();
            if (getPresenter() != null) {
                // The view's current list must be non-null, because its size seeds the position
                // numbering.
                List<WaterFallItem2> currentData = ((WaterfallPresenter<?>) getPresenter()).getView().getData();
                Cursor cursor = ((WaterfallPresenter) getPresenter()).queryCursor(getArgs());
                WaterFallItem2 item = null;
                int type = ((WaterfallPresenter) getPresenter()).getItemType();
                boolean needRefresh = ((WaterfallPresenter) getPresenter()).shouldMarkItems();
                int position = currentData.size();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            item = new WaterFallItem2(type);
                            item.setEnabled(needRefresh);
                            // Positions continue after the items already shown and are assigned
                            // before binding, so a row that fails bindCursor still uses up a
                            // number. Example: with 3 items shown and rows r1, r2 (fails) and r3,
                            // the kept items get positions 4 and 6.
                            item.setPosition(++position);
                            if (item.bindCursor(cursor)) {
                                // Checked again for each row because getPresenter() can return
                                // null while the cursor is being read.
                                if (getPresenter() != null)
                                    ((WaterfallPresenter) getPresenter()).onItemLoaded(item);
                                result.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                    // The cursor from queryCursor is closed here, so implementations hand over its
                    // ownership.
                    cursor.close();
                }
            }

            return result;
        }

        @Override
        public List<WaterFallItem2> loadInBackground() {
            return loadItems();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult((Loader<List<WaterFallItem2>>) loader, (List<WaterFallItem2>) data);
        }

        public void deliverResult(Loader<List<WaterFallItem2>> loader, List<WaterFallItem2> data) {
            // If the presenter is gone, the result is dropped without touching any view.
            if (getPresenter() != null)
                ((WaterfallPresenter<V>) getPresenter()).onDataLoaded(loader, data);
        }
    }

    /**
     * Returns false, so every item is built with setEnabled(false). Subclasses override it to
     * enable them.
     */
    protected boolean shouldMarkItems() {
        return false;
    }

    protected void onItemLoaded(WaterFallItem2 item) {
    }

    protected void onDataLoaded(Loader<List<WaterFallItem2>> loader, List<WaterFallItem2> data) {
        // The finished loader is destroyed at once. Refresh mode "0" then shows the content and
        // passes false to setData, and any other mode keeps loading shown and passes true.
        destroyLoader(loader.getId());
        if (data.size() > 0) {
            ((PagedDataView) getView()).hideLoading();
        }
        if ("0".equals(getRefreshMode())) {
            ((PagedDataView) getView()).showContent();
            ((PagedDataView) getView()).setData(data, false);
        } else {
            ((PagedDataView) getView()).showLoading();
            ((PagedDataView) getView()).setData(data, true);
        }
    }

    /**
     * May return null, which yields an empty list. Any cursor returned is closed by
     * WaterfallLoader.
     */
    protected abstract Cursor queryCursor(Bundle args);

    private class UpdateWaterfallCountTask extends BaseAsyncTask<String, Void, Boolean> {

        private int feedId;
        private List<WaterFallItem2> items;

        public UpdateWaterfallCountTask(int feedId, List<WaterFallItem2> items) {
            this.feedId = feedId;
            this.items = items;
        }

        @Override
        protected Boolean doInBackground(String... report) {
            String scanNum = report[0];
            String commentNum = report[1];
            String shareNum = report[2];
            boolean hasUpdated = false;
            for (WaterFallItem2 item : items) {
                // Items are matched by the position number assigned in loadItems, not by an id.
                // The first match takes all three values and ends the search.
                if (feedId == item.getPosition()) {
                    item.setPraised(scanNum);
                    item.setComment(commentNum);
                    item.setShare(shareNum);
                    hasUpdated = true;
                    break;
                }
            }
            return hasUpdated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The view is reset only when an item changed and the view is still attached.
            if (result && getView() != null) {
                ((PagedDataView) getView()).reset();
            }
        }
    }

    protected abstract Uri getContentUri();

    /**
     * Item type passed to every WaterFallItem2 that WaterfallLoader creates.
     */
    protected abstract int getItemType();

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.waterfallNotifyAction.equals(action)) {
                String infoId = intent.getStringExtra("infoId");
                // Broadcasts for items already shown are ignored. Otherwise only
                // force_refresh_waterfall set to true triggers refreshData, which still checks the
                // network first.
                if (!((PagedDataView) getView()).containsItem(infoId)) {
                    boolean refresh = intent.getBooleanExtra("force_refresh_waterfall", false);
                    if (refresh) {
                        refreshData();
                    }
                }
            }
        }
    };

}
