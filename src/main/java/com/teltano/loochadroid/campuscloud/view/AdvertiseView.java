/*
 * Declares a LoadableView contract for advertisement screens. It takes advertisement lists,
 * password adverts, picture groups and status results, and it exposes loading, refreshing and
 * loaded flags. showPics takes a list of lists of TelecomPicInfo, so pictures arrive already
 * grouped.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.TelecomPicInfo;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.view.LoadableView;

import java.util.List;
import java.util.Map;

public interface AdvertiseView extends LoadableView{
    void showAdvertises(List<Advertise> advertises);
    void setLoading(boolean isLoading);
    void showStatus(int statusCode, Map<String, Object> statusMap);
    void showPwdAdverts(List<TelecomPwdAdvertInfo> advertInfos);
    void showPics(List<List<TelecomPicInfo>> picInfos);
    void setRefreshing(boolean isRefreshing);
    boolean isLoaded();

    /**
     * Nested callback for status changes and retry requests; its statusCode and statusMap pair
     * matches the arguments of showStatus.
     */
    interface AdvertiseListener {
        void onStatusChanged(int statusCode, Map<String, Object> statusMap);
        void onRetry();
    }
}
