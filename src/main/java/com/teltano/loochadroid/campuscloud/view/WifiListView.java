/*
 * Declares a MessageView that shows a list of WifiOnline entries together with a refresh flag.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.WifiOnline;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface WifiListView extends MessageView{
    void showWifiList(List<WifiOnline> wifiList, boolean refresh);
}
