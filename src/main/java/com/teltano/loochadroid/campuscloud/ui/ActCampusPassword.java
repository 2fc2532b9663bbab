/*
 * Password-reset page built on SecondaryPageActivity. The three id getters tell the base class
 * which layout, keyboard container and scroll view to use. applyExitAnimation sets the title to
 * the reset string and returns no view, and showLoading builds the PasswordControl page.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.PasswordControl;

@ActivityConfig(needLogin = true)
public class ActCampusPassword extends SecondaryPageActivity{

    private PasswordControl passwordControl;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_campus_register_page;
    }

    @Override
    protected int getKeyboardLayoutId() {
        return R.id.id_campus_register_page;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.id_loocha_campus_register_scroll;
    }

    @Override
    protected View applyExitAnimation() {
        View view = null;
        getTitleBar().setTitleText(R.string.reset);
        return view;
    }

    @Override
    protected void showLoading() {
        // The control is created and added only on the first call, with layout params that fill
        // the parent; later calls leave the existing page in place.
        if(passwordControl == null) {
            passwordControl = new PasswordControl(this);
            passwordControl.inflateContent(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            addRelativePageView(passwordControl,params);
        }
    }
}
