/*
 * Shows the groups of a map cluster on first start and opens one when it is tapped; the groups
 * arrive only once, through the intent, and nothing here reloads them later.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.INearbyGroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.INearbyGroupClusterView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;

/**
 * Shows the groups of one map cluster, passed in the intent extra "groups" by the map screen; a
 * tap opens the group.
 */
public class GroupClusterPresenter extends LoaderPresenter<INearbyGroupClusterView> implements INearbyGroupClusterPresenter<INearbyGroupClusterView> {

    /**
     * The cast below cannot check the element type, so an extra holding other objects would only
     * fail where the view reads them as Group.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // When the extra is missing, the list stays empty.
        ArrayList<Group> groups = (ArrayList<Group>) getContext().getIntent().getSerializableExtra("groups");
        if (groups != null) {
            getView().setGroup(groups);
        }
    }

    @Override
    public void onGroupClick(Group group) {
        // Opening is left to AdapterNewGroup.openGroup, the same call GroupClusterPresenterImpl
        // uses, with the activity as context.
        AdapterNewGroup.openGroup(getContext(), group);
    }
}
