/*
 * Floating, transparent province picker. onCreate builds a ProvinceControl configured from the
 * show_return and name extras, loads its first page and links its presenter under a BasePresenter.
 * The activity opens and closes with no animation.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.ProvinceControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusProvinceSelect extends SlidingContentActivity {

    private ProvinceControl provinceControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFloating(true);
        setBodyBackgroundColor(Color.TRANSPARENT);
        // The null check keeps the control from being built and added twice if this code runs
        // again with a control already in place.
        if (provinceControl == null) {
            provinceControl = new ProvinceControl(this);
            provinceControl.setShowReturn(getIntent().getBooleanExtra(
                    "show_return", false));
            provinceControl.setName(getIntent().getStringExtra("name"));
            provinceControl.inflateContent(this);
            provinceControl.loadFirstPage();
            setBody(provinceControl);
        }
        provinceControl.setVisibility(View.VISIBLE);

        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(provinceControl.getPresenter());
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, such as taps on the
        // transparent area. A press there while some view holds focus closes the picker.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
