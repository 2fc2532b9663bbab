/*
 * Groups two single-method callback types for choosing advertisements: a filter that accepts or
 * rejects one Advertise, and a callback that receives one.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.mvp.view.Presenter;

public interface AdvertiseSelectView extends Presenter {

    public interface AdvertiseFilter {

        public boolean accept(Advertise item);

    }

    public interface AdvertiseCallback {

        public void onAdvertise(Advertise item);

    }

}
