/*
 * Declares a LoadableView for group lists. showGroups and appendGroups both take Group lists,
 * showRecommendGroups takes a third list, and setRefreshState pairs a state flag with a
 * full-screen flag.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.LoadableView;

import java.util.List;

public interface GroupListView extends LoadableView{

	void showGroups(List<Group> groups);

    void setRefreshState(boolean state, boolean fullScreen);

    void appendGroups(List<Group> groupArrayList);

    void showRecommendGroups(List<Group> groupList);
}
