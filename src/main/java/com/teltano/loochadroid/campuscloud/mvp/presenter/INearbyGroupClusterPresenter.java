/*
 * Loader presenter contract that adds only the handling of a tapped group.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * Presenter of the screen listing the groups of one nearby cluster.
 */
public interface INearbyGroupClusterPresenter<V extends Presenter> extends LoaderPresenterContract<V> {
    /**
     * Takes the group tapped in the list.
     */
    void onGroupClick(Group group);
}
