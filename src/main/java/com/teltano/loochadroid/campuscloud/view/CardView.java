/*
 * Declares a MessageView that shows card details from a ProfileCache and, separately, an avatar
 * Bitmap.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.graphics.Bitmap;

import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.mvp.view.MessageView;

public interface CardView extends MessageView {
    void showAvatar(Bitmap bitmap);
    void showCardInfo(ProfileCache profileCache);
}
