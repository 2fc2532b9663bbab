/*
 * Shows one participant's detail page within a top-ten activity. Intent extras supply activity
 * info, user id, group id and record id. initControl builds a TopTenParticipantControl once and
 * adds a music area pinned to the bottom of bodyLayout. The title depends on whether the page came
 * from the activity home and whether the shown user is the logged-in one. An id_space menu item,
 * when present, calls refreshHeadView. Lifecycle callbacks and activity results are passed on to
 * the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.TopTenParticipantControl;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenParticipant extends CampusBaseActivity {
    protected String activitiesInfo;
    protected String userId;
    protected String recordId;
    protected TopTenParticipantControl participantControl;
    /**
     * Keeps "0" unless an extra named exactly "group_Id" is present.
     */
    protected String groupId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("_activities_info")) {
            activitiesInfo = getIntent().getStringExtra("_activities_info");
        }
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("group_Id")) {
            groupId = getIntent().getStringExtra("group_Id");
        }
        if (getIntent().hasExtra("record_id")) {
            recordId = getIntent().getStringExtra("record_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View setupTitleBar() {
        // A missing extra counts as true, so only an explicit false gives the user-specific title
        // and the extra menu item.
        if (getIntent().getBooleanExtra("from_activity_home",true)) {
            getTitleBar().setTitleText(R.string.top_ten_info_detail);
            getTitleBar().clearPopupMenu();
        } else {
            // TextUtils.equals compares null safely; if userId is null it matches only when the
            // login id is also null.
            if (TextUtils.equals(userId, LoochaSettings.getLoginUserId())){
                getTitleBar().setTitleText(R.string.learn_pa_mine_detail);
            }else {
                getTitleBar().setTitleText(R.string.learn_pa_other_detail);
            }
            getTitleBar().clearPopupMenu();
            // The menu is cleared first, so this becomes its only item even if setup runs again.
            getTitleBar().addPopupMenuItem(R.id.id_space, getString(R.string.ta_division));
        }
        return null;
    }

    @Override
    public void onTitleButtonClick(int id) {
        if (id == R.id.id_space && participantControl != null) {
            participantControl.refreshHeadView();
        }
    }

    @Override
    protected void initControl() {
        if (participantControl == null) {
            // The music layout is inflated without a parent. It receives RelativeLayout params
            // once it is added to bodyLayout, and those params are then adjusted.
            View musicLayout = LayoutInflater.from(this).inflate(R.layout.layout_music_area, null);
            MessageItemHolder musicBaseViewHolder = new MessageItemHolder(-1, musicLayout, this);
            participantControl = new TopTenParticipantControl(this);
            participantControl.setOwnerInfo(activitiesInfo, userId);
            participantControl.setMusicViewHolder(musicBaseViewHolder);
            participantControl.inflateContent(this);
            // Owner info and the music holder are set before inflateContent; contest info is set
            // after it.
            participantControl.setContestInfo(groupId, recordId);
            setBody(participantControl);
            // The music area is added after the body; in a RelativeLayout, later children are
            // drawn on top of earlier ones where they overlap.
            bodyLayout.addView(musicLayout);
            RelativeLayout.LayoutParams musicLayoutParams = (RelativeLayout.LayoutParams) musicLayout.getLayoutParams();
            // The params are changed in place after addView, so the area wraps its content height
            // and sits against the bottom edge of bodyLayout.
            musicLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            musicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (participantControl != null) {
            participantControl.onActivityResult3(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (participantControl != null) {
            participantControl.onHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (participantControl != null) {
            participantControl.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (participantControl != null) {
            participantControl.onDestroy();
        }
    }

}
