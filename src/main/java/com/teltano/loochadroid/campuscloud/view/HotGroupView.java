package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.mvp.view.ComponentView;

import java.util.List;

/**
 * Component view that displays the recommended hot groups.
 */
public interface HotGroupView extends ComponentView{

	void setHotGroupView(List<GroupRecommend> hotGroup);

}
