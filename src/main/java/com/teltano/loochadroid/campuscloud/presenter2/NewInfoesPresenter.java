/*
 * Fetches paged activity news for a search keyword through the ActivityInfoDao processor and feeds
 * the list into an ActivityListView. The page field is shared between two methods. loadData resets
 * it to 0 in refresh mode "0" and sends it as the page number. onResponse advances it after each
 * non-empty page that is not marked as the last.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.presenter.NoticeView;
import com.teltano.loochadroid.campuscloud.view.ActivityListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

/**
 * 活动资讯
 */

public class NewInfoesPresenter extends PagedListPresenter<ActivityListView> implements NoticeView<ActivityListView> {
    private String keyword;
    /**
     * Next page number to request. It is changed only by the reset in loadData and the increment
     * in onResponse.
     */
    private int page=0;

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        ActivityNewInfoes activityNewInfoes = null;
        // A null or empty keyword skips the request and yields null.
        if (TextUtils.isEmpty(keyword)){
            activityNewInfoes = null;
        } else {
            if(TextUtils.equals(getRefreshMode(),"0")){
                page = 0;
            }
            activityNewInfoes = ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).fetchNewInfoes(keyword,String.valueOf(page));
        }
        return activityNewInfoes;
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            if (result.getEntity() != null) {
                // In refresh mode "0", a null or empty list raises the no-data toast. The list is
                // still passed to setData below.
                if(((ActivityNewInfoes)result.getEntity()).getList()==null&&TextUtils.equals(getRefreshMode(),"0")){
                    ToastHelper.showToast(getContext(), R.string.str_no_data,Toast.LENGTH_SHORT);
                } else if(((ActivityNewInfoes)result.getEntity()).getList() !=null&&
                        ((ActivityNewInfoes)result.getEntity()).getList().size()<=0&&TextUtils.equals(getRefreshMode(),"0")){
                    ToastHelper.showToast(getContext(), R.string.str_no_data,Toast.LENGTH_SHORT);
                }
                // The second setData flag is true only when the mode is not "0" and page is above
                // 0, e.g. a load-more after the first page has set page to 1.
                if (!TextUtils.equals(getRefreshMode(),"0") && page != 0) {
                    getView().setData(((ActivityNewInfoes) result.getEntity()).getList(), true);
                } else {
                    getView().setData(((ActivityNewInfoes) result.getEntity()).getList(), false);
                }
                // page grows only when items arrived and getAll() is not "true". For example, page
                // 0 returning 10 items with getAll "false" makes the next load-more request page
                // "1".
                if (result.getEntity()!=null&&((ActivityNewInfoes)result.getEntity()).getList()!=null&&!((ActivityNewInfoes)result.getEntity()).getList().isEmpty()&&!TextUtils.equals(((ActivityNewInfoes)result.getEntity()).getAll(),"true")){
                    page+=1;
                }
            }
        } else if(TextUtils.equals(result.getStatusCode(),"-1")){
            // Status "-1" gets the network toast, any other non-empty status gets the failure
            // toast, and an empty status gets no toast.
            ToastHelper.showToast(getContext(), R.string.network_error_try_later,Toast.LENGTH_SHORT);
        }else if(!"".equals(result.getStatusCode())){
            ToastHelper.showToast(getContext(), R.string.operation_fail,Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        refreshData();

    }
}
