/*
 * Shows the groups related to one user, using GroupsListControl in non-owner mode inside a sliding
 * content page. The user id comes from saved state when the activity is recreated, and from the
 * "userId" extra otherwise. The control's presenter is attached as a sub-presenter of a
 * BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.GroupsListControl;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusGroupsList extends SlidingContentActivity {

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleResId(R.string.relate_group_to_ta);
        // Saved state wins over the intent, so a recreated activity keeps the id it saved even if
        // the extras differ.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
        } else if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }

        GroupsListControl groupsListControl = new GroupsListControl(this);
        groupsListControl.setUserId(userId);
        groupsListControl.setIsOwner(false);
        groupsListControl.inflateContent(this);
        setBody(groupsListControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(groupsListControl.getPresenter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved only when non-empty. A missing id stays null after recreation unless the
        // intent still carries it.
        if (!TextUtils.isEmpty(userId)) {
            outState.putString("userId", userId);
        }
    }

}
