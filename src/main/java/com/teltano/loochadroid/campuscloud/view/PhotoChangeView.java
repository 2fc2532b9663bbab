/*
 * Declares a Cursor-typed GenericView that also shows an array of
 * PhotoChangeLoadableImageView.PhotoItem entries.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.mvp.view.GenericView;

public interface PhotoChangeView extends GenericView<Cursor> {

    void showPhotos(PhotoChangeLoadableImageView.PhotoItem[] items);
}
