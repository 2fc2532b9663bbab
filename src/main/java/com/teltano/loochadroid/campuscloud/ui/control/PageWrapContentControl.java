/*
 * A page control variant that inflates its own wrap layout and places a body added through addBody
 * at content height with page margins on all four sides. The other body-adding methods keep the
 * parent's full-size placement.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

public class PageWrapContentControl extends PageContentControl {
    public PageWrapContentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PageWrapContentControl(Context context) {
        super(context);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_page_content_control_wrap;
    }

    @Override
    public void addBody(View bodyView) {
        // The body fills the width but only wraps its height. The horizontal and vertical page
        // margins are read from dimension resources and converted to pixels, then it is added
        // through addBodyWithRelativeParams, so the same null and duplicate checks apply.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
        addBodyWithRelativeParams(bodyView,layoutParams);
    }
}
