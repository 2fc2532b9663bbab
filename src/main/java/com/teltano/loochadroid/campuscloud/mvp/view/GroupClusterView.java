/*
 * Declares the view side of the map's group list; GroupClusterPresenterImpl pushes either the full
 * or the filtered groups to it through setGroup.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.MessageView;

import java.util.List;

/**
 * Group list over the nearby map: the presenter hands it the groups to show.
 */
public interface GroupClusterView extends MessageView {
    void setGroup(List<Group> groups);

    void searchGroups(String keyword);

    void loadGroups();
}
