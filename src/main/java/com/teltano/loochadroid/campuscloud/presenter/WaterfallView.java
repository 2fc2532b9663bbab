/*
 * GenericListView specialization whose element type is a List of WaterFallItem2, shown in the view
 * package's WaterfallView. That type is named in full because it shares this interface's simple
 * name.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import java.util.List;

import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

public interface WaterfallView<V extends com.teltano.loochadroid.campuscloud.view.WaterfallView>
        extends GenericListView<List<WaterFallItem2>,V> {

}
