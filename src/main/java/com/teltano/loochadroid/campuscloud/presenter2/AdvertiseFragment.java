/*
 * Drives a feed of cached space messages filtered by _type and, in home mode, an advert banner
 * above it. onFirstStart reads the type and the home flag from the launching intent. In home mode
 * it starts a network loader that refreshes adverts through AdvertDao, plus a cursor loader that
 * turns adverInfoUri rows into Advertise objects for the view. The cursor callback and onResponse
 * share lastQueryTime, which limits advert refetches to one an hour. A broadcast receiver
 * registered in onFirstStart and removed in onDestroy reloads after login and, if the device
 * started offline, after connectivity returns.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.AdvertDao;
import com.teltano.loochadroid.campuscloud.dao.CacheDao;
import com.teltano.loochadroid.campuscloud.presenter.ItemSelectionView;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView2;
import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertiseFragment extends AbstractFeedPresenter<AdvertiseView2> implements ItemSelectionView<AdvertiseView2> {

    /**
     * Feed type used as the _type selection argument, and replaced by the intent's type extra when
     * one is present.
     */
    private int adType = CachedSpaceMessage.getHomePageTypeA();
    /**
     * Stays true unless the intent's home extra is false, and only home mode shows and loads
     * adverts.
     */
    private boolean homeMode = true;
    /**
     * Limits the offline empty-result refresh in onDataLoaded to a single run.
     */
    private boolean advertLoaded = false;

    @Override
    public void onFirstStart() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                adType = intent.getIntExtra("type", CachedSpaceMessage.getHomePageTypeA());
            }
            homeMode = (intent.getBooleanExtra("home", true));
        }
        getView().setAdViewVisiable(homeMode);
        super.onFirstStart();
        if (homeMode) {
            // The two loaders use different ids: one fetches adverts over the network, and the
            // other reads the stored adverts from adverInfoUri.
            registerObserver(ExtendedContentUris.adverInfoUri);
            initLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), this));
            initLoader(R.id.id_home_adver_query_db, null, loaderCallbacks);
        }
        receiver = new AdvertReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        // The connectivity action is listened for only when the network was down at start, so the
        // receiver can fill an empty feed once the network is back.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected Uri getContentUri() {
        return ExtendedContentUris.waterfallUri;
    }

    @Override
    protected String getSelection() {
        return "_type=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Pairs with getSelection: for adType 3 the query becomes _type=? with the argument "3".
        return new String[] {String.valueOf(adType)};
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Type 0 counts by key, type 1 by owner, and any other type by type and key, all with the
        // current refresh mode.
        return adType == 0 ? ProcessorRegistry.getProcessor(CacheDao.class).countByKey(getRefreshMode()) : adType == 1 ? ProcessorRegistry.getProcessor(CacheDao.class).countByOwner(getRefreshMode())
                : ProcessorRegistry.getProcessor(CacheDao.class).countByTypeAndKey(adType, getRefreshMode());
    }

    /**
     * Time the advert cursor last returned rows. A value of 0 means none, and then the next
     * qualifying response refetches at once, because the current time minus 0 is far more than an
     * hour.
     */
    private long lastQueryTime = 0;

    @Override
    public void onResponse(HttpResult<Object> result) {
        super.onResponse(result);
        long cur = System.currentTimeMillis();
        // Re-query the adverts from the network at most once an hour
        if (homeMode && getRefreshMode().equals("0") && Math.abs(cur - lastQueryTime) >= 60 * 60 * 1000) {
            // This runs only on a refresh-mode "0" response in home mode, and Math.abs lets a
            // clock moved back by an hour or more still trigger it.
            restartLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), this));
        }
    }

    @Override
    protected void onDataLoaded(Loader<List<CachedSpaceMessage>> loader, List<CachedSpaceMessage> result) {
        super.onDataLoaded(loader, result);
        // Offline in home mode, the first empty result triggers one extra refreshData, and
        // advertLoaded stops later empty results from repeating it.
        if (homeMode && !NetworkUtils.isNetworkAvailable(getContext()) && !advertLoaded && result.size() == 0) {
            advertLoaded = true;
            refreshData();
        }
    }

    @Override
    protected boolean shouldMarkItems() {
        return true;
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        // Only non-home screens refresh on start.
        return !homeMode;
    }

    private AdvertReceiver receiver;

    @Override
    public void onDestroy() {
        // The null check and the reset stop a second onDestroy from unregistering the receiver
        // twice.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    class AdvertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
                // After login the first page is reloaded and the feed refreshed, and in home mode
                // the advert fetch restarts whatever lastQueryTime holds.
                loadPage(false);
                refreshData();
                if (homeMode) {
                    restartLoader(R.id.id_home_adver_query_net, null, new AdvertLoader(getContext(), AdvertiseFragment.this));
                }
            } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Refreshes only while the feed is still empty and the network is now up, so later
                // connectivity changes leave loaded data alone.
                if ((getView().getData() == null || getView().getData().size() == 0) && NetworkUtils.isNetworkAvailable(context)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * fetchAdvertFromNet returns null, so no advert data travels in this loader's result, and the
     * banner is filled only by the adverInfoUri cursor callbacks.
     */
    private static class AdvertLoader extends NetworkDataLoader {
        public AdvertLoader(Context context, AdvertiseFragment presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchAdvertFromNet();
        }

        public Void fetchAdvertFromNet() throws ConnectException, ResponseCodeException, ServerResponseException {
            ProcessorRegistry.getProcessor(AdvertDao.class).countAdverts();
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The loader is destroyed once its result is handled, so it is not kept or redelivered
            // between fetches.
            super.handleResult(loader, result);
            ((AdvertiseFragment) getPresenter()).destroyLoader(loader.getId());
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            // Each row is read into an AdvertCache and wrapped in an Advertise that carries the
            // cache, its icon as logo, and its type.
            List<Advertise> advertises = new ArrayList<Advertise>();
            if (cursor != null && cursor.moveToFirst()) {
                // The time is stamped only when rows exist, so an empty advert table never holds
                // back the hourly refetch.
                lastQueryTime = System.currentTimeMillis();
                do {
                    AdvertCache cache = new AdvertCache();
                    cache.readFromCursor(cursor);
                    Advertise advertise = new Advertise();
                    advertise.data = cache;
                    advertise.logo = cache.icon;
                    advertise.type = cache.type;
                    advertises.add(advertise);
                } while (cursor.moveToNext());
                getView().setAdvertise(advertises);
            } else {
                // A null or empty cursor leaves the view's current adverts untouched and resets
                // the throttle.
                lastQueryTime = 0;
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ExtendedContentUris.adverInfoUri);
            return loader;
        }
    };

    @Override
    public void openAdvert(AdvertCache cache) {
        if (cache != null) {
            // redirectUrl holds a JSON object rather than a URL: open_class names the target, and
            // param is passed on as a JSON string.
            String url = cache.redirectUrl;
            try {
                JSONObject obj = new JSONObject(url);
                String openClass = null;
                String param = null;
                // Each key is read in its own try, so a missing key leaves that value null while
                // the other is still used; invalid JSON skips the launch entirely.
                try {
                    openClass = obj.getString("open_class");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    param = obj.getJSONObject("param").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CampusActivityManager.startActivityWithParams(getContext(), openClass, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
