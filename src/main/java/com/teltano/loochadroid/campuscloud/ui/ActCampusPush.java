/*
 * List of pushed messages for one category type. onCreate reads the type, applyExitAnimation sets
 * the title from it, and showLoading builds a PushMessageListView for that type. The menu item and
 * the head button both open ActCampusMySpaceSettings for the type with request code 0, and
 * onActivityResult reloads the list when settings return the same type. The control's first page
 * is loaded again on every resume.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.PushMessageListView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActCampusPush extends SecondaryPageActivity {
    protected PushMessageListView control;
    protected int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Defaults to 30 when the extra is absent; an exception while reading it also
                // falls back to 30.
                type = intent.getIntExtra("type",30);
            }catch (Exception e) {
                e.printStackTrace();
                type = 30;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View applyExitAnimation() {
        View view = null;
        getTitleBar().setTitleText(R.string.hotpoint);
        // The hotpoint title set just before stays only for types that have no case in
        // setTitleForType; type 31, for example, replaces it with the sports title.
        setTitleForType(type);
        getTitleBar().invalidate();
        return view;
    }


    @Override
    public void onMenuItemSelected2(int id) {
        switch (id) {
            case R.id.id_hot: {
                Intent intent = new Intent();
                intent.setClass(this, ActCampusMySpaceSettings.class);
                intent.putExtra("type", type);
                CampusActivityManager.startForResultIfAllowed(ActCampusPush.this, intent, 0);
            }
            break;
        }
    }

    @Override
    protected void showLoading() {
        // The control is built and loaded only once, but addPageView runs on every call with that
        // same control.
        if (control == null) {
            control = new PushMessageListView(this, "", type, "", "", 17);
            control.inflateContent(this);
            initControl();
        }
        addPageView(control);
    }


     protected void initControl() {
        control.loadFirstPage();
        control.reload(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_campus_head_other: {
                Intent intent = new Intent();
                intent.setClass(this, ActCampusMySpaceSettings.class);
                intent.putExtra("type", type);
                CampusActivityManager.startForResultIfAllowed(ActCampusPush.this, intent, 0);
            }
            break;
        }
    }

    /**
     * Maps 30 through 36 and 1604 to title strings; any other type leaves the current title
     * unchanged.
     */
    protected void setTitleForType(int type){
        switch (type) {
            case 30: {
                getTitleBar().setTitleText(R.string.entertainment);
            }
            break;
            case 31: {
                getTitleBar().setTitleText(R.string.sports);
            }
            break;
            case 32: {
                getTitleBar().setTitleText(R.string.jokes);
            }
            break;
            case 33: {
                getTitleBar().setTitleText(R.string.constellation);
            }
            break;
            case 34: {
                getTitleBar().setTitleText(R.string.hotpoint);
            } break;
            case 35: {
                getTitleBar().setTitleText(R.string.parttime_job);
            } break;
            case 36:{
                getTitleBar().setTitleText(R.string.my_university_new);
            }break;
            case 1604:{
                getTitleBar().setTitleText(R.string.campus_surround);
            }break;
        }
    }

    @Override
    public void onDestroy() {
        if (control != null) {
            control.onShow();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (control != null) {
            control.loadFirstPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (control != null) {
            control.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Reload the list when the settings page returns for the same type
        if (requestCode == 0) {
            // Only a RESULT_OK result carrying data whose type extra matches the control's type
            // triggers a reload: the selection args are cleared, and the list is reloaded and
            // refreshed. For example, control type 31 reloads when 31 comes back, but not when 30
            // comes back or the extra is missing, which is read as 0.
            if (data != null && RESULT_OK == resultCode){
            int type = control.getType();
            int oldType = data.getIntExtra("type",0);
            if (type == oldType) {
                control.clearSelectionArgs();
                control.loadFirstPage();
                control.reload(true);
                control.onRefresh();
            }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
