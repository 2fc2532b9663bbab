/*
 * Extends TipView with a status-coded result map and with offline visibility and connection flags.
 */
package com.teltano.loochadroid.campuscloud.view;

import java.util.Map;

public interface ResultView extends TipView {
    void showResultInfo(int statusCode, Map<String, Object> infoMap);
    void setOfflineVisibility(boolean isShowOffing);
    void setResultIsConn(boolean isConn);
}
