/*
 * Declares a GenericView whose data type is a list of UserNearBy, with onSort taking an int
 * method; it has the same members as UserSortView.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface NearbyUsersSortView extends GenericView<List<UserNearBy>>{

	public void onSort(int method);
}
