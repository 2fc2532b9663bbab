/*
 * Shows the SpaceSignatureControl list for one space owner: the logged-in user by default, or the
 * url of a chat_friend passed in the intent. onCreate reads the extras before super.onCreate, sets
 * the page title from space_title or a default string, and then builds the control. The control
 * gets its owner before resume and loadFirstPage, and its presenter is added under a new
 * BasePresenter set on the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.SpaceSignatureControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusSignatureList extends SlidingContentActivity {

    protected SpaceSignatureControl signatureControl;
    protected MediaResource chatFriend = null;
    /**
     * Read when the activity object is constructed, before onCreate can replace it with a friend's
     * id.
     */
    protected String spaceOwnerId = LoochaSettings.getLoginUserId();
    protected String spaceTitle;

    protected String index;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies when the base creates its views.
        setTheme(R.style.WhiteBgTheme);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("chat_friend")){
            chatFriend = (MediaResource) intent.getSerializableExtra("chat_friend");
            // The friend's url field is used as the owner id.
            spaceOwnerId = chatFriend.url;
        }
        if (intent != null && intent.hasExtra("space_title")){
            spaceTitle = intent.getStringExtra("space_title");
        }
        if(intent != null && intent.hasExtra("index"))
        {
            index=intent.getStringExtra("index");
        }
        super.onCreate(savedInstanceState);

        // A blank or missing space_title falls back to the default title resource.
        if(StringUtils.isBlank(spaceTitle)) {
            setTitleResId(R.string.history_mood);
        }else{
            setTitleText(spaceTitle);
        }

        signatureControl = new SpaceSignatureControl(this);
        signatureControl.inflateContent(this);
        // The owner is set before loadFirstPage so the first request asks for this owner's
        // entries.
        signatureControl.setSpaceOwnerId(spaceOwnerId);
        signatureControl.onResume();
        signatureControl.loadFirstPage();
        setBody(signatureControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(signatureControl.getPresenter());
    }
}
