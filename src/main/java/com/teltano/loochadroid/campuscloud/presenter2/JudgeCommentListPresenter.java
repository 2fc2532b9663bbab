/*
 * Shows a paged list of judge comments for the activity and singer ids taken from the launching
 * Intent. loadData asks the ActivityJudgeDao processor for a page using the current refresh mode.
 * onResponse either replaces the view's list (mode "0") or appends to it. Tapping an item body
 * opens ActTemplateMyComment when the comment's userId matches the logged-in user, and otherwise
 * opens ActTemplateJudgePersonalDetail for that comment's id.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.presenter.ObjectToggleView;
import com.teltano.loochadroid.campuscloud.view.RawListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComment;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.List;

public class JudgeCommentListPresenter extends PagedListPresenter<RawListView> implements ObjectToggleView<RawListView> {

    /**
     * Both ids stay null when the Intent is missing or lacks the extras; loadData and onItemClick
     * pass them on as they are.
     */
    private String activityId;
    private String singerId;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("activity_id");
            singerId = intent.getStringExtra("singer_id");
        }
    }

    @Override
    public void onItemClick(int id, Object object) {
        Intent intent;
        switch (id) {
            case R.id.id_item_body:
                ActivityJudgeComment judgeComment = (ActivityJudgeComment) object;
                // the logged-in user's own comment opens the editable view
                if (LoochaSettings.getLoginUserId().equals(judgeComment.userId)) {
                    intent = new Intent(getContext(), ActTemplateMyComment.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("judge_id", judgeComment.getId());
                    // A new ActivityReviewInfos goes under "review_info" here, so no reviews
                    // loaded by this screen travel with the Intent.
                    intent.putExtra("review_info", new ActivityReviewInfos());
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                } else {
                    intent = new Intent(getContext(), ActTemplateJudgePersonalDetail.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("judge_id", judgeComment.getId());
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                }
                break;
        }
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // The current refresh mode is passed through unchanged, and onResponse reads the same
        // value to decide between replacing and appending.
        return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchJudgeComments(singerId, activityId, getRefreshMode());
    }

    @Override
    public boolean isEmpty2() {
        // Returns true whatever has been loaded.
        return true;
    }

    /**
     * Left empty: loadData and onResponse each have a single branch, so there is no mode to
     * switch.
     */
    @Override
    public void setZoneMode(boolean value) {
    }

    @Override
    public void onResponse(HttpResult<Object> httpResult) {
        ActivityJudgeComments comments = (ActivityJudgeComments) httpResult.getEntity();
        // A null entity leaves the view unchanged.
        if (null != comments) {
            List<ActivityJudgeComment> list = comments.getList();
            // In mode "0", an empty first page also triggers showMessage(null) before the empty
            // list replaces the old one. In any other mode, an empty page is appended with no
            // message.
            if ("0".equals(getRefreshMode())) {
                if (list.isEmpty()) {
                    getView().showMessage(null);
                }
                getView().setData(list, false);
            } else {
                getView().setData(list, true);
            }
        }
    }
}
