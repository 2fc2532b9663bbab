/*
 * Loads nearby users of one gender around a location passed in the intent, then sends an accost to
 * a random subset of them. onFirstStart settles the gender and location. close() starts
 * NearbyUsersLoader, whose result fills the shared users list. requestAction draws recipients from
 * that list and runs PostAccostLoader, whose result reaches onAccostSent. A send counter and the
 * last send time, kept in app preferences, link onAccostSent to the isClosed and isBusy checks,
 * while onResult(int) compares cached credit with the page size and the dialog callbacks finish
 * the activity.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.presenter.ActionDialogPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.view.PagedListView;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class AccostPresenter extends LoaderPresenter<PagedListView> implements LbsDialog.LbsCallback, ActionDialogPresenter<PagedListView> {

    /**
     * Candidates from the last successful nearby query. It is created in onFirstStart and refilled
     * by onNearbyUsersLoaded; requestAction only copies it and never removes from it.
     */
    private List<UserNearBy> users;
    /**
     * Recipients chosen by the latest requestAction call, in draw order; each call replaces it
     * with a new queue.
     */
    private LinkedBlockingQueue<UserNearBy> accostQueue;
    /**
     * Gender code sent as key_sex. It falls back to 2 when there is no intent extra and no usable
     * profile value.
     */
    private int gender = 2;
    private LocationInfo location;
    /**
     * No-user dialog, built on first need and reused for later empty results.
     */
    private CustomDialog dialog;

    @Override
    public void onFirstStart() {
        // Created here so later loader callbacks find a list to clear and fill.
        users = new ArrayList<>();
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        // A gender extra in the intent takes priority; the cached profile is read only when that
        // extra is absent.
        if (!intent.hasExtra("gender")) {
            ProfileCache profileCache = CampusPreferences.getCachedInfo();
            if (profileCache == null) {
                gender = 2;
            } else {
                // show users of the opposite sex
                switch (profileCache.gender) {
                    // Profile value 1 becomes 2 and 2 becomes 1; any other value falls to 2.
                    case 1:
                        gender = 2;
                        break;
                    case 2:
                        gender = 1;
                        break;
                    default:
                        gender = 2;
                        break;
                }
            }
        } else {
            gender = intent.getIntExtra("gender", 2);
        }

        // Without a location extra, location stays null and loadNearbyUsers never starts a
        // request.
        if (intent.hasExtra("location")) {
            location = (LocationInfo) intent.getSerializableExtra("location");
        }
        getView().refreshData();
        // The tab index reuses the gender code, so gender 1 selects tab 1 and gender 2 selects tab
        // 2.
        getView().setTabIndex(gender);
        // When the sync processor holds entity "0", an AccostDialog is shown with this presenter
        // as its callback.
        if (ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0")) {
            new AccostDialog(getContext(), this).showDialog();
        }
    }

    @Override
    public void close() {
        // Clears the sending status that requestAction set, before a new load starts.
        getView().setTitle3(null);
        // When offline, only a message is shown and no loader is started.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            getView().showMessage(getContext().getString(R.string.network_error_failed));
        } else {
            loadNearbyUsers();
        }
    }

    /**
     * Packs gender and coordinates under the keys that NearbyUsersLoader reads back. Restarting
     * R.id.load_data replaces any load already running under that id.
     */
    private void loadNearbyUsers() {
        if (location != null) {
            Bundle args = new Bundle();
            args.putInt("key_sex", gender);
            args.putDouble("key_latitude", location.latitude);
            args.putDouble("key_longitude", location.longitude);
            restartLoader(R.id.load_data, args,
                    new NearbyUsersLoader(getContext(), AccostPresenter.this));
        }
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    private static class NearbyUsersLoader extends NetworkDataLoader {

        public NearbyUsersLoader(Context context, AccostPresenter p) {
            super(context, p);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return queryNearbyUsers();
        }

        /**
         * Reads the three values packed by loadNearbyUsers. The DAO takes longitude before
         * latitude, so the argument order differs from the order in the bundle.
         */
        public List<UserNearBy> queryNearbyUsers() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            int sex = args.getInt("key_sex");
            double latitude = args.getDouble("key_latitude");
            double longitude = args.getDouble("key_longitude");
            return  ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersLimited(sex, longitude, latitude, 1);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // Base handling runs first. The presenter is called only while one is still attached.
            super.handleResult(loader, result);
            if (getPresenter() != null) {
                String statusCode = result.getStatusCode();
                // Only status "0" reaches onNearbyUsersLoaded; any other status just hides the
                // progress indicator.
                if ("0".equals(statusCode)) {
                    AccostPresenter accostPresenter = ((AccostPresenter) getPresenter());
                    accostPresenter.onNearbyUsersLoaded(result);
                } else {
                    ((AccostPresenter) getPresenter()).hideProgress();
                }
            }
        }
    }

    /**
     * Destroys the finished R.id.load_data loader. A null or empty entity shows the no-user
     * dialog; otherwise the new users replace the field's contents and the view's onRetry is
     * called.
     */
    public void onNearbyUsersLoaded(HttpResult<List<UserNearBy>> result) {
        destroyLoader(R.id.load_data);
        if (result.getEntity() == null) {
            showNoUserDialog();
        } else {
            // The field is cleared before the emptiness check, so an empty result also leaves no
            // old candidates behind.
            users.clear();
            // This local variable shadows the field; this.users below refers to the field.
            List<UserNearBy> users = result.getEntity();
            if (users.isEmpty()) {
                showNoUserDialog();
            } else {
                getView().hideLoading();
                this.users.addAll(users);
                getView().onRetry();
            }
        }
    }

    private void showNoUserDialog() {
        getView().hideLoading();
        // Built once with a null listener on the positive button, then shown again on every later
        // empty result.
        if (dialog == null) {
            dialog = new CustomDialog.Builder(getContext())
                    .setTitleRes(R.string.alert_title)
                    .setMessage(getContext().getResources().getString(R.string.not_accost_user))
                    .setPositiveButton(getContext().getString(R.string.confirm), null).create();
        }
        dialog.show();
    }

    /**
     * Shown after a successful send; confirming it finishes the activity.
     */
    private void showPickupSuccessDialog() {
        new CustomDialog.Builder(getContext()).setTitleRes(R.string.reminder)
                .setMessageRes(R.string.pickup_success)
                .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getContext().finish();
                    }
                }).create().show();
    }

    /**
     * Acts only on HTTP 200 with a non-empty status; any other response just hides the loading
     * indicator. Status 0 counts as a success. 96 shows a credit toast, 25011 shows a
     * request-frequency toast, 25012 shows the used-up text through setPageSize, and any other
     * code shows send-failed.
     */
    public void onAccostSent(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        destroyLoader(loader.getId());
        getView().hideLoading();
        if (result.getHttpCode() == 200 && !TextUtils.isEmpty(result.getStatusCode())) {
            int code = ValueParser.parseInt(result.getStatusCode());
            switch (code) {
                case 0:
                    // Stored count 2 becomes 3. The count and the send time, taken from the same
                    // SNTP clock, are what isBusy and isClosed read later.
                    int count = AppHelper.getIntPref(getContext(), "store_accost_send_count");
                    count++;
                    AppHelper.setIntPref(getContext(), "store_accost_send_count", count);
                    AppHelper.setLongPref(getContext(), "store_accost_send_date", SntpTimeService.getInstance().getCurrentTime());
                    showPickupSuccessDialog();
                    getView().onScrollEnd();
                    break;
                case 96:
                    ToastHelper.showToast(getContext(), R.string.credit_not_enough, 0);
                    break;
                case 25011:
                    ToastHelper.showToast(getContext(), R.string.request_frequently, 0);
                    break;
                case 25012:
                    getView().setPageSize(R.string.accost_send_count_use_up);
                    break;
                default:
                    ToastHelper.showToast(getContext(), R.string.pickup_msg_send_failed, 0);
                    break;
            }
        }
    }

    private static class PostAccostLoader extends NetworkDataLoader {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return postAccostInBackground();
        }

        public PostAccostLoader(Context context, AccostPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Reads the type, the ActionResultHolder and the recipient ids packed by requestAction and
         * uploads them. It returns null because the upload has no result body.
         */
        public Void postAccostInBackground() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            int type = args.getInt("key_type");
            ActionDialogPresenter.ActionResultHolder action = (ActionDialogPresenter.ActionResultHolder) args.getSerializable("key_accost");
            ArrayList<String> idlist = args.getStringArrayList("key_idlist");
            ProcessorRegistry.getProcessor(NearbyDao.class).uploadNearbyStatus(action.items, idlist, type);
            return null;
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // After base handling, the result goes to onAccostSent, but only while a presenter is
            // attached.
            super.handleResult(loader, result);
            if (getPresenter() != null) {
                ((AccostPresenter) getPresenter()).onAccostSent(loader, result);
            }
        }

    }

    /**
     * Called by NearbyUsersLoader when the status is not "0".
     */
    public void hideProgress() {
        getView().hideLoading();
    }

    /**
     * Passes once the server's group pickup delay has elapsed since the stored send time; with no
     * stored time, sendTime is 0. Example: sendTime 1000, delay 500: now 1600 gives 1500 < 1600,
     * so true; now 1400 gives false and sets the delay-not-finished text.
     */
    @Override
    public boolean isClosed() {
        long sendTime = AppHelper.getLongPref(getContext(), "store_accost_send_date", 0L);
        long now = SntpTimeService.getInstance().getCurrentTime();
        if (sendTime + ServerSetting.getServerSetting().getGroupPickupDelay() < now) {
            return true;
        } else {
            getView().setPageSize(R.string.accost_send_delay_not_finish);
            return false;
        }
    }

    /**
     * Enforces the per-day send limit and returns false, with the used-up text set, when it is
     * reached.
     */
    @Override
    public boolean isBusy() {
        long sendTime = AppHelper.getLongPref(getContext(), "store_accost_send_date", 0L);
        long now = SntpTimeService.getInstance().getCurrentTime();
        // The count is checked when nothing has been sent yet or the last send was on the current
        // date. On a new date the count resets to 0 and the check passes.
        if (sendTime == 0L || !isNewDay(sendTime, now)) {
            int count = AppHelper.getIntPref(getContext(), "store_accost_send_count");
            // Example: with a limit of 3, a stored count of 3 blocks and 2 passes. A negative
            // count also blocks.
            if (count < 0 || count >= ServerSetting.getServerSetting().getGroupPickupCountLimit()) {
                getView().setPageSize(R.string.accost_send_count_use_up);
                return false;
            }
        } else {
            AppHelper.setIntPref(getContext(), "store_accost_send_count", 0);
        }
        return true;
    }

    /**
     * Formats newTime to a date and parses it back, giving midnight of that day in the default
     * time zone, then tests whether oldTime falls before it. Example: sent yesterday at 23:00 and
     * now 08:00 today gives true; sent today at 07:00 gives false.
     */
    private boolean isNewDay(Long oldTime, Long newTime) {
        SimpleDateFormat sdf;
        long oldDate;
        long nowDate;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            nowDate = sdf.parse(sdf.format(newTime)).getTime();
            oldDate = oldTime;
        } catch (Exception e) {
            // Any formatting or parsing failure counts as the same day.
            return false;
        }
        if (nowDate > oldDate) {
            return true;
        }
        return false;
    }

    /**
     * Allows the action only when the cached credit is at least pageSize; for example, credit 10
     * allows a page size of 10 but not 11.
     */
    @Override
    public boolean onResult(int pageSize) {
        try {
            // A missing cached profile or a failed parse throws inside the try, and the method
            // returns false.
            String credit = CampusPreferences.getCachedInfo().credit;
            if (ValueParser.parseLong(credit) >= pageSize) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void requestAction(PagedListView.PageSize pageSize, ActionDialogPresenter.ActionResultHolder action) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showToast(getContext(), R.string.network_unavailable_cannot_send_accosts
                    , 0);
        } else if (users != null && !users.isEmpty()) {
            // Sends to at most the page size, or to every user when fewer exist; 5 users with a
            // page size of 3 gives 3.
            int count = Math.min(users.size(), pageSize.getPageSize());
            // Draws from a copy so the users field stays complete for a later request. Removing
            // each pick from the copy means no user is drawn twice.
            List<UserNearBy> sids = new ArrayList<UserNearBy>(users);
            ArrayList<String> ids = new ArrayList<String>();
            accostQueue = new LinkedBlockingQueue<UserNearBy>();
            UserNearBy sd;
            Random rnd = new Random();
            // pick the recipients at random
            do {
                // Each pass draws from the users still left in the copy, for example from 5, then
                // 4, then 3. As a do-while, the loop draws at least one user even when count
                // starts at 0.
                sd = sids.remove(rnd.nextInt(sids.size()));
                ids.add(sd.getId());
                accostQueue.add(sd);
                count--;
            } while (count > 0);

            // These keys match what PostAccostLoader reads; the page size's index becomes
            // key_type.
            Bundle args = new Bundle();
            args.putInt("key_type", pageSize.getIndex());
            args.putSerializable("key_accost", action);
            args.putStringArrayList("key_idlist", ids);
            restartLoader(R.id.post_data, args, new PostAccostLoader(getContext(), this));
            // close() clears this sending status.
            getView().setTitle3(getContext().getString(R.string.pm_sending));
        }
    }

    @Override
    public void open() {
        // Opens the credit-level rules page with a back option; starting it is left to
        // CampusActivityManager.startIfAllowed.
        Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
        intent.putExtra("title", getContext().getString(R.string.my_level_credit));
        intent.putExtra("intent_url", "rules/grade.html");
        intent.putExtra("back", true);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void onResult(int which, int requestCode, Object data) {
        // -2 shows an unknown-error toast and -1 a network-error toast, and both finish the
        // activity. 0 keeps the screen open, and any other code finishes it silently.
        switch (requestCode) {
            case -2:
                ToastHelper.showToast(getContext(), R.string.unknown_error
                        , 0);
                getContext().finish();
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later
                        , 0);
                getContext().finish();
                break;
            case 0:
                break;
            default:
                getContext().finish();
                break;
        }
    }

    @Override
    public void onCancel2(int dialogId) {
        // Cancelling a dialog finishes the activity.
        getContext().finish();
    }

}
