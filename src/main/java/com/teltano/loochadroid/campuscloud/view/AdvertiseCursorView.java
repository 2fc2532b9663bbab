/*
 * Declares a view contract for advertisements, which can take them either as an Android Cursor or
 * as a List of Advertise objects.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface AdvertiseCursorView extends GenericView<List<Advertise>>{
    void showAdvertiseCursor(Cursor cursor);
    void setAdvertise(List<Advertise> advertises);


}
