/*
 * Server response variant with fields for activity judging and review data and for telecom zones.
 * activityJudgeComments and activityJudgeComment share the type ActivityJudgeComments, so two
 * separate JSON properties map to the same type.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfos;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.model.server.campus.TelecomZones;

public class ServerResponseActivityJudge extends BaseServerResponse {

    private static final long serialVersionUID = -8083104393375041259L;

    public ActivityJudgeInfos activityJudgeInfos;

    public ActivityJudgeInfo activityJudgeInfo;

    public ActivityJudgeComments activityJudgeComments;

    public ActivityJudgeComments activityJudgeComment;

    public ActivityJudgeState activityJudgeState;

    public ActivityReviewInfos activityReviewInfos;

    public ActivityReviewInfo activityReviewInfo;

    public TelecomZones telecomZones;

}
