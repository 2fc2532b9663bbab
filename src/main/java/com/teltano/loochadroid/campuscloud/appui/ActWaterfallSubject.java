/*
 * Shows a WaterFallView as the whole body of the screen, titled by the title extra when there is
 * one.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.presenter.BasePresenter;

/**
 * Waterfall of one kind of content, opened from the screening menu. The page's presenter reads the
 * "type" and "home" extras of this screen's intent; the "title" extra names the screen.
 */
public class ActWaterfallSubject extends SlidingContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        WaterFallView waterFallView = new WaterFallView(this);
        setBody(waterFallView);
        // A plain BasePresenter is set here only so that the waterfall's own presenter can be
        // attached to the screen through addSubPresenter.
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(waterFallView.getPresenter());
    }
}
