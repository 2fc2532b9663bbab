/*
 * Android screen that lists nearby people sorted nearest or newest, or shows them on a map, and
 * lets the user filter by gender. The int mode (1 nearest list, 2 newest list, 3 map) is set only
 * by setMode2, which swaps the visibility of the list and map views and calls updateViews to show
 * the matching toolbar buttons. The title radio group and the buttons route into setMode2 or into
 * calls on the presenter. isMapMode records the last map/list button choice, so the nearby tab
 * reopens that view. The gender popup holds one item for the current filter; picking it flips
 * gender between 1 and 2, tells both presenters and rebuilds the popup.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ControlPresenter;
import com.teltano.loochadroid.campuscloud.presenter.SortPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.MapNearbyPresenter;
import com.teltano.loochadroid.campuscloud.view.MapView2;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.appui.view.LittleFriendView;
import com.teltano.loochadroid.utils.location.LocationInfo;

@ActivityConfig(needLogin = true)
public class ActNearBy extends SlidingContentActivity<ControlPresenter<MapView2>> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MapView2 {
    private int mode;
    private ViewStub mapStub;
    private CommonMapView mapView;
    private LittleFriendView listView;
    private View showMapView;
    private View showListView;
    private View locationView;
    private View refreshView;
    private RadioGroup titleGroup;
    private View pickupView;
    private LocationInfo location;
    private boolean isMapMode = false;
    private boolean firstMapShow = true;
    private int gender = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_near_by);

        // The presenter must be set before isToastShowing, because that method calls
        // getPresenter().addSubPresenter for the list and map views.
        setPresenter(new MapNearbyPresenter());
        //这里创建地图
        isToastShowing();
    }

    /**
     * Binds the title group and buttons to this activity, registers the list presenter, inflates
     * the map stub and hides the map, then starts in mode 1.
     */
    private void isToastShowing() {

        setTitle(getString(R.string.find_yuanfen));
        titleGroup = (RadioGroup) findViewById(R.id.id_layout_content_title);
        titleGroup.setOnCheckedChangeListener(this);
        showMapView = findViewById(R.id.id_show_map);
        showMapView.setOnClickListener(this);
        showListView = findViewById(R.id.id_show_list);
        showListView.setOnClickListener(this);
        locationView = findViewById(R.id.id_center_location);
        locationView.setOnClickListener(this);
        refreshView = findViewById(R.id.id_refresh);
        refreshView.setOnClickListener(this);
        pickupView = findViewById(R.id.id_group_pickup);
        pickupView.setOnClickListener(this);
        mapStub = (ViewStub) findViewById(R.id.id_view_stub);
        listView = (LittleFriendView) findViewById(R.id.id_content);
        getPresenter().addSubPresenter(listView.getPresenter());
        // mapView is always null during onCreate, so the stub is inflated here. A ViewStub can be
        // inflated only once, and the null checks on mapView keep setMode2 from inflating it
        // again.
        if (mapView == null) {
            mapStub.inflate();
            mapView = (CommonMapView) findViewById(R.id.id_map_view);
            getPresenter().addSubPresenter(mapView.getPresenter());
            mapView.setVisibility(View.GONE);
        }
        setMode2(1);
    }

    @Override
    public CommonMapView onRetry() {
        return mapView;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The nearby tab restores the last view picked with the map/list buttons: isMapMode false
        // gives mode 1, true gives mode 3.
        if (i == R.id.id_nearby) {
            if (!isMapMode) {
                setMode2(1);
            } else {
                setMode2(3);
            }

        } else if (i == R.id.id_newwest) {
            setMode2(2);
        }

    }

    // Modes: 1 = nearest list, 2 = newest list, 3 = map
    private void setMode2(int type) {
        mode = type;
        if ((type == 2) || (type == 1)) {
            listView.setVisibility(View.VISIBLE);
            if (mapView != null)
                mapView.setVisibility(View.GONE);
            if (type == 2)
                listView.setType(SortPresenter.SortOrder.NEWEST);
            else
                listView.setType(SortPresenter.SortOrder.NEAREST);
        } else if (type == 3) {
            if (mapView == null) {
                mapStub.inflate();
                mapView = (CommonMapView) findViewById(R.id.id_map_view);
                getPresenter().addSubPresenter(mapView.getPresenter());
                // A map added this late has its presenter's onStart and onResume called here
                // directly, and then the activity presenter's stop is called.
                mapView.getPresenter().onStart();
                mapView.getPresenter().onResume();
                getPresenter().stop();
            } else if (firstMapShow) {
                getPresenter().next();
            }
            firstMapShow = false;
            listView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
        }
        updateViews(type);
        // pause is called only after the map mode's buttons are shown, and only for mode 3.
        if (type == 3) {
            getPresenter().pause();
        }
    }

    /**
     * Mode 1 shows only the map button, mode 2 hides all four buttons, and any other value shows
     * the list, location and refresh buttons.
     */
    public void updateViews(int mode) {
        if (mode == 1) {
            showMapView.setVisibility(View.VISIBLE);
            showListView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else if (mode == 2) {
            showMapView.setVisibility(View.GONE);
            showListView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else {
            showMapView.setVisibility(View.GONE);
            showListView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_show_map) {
            // Setting isMapMode makes a later tap on the nearby tab come back to the map.
            isMapMode = true;
            setMode2(3);
        } else if (view.getId() == R.id.id_show_list) {
            isMapMode = false;
            setMode2(1);
        } else if (view.getId() == R.id.id_center_location) {
            if (mapView != null) {
                getPresenter().next();
            }
        } else if (view.getId() == R.id.id_refresh) {
            // Starts the spin animation on the refresh button, then asks the presenter for
            // previous().
            isLoggedIn();
            getPresenter().previous();
        } else if (view.getId() == R.id.id_group_pickup) {
            getPresenter().play();
        }
    }

    /**
     * Only animates refreshView, and does nothing while it is unbound.
     */
    public void isLoggedIn() {
        if (refreshView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_little_friend_refresh);
            refreshView.startAnimation(animation);
        }
    }

    @Override
    public void setZoom(int zoomLevel) {
        // Clears the popup, then adds one item for the current gender: 1 shows the man icon, 2 the
        // woman icon, and any other value leaves the popup empty.
        clearPopupMenu();
        this.gender = zoomLevel;
        if (gender == 1) {
            addPopupItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
        } else if (gender == 2) {
            addPopupItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
        }
    }

    @Override
    public void setMapListener(LocationInfo locationSource) {
        location = locationSource;
        // The location is also kept in the location field and passed on only once the list view is
        // bound.
        if (listView != null) {
            listView.setLocationSource(locationSource);
        }
    }

    @Override
    public int onScrollEnd() {
        // Returns the mode last set by setMode2, 1 to 3 after onCreate.
        return mode;
    }

    // The popup shows the current filter; picking it switches to the other gender
    @Override
    public void onMenuItemSelected2(int itemId) {
        // Example: with gender 1 the popup shows the man item. Picking it sets gender 2, sends 2
        // to the list presenter's onResult and to seek, and setZoom(2) swaps in the woman item.
        switch (itemId) {
            case R.id.id_gender_man:
                gender = 2;
                if (listView != null) {
                    listView.getPresenter().onResult(gender);
                }
                getPresenter().seek(gender);
                setZoom(gender);
                break;
            case R.id.id_gender_woman:
                gender = 1;
                if (listView != null) {
                    listView.getPresenter().onResult(gender);
                }
                getPresenter().seek(gender);
                setZoom(gender);
                break;
            default:
                break;
        }
    }
}
