/*
 * Declares a GenericView whose data type is a list of UserNearBy; it has the same members as
 * NearbyUsersSortView.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface UserSortView extends GenericView<List<UserNearBy>>{

	public void onSort(int method);

}
