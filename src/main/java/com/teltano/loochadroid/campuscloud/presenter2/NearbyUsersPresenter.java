/*
 * Drives a paged list of newly registered nearby users from a single location fix. onFirstStart
 * shows the current gender and a locating message and asks LocationManager2 for a fix. onLocation
 * stores the fix and refreshes; the paged base then calls loadData, whose result arrives in
 * onResponse. Until a location exists loadData returns null. The listener is removed after the
 * first fix or error, and again in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.campuscloud.presenter.SelectorPresenter;
import com.teltano.loochadroid.campuscloud.view.NearbyUsersSortView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the newest registered users near the current location (ActNewestRegister): it
 * locates once, then lists the new users of the chosen gender around that location.
 */
public class NearbyUsersPresenter extends PagedListPresenter<NearbyUsersSortView> implements SelectorPresenter<NearbyUsersSortView>,
        LocationManager2.LocationListener {

    /**
     * Null until onLocation; getSelector hands it to the view.
     */
    private LocationInfo location;
    // 1 = male, 2 = female, as the screen's sort menu sets it
    private int gender = 2;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // The view is told the starting gender, 2, before anything loads.
        getView().onSort(gender);
        getView().setTitle3(getContext().getString(R.string.progress_location));
        LocationManager2.getInstance().addListener(this);
        // The listener is added before locate, so an answer that comes at once is not missed.
        LocationManager2.getInstance().locate();
    }

    @Override
    public void onDestroy() {
        LocationManager2.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Nothing is asked for before a location is known.
        if (null == location) {
            return null;
        }
        return ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersLimited(gender, location.longitude, location.latitude, UserNearBy.NEW_PERSON);
    }

    @Override
    public void onResponse(HttpResult<Object> payload) {
        // Success needs status "0" and a non-null entity.
        if (null != payload && "0".equals(payload.getStatusCode()) && payload.getEntity() != null) {
            getView().hideLoading();
            List<UserNearBy> userList = new ArrayList<>();
            String loginUserId = LoochaSettings.getLoginUserId();
            for (UserNearBy user : (List<UserNearBy>) payload.getEntity()) {
                // The signed-in user is left out of the list.
                if (!TextUtils.equals(loginUserId, user.getId())) {
                    userList.add(user);
                }
            }
            // Refresh mode "0" replaces the list, and any other mode appends, since setData gets
            // !refresh; for example, mode "0" gives setData(list, false).
            boolean refresh = "0".equals(getRefreshMode());
            if (refresh && userList.isEmpty()) {
                // An empty first page shows the empty message, and setData still runs with the
                // empty list.
                getView().showMessage(null);
            }
            getView().setData(userList, !refresh);
        } else if (null != location) {
            getView().showMessage(null);
        }
    }

    @Override
    public void onResult(int type) {
        // The sort menu hands the gender to list; the list is loaded again for it.
        this.gender = type;
        refreshData();
    }

    @Override
    public LocationInfo getSelector() {
        return location;
    }

    @Override
    public void onLocation(LocationInfo location) {
        // Removed at the first fix, so later location answers do not refresh the list again.
        LocationManager2.getInstance().removeListener(this);
        this.location = location;
        refreshData();
    }

    @Override
    public void onError(int errorCode) {
        LocationManager2.getInstance().removeListener(this);
        // The list is never loaded: location stays null, so loadData keeps returning null.
        getView().showMessage(getContext().getString(R.string.can_not_get_location));
    }
}
