/*
 * Shows one judge's details and reviews, and lets the user send that judge flowers. onFirstStart
 * reads the activity and judge ids from the Intent and starts JudgeInfoLoader and
 * ReviewInfosLoader, each under its own loader id. Each nested loader reads its ids from the
 * Bundle, calls the ActivityJudgeDao processor in loadData, and routes the HttpResult through
 * handleResult to a private callback on the presenter. That callback destroys the loader and
 * updates the view. The judgeInfo and reviewInfos fields filled by those callbacks are read later
 * by onResult, when the user sends flowers or opens all comments.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.presenter.PositionView;
import com.teltano.loochadroid.campuscloud.view.ActivityReviewView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class JudgeInfoPresenter extends LoaderPresenter<ActivityReviewView> implements PositionView<ActivityReviewView> {

    /**
     * Set only from a non-null entity in onJudgeInfoLoaded; a successful flower send bumps its
     * giftCount in place instead of reloading.
     */
    private ActivityJudgeInfo judgeInfo;
    /**
     * Stored as returned, possibly null, and forwarded under "review_info" when opening all
     * comments.
     */
    private ActivityReviewInfos reviewInfos;

    private String judgeId;
    private String activityId;


    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("activity_id");
            judgeId = intent.getStringExtra("judge_id");
        }
        // The same Bundle feeds both loaders; ReviewInfosLoader reads only "judge_id" from it.
        Bundle args = new Bundle();
        args.putString("activity_id", activityId);
        args.putString("judge_id", judgeId);
        // The two loads use different ids, so restarting one does not replace the other.
        restartLoader(R.id.load_data, args, new JudgeInfoLoader(getContext(), this));
        restartLoader(R.id.id_data_loading, args, new ReviewInfosLoader(getContext(), this));
    }

    @Override
    public void onResult(int id) {
        switch (id) {
            case R.id.id_send:
                // The progress shown here is dismissed by onSendFlowerResult once the request
                // returns.
                showMessage("", true);
                Bundle args = new Bundle();
                args.putString("judge_id", judgeId);
                restartLoader(R.id.load_data, args, new SendFlowerLoader(getContext(), this));
                break;
            // Opens the full comment screen for this judge, carrying whatever reviews have been
            // loaded so far.
            case R.id.id_all:
                Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("judge_id", judgeId);
                intent.putExtra("review_info", reviewInfos);
                // judgeInfo is null until the judge load returns an entity; until then the comments
                // screen keeps its own title.
                if (null != judgeInfo) {
                    intent.putExtra("title", getContext().getString(R.string.whose_comment, judgeInfo.name));
                }
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
        }
    }

    /**
     * Destroys the finished loader and dismisses progress first, so both happen even when the HTTP
     * code is not 200; in that case no toast is shown. For HTTP 200 the status code string is
     * parsed to an int. 0 means success, each listed code maps to its own message, and any other
     * value falls back to the generic failure string.
     */
    private void onSendFlowerResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (200 == result.getHttpCode()) {
            switch (ValueParser.parseInt(result.getStatusCode())) {
                case 0:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.send_flowers_success, Toast.LENGTH_SHORT, 1);
                    if (null != judgeInfo) {
                        // The count is kept as a string. For example, "12" parses to 12, becomes
                        // 13 and is stored back as "13", and the view redraws without a new
                        // request. This step is skipped when the judge details never loaded.
                        int giftCount = ValueParser.parseInt(judgeInfo.giftCount) + 1;
                        judgeInfo.giftCount = String.valueOf(giftCount);
                        getView().showJudgeInfo(judgeInfo);
                    }
                    break;
                case 3506:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.not_enroll_judege, Toast.LENGTH_SHORT, 1);
                    break;
                case 3507:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judge_info_checking, Toast.LENGTH_SHORT, 1);
                    break;
                case 3509:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judge_info_refused, Toast.LENGTH_SHORT, 1);
                    break;
                case 3517:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judge_qualification_delete, Toast.LENGTH_SHORT, 1);
                    break;
                case 3520:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.more_than_today_limit, Toast.LENGTH_SHORT, 1);
                    break;
                default:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
    }

    private void onReviewInfosLoaded(Loader<HttpResult<ActivityReviewInfos>> loader, HttpResult<ActivityReviewInfos> result) {
        destroyLoader(loader.getId());
        // The entity is kept even when null and handed to the view as is.
        reviewInfos = result.getEntity();
        getView().showReviewInfos(reviewInfos);
    }

    private void onJudgeInfoLoaded(Loader<HttpResult<ActivityJudgeInfo>> loader, HttpResult<ActivityJudgeInfo> result) {
        destroyLoader(loader.getId());
        ActivityJudgeInfo newJudgeInfo = result.getEntity();
        // A null entity shows an error toast and finishes the activity; a non-null one replaces
        // judgeInfo and is shown.
        if (null != newJudgeInfo) {
            judgeInfo = newJudgeInfo;
            getView().showJudgeInfo(newJudgeInfo);
        } else {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_judge_error, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }

    /**
     * Sends one flower for the judge id in its Bundle. loadData yields null, and
     * onSendFlowerResult reads only the HTTP and status codes of the result, not an entity.
     */
    private static class SendFlowerLoader extends NetworkDataLoader {
        public SendFlowerLoader(Context context, JudgeInfoPresenter presenter) {
            super(context, presenter);
        }

        public Void sendFlower() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String judgeId = args.getString("judge_id");
            ProcessorRegistry.getProcessor(ActivityJudgeDao.class).sendFlower(judgeId);
            return null;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return sendFlower();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            HttpResult<Void> httpResult = (HttpResult<Void>) data;
            handleResult(loader, httpResult);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The base handling runs first; the presenter callback is skipped when getPresenter()
            // returns null.
            super.handleResult(loader, result);
            if (null != getPresenter()) {
                ((JudgeInfoPresenter) getPresenter()).onSendFlowerResult(loader, result);
            }
        }
    }

    /**
     * Fetches the reviews for the judge id in its Bundle and hands the result to
     * onReviewInfosLoaded.
     */
    private static class ReviewInfosLoader extends NetworkDataLoader {
        public ReviewInfosLoader(Context context, JudgeInfoPresenter presenter) {
            super(context, presenter);
        }

        public ActivityReviewInfos fetchReviewInfos() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String judgeId = args.getString("judge_id");
            // "0" is the refresh mode that the paged lists in this package treat as the first
            // page.
            return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchReviews(judgeId, "0");
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchReviewInfos();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            HttpResult<ActivityReviewInfos> httpResult = (HttpResult<ActivityReviewInfos>) data;
            handleResult(loader, httpResult);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            if (null != getPresenter()) {
                ((JudgeInfoPresenter) getPresenter()).onReviewInfosLoaded(loader, result);
            }
        }
    }

    /**
     * Fetches the judge's details from both ids in its Bundle and hands the result to
     * onJudgeInfoLoaded.
     */
    private static class JudgeInfoLoader extends NetworkDataLoader {

        public JudgeInfoLoader(Context context, JudgeInfoPresenter presenter) {
            super(context, presenter);
        }

        public ActivityJudgeInfo fetchJudgeInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String activityId = args.getString("activity_id");
            String judgeId = args.getString("judge_id");
            // The DAO takes the judge id first and the activity id second, the reverse of the
            // order in which the Bundle was filled.
            return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchJudgeInfo(judgeId, activityId);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchJudgeInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            HttpResult<ActivityJudgeInfo> httpResult = (HttpResult<ActivityJudgeInfo>) data;
            handleResult(loader, httpResult);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            if (null != getPresenter()) {
                ((JudgeInfoPresenter) getPresenter()).onJudgeInfoLoaded(loader, result);
            }
        }
    }

}
