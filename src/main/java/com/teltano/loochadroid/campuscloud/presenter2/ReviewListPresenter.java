/*
 * Backs a paged list that shows either a judge's reviews or a list of TelecomZone entries fetched
 * for the same judge id, chosen by setZoneMode. onFirstStart reads the ids and any
 * ActivityReviewInfos passed under "review_info". A non-empty one is shown at once and makes
 * shouldRefreshOnStart return false. loadData, onResponse and onItemClick all branch on zoneMode,
 * so the mode must stay the same from request to response for the entity casts to match.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.presenter.ObjectToggleView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateZoneEmpty;
import com.teltano.loochadroid.campuscloud.view.RawListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.List;

public class ReviewListPresenter extends PagedListPresenter<RawListView> implements ObjectToggleView<RawListView> {

    private String judgeId;
    private String activityId;
    private ActivityReviewInfos reviewInfos;
    /**
     * True when no reviews, or an empty list, came with the Intent; set only in onFirstStart and
     * read by shouldRefreshOnStart and isEmpty2.
     */
    private boolean empty;
    /**
     * Starts false, so reviews are loaded unless setZoneMode(true) is called first.
     */
    private boolean zoneMode;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("activity_id");
            judgeId = intent.getStringExtra("judge_id");
            reviewInfos = (ActivityReviewInfos) intent.getSerializableExtra("review_info");
            // reviews passed in by the caller are shown without a first request
            empty = null == reviewInfos || reviewInfos.getList().isEmpty();
            if (!empty)
                showReviews(reviewInfos);
        }
    }

    @Override
    public void onItemClick(int id, Object object) {
        Intent intent;
        if (!zoneMode) {
            switch (id) {
                case R.id.id_item_body:
                    ActivityReviewInfo reviewInfo = (ActivityReviewInfo) object;
                    // Opens the template preview for the review's activity; the review's id is
                    // sent as "userId" and the group id is fixed to "0".
                    intent = new Intent(getContext(), ActCampusTemplatePre.class);
                    intent.putExtra("_activities_info", reviewInfo.activityId);
                    intent.putExtra("from_activity_home", false);
                    intent.putExtra("userId", reviewInfo.getId());
                    intent.putExtra("group_Id", "0");
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                    break;
            }
        } else {
            switch (id) {
                case R.id.id_item_body:
                    TelecomZone zone = (TelecomZone) object;
                    // start_flag picks the screen: when set it opens ActCampusTemplateHome, and
                    // when unset it opens ActCampusTemplateZoneEmpty with the whole zone object
                    // attached. Both parse the template string to an int.
                    if (zone.start_flag) {
                        intent = new Intent(getContext(), ActCampusTemplateHome.class);
                        intent.putExtra("activity_id", zone.getId());
                        intent.putExtra("type", zone.type);
                        intent.putExtra("title", zone.area_name);
                        intent.putExtra("_template", ValueParser.parseInt(zone.template));
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                    } else {
                        intent = new Intent(getContext(), ActCampusTemplateZoneEmpty.class);
                        intent.putExtra("telecom_zone_info", zone);
                        intent.putExtra("type", zone.type);
                        intent.putExtra("_template", ValueParser.parseInt(zone.template));
                        intent.putExtra("title", zone.area_name);
                        intent.putExtra("sub_title", zone.area_name);
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                    }
                    break;
            }
        }
    }

    /**
     * Preloaded reviews suppress the refresh on start; without them this returns true.
     */
    @Override
    protected boolean shouldRefreshOnStart() {
        return empty;
    }

    @Override
    public boolean isEmpty2() {
        return empty;
    }

    @Override
    public void setZoneMode(boolean value) {
        this.zoneMode = value;
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // Both branches use judgeId and the current refresh mode; only the DAO method and the
        // entity type differ.
        if (!zoneMode)
            return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchReviews(judgeId, getRefreshMode());
        else
            return ProcessorRegistry.getProcessor(ActivityJudgeDao.class).fetchZones(judgeId, getRefreshMode());
    }


    @Override
    public void onResponse(HttpResult<Object> httpResult) {
        // The branch must match the one loadData took, because each casts the entity to the type
        // that request returns.
        if (!zoneMode) {
            showReviews((ActivityReviewInfos) httpResult.getEntity());
        } else {
            showZones((TelecomZones) httpResult.getEntity());
        }
    }

    /**
     * A null entity leaves the view unchanged.
     */
    public void showZones(TelecomZones zones) {
        if (null != zones) {
            List<TelecomZone> list = zones.getList();
            // "0" marks the first page, which replaces the list
            if ("0".equals(getRefreshMode())) {
                getView().setData(list, false);
            } else {
                getView().setData(list, true);
            }
        }
    }

    /**
     * Shared by the preloaded path in onFirstStart and by onResponse. A null argument is ignored,
     * and the refresh mode chooses replace or append as in showZones.
     */
    public void showReviews(ActivityReviewInfos infos) {
        if (null != infos) {
            List<ActivityReviewInfo> list = infos.getList();
            if ("0".equals(getRefreshMode())) {
                getView().setData(list, false);
            } else {
                getView().setData(list, true);
            }
        }
    }
}
