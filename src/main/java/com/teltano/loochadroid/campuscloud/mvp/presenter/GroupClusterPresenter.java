/*
 * Contract for the presenter of a group cluster, adding group setting, filtering and click
 * handling to the base loader contract.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.Presenter;

import java.util.List;

/**
 * Presenter of the group list shown over the nearby map.
 */
public interface GroupClusterPresenter<V extends Presenter> extends BaseViewPresenter<V> {
    /**
     * Replaces the groups of the cluster and shows them.
     */
    void setGroups(List<Group> groups);

    /**
     * Shows the groups whose name contains the keyword; an empty keyword shows them all.
     */
    void queryGroups(String keyword);

    /**
     * Called for a group tapped in the cluster list.
     */
    void onGroupClick(Group group);
}
