/*
 * Lets the user pick a place. It locates the device once, centres the map there and lists nearby
 * points of interest from a reverse geocode. As the user types, a keyword search around the chosen
 * point narrows the list. selectedPoint is the shared state: the location fix sets it, or, after a
 * locating error, a tap on the map does. Both the reverse geocode and the nearby search read it.
 * Tapping a list entry returns that entry's coordinates and name to the hosting Activity as its
 * result and finishes it. The host must forward onResume, onPause and onDestroy so the map
 * presenter and the search clients are started, stopped and released.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.presenter.MapPresenter;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.List;

public class LocationPositionControl extends RCLinearLayout implements AdapterView.OnItemClickListener,
        BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,
        LocationManager2.LocationListener {

    private EditText searchInput;
    private ListView resultList;
    private AdapterLocationPosition poiAdapter;
    private CommonMapView mapView;
    private LocationInfo selectedPoint;

    /**
     * Both search clients are created with the control and are released only in onDestroy. Their
     * results come back through this class's listener methods.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();
    private PoiSearch poiSearch = PoiSearch.newInstance();

    /**
     * Runs 800 ms after the last edit. It searches the text as a keyword within a 5000 radius of
     * selectedPoint, and does nothing if no point is chosen yet. Results arrive in onGetPoiResult.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            if (selectedPoint != null) {
                String key = searchInput.getText().toString();
                PoiNearbySearchOption option = new PoiNearbySearchOption();
                option.location(selectedPoint.toLatLng());
                option.radius(5000);
                option.keyword(key);
                poiSearch.searchNearby(option);
            }
        }
    };

    /**
     * Registering the map click listener here means that, once locating fails, tapping the map
     * becomes the way to choose a point.
     */
    private Runnable locationErrorRunnable = new Runnable() {
        @Override
        public void run() {
            ToastHelper.showToast(getContext(), R.string.get_location_error, Toast.LENGTH_SHORT);
            mapView.setOnMapClickListener(LocationPositionControl.this);
        }
    };

    public LocationPositionControl(Context context) {
        super(context);
    }

    public LocationPositionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationPositionControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_location_position;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        setOrientation(VERTICAL);
        searchInput = (EditText) findViewById(R.id.id_input_text);
        resultList = (ListView) findViewById(R.id.id_list_view);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        poiAdapter = new AdapterLocationPosition(getContext());
        resultList.setAdapter(poiAdapter);
        resultList.setOnItemClickListener(this);
        // Each edit cancels the pending search and schedules a new one, so fast typing starts only
        // one search after the user pauses for 800 ms.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeCallbacks(searchRunnable);
                postDelayed(searchRunnable, 800);
            }
        });
        ToastHelper.showToast(getContext(), R.string.get_location_position, Toast.LENGTH_SHORT);
        // The listeners are attached before locateOnce, so the reverse geocode started by the
        // first fix has a receiver.
        geoCoder.setOnGetGeoCodeResultListener(this);
        poiSearch.setOnGetPoiSearchResultListener(this);
        getMapPresenter().start();
        mapView.locateOnce(this);
    }

    private MapPresenter getMapPresenter() {
        return (MapPresenter) mapView.getPresenter();
    }

    public void onResume() {
        getMapPresenter().start();
    }

    public void onPause() {
        getMapPresenter().stop();
    }

    public void onDestroy() {
        getMapPresenter().onDestroy();
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Centres the map on the chosen point and asks for its address. The point-of-interest list
     * from that result replaces the adapter contents in onGetReverseGeoCodeResult.
     */
    private void reverseGeocodeSelectedPoint() {
        if (selectedPoint != null) {
            LatLng value = selectedPoint.toLatLng();
            mapView.setCenter(value);
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(value);
            geoCoder.reverseGeoCode(option);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Activity result carries latitude and longitude as strings under the keys "Latitude"
        // and "longitude", plus the name. The getContext() result is cast to Activity, so this
        // control must sit directly in an Activity.
        if (poiAdapter != null) {
            PoiInfo info = poiAdapter.getItem(position);
            String name = info.name;
            double lat = info.location.latitude;
            double lng = info.location.longitude;
            Intent intent = new Intent();
            intent.putExtra("Latitude", String.valueOf(lat));
            intent.putExtra("longitude", String.valueOf(lng));
            intent.putExtra("name", name);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onLocation(LocationInfo locationInfo) {
        this.selectedPoint = locationInfo;
        reverseGeocodeSelectedPoint();
    }

    @Override
    public void onError(int i) {
        // Clearing the point stops keyword searches until the user taps the map. The toast and
        // listener setup are posted to run on the UI thread.
        selectedPoint = null;
        post(locationErrorRunnable);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or a null list leaves the current entries in place. Otherwise the list is
        // fully replaced, so an empty result clears it.
        if (poiAdapter != null && poiResult != null && poiResult.getAllPoi() != null) {
            List<PoiInfo> polList = poiResult.getAllPoi();
            poiAdapter.clear();
            for (PoiInfo poiInfo : polList) {
                poiAdapter.add(poiInfo);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // An existing LocationInfo is updated in place rather than replaced. This keeps the same
        // object that the search runnable reads.
        if (selectedPoint == null) {
            selectedPoint = new LocationInfo(latLng.latitude, latLng.longitude);
        } else {
            selectedPoint.latitude = latLng.latitude;
            selectedPoint.longitude = latLng.longitude;
        }
        reverseGeocodeSelectedPoint();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves taps on built-in map points of interest unhandled here.
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Same replacement rule as onGetPoiResult: the nearby list of the reverse geocode
        // overwrites whatever a keyword search showed.
        if (poiAdapter != null && result != null && result.getPoiList() != null) {
            List<PoiInfo> polList = result.getPoiList();
            poiAdapter.clear();
            for (PoiInfo poiInfo : polList) {
                poiAdapter.add(poiInfo);
            }
        }
    }

    /**
     * The item layout must contain id_location_position_name. super.getView fills that TextView
     * from toString(), and the line below then overwrites it with the place name.
     */
    public static class AdapterLocationPosition extends ArrayAdapter<PoiInfo> {

        public AdapterLocationPosition(Context context) {
            super(context, R.layout.layout_location_position_item, R.id.id_location_position_name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            TextView tv_name = (TextView) convertView.findViewById(R.id.id_location_position_name);
            PoiInfo info = getItem(position);
            tv_name.setText(info.name);
            return convertView;
        }
    }

}
