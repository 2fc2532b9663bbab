/*
 * Opens a translucent screen with no enter or exit animation (both animation ids are 0) whose
 * content comes from a GroupMemberPresenter, which is set before loadContent runs in onCreate.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.presenter.EmptyPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.GroupMemberPresenter;
import com.teltano.loochadroid.campuscloud.view.PlaceholderView;

public class ActGroupInviteFriends extends SlidingContentActivity<EmptyPresenter<PlaceholderView>> implements PlaceholderView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true);
        setFrameMode(0);
        setPresenter(new GroupMemberPresenter());
        loadContent();
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

}
