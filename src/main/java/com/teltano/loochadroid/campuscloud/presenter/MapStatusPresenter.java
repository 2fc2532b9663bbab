/*
 * Presenter contract that combines the map SDK's status-change listener, LoaderPresenterContract
 * and LocationManager2.LocationListener, and declares nothing of its own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.baidu.mapapi.map.BaiduMap;
import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.mvp.view.Presenter;

public interface MapStatusPresenter<V extends Presenter> extends BaiduMap.OnMapStatusChangeListener, LoaderPresenterContract<V>, LocationManager2.LocationListener {

}
