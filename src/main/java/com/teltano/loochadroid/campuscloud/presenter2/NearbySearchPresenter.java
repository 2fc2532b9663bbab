/*
 * Lists nearby users for a search screen: on first start it derives the gender filter from the
 * cached profile, then shows the LbsDialog when CampusPreferences.hideGpsLocation is set or starts
 * locating right away. A location fix stores the position and calls refreshData(); loadData()
 * fetches nearby users from NearbyDao, and onResponse() fills the view without the logged-in user.
 * A 20-second timer reports failure if no fix arrives, and the location listener is removed on
 * destroy. Dialog failures, a cancel and location errors close the screen. showDialog sends a
 * friend or close-friend request and refuses a second one while the first is still running.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.campuscloud.presenter.DialogListPresenter;
import com.teltano.loochadroid.campuscloud.view.UserSortView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbySearchPresenter extends PagedListPresenter<UserSortView> implements LbsDialog.LbsCallback, DialogListPresenter<UserSortView>,
        LocationManager2.LocationListener {
    private static final String tag = NearbySearchPresenter.class.getSimpleName();

    /**
     * Set by onLocation; while null, loadData returns null and the timer reports a failure.
     */
    private LocationInfo location;
    private LbsDialog locationDialog;
    /**
     * Default 2 is replaced in onFirstStart; setLimit also writes here.
     */
    private int gender = 2;
    /**
     * Held so a second request of the same kind is refused while one is still running.
     */
    private CloseFriendRequestTask closeFriendRequest;
    private FriendRequestTask friendRequest;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Same mapping as MapNearbyPresenter: profile 1 gives 2, 2 gives 1, others 2, and no
        // profile gives 0.
        ProfileCache cached = CampusPreferences.getCachedInfo();
        if (null == cached) {
            gender = 0;
        } else {
            switch (cached.gender) {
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
        getView().onSort(gender);
        // With hideGpsLocation set, locating waits for the dialog; a result of 0 in onResult
        // clears the flag and starts locating.
        if (CampusPreferences.hideGpsLocation) {
            locationDialog = new LbsDialog(getContext(), this);
            locationDialog.showDialog();
        } else {
            startLocating();
        }
    }

    @Override
    public void onDestroy() {
        // Removes this listener so the LocationManager2 instance does not call back into a
        // destroyed presenter.
        LocationManager2.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void startLocating() {
        getView().setTitle3(getContext().getString(R.string.progress_location));
        LocationManager2.getInstance().addListener(this);
        LocationManager2.getInstance().locate();
        // A 20 s timer with empty 1 s ticks; it is not cancelled on success, so onFinish checks
        // location and reports failure only when no fix arrived.
        new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (location == null) {
                    LocationManager2.getInstance().removeListener(NearbySearchPresenter.this);
                    getView().showMessage(getContext().getString(R.string.progress_location_fail));
                }
            }
        }.start();
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Returns null before the first fix; the DAO call takes longitude before latitude.
        if (null == location) {
            return null;
        }
        return ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsers(gender, location.longitude, location.latitude);
    }

    @Override
    public void onResponse(HttpResult<Object> payload) {
        if (null != payload) {
            // Only status "0" with an entity counts as success; the entity is cast to a list of
            // UserNearBy.
            if ("0".equals(payload.getStatusCode()) && payload.getEntity() != null) {
                getView().hideLoading();
                List<UserNearBy> userList = new ArrayList<>();
                List<UserNearBy> originList = (List<UserNearBy>) payload.getEntity();
                String loginUserId = LoochaSettings.getLoginUserId();
                for (UserNearBy userNearBy : originList) {
                    // Drops the logged-in user by id; TextUtils.equals also counts two nulls as
                    // equal.
                    if (!TextUtils.equals(loginUserId, userNearBy.getId())) {
                        userList.add(userNearBy);
                    }
                }
                // Refresh mode "0" passes false to setData and shows the empty message when
                // nothing remains; other modes pass true. Example: three users, one of them the
                // login user, give two rows.
                if ("0".equals(getRefreshMode())) {
                    if (userList.size() == 0) {
                        getView().showMessage(null);
                    }
                    getView().setData(userList, false);
                } else {
                    getView().setData(userList, true);
                }
            } else {
                // A failed response shows the empty message only once a location exists.
                if (null != location) {
                    getView().showMessage(null);
                }
            }
        }
    }

    @Override
    public void setLimit(int limit) {
        // Stores the value as the gender filter and reloads, so the next loadData uses it.
        this.gender = limit;
        refreshData();
    }

    @Override
    public void showDialog(String title, ArrayList<Object> list, boolean isCloseFriend) {
        // Sends a close-friend request with title and list when isCloseFriend is set, otherwise a
        // friend request from the login user; while the matching earlier task is not FINISHED,
        // only a toast is shown.
        if (isCloseFriend) {
            if (closeFriendRequest != null && closeFriendRequest.getStatus() != BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
            } else {
                closeFriendRequest = new CloseFriendRequestTask(title, list);
                closeFriendRequest.executeCloseFriendRequest(new String[]{LoochaSettings.getLoginUserId()});
            }
        } else {
            if (friendRequest != null && friendRequest.getStatus() != BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT);
            } else {
                friendRequest = new FriendRequestTask(LoochaSettings.getLoginUserId(), 0,
                        title, list);
                friendRequest.executeFriendRequest();
            }
        }
    }

    @Override
    public void onLocation(LocationInfo location) {
        // Stores the fix before refreshData, since loadData returns null without it.
        this.location = location;
        getView().setTitle3(getContext().getString(R.string.nearby_searching));
        refreshData();
    }

    @Override
    public void onError(int errCode) {
        // Any location error toasts and finishes the screen when the context is an Activity.
        AppHelper.showToastWithType(getContext().getString(R.string.can_not_get_location), Toast.LENGTH_SHORT, 1);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onResult(int requestId, int resultCode, Object payload) {
        // LbsDialog result: -2 and -1 toast, and other unknown codes log; all three close the
        // screen. Code 0 stores hideGps as false and starts locating.
        switch (resultCode) {
            case -2:
                ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            case 0:
                AppHelper.setBooleanPref(getContext(), CampusPreferences.hideGpsKey, false);
                CampusPreferences.hideGpsLocation = false;
                startLocating();
                break;
            default:
                AppLogger.debug(tag, new Object[]{"missing paramter: hideFlag"});
                getContext().finish();
                break;
        }
    }

    @Override
    public void onCancel2(int requestId) {
        // Cancelling the dialog closes the screen.
        getContext().finish();
    }
}
