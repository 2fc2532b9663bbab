/*
 * Message-capable view that takes its content through two separate calls, one with a single
 * ActivityJudgeInfo and one with an ActivityReviewInfos bundle.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.mvp.view.MessageView;

public interface ActivityReviewView extends MessageView {

    public void showJudgeInfo(ActivityJudgeInfo info);

    public void showReviewInfos(ActivityReviewInfos infos);

}
