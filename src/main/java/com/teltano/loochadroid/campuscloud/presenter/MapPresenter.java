/*
 * Loader-backed presenter contract for a map. It shows an item by index with a location listener,
 * moves to a LatLng, selects markers, toggles visibility, loads, starts and stops. Search results
 * arrive through a SearchListener, and status changes through the listener set by
 * setStatusListener.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.baidu.mapapi.model.LatLng;
import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.mvp.view.Presenter;

public interface MapPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void showItem(int index, LocationManager2.LocationListener listener);
	public void moveTo(LatLng latLng);
	public void onResult(SearchListener listener);
	public void setStatusListener(MapStatusListener listener);
	public void selectMarker(MapMarkerItem item);
	public void setVisible(boolean visible);
	public void load();
	public void start();
	public void stop();

	public interface SearchListener {
		public void onResult(MapMarkerItem item);
	}

	public interface MapStatusListener {
		public void onStatusChanged();
	}
}
