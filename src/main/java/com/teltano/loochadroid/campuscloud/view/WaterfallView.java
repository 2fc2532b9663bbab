/*
 * Paged view over WaterFallItem2 lists with no extra methods.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

import java.util.List;

public interface WaterfallView extends PagedDataView<List<WaterFallItem2>> {

}
