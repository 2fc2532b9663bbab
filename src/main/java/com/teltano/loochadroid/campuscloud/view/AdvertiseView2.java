/*
 * Paged view over a list of CachedSpaceMessage that also takes a list of Advertise and a flag for
 * showing the advertisement area.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.model.server.campus.Advertise;

import java.util.List;

public interface AdvertiseView2 extends PagedDataView<List<CachedSpaceMessage>> {

    public void setAdViewVisiable(boolean visiable);

    public void setAdvertise(List<Advertise> advertiseList);
}
