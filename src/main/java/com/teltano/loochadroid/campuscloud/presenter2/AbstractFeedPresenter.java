/*
 * Loads a paged feed of CachedSpaceMessage rows from a content provider and pushes them into a
 * PagedDataView, while the inherited PagedListPresenter drives network refresh and paging.
 * onFirstStart registers a broadcast receiver and a content observer, then starts a local load.
 * Each load runs a FeedLoader, which queries the subclass's Uri and selection and hands the list
 * back to onDataLoaded. When a load was started by a content change and the refresh mode is "0",
 * the loader chains into loadMore to prefetch the next page. Network state is cached in connected2
 * by refreshData and read by loadMore, and the receiver and observers are released in onDestroy.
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
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.view.PagedDataView;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.presenter.PagedListPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFeedPresenter<V extends PagedDataView<List<CachedSpaceMessage>>> extends
        PagedListPresenter<V> implements GenericListView<List<CachedSpaceMessage>, V> {

    /**
     * Loader id derived from this instance's hash code and reused by every loadPage call. Example:
     * a hash of 123456 gives 12345 + 4 = 12349.
     */
    protected int loaderId4 = hashCode() / 10 + 4;
    /**
     * Last network check result. It starts true so loadMore can page before any refreshData has
     * run, and only checkNetwork updates it.
     */
    private boolean connected2 = true;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // The receiver and observer are registered once here and released in onDestroy. The first
        // load reads local data only and does not chain a prefetch.
        registerRefreshReceiver();
        registerObserver(getContentUri());
        loadPage(false);
    }

    protected abstract Uri getContentUri();

    /**
     * Each call builds a fresh FeedLoader. The need_prefetch flag travels in the loader's args and
     * is read back in FeedLoader.deliverResult to decide whether to call loadMore after delivery.
     */
    protected void loadPage(boolean startNetworkRefresh) {
        Bundle args = new Bundle();
        args.putBoolean("need_prefetch", startNetworkRefresh);
        restartLoader(loaderId4, args, new FeedLoader(getContext(), this));
    }

    @Override
    protected void onUriChange(Uri uri) {
        // Matches only when the notified Uri is the same instance that getContentUri() returns. A
        // matching change reloads with prefetch enabled.
        if (uri == getContentUri()) {
            loadPage(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Video decoding follows the presenter's visibility: it is resumed here and paused again
        // in onPause.
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter(BroadcastActions.waterfallNotifyAction);
        BaseApplication.getInstance().registerReceiver(refreshReceiver2, filter);
    }

    private void unregisterRefreshReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when onDestroy runs without onFirstStart. The exception is swallowed so
        // teardown continues.
        try {
            BaseApplication.getInstance().unregisterReceiver(refreshReceiver2);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Observers and the receiver are removed before super.onDestroy, so they are gone before
        // the base teardown runs.
        unregisterObservers();
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 22 with RESULT_OK is handled. flowId defaults to 0 when absent, and
        // the counts arrive as strings to be parsed inside the task.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                int flowId = data.getIntExtra("flowId", 0);
                String scanNum = data.getStringExtra("praise_count");
                String commentNum = data.getStringExtra("comment_count");
                String shareNum = data.getStringExtra("share_count");
                // The task edits the items in the list returned by the view's getData() and then
                // resets the view.
                UpdateCountTask task = new UpdateCountTask(flowId, (List) ((PagedDataView) getView()).getData());
                // The leading 1 is the task type (the local pool); the praise, comment and share
                // counts are passed to doInBackground in that order.
                task.execute(1, scanNum, commentNum, shareNum);
            }
        }
    }

    protected boolean checkNetwork() {
        // The result is kept for loadMore, which reads the cached value instead of checking again.
        connected2 = NetworkUtils.isNetworkAvailable(getContext());
        return connected2;
    }

    @Override
    public void refreshData() {
        // When offline, the view drops its loading indicator and keeps showing what it has, and a
        // toast appears instead of a network request.
        if (checkNetwork()) {
            super.refreshData();
        } else {
            ((PagedDataView) getView()).showContent();
            ((PagedDataView) getView()).hideLoading();
            ToastHelper.showToast(BaseApplication.getInstance(),
                    R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void loadMore() {
        // Uses the state cached by the last checkNetwork call. After a failed refresh, paging
        // stays on the offline branch until a later refreshData finds a network.
        if (connected2) {
            super.loadMore();
        } else {
            // Switches the inherited refreshMode to "1" before showing the loading state and the
            // toast.
            refreshMode = String.valueOf(1);
            ((PagedDataView) getView()).showLoading();
            ToastHelper.showToast(BaseApplication.getInstance(),
                    R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefreshComplete() {
        // The answer ends the loading prompt, as PagedListPresenter's does, even when none of its
        // rows can be shown. The remote loader is torn down after each refresh so the next refresh
        // can start a new one under the same id.
        ((PagedDataView) getView()).hideLoading();
        destroyLoader(loaderId3);
    }

    @Override
    public void onResponse(HttpResult<Object> response) {
        // A missing or non-numeric status parses to -1 and is treated like a failure. Example:
        // status "0" with entity 5 leaves the view alone. Status "0" with entity 0, or any other
        // status, hides both loading indicators.
        int code = ValueParser.parseInt(response.getStatusCode(), -1);
        Integer result = null;
        if (code == 0) {
            result = (Integer) response.getEntity();
        }
        if (result == null || result <= 0) {
            ((PagedDataView) getView()).hideLoading2();
            ((PagedDataView) getView()).hideLoading();
            // After an empty or failed response, refresh mode "0" goes back to the content, and
            // any other mode keeps the loading state shown.
            if (String.valueOf(0).equals(getRefreshMode())) {
                ((PagedDataView) getView()).showContent();
            } else {
                ((PagedDataView) getView()).showLoading();
            }
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the presenter. It reaches the
     * presenter only through getPresenter(), which is checked for null before each use.
     */
    private static class FeedLoader extends AsyncPresenterLoader {

        public FeedLoader(Context context,
                          AbstractFeedPresenter presenter) {
            super(context, presenter);
        }

        public void deliverResult(Loader<List<CachedSpaceMessage>> loader, List<CachedSpaceMessage> data) {
            AbstractFeedPresenter presenter = (AbstractFeedPresenter) getPresenter();
            if(presenter != null) {
                presenter.onDataLoaded(loader, data);
                // Prefetch needs all three conditions: the load was started with need_prefetch
                // true, the refresh mode is "0", and at least one row came back. data is non-null
                // here because loadItems always returns a list.
                if (getArgs().getBoolean("need_prefetch") &&
                        TextUtils.equals("0", presenter.getRefreshMode()) && data.size() > 0) {
                    AppLogger.debug("######", "prefetch next page data");
                    presenter.loadMore();
                }
            }
        }

        public List<CachedSpaceMessage> loadItems() {
            List<CachedSpaceMessage> result = new ArrayList<CachedSpaceMessage>();

            AbstractFeedPresenter presenter = (AbstractFeedPresenter) getPresenter();
            if(presenter != null) {
                Uri uri = presenter.getContentUri();
                String selection = presenter.getSelection();
                String[] selectionArgs = presenter.getSelectionArgs();
                // Queries with the subclass's Uri, selection and arguments, all columns, and the
                // provider's default sort order.
                Cursor cursor = getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
                if(cursor != null) {
                    CachedSpaceMessage item = null;
                    boolean markItems = presenter.shouldMarkItems();
                    if (cursor.moveToFirst()) {
                        do {
                            item = new CachedSpaceMessage(cursor);
                            // Rows without an image size are dropped. A continue inside a do-while
                            // jumps to the moveToNext() condition, so the cursor still advances.
                            if (!item.hasImageSize()) {
                                continue;
                            }
                            // The needsRefresh flag and the onItemLoaded hook apply only to rows
                            // that are kept.
                            item.needsRefresh = markItems;
                            presenter.onItemLoaded(item);
                            result.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    // Outside refresh mode "0", the list is cut to the rows after the view's last
                    // item. Example: ids [a, b, c, d] with last item b give startIndex 2 and the
                    // list [c, d]. If b is absent or the last id is empty, the whole list is kept.
                    if (!String.valueOf(0).equals(presenter.getRefreshMode())) {
                        // find the last item
                        String lastItemIdStr = ((PagedDataView) presenter.getView()).getLastItemId();
                        AppLogger.debug("######", "getLastItemId: ", lastItemIdStr);
                        int size = result.size();
                        int startIndex = -1;
                        if (!TextUtils.isEmpty(lastItemIdStr)) {
                            for (int i = 0; i < size; i++) {
                                if (lastItemIdStr.equals(result.get(i).getIdString())) {
                                    startIndex = i + 1;
                                    break;
                                }
                            }
                            if (startIndex != -1) {
                                // Copying the subList gives a standalone list instead of a view
                                // backed by the full result.
                                result = new ArrayList<CachedSpaceMessage>(result.subList(startIndex, size));
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public Object loadInBackground() {
            return loadItems();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult((Loader<List<CachedSpaceMessage>>) loader, (List<CachedSpaceMessage>) data);
        }
    }

    /**
     * Returns false, so every loaded item keeps needsRefresh false. Subclasses override it to mark
     * items.
     */
    protected boolean shouldMarkItems(){
        return false;
    }
    /**
     * Called from loadItems for each kept row, before the row is added to the result.
     */
    protected void onItemLoaded(CachedSpaceMessage item){}
    protected void onDataLoaded(Loader<List<CachedSpaceMessage>> loader, List<CachedSpaceMessage> data){
        // The finished loader is destroyed at once, so the next loadPage starts a fresh FeedLoader
        // under loaderId4.
        destroyLoader(loader.getId());
        if (data.size() > 0) {
            ((PagedDataView) getView()).hideLoading();
        }
        // Refresh mode "0" shows the content and passes false to setData. Any other mode keeps the
        // loading state and passes true.
        if (String.valueOf(0).equals(getRefreshMode())) {
            ((PagedDataView) getView()).showContent();
            ((PagedDataView) getView()).setData(data, false);
        } else {
            ((PagedDataView) getView()).showLoading();
            ((PagedDataView) getView()).setData(data, true);
        }
    }

    /**
     * An inner class, so onPostExecute can reach the presenter's getView(). It changes counts on
     * items of the list it was given.
     */
    private class UpdateCountTask extends BaseAsyncTask<String, Void, Boolean> {

        private int feedId;
        private List<CachedSpaceMessage> feeds;

        public UpdateCountTask(int feedId, List<CachedSpaceMessage> feeds) {
            this.feedId = feedId;
            this.feeds = feeds;
        }

        @Override
        protected Boolean doInBackground(String... report) {
            // Only the praise and comment counts are applied, parsed to int. The first feed whose
            // id string parses to feedId is updated, and the search stops there.
            int scanNum = ValueParser.parseInt(report[0]);
            int commentNum = ValueParser.parseInt(report[1]);
            boolean hasUpdated = false;
            for (CachedSpaceMessage feed : feeds) {
                if (feedId == ValueParser.parseInt(feed.getIdString())) {
                    feed.setPraisedCount(scanNum);
                    feed.setCommentCount(commentNum);
                    hasUpdated = true;
                    break;
                }
            }

            return hasUpdated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The view is reset only when a matching feed was changed and the view is still
            // attached.
            if (result && getView() != null) {
                ((PagedDataView) getView()).reset();
            }
        }
    }

    /**
     * FeedLoader.loadItems uses these as the query's selection and arguments.
     */
    protected abstract String getSelection();
    protected abstract String[] getSelectionArgs();

    /**
     * Created together with the presenter and registered on the application context in
     * onFirstStart.
     */
    private BroadcastReceiver refreshReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.waterfallNotifyAction.equals(action)) {
                String infoId = intent.getStringExtra("infoId");
                // A broadcast for an item already in the view is ignored. Otherwise a refresh runs
                // only when force_refresh_waterfall is true, and refreshData still applies its
                // network check.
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
