/*
 * Binds one FriendCache to an avatar view and opens that user's profile on a tap. setUser stores
 * the user; for null it clears the image and both corner badges, otherwise it calls updateView.
 * updateView picks the image source, a lower-right badge from adminSet or visible, and an
 * upper-right badge from relation. Clicks are gated by the clickable flag, and openProfile is
 * static, so it can be called without a presenter.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ContextClickView;
import com.teltano.loochadroid.campuscloud.view.AvatarView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.BasePresenter;

public class UserAvatarPresenter extends BasePresenter<Context, AvatarView> implements ContextClickView<AvatarView> {
    private FriendCache user;
    private boolean clickable = true;

    @Override
    public void setUser(FriendCache user) {
        // A null user clears the image and both corners and leaves the field null, so later
        // updateView calls do nothing and onClick passes null to openProfile, which ignores it.
        if (user == null) {
            this.user = null;
            getView().setAvatar(null);
            getView().setLowerRightVisibility(View.INVISIBLE);
            getView().setUpperRightVisibility(View.INVISIBLE);
            getView().showAvatar(null,false);
        } else {
            this.user = user;
            updateView();
        }
    }

    @Override
    public void updateView() {
        if (user != null) {
            // Admin-campus users get the launcher icon as their avatar instead of their remark.
            if (LoochaSettings.isAdminCampus(user.userId)) {
                getView().setAvatar(null);
                getView().setImageResourceInner(R.drawable.ic_launcher);
            } else {
                getView().setAvatar(user.remark);
            }
            // adminSet takes precedence over visible, so an admin-set user who is also visible
            // shows the v badge and no online state. With neither flag set, the lower-right corner
            // stays visible with drawable 0.
            if (user.adminSet) {
                getView().showAvatar(null,false);
                getView().setLowerRightVisibility(View.VISIBLE);
                getView().setLowerRightDrawable(R.drawable.v);
                getView().setLowerRightCorner(UserAvatarView.CornerPosition.LRIGHT_OUT);
            } else if (user.visible) {
                getView().showAvatar(user.getUserId(), user.visible);
                getView().setLowerRightVisibility(View.VISIBLE);
                getView().setLowerRightDrawable(R.drawable.ic_presence_state_online);
                getView().setLowerRightCorner(UserAvatarView.CornerPosition.LRIGHT_OUT);
            } else {
                getView().showAvatar(null, false);
                getView().setLowerRightVisibility(View.VISIBLE);
                getView().setLowerRightDrawable(0);
            }
            // relation 4 marks a blocked user
            if (user.relation == 4) {
                getView().setUpperRightVisibility(View.VISIBLE);
                getView().setUpperRightDrawable(R.drawable.ic_close);
                getView().setUpperRightCorner(UserAvatarView.CornerPosition.URIGHT_IN);
            } else
                getView().setUpperRightVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            openProfile(getContext(), user);
        }
    }

    public static void openProfile(Context context, FriendCache friendCache) {
        if (friendCache != null) {
            // The login user's own avatar opens feature 5 instead of the profile page; isLoggedIn
            // is checked first, so the ids are compared only when someone is logged in.
            if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(friendCache.getUserId())) {
                CampusHelper.startFeatureActivity(context, 5);
            } else {
                Intent intent = new Intent(context, ActSimpleProfile.class);
                intent.putExtra("cache_user", friendCache);
                // An Activity context starts the profile for a result with request code 69, and
                // any other context starts it without one.
                if (context instanceof Activity) {
                    CampusActivityManager.startForResultIfAllowed((Activity) context, intent, 69);
                } else {
                    CampusActivityManager.startIfAllowed(context, intent);
                }
            }
        }
    }


}
