/*
 * Declares a view contract whose data type is a list of ActivityNewInfo items, with no methods of
 * its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface ActivityListView extends GenericView<List<ActivityNewInfo>>{
}
