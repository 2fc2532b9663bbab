/*
 * Location picker page that hosts LocationPositionControl. The activity forwards resume, pause and
 * destroy to the control, because the control cannot observe the activity lifecycle itself.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.LocationPositionControl;

/**
 * 位置选择
 */
public class ActCampusLocationPosition extends SlidingContentActivity {

    private LocationPositionControl locationControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.select_group_position);
        locationControl = new LocationPositionControl(this);
        locationControl.inflateContent(this);
        setBody(locationControl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationControl != null) {
            locationControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationControl != null) {
            locationControl.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is destroyed after the activity's own teardown has run.
        super.onDestroy();
        if (locationControl != null) {
            locationControl.onDestroy();
        }
    }

}
