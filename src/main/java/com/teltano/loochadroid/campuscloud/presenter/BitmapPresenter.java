/*
 * FragmentActivity presenter contract with a callback that receives both the support Loader and
 * the Bitmap it produced.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public interface BitmapPresenter <V extends Presenter> extends BasePresenter<FragmentActivity, V> {

	public void onBitmapLoaded(Loader<Bitmap> loader, Bitmap result);
}
