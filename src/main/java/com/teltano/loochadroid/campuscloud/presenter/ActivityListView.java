/*
 * Presenter contract for a GenericListView whose element type is a List of WaterFallItem2 and
 * whose view is an ActivityWaterfallView. It adds setters for praised and enrolled flags and an
 * ActivityInfo, the isPlayerType and isBeautyEnabled queries, an int onResult callback, receiver
 * registration and a share click handler.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import java.util.List;

import com.teltano.loochadroid.campuscloud.view.ActivityWaterfallView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

public interface ActivityListView<V extends ActivityWaterfallView>
        extends GenericListView<List<WaterFallItem2>,V> {
    void onResult(int resultType);
    void setPraised(boolean praised);
    void setEnrolled(boolean enrolled);
    boolean isPlayerType();
    void setActivityInfo(ActivityInfo entity);
    boolean isBeautyEnabled();
    void registerRefreshReceiver();
    void onShareClick();
}
