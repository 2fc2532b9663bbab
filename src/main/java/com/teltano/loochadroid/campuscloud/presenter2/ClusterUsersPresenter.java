/*
 * Shows the users passed under the "cache_user" intent extra as recommended users on first start;
 * MapNearbyPresenter puts a marker's cluster users there, and nothing is shown when the extra is
 * absent.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import com.teltano.loochadroid.campuscloud.presenter.NoopPresenter;
import com.teltano.loochadroid.campuscloud.view.NearbyUsersView;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;

public class ClusterUsersPresenter extends LoaderPresenter<NearbyUsersView> implements NoopPresenter<NearbyUsersView> {

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        ArrayList users = ((ArrayList) getContext().getIntent().getSerializableExtra("cache_user"));
        if (users != null) {
            getView().showRecommendedUsers(users);
        }
    }

}
