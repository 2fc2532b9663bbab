/*
 * Drives a page that shows a carrier-dependent status, advert images, password adverts and
 * pictures read from the content provider, and submits jobs to the server. refresh picks the
 * status and sets telecomState, which notifyCursorLoaded reads when deciding whether to add two
 * fixed advert images. A receiver registered in onFirstStart and removed in onDestroy runs a
 * BindStatusLoader whenever Wi-Fi is connected, and onLoadFinished2 turns its result into the
 * view's loading state. Pictures come from a separate CursorLoader in loaderCallbacks, and
 * setContent runs an AccountSafeLoader whose result onJobResult shows as a toast.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.dao.CounterDao;
import com.teltano.loochadroid.campuscloud.presenter.BooleanLoadPresenter;
import com.teltano.loochadroid.campuscloud.presenter.ProfilePresenter;
import com.teltano.loochadroid.campuscloud.task.BindStatusLoader;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.cachebean.BlobCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomPicInfo;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class TelecomPwdAdvertPresenter extends CursorListPresenter<AdvertiseView> implements ProfilePresenter<AdvertiseView>, BooleanLoadPresenter<AdvertiseView> {

    private int telecomState = 0; // 1: telecom carrier, 2: Jiangsu telecom carrier, 4: other carrier or not logged in

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        getView().hideLoading();
        // The picture loader starts only when chinaTelecomPswBottomAdShow is 1; otherwise showPics
        // is never called.
        if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 1) {
            initLoader(R.id.id_picture, null, loaderCallbacks);
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
        // state at once and triggers a first Wi-Fi check.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Runs on every connectivity or supplicant-connection change. checkWifiConnection reads the
     * Wi-Fi state itself, so the intent's extras are not used.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWifiConnection();

        }

    };

    /**
     * Only the Wi-Fi network is checked, not whichever network is active. When it is connected,
     * restartLoader replaces any bind check still under id_check_wifi and onLoadFinished2 sets the
     * loading state; otherwise loading is turned off at once.
     */
    private void checkWifiConnection() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork.isConnected()) {
            restartLoader(R.id.id_check_wifi, null, new BindStatusLoader(getContext(), this));
        } else {
            getView().setLoading(false);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when onFirstStart never ran, and the catch absorbs it. telecomPwdPageShowing is
     * cleared before the base teardown.
     */
    @Override
    public void onDestroy() {
        try {
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CampusPreferences.telecomPwdPageShowing = false;
        super.onDestroy();
    }

    /**
     * Refreshes only once the view reports it has loaded, and does so before the base onResume
     * runs.
     */
    @Override
    public void onResume() {
        if (getView().isLoaded()) {
            refresh();
        }
        super.onResume();
    }

    /**
     * Together with getSelection and getSelectionArgs, this selects universe-data rows whose _type
     * is the TelecomPwdAdvertInfo class name and whose _user_id is the logged-in user, the kind of
     * rows notifyCursorLoaded decodes.
     */
    @Override
    public Uri getContentUri() {
        return ExtendedContentUris.URI_UNIVERSE_DATA;
    }

    @Override
    public String getSelection() {
        return "_type=? AND _user_id = ? ";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{TelecomPwdAdvertInfo.class.getName(), LoochaSettings.getLoginUserId()};
    }


    /**
     * Each row's blob is decoded into blobCache.data. Types 24 and 12 become password adverts.
     * Types 3 and 7 become an Advertise of type 8 whose logo is the row's bg and whose redirect is
     * the row's redirect. Other types are dropped, so rows of types 12, 3 and 5 give one password
     * advert and one Advertise.
     */
    @Override
    public void notifyCursorLoaded(Cursor cursor) {
        List<Advertise> advertises = new ArrayList<>();
        List<TelecomPwdAdvertInfo> telecomPwdAdvertInfos = new ArrayList<>();
        BlobCache<TelecomPwdAdvertInfo> blobCache = new BlobCache<TelecomPwdAdvertInfo>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                blobCache.loadBlob(cursor, TelecomPwdAdvertInfo.class);
                if (blobCache.data.type == 24 || blobCache.data.type == 12) {
                    telecomPwdAdvertInfos.add(blobCache.data);

                } else if (blobCache.data.type == 3 || blobCache.data.type == 7) {
                    AdvertCache item = new AdvertCache();
                    item.icon = blobCache.data.bg;
                    item.type = 8;
                    item.redirectUrl = blobCache.data.redirect;
                    Advertise advertise = new Advertise();
                    advertise.data = item;
                    advertise.logo = item.icon;
                    advertise.type = 8;
                    advertise.redirect = item.redirectUrl;
                    advertises.add(advertise);
                }
            } while (cursor.moveToNext());

            // Two fixed images with no redirect are added, and refreshing is turned off, only when
            // refresh last set telecomState to 4 and no row gave an advert. In every other case
            // refreshing is turned on.
            if (telecomState == 4 && advertises.isEmpty()) {
                AdvertCache item = new AdvertCache();
                item.icon = "/advert/8149e7b9-bfa0-424f-b902-e7be7d632493";
                item.type = 8;
                item.redirectUrl = null;
                Advertise advertise = new Advertise();
                advertise.data = item;
                advertise.logo = item.icon;
                advertise.type = 8;
                advertise.redirect = item.redirectUrl;
                advertises.add(advertise);

                AdvertCache item1 = new AdvertCache();
                item1.icon = "/advert/6773147d-f901-48f5-bf48-c6fd0099b5b8";
                item1.type = 8;
                item1.redirectUrl = null;
                Advertise advertise1 = new Advertise();
                advertise1.data = item1;
                advertise1.logo = item1.icon;
                advertise1.type = 8;
                advertise1.redirect = item1.redirectUrl;
                advertises.add(advertise1);
                getView().setRefreshing(false);
            } else {
                getView().setRefreshing(true);
            }

            getView().showAdvertises(advertises);
            getView().showPwdAdverts(telecomPwdAdvertInfos);
        } else {
            // A null or empty cursor follows the same fallback rule, but showPwdAdverts is not
            // called here.
            if (telecomState == 4 && advertises.isEmpty()) {
                AdvertCache item = new AdvertCache();
                item.icon = "/advert/8149e7b9-bfa0-424f-b902-e7be7d632493";
                item.type = 8;
                item.redirectUrl = null;
                Advertise advertise = new Advertise();
                advertise.data = item;
                advertise.logo = item.icon;
                advertise.type = 8;
                advertise.redirect = item.redirectUrl;
                advertises.add(advertise);

                AdvertCache item1 = new AdvertCache();
                item1.icon = "/advert/6773147d-f901-48f5-bf48-c6fd0099b5b8";
                item1.type = 8;
                item1.redirectUrl = null;
                Advertise advertise1 = new Advertise();
                advertise1.data = item1;
                advertise1.logo = item1.icon;
                advertise1.type = 8;
                advertise1.redirect = item1.redirectUrl;
                advertises.add(advertise1);
                getView().setRefreshing(false);
            } else {
                getView().setRefreshing(true);
            }

            getView().showAdvertises(advertises);
        }

    }

    /**
     * The value returned is countItems(). countPending is called before it only when the bottom-ad
     * setting is 1.
     */
    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 1) {
            ProcessorRegistry.getProcessor(CounterDao.class).countPending();
        }

        return ProcessorRegistry.getProcessor(CounterDao.class).countItems();
    }

    /**
     * Loads picture rows, typed by the TelecomPicInfo class name for the logged-in user, from
     * ProviderUris.URI_UNIVERSE_DATA. The callbacks are raw, so onLoadFinished casts the result to
     * Cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader ret = new CursorLoader(getContext());
            ret.setSelection("_type=? AND _user_id = ? ");
            ret.setSelectionArgs(new String[]{TelecomPicInfo.class.getName(), LoochaSettings.getLoginUserId()});
            ret.setUri(ProviderUris.URI_UNIVERSE_DATA);
            return ret;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onCursorLoaded(loader, (Cursor) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }


        // Each row's blob is decoded and collected. A null or empty cursor sends an empty list to
        // showPics.
        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            BlobCache<TelecomPicInfo> blobCache = new BlobCache<TelecomPicInfo>();
            List<TelecomPicInfo> picInfos = new ArrayList<>();
            List<List<TelecomPicInfo>> infos = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    blobCache.loadBlob(cursor, TelecomPicInfo.class);
                    picInfos.add(blobCache.data);
                } while (cursor.moveToNext());
                groupPics(picInfos, infos);

            }
            getView().showPics(infos);
        }

        // broadwise pictures get a row of their own, the others are paired up
        public void groupPics(List<TelecomPicInfo> infos, List<List<TelecomPicInfo>> result) {
            // Paired items are removed from infos, so the caller's list changes. Only the exact
            // string true counts as broadwise, and a partner must be exactly false. Example: A
            // true, B false, C false, D true gives rows [A], [B, C], [D], and C is removed from
            // infos.
            for (int i = 0; i < infos.size(); i++) {
                List<TelecomPicInfo> type = new ArrayList<>();
                String currentFlag = infos.get(i).broadwise;
                type.add(infos.get(i));
                if (TextUtils.equals(currentFlag, "true")) {
                    result.add(type);
                } else {
                    // A non-broadwise item at the end of the list gets a row of its own, so a
                    // lone final "false" item is still shown.
                    int j = i + 1;
                    if (j >= infos.size()) {
                        result.add(type);
                        return;
                    }
                    for (; j < infos.size(); j++) {
                        String broadwise = infos.get(j).broadwise;
                        if (TextUtils.equals(currentFlag, broadwise) && TextUtils.equals(broadwise,"false")) {
                            type.add(infos.get(j));
                            result.add(type);
                            infos.remove(infos.get(j));
                            break;
                        }
                    }

                    // Reached when no partner was found, and also when the partner was the last
                    // item, because removing it makes j equal the new size. Any pair just added is
                    // taken out, each remaining item after i gets its own row, the current group
                    // goes last, and grouping ends. Example: B false, C true gives [C], [B]; B
                    // false, C true, D false gives [C], [B, D].
                    if (j >= infos.size()) {
                        result.remove(type);
                        for (int k = i + 1; k < infos.size(); k++) {
                            List<TelecomPicInfo> temp = new ArrayList<>();
                            temp.add(infos.get(k));
                            result.add(temp);
                        }
                        result.add(type);
                        return;
                    }

                }


            }

        }
    };


    /**
     * The string is passed unchanged to CampusHelper.openFromJson.
     */
    @Override
    public void setUrl(String url) {
        CampusHelper.openFromJson(getContext(), url);
    }

    /**
     * initLoader reuses a loader that already exists under id_account_safe and then ignores this
     * bundle. onJobResult destroys that loader, so each later call builds a new AccountSafeLoader.
     */
    @Override
    public void setContent(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("job", data);
        initLoader(R.id.id_account_safe, bundle, new AccountSafeLoader(getContext(), this));
        showMessageRes(R.string.pm_sending);
    }

    /**
     * data must not be null, since getStatusCode is called on it. Status 0 maps entity 8, 9, 10
     * and 12 to their job messages and anything else to the failure message. Status 1 shows the
     * server's own response text, and other statuses go to showResultMessage. The loader is
     * destroyed and progress dismissed only after the toast.
     */
    public void onJobResult(Loader<HttpResult<String>> loader, HttpResult<String> data) {
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            if (TextUtils.equals(data.getEntity(), "8")) {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.JOB_SUCCESS), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getEntity(), "9")) {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.JOB_SUBMITTED), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getEntity(), "10")) {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.JOB_ACCOUNT_ERR), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getEntity(), "12")) {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.JOB_SERVER_ERROR1), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.JOB_fail), Toast.LENGTH_SHORT);
            }

        } else if (TextUtils.equals(data.getStatusCode(), "1")) {
            ToastHelper.showToast(getContext(), data.getServerResponse().response, Toast.LENGTH_SHORT);
        } else {
            showResultMessage(data.getStatusCode());
        }
        destroyLoader(loader.getId());
        dismissProgress();

    }

    /**
     * The status is parsed to an int. The values -1, 0 and 50000 to 50003 each get their own
     * message; any other value, for example 40001, shows business_fail.
     */
    public void showResultMessage(String status) {
        switch (ValueParser.parseInt(status)) {
            case 0:
                ToastHelper.showToast(getContext(), R.string.business_success, Toast.LENGTH_SHORT);
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                break;
            case 50000:
                ToastHelper.showToast(getContext(), R.string.business_not_exit, Toast.LENGTH_SHORT);
                break;
            case 50001:
                ToastHelper.showToast(getContext(), R.string.business_expire, Toast.LENGTH_SHORT);
                break;
            case 50002:
                ToastHelper.showToast(getContext(), R.string.business_inconformity, Toast.LENGTH_SHORT);
                break;
            case 50003:
                ToastHelper.showToast(getContext(), R.string.business_has_run, Toast.LENGTH_SHORT);
                break;
            default:
                ToastHelper.showToast(getContext(), R.string.business_fail, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Sends the job argument through CounterDao.fetchItemName. The HttpResult goes first to the
     * base handleResult, then to the presenter's onJobResult.
     */
    public static class AccountSafeLoader extends NetworkDataLoader {

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            handleResult(loader, (HttpResult<String>) o);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return submitJob();
        }


        public AccountSafeLoader(Context context, TelecomPwdAdvertPresenter presenter) {
            super(context, presenter);
        }

        public String submitJob() throws ConnectException, ResponseCodeException, ServerResponseException {
            String data = getArgs().getString("job");
            String ret = ProcessorRegistry.getProcessor(CounterDao.class).fetchItemName(data);
            return ret;
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            ((TelecomPwdAdvertPresenter) getPresenter()).onJobResult(loader, result);
        }
    }

    /**
     * The URL goes to ActWebView as intent_url, and the activity is started through
     * CampusActivityManager.startIfAllowed rather than directly.
     */
    @Override
    public void setSummary(String url) {
        Intent intent = new Intent(getContext(), ActWebView.class);
        intent.putExtra("intent_url", url);
        CampusActivityManager.startIfAllowed(getContext(), intent);

    }


    /**
     * Checks run in order, and the first match wins. A from_qrcode_scanner extra shows status 1. A
     * from_scanner_finish extra with a saved local QR code shows 2. Before CampusPreferences is
     * initialized, a permitted carrier user sees 1, and anyone else closes the activity. Only the
     * last branch sets telecomState: 2 for a Jiangsu carrier user, 1 for any other permitted
     * carrier user, and 4 for anyone else or when logged out. The earlier branches keep its
     * previous value, 0 at first.
     */
    @Override
    public void refresh() {

        if (getContext().getIntent().getBooleanExtra("from_qrcode_scanner", false)) {
            getView().showStatus(1, null);
        } else if (getContext().getIntent().getBooleanExtra("from_scanner_finish", false) && !TextUtils.isEmpty(CampusPreferences.loadLocalQrcode())) {
            getView().showStatus(2, null);
        } else if (!CampusPreferences.initialized) {
            if (LoochaSettings.getCurrentUser() != null && LoochaSettings.getCurrentUser().isPermittedTelecomCarrier()) {
                getView().showStatus(1, null);
            } else {
                getContext().finish();
            }
        } else {
            telecomState = 0;
            if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null) {
                if (LoochaSettings.getCurrentUser() != null) {
                    if (LoochaSettings.getCurrentUser().isPermittedTelecomCarrier()) {
                        if (LoochaSettings.getCurrentUser().isJiangsuTelecomCarrier()) {
                            telecomState = 2;
                        } else {
                            telecomState = 1;
                        }
                    } else {
                        telecomState = 4;
                    }
                }

            } else {
                telecomState = 4;
            }

            getView().showStatus(telecomState, null);
        }


    }

    /**
     * The loader is destroyed before the view is updated. Loading is shown only when the entity is
     * true; a null result, a null entity or false all turn it off.
     */
    @Override
    public void onLoadFinished2(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result, Object data) {
        destroyLoader(loader.getId());
        if (result != null && result.getEntity() != null) {
            if (result.getEntity() != null && result.getEntity().booleanValue()) {
                getView().setLoading(true);
            } else {
                getView().setLoading(false);
            }
        } else {
            getView().setLoading(false);
        }

    }


}
