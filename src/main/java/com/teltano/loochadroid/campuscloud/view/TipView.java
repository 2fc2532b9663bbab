/*
 * Declares a ComponentView that shows a status-coded CharSequence tip, hides progress and sets a
 * QR code Bitmap. Here beginLeftSwitch returns a boolean, whereas BindView's returns void.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.graphics.Bitmap;

import com.teltano.mvp.view.ComponentView;

public interface TipView extends ComponentView {

    void showTip(int statusCode, CharSequence message);
    void hideProgress();
    boolean beginLeftSwitch();
    void setQRCode(Bitmap bitmap);
}
