/*
 * Shows the judges of one campus activity as a paged list and opens a detail screen for a tapped
 * judge. onFirstStart reads the activity id from the launching intent. loadData then fetches that
 * activity's judges through the ActivityJudgeDao processor, and onResponse hands the list to the
 * view. The refresh mode decides whether the result replaces the shown data or is added to it. A
 * tap on a row opens the user's own comment screen if the judge is the logged-in user, and a judge
 * detail screen otherwise.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.presenter.ObjectActionView;
import com.teltano.loochadroid.campuscloud.view.ActivityJudgeListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.List;

public class ActivityJudgePresenter extends PagedListPresenter<ActivityJudgeListView> implements ObjectActionView<ActivityJudgeListView> {

    /**
     * Set once in onFirstStart and never changed after. It stays null if there is no intent or the
     * intent has no "activity_id" extra, and that value is then passed on unchanged to loadData
     * and to both detail screens.
     */
    private String activityId;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("activity_id");
        }
    }

    @Override
    public void onItemClick(int rcId, Object object) {
        switch (rcId) {
            case R.id.id_item_body:
                ActivityJudgeInfo info = (ActivityJudgeInfo) object;
                // equals is called on info.userId, so each judge entry needs a user id. The
                // current user's own entry is routed to the comment screen, and every other judge
                // goes to the personal detail screen.
                if (info.userId.equals(LoochaSettings.getLoginUserId())) {
                    Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
                    intent.putExtra("activity_id", this.activityId);
                    intent.putExtra("judge_id", info.getId());
                    // A new ActivityReviewInfos with no fields set here is sent as "review_info"
                    // alongside the activity and judge ids.
                    ActivityReviewInfos mActivityJudgesBean = new ActivityReviewInfos();
                    intent.putExtra("review_info", mActivityJudgesBean);
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                } else {
                    Intent intent = new Intent(getContext(), ActTemplateJudgePersonalDetail.class);
                    intent.putExtra("activity_id", this.activityId);
                    intent.putExtra("judge_id", info.getId());
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Any ConnectException or server exception propagates to PagedListPresenter, which owns
        // the failure handling. A null activityId is passed through as is.
        return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).listJudgeInfo(activityId);
    }

    @Override
    public void onResponse(HttpResult<Object> data) {
        // Unchecked cast: the entity is expected to be the List<ActivityJudgeInfo> produced by
        // listJudgeInfo.
        List<ActivityJudgeInfo> list = (List<ActivityJudgeInfo>) data.getEntity();
        if (list != null) {
            // In refresh mode "0", setData gets false; on any other mode it gets true. In mode "0"
            // an empty list also shows the no-judge message while still clearing the view with the
            // empty list.
            if ("0".equals(getRefreshMode())) {
                if (list.isEmpty()) {
                    getView().showMessage(getContext().getString(R.string.the_area_no_judge));
                }
                getView().setData(list, false);
            } else {
                getView().setData(list, true);
            }
        } else if ("0".equals(getRefreshMode())) {
            getView().showMessage(getContext().getString(R.string.the_area_no_judge));
        }
    }
}
