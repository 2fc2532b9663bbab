/*
 * Shows a vote post of an activity together with its comments, reusing the ActCampusSpaceComment
 * screen. The activity id, record id and add-photo flag are read from the intent before
 * super.onCreate. showLoading then builds one ActivityVoteMessageCommentControl from these and the
 * inherited group, owner and space ids. The post's owner gets the "my message detail" title and,
 * when flag_show is set, an add-photo menu item; results for request codes 34 and 52 are sent as a
 * space message.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.controls.ActivityVoteMessageCommentControl;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;

/**
 * 活动投票帖子详情
 */

public class ActCampusActivityVoteMessageDetail extends ActCampusSpaceComment {
    /**
     * Holds the "_activities_info" string extra and is passed to the control as its activity id.
     */
    private String activitiesInfo;
    private String recordId;
    private boolean showAddPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("_activities_info")) {
            this.activitiesInfo = getIntent().getStringExtra("_activities_info");
        }
        if (getIntent().hasExtra("record_id")) {
            this.recordId = getIntent().getStringExtra("record_id");
        }
        this.showAddPhoto = getIntent().getBooleanExtra("flag_show", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean handleViewClick(int i, Object o) {
        return true;
    }

    @Override
    protected void showLoading() {
        // The control is built only once; later calls add the existing one to the page again.
        if (this.commentControl == null) {
            ActivityVoteMessageCommentControl control = new ActivityVoteMessageCommentControl(this);
            control.setCanVote(getIntent().getBooleanExtra("can_vote", false));
            control.setActivityId(activitiesInfo);
            control.setRecordId(recordId);
            control.setGroupId(groupId);
            control.setSpaceOwnerId(spaceOwnerId);
            control.setSpaceMessageId(spaceId);
            control.inflateContent(this);
            this.commentControl = control;
        }
        addPageView(this.commentControl);
    }

    @Override
    protected View applyExitAnimation() {
        // The logged-in owner of the post sees the "my message detail" title instead of the
        // inherited one.
        if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(spaceOwnerId)) {
            this.title = getString(R.string.my_message_detail);
        }
        getPageControl().setTitleText(this.title);
        // Only the post owner, on a page opened with flag_show, gets the add-photo item; everyone
        // else gets an empty popup menu.
        if (showAddPhoto && LoochaSettings.getLoginUserId().equals(spaceOwnerId)) {
            getPageControl().addPopupMenuItem(R.id.id_add_photo, getString(R.string.add_beauty_photo));
        } else {
            getPageControl().clearPopupMenu();
        }
        getPageControl().setNavigationType(NavigationImageButton.NavigationType.BACK);
        return null;
    }

    @Override
    public void onMenuItemSelected2(int viewId) {
        if (viewId == R.id.id_add_photo) {
            if (LoochaSettings.isLoggedIn()) {
                ActCampusYoung.startNewsSend(this, null, null, 8, groupId, String.valueOf(4), String.valueOf(1712), getString(R.string.add_beauty_photo), false);
            } else {
                CampusActivityManager.startLogin(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled; request codes 34 and 52 both hold a
        // selection to send, and other codes are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 34:
                case 52:
                    onSelectionResult(data);
                    break;
            }
        }
    }

    private void onSelectionResult(Intent data) {
        // The extras are passed on unchanged, with the @-mentioned friend ids wrapped in an
        // IdList.
        ArrayList cacheFileList = (ArrayList) data.getSerializableExtra("cacheFileList");
        String inputText = data.getStringExtra("title");
        ArrayList atList = (ArrayList) data.getSerializableExtra("at_friend_id_list");
        IdList atFriends = new IdList();
        atFriends.ids = atList;
        ChallengeMenuDialog.sendSpaceMessage(data, cacheFileList, inputText, atFriends, null);
    }
}
