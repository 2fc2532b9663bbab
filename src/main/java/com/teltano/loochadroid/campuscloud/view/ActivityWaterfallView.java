/*
 * Extends the paged view contract, whose data is a list of WaterFallItem2, with item edits keyed
 * by position or id, a whole-list clear, a refreshing flag and a per-column height query.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

import java.util.List;

public interface ActivityWaterfallView extends PagedDataView<List<WaterFallItem2>> {

    public void addActivity(ActivityInfo item);

    public void setRefreshing(boolean value);

    public int getColumnHeight(int column);

    public void setItemExpanded(int position, boolean expanded);

    public void setColumnSpan(int position, int value);

    public void removeById(long id);

    public void clearItems();

}
