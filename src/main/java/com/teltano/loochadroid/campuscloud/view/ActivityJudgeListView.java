/*
 * Fixes GenericView's data type to a list of ActivityJudgeInfo and adds no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface ActivityJudgeListView extends GenericView<List<ActivityJudgeInfo>> {

}
