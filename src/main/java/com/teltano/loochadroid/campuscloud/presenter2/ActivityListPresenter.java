/*
 * Presenter for a keyword-filtered, paged activity list. setKeyword stores the keyword and
 * triggers a refresh. onResponse pushes the returned entity into the AppListView as a List, and
 * shows a toast only when a keyword is set and the result came back empty.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.TextInputView;
import com.teltano.loochadroid.campuscloud.view.AppListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.List;

public class ActivityListPresenter extends PagedListPresenter<AppListView> implements TextInputView<AppListView> {

    private String keyword;

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
       return !StringUtils.isBlank(keyword) ? null : null;
    }

    /**
     * The second setData argument is true only in refresh mode "0". The same setData call runs on
     * every status code, so the view is updated even when the status is not "0".
     */
    @Override
    public void onResponse(HttpResult<Object> result) {
        if ("0".equals(result.getStatusCode())) {
            // With status "0", the list is updated and the empty-result toasts are shown.
            getView().setData((List) result.getEntity(), String.valueOf(0).equals(getRefreshMode()));
            if (!StringUtils.isBlank(keyword) && (result.getEntity() == null || (result.getEntity() != null && ((List) result.getEntity()).isEmpty()))) {
                // Refresh mode "0" gets the plain no-data toast; any other mode gets the
                // no-more-data toast.
                if (String.valueOf(0).equals(getRefreshMode())) {
                    ToastHelper.showToast(getContext(), R.string.str_no_data, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(getContext(), R.string.str_campus_activities_special_no_more_data, Toast.LENGTH_SHORT);
                }
            }
        } else {
            getView().setData((List) result.getEntity(), String.valueOf(0).equals(getRefreshMode()));
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // The keyword is stored before refreshData so that the reload and the empty-result check
        // in onResponse both see the new value.
        this.keyword = keyword;
        this.refreshData();
    }
}
