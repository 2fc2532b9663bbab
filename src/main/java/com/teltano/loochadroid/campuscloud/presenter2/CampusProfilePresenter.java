/*
 * Drives the campus profile screen: it shows the user's level, live credit figures and level-up
 * state, and handles the header buttons. onFirstStart registers a login broadcast receiver and two
 * content observers. onResume, when logged in, calls loadUserLevel, which shows the cached
 * profile, reloads realtime info and starts a credit task. A level-up tap runs UserLevelLoader,
 * which records server refusals in the two static flags. onLevelInfoLoaded then refreshes the view
 * and LevelUpDialog and disables level-up as those flags require. nextLevelCredit is shared
 * between these paths and gates the level-up tap. onDestroy undoes the registrations.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.MyQrCodeDialog;
import com.teltano.loochadroid.campuscloud.presenter.IndexedView;
import com.teltano.loochadroid.campuscloud.view.LevelView3;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.tasks.CreditLoadTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

/**
 * The presenter listens for dismissal of its own LevelUpDialog and receives credit results from
 * CreditLoadTask, so both callbacks land on this instance.
 */
public class CampusProfilePresenter extends LoaderPresenter<LevelView3> implements DialogInterface.OnDismissListener, IndexedView<LevelView3>, CreditLoadTask.CreditCallback {

    /**
     * These flags are static, so they are shared by every instance and keep their value after this
     * screen is destroyed. Both are reset before each level request.
     */
    private static boolean canLevelUp = true;//是否可以升级
    private static boolean highestLevel = false;//是否已经达到最高等级
    /**
     * Created lazily by getLevelUpDialog. Go through that method, because this field is null until
     * the first call.
     */
    LevelUpDialog levelUpDialog;
    /**
     * Holds the current CreditLoadTask so that only one runs at a time (see startLevelTask).
     */
    private CreditLoadTask levelTask;

    /**
     * "-1" means no next-level credit is known yet, and level-up taps are ignored while it holds
     * that value. It is overwritten by realtime info, by the cached profile and by the level
     * result, in whichever order those arrive.
     */
    String nextLevelCredit = "-1";
    /**
     * Created in onFirstStart on the thread that runs it. onUriChange posts through it, so a Uri
     * change must not arrive before onFirstStart has run.
     */
    Handler handler;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        // Balanced by unregisterReceiver and unregisterObservers in onDestroy.
        getContext().registerReceiver(updateReceiver, filter);
        registerObserver(CampusUris.PROFILE_AVATAR);
        registerObserver(CampusUris.PROFILE_STUDENT_QUERY);
    }

    @Override
    public void onResume() {
        // When logged out, the view gets a null profile and no loader or credit task is started.
        if (LoochaSettings.isLoggedIn()) {
            loadUserLevel();
        } else {
            getView().showLevelInfo((ProfileCache) null);
        }
    }

    @Override
    protected void onUriChange(Uri uri) {
        // The Uri is matched by reference against the CampusUris constants, so a different
        // instance with the same text matches neither branch.
        if (CampusUris.PROFILE_AVATAR == uri) {
            if (LoochaSettings.isLoggedIn()) {
                // After an avatar change, the level reload runs one second later, and only if the
                // user is still logged in at the time of the change.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUserLevel();
                    }
                }, 1000);
            }
        } else if (CampusUris.PROFILE_STUDENT_QUERY == uri) {
            // This path does not check login. After one second it shows the cached profile if
            // there is one, and always clears the level-up display by passing null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CampusPreferences.getCachedInfo() != null) {
                        getView().showLevelInfo(CampusPreferences.getCachedInfo());
                    }
                    getView().setLevelUp(null);
                }
            }, 1000);
        }
    }

    /**
     * Static nested loader, so it keeps no implicit reference to the presenter and reaches it only
     * through getPresenter. It fetches realtime info for the logged-in user id and hands the
     * result back to onRealtimeInfoLoaded.
     */
    static class RealtimeInfoLoader extends NetworkDataLoader {

        public RealtimeInfoLoader(Context context, CampusProfilePresenter presenter) {
            super(context, presenter);
        }

        public StudentRealtimeInfo fetchRealtimeInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
            return StudentProcessor.getInstance().getRealtimeInfo(LoochaSettings.getLoginUserId());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Casts the raw loader data to HttpResult and sends it through handleResult, so the
            // base handling runs before the presenter callback.
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult data) {
            super.handleResult(loader, data);
            // The presenter is cast without a null check, so this loader must still be attached to
            // its presenter when it finishes.
            CampusProfilePresenter presenter = (CampusProfilePresenter) getPresenter();
            presenter.onRealtimeInfoLoaded(loader, data);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchRealtimeInfo();
        }
    }

    /**
     * 获取当前用户等级信息
     */
    public void loadUserLevel() {
        // The cached profile is shown first so the screen fills at once. The network loads below
        // then update it.
        if (CampusPreferences.getCachedInfo() != null) {
            getView().showLevelInfo(CampusPreferences.getCachedInfo());
        }
        restartLoader(R.id.id_query, null, new RealtimeInfoLoader(getContext(), CampusProfilePresenter.this));
        startLevelTask();
    }

    /**
     * The loader is destroyed first so its id is free for the next restart. A null result or
     * entity leaves both the view and nextLevelCredit as they were.
     */
    void onRealtimeInfoLoaded(Loader<HttpResult<StudentRealtimeInfo>> loader, HttpResult<StudentRealtimeInfo> result) {
        destroyLoader(loader.getId());
        if (result != null && result.getEntity() != null) {
            StudentRealtimeInfo info = result.getEntity();
            getView().showRealtimeInfo(info);
            nextLevelCredit = info.next_level_credit;
        }
    }

    @Override
    public void onResult(int requestCode) {
        switch (requestCode) {
            // Each case is keyed by a view id and starts a screen, a dialog or a load.
            case R.id.id_avatar:
                if (LoochaSettings.isLoggedIn()) {
                    showPresenceDialog();
                }
                break;
            case R.id.id_setting:
                CampusHelper.startFeatureActivity(getContext(), 27);
                break;
            case R.id.id_qrcode:
                new MyQrCodeDialog(getContext(), R.style.MyQrCodeNewDialog).show();
                break;
            case R.id.id_login:
                CampusActivityManager.startLogin(getContext());
                break;
            case R.id.id_register:
                CampusActivityManager.startRegister(getContext());
                break;
            case R.id.id_level_up:
                // A tap is acted on only after some next-level credit is known. The button is
                // disabled here and enabled again in onLevelInfoLoaded, so a second tap cannot
                // start a second load meanwhile.
                if (!"-1".equals(nextLevelCredit)) {
                    getView().setLevelUpClickable(false);
                    restartLoader(R.id.id_campus_get, null, new UserLevelLoader(getContext(), this));
                }
                break;
            case R.id.id_real_name:
                CampusHelper.startFeatureActivity(getContext(), 23);
                break;
            case R.id.id_user_info:
                Intent intent = new Intent(getContext(), ActCampusMyProfile.class);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void showPresenceDialog() {
        // The presence dialog preselects item 0 when LoochaSettings.onlineMode equals the ONLINE
        // mode string, and item 1 otherwise.
        new CustomDialog.Builder(getContext()).setTitleRes(R.string.str_campus_self_presence_title).
                setSingleChoiceItems(new String[]{getContext().getString(R.string.str_campus_self_presence_online), getContext().getString(R.string.str_campus_self_presence_invisible)}, LoochaSettings.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.ONLINE.toString()) ? 0 : 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice, when the network is available, updates presence, the global mode
                // and the "loochaonlinemode" preference. Only the online choice also calls
                // autoLogin. Without a network a toast is shown and nothing changes. For either
                // choice the view's left switch starts and the dialog closes.
                switch (which) {
                    case 0:
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.ONLINE);
                            LoochaSettings.onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.toString();
                            AppHelper.setStringPref(getContext(), "loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.ONLINE.toString());
                            CampusHelper.autoLogin();
                        } else {
                            ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                        }
                        break;
                    case 1:
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
                            LoochaSettings.onlineMode = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString();
                            AppHelper.setStringPref(getContext(), "loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString());
                        } else {
                            ToastHelper.showToast(getContext(), R.string.network_error_try_later, 0);
                        }
                        break;
                }
                getView().beginLeftSwitch();
                dialog.dismiss();
            }
        }).create().show();
    }

    private static class UserLevelLoader extends NetworkDataLoader {


        public UserLevelLoader(Context context, CampusProfilePresenter presenter) {
            super(context, presenter);
        }

        public UserLevelInfo fetchUserLevel() throws ConnectException, ResponseCodeException, ServerResponseException {
            UserLevelInfo userLevelInfo = null;
            // Both static flags are reset before every request, so after the call they describe
            // only this request's outcome.
            canLevelUp = true;
            highestLevel = false;
            // Every exception is caught here, so loadData never throws. A ConnectException shows a
            // toast. A ServerResponseException with code "251" clears canLevelUp, and one with
            // code "253" sets highestLevel. Any other failure leaves both flags at their defaults.
            try {
                userLevelInfo = StudentProcessor.getInstance().fetchUserLevel();
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
                } else if (e instanceof ServerResponseException) {
                    if ("251".equals(((ServerResponseException) e).getCode())) {
                        canLevelUp = false;
                    } else if ("253".equals(((ServerResponseException) e).getCode())) {
                        highestLevel = true;
                    }
                }
            }
            // The result is null on any failure, which onLevelInfoLoaded treats as "no level data"
            // and handles by checking only the flags.
            return userLevelInfo;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult data) {
            super.handleResult(loader, data);
            // If the presenter is gone, nothing is delivered.
            if (getPresenter() != null) {
                CampusProfilePresenter presenter = (CampusProfilePresenter) getPresenter();
                presenter.onLevelInfoLoaded(loader, data);
            }
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchUserLevel();
        }
    }

    /**
     * result must be non-null, because getEntity is called on it without a check. The credit task
     * is started again if the earlier one has finished.
     */
    public void onLevelInfoLoaded(Loader<HttpResult<UserLevelInfo>> loader, HttpResult<UserLevelInfo> result) {
        destroyLoader(loader.getId());
        startLevelTask();
        // Reads the cached profile; a missing cache is passed to the view as null.
        ProfileCache profileCache = CampusPreferences.getCachedInfo();
        getView().showLevelInfo(profileCache);
        if (profileCache != null) {
            // The cached value is applied first and the server value after it. For example, with a
            // cache of "500" and a server value of "800" the field ends as "800", and with a null
            // entity it stays "500".
            nextLevelCredit = profileCache.nextLevelCredit;
        }
        // The button is enabled here, before the flag checks below, so that a refusal or a
        // top-level result can disable it again. Reversing this order would leave the button
        // enabled in those cases.
        getView().setLevelUpClickable(true);

        UserLevelInfo userLevelInfo = result.getEntity();
        if (userLevelInfo != null) {
            nextLevelCredit = userLevelInfo.next_level_credit;
            getView().setLevel(userLevelInfo.level);
            getLevelUpDialog().showLevel(userLevelInfo);
        }
        // Both flags are read after every level load.
        if (!canLevelUp) {
            AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.can_not_levelup), 0, 1);
            getView().setLevelupEnabled(false);
        }
        if (highestLevel) {
            AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.highest_levelup), 0, 1);
            getView().setLevelupEnabled(false);
        }
    }

    /**
     * A new task is created only when none exists or the last one has FINISHED. A pending or
     * running task is left alone, so the calls from loadUserLevel and onLevelInfoLoaded never
     * stack up.
     */
    protected void startLevelTask() {
        if (levelTask == null || levelTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
            levelTask = new CreditLoadTask(this);
            levelTask.execute(2);
        }
    }

    @Override
    public void onCreditLoaded(CreditManage creditManage) {
        // A null result changes nothing. Otherwise the credit figures are packed into a
        // CacheCondition for the dialog, field by field as listed: level into minId,
        // add_credit_sum into minTime, chest_sum into minLevel, and so on.
        if (creditManage != null) {
            CacheCondition condition = new CacheCondition();
            condition.minId = creditManage.level;
            condition.minTime = creditManage.add_credit_sum;
            condition.minLevel = creditManage.chest_sum;
            condition.maxTime = creditManage.all_credit;
            condition.maxCount = creditManage.best_praise_rank;
            condition.minFloor = creditManage.praise_sum;
            condition.minVersion = creditManage.relation_sum;
            getLevelUpDialog().setCacheCondition(condition);
            getView().setLevelUp(creditManage);
        }
    }


    /**
     * Registering this presenter as the dismiss listener is what lets onDismiss pick up a new
     * honorary title.
     */
    public LevelUpDialog getLevelUpDialog() {
        if (levelUpDialog == null) {
            levelUpDialog = new LevelUpDialog(getContext());
            levelUpDialog.setOnDismissListener(this);
        }
        return levelUpDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Other dialogs are ignored. A blank title keeps the title already shown.
        if (dialog == levelUpDialog) {
            String honoraryTitle = levelUpDialog.getHonoraryTitle();
            if (!StringUtils.isBlank(honoraryTitle)) {
                getView().setLevelTitle(honoraryTitle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(updateReceiver);
        unregisterObservers();
    }

    /**
     * Initialised with the instance, so it exists before onFirstStart registers it.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
                // A successful login reruns the first-start setup, including super.onFirstStart, a
                // new Handler and the registrations.
                onFirstStart();
            }
        }
    };
}
