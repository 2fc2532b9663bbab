/*
 * Photo wall editor. onCreate reads the title, target user id and space message from the intent
 * before the base class is created, then builds a PhotoWallEditControl, loads its first page and
 * links its presenter under a BasePresenter. While the activity is resumed, a receiver listens for
 * space-message upload results and shows a toast when an activity message has uploaded
 * successfully.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.PhotoWallEditControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusPhotoWallEdit extends SlidingContentActivity {

    private PhotoWallEditControl photoWallControl;
    /**
     * Defaults to the logged-in user and is replaced only when the intent carries a userId extra.
     */
    private String userId = LoochaSettings.getLoginUserId();
    private String title;
    private SpaceMessage spaceMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("title")){
            title = intent.getStringExtra("title");
        }
        if(intent != null && intent.hasExtra("userId")){
            userId = intent.getStringExtra("userId");
        }
        if(intent != null && intent.hasExtra("space_message")) {
            spaceMessage = (SpaceMessage) intent.getSerializableExtra("space_message");
        }
        super.onCreate(savedInstanceState);
        // A blank or missing title falls back to the photo wall title resource.
        if(!StringUtils.isBlank(title)){
            setTitleText(title);
        }else{
            setTitleResId(R.string.profile_edit_photo_wall_titled);
        }
        photoWallControl = new PhotoWallEditControl(this);
        photoWallControl.setUserId(userId);
        photoWallControl.setSpaceMessage(spaceMessage);
        photoWallControl.inflateContent(this);
        photoWallControl.loadFirstPage();
        setBody(photoWallControl);
        setPresenter(new BasePresenter());
        // The control's presenter is added as a sub-presenter of the activity's BasePresenter, so
        // the control is reached through the activity's presenter.
        getPresenter().addSubPresenter(photoWallControl.getPresenter());
    }


    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SpaceMessage spaceMessage = (SpaceMessage) bundle.get("space_message");
            // An upload status of "0" means success; any other status, or a missing one, shows
            // nothing.
            String upLoadStatus = bundle.getString("upload_status");
            // Notify only when an activity message (type 1603) has been uploaded successfully
            if ("0".equals(upLoadStatus)) {
                if (TextUtils.equals(String.valueOf(1603), spaceMessage.getMessage_type())) {
                    ToastHelper.showToast(ActCampusPhotoWallEdit.this, R.string.create_activity_message_successful, Toast.LENGTH_SHORT);
                }
            }
        }
    };
    /**
     * Each registration here is balanced by the unregistration in onPause, so the receiver only
     * gets broadcasts between resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.spaceMessageUploadResultAction);
        registerReceiver(uploadReceiver, intentFilter);

    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(uploadReceiver);
    }

}
