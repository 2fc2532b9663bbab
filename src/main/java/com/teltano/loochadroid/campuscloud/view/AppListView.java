/*
 * Declares a view contract whose data type is a list of AppInfo, with no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface AppListView extends GenericView<List<AppInfo>>{
}
