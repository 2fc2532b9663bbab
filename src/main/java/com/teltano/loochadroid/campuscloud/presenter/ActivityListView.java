package com.teltano.loochadroid.campuscloud.presenter;

import java.util.List;

import com.teltano.loochadroid.campuscloud.view.ActivityWaterfallView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

public interface ActivityListView<V extends ActivityWaterfallView>
        extends GenericListView<List<WaterFallItem2>,V> {
    void setColumnCount(int columnCount);
    void setRefreshing(boolean isRefreshing);
    void setLoadingMore(boolean isLoadingMore);
    /**
     * True while a refresh or load-more is running.
     */
    boolean isLoading();
    void addActivity(ActivityInfo activityInfo);
    boolean isEmpty();
    void refresh();
    void loadMore();
}
