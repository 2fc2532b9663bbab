/*
 * GenericListView specialization whose element type is a List of CachedSpaceMessage, shown in an
 * AdvertiseView2. It adds a call that opens an AdvertCache.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import java.util.List;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView2;

public interface ItemSelectionView<V extends AdvertiseView2>
        extends GenericListView<List<CachedSpaceMessage>,V> {
    void openAdvert(AdvertCache cache);
}
