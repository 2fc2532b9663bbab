/*
 * Business card page for a user. onCreate works out the user id from the intent and builds a
 * FriendsProfileControl bound to it. It then applies the official flag and any recommendation
 * extras, and links the control's presenter under a BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.ui.controls.FriendsProfileControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusProfile extends SlidingContentActivity {

    private String userId = LoochaSettings.getLoginUserId();
    private FriendsProfileControl profileControl;
    private boolean isOfficial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent!=null){
            userId = intent.getStringExtra("userId");
            // A missing or blank userId extra falls back to the logged-in user, so a profile
            // opened without one shows the logged-in user's card.
            userId = StringUtils.isBlank(userId) ? LoochaSettings.getLoginUserId() : userId;
            isOfficial =  intent.getBooleanExtra("is_official",false);
        }
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.profile_business_card);
        profileControl = new FriendsProfileControl(this);
        profileControl.inflateContent(this);
        profileControl.bindFriend(userId,null);
        profileControl.setOfficial(isOfficial);
        setBody(profileControl);
        if (intent != null){
            int recommendFrom = intent.getIntExtra("from_recommend",0);
            String recommendMsg = intent.getStringExtra("recommend_message");
            PersonalMessage personalMessage = (PersonalMessage) intent.getSerializableExtra("personal_message_id");

            // A nonzero from_recommend value shows the request actions along with the
            // personal_message_id object, which is null when that extra is absent. A non-null
            // recommend_message, even an empty one, is shown as the source info.
            if(recommendFrom != 0){
                profileControl.showRequestActions(recommendFrom,personalMessage);
            }
            if (recommendMsg != null){
                profileControl.setFromInfo(recommendMsg);
            }
        }
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(profileControl.getPresenter());
    }
}
