/*
 * Shows the user's groups by placing a MyGroupsFragment in the sliding content area under the
 * group title, with this activity as the fragment's invalidate listener; the annotation requires
 * login.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.fragment.MyGroupsFragment;

/**
 * 显露出所有的群
 */
@ActivityConfig(needLogin = true)
public class ActMyGroups extends SlidingContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyGroupsFragment groupsFragment = new MyGroupsFragment();
        groupsFragment.setInvalidateListener(this);
        showFragment(groupsFragment);
        setTitleResId(R.string.group);
    }
}
