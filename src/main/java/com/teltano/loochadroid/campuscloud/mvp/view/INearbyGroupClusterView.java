/*
 * Declares the one callback the cluster screen needs: GroupClusterPresenter hands it the intent's
 * groups through setGroup once.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.MessageView;

import java.util.List;

/**
 * Screen listing the groups of one nearby cluster.
 */
public interface INearbyGroupClusterView extends MessageView {
    void setGroup(List<Group> groups);
}
