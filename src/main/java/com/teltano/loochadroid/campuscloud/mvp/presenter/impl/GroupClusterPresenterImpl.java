/*
 * Holds the cluster's groups handed in by setGroups and answers searches by pushing either the
 * full list or a filtered copy to the view through setGroup; a tap opens a group through
 * AdapterNewGroup. setGroups must come before a query, or the search runs over the empty initial
 * list.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupClusterView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the groups of the cluster shown over the map and filters them by name.
 */
public class GroupClusterPresenterImpl extends LoaderPresenter<GroupClusterView> implements GroupClusterPresenter<GroupClusterView> {

    /**
     * Never null, because setGroups swaps a null argument for an empty list; the caller's list is
     * kept by reference, not copied.
     */
    private List<Group> groups = new ArrayList<Group>();

    @Override
    public void setGroups(List<Group> groups) {
        this.groups = groups == null ? new ArrayList<Group>() : groups;
        getView().setGroup(this.groups);
    }

    @Override
    public void queryGroups(String keyword) {
        // An empty or null keyword restores the full list instead of filtering.
        if (TextUtils.isEmpty(keyword)) {
            getView().setGroup(groups);
            return;
        }
        List<Group> result = new ArrayList<Group>();
        for (Group group : groups) {
            // Case-sensitive substring match: keyword "ab" keeps "Lab" but drops "AB Club", and a
            // group with a null name never matches.
            if (group.name != null && group.name.contains(keyword)) {
                result.add(group);
            }
        }
        getView().setGroup(result);
    }

    @Override
    public void onGroupClick(Group group) {
        AdapterNewGroup.openGroup(getContext(), group);
    }
}
