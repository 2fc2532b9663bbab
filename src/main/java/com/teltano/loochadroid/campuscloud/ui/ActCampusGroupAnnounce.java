/*
 * Shows the announcement list of one group space and lets the space owner publish to it. The
 * display title says "league" or "group" depending on whether the verify code differs from
 * Group.LEAGUE_VERIFY_GROUP. GroupSpaceMessageControl loads messages of type 2002 for
 * spaceOwnerId, and its presenter is attached under a BasePresenter. Popup items open the publish
 * page (for the logged-in user matching "userId") or the group space (when launched with
 * "from_notice").
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.controls.GroupSpaceMessageControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.BasePresenter;

public class ActCampusGroupAnnounce extends SlidingContentActivity {
    private GroupSpaceMessageControl messageControl;
    private String userId;
    /**
     * Left at LEAGUE_VERIFY_GROUP unless the intent overrides it, which makes the title say
     * "group".
     */
    private int verifyCode = Group.LEAGUE_VERIFY_GROUP;
    /**
     * -1 when the launcher gives no limit. The value is passed on to the publish page unchanged.
     */
    private int inputLimit = -1;
    private String spaceOwnerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All extras are read before super.onCreate, so the fields hold their values before base
        // creation runs.
        if (getIntent() != null && getIntent().hasExtra("league_verify_code")) {
            verifyCode = getIntent().getIntExtra("league_verify_code", Group.LEAGUE_VERIFY_GROUP);
        }
        if (getIntent() != null && getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent() != null && getIntent().hasExtra("space_owner_id")) {
            spaceOwnerId = getIntent().getStringExtra("space_owner_id");
        }
        if (getIntent() != null && getIntent().hasExtra("input_limit")) {
            inputLimit = getIntent().getIntExtra("input_limit", -1);
        }
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.group_announcement, onRetry() ? getString(R.string.league) : getString(R.string.group)));
        // Only the user named by "userId" gets the publish item. A missing userId never matches,
        // so the menu is cleared.
        if (LoochaSettings.getLoginUserId().equals(userId)) {
            addPopupItem(R.id.id_publish, getString(R.string.publish));
        } else {
            clearPopupMenu();
        }
        messageControl = new GroupSpaceMessageControl(this, getString(R.string.group_announcement, onRetry() ? getString(R.string.league) : getString(R.string.group)));
        // Message type 2002 here must match the "message_type" sent by the publish page, so
        // published items appear in this list.
        messageControl.setMessageType(String.valueOf(2002));
        messageControl.setSpaceOwnerId(spaceOwnerId);
        messageControl.inflateContent(this);
        setBody(messageControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(messageControl.getPresenter());
        if (getIntent().hasExtra("from_notice")) {
            addPopupItem(R.id.id_group, getString(R.string.group));
        }
    }

    @Override
    public void onMenuItemSelected2(int item) {
        if (item == R.id.id_publish) {
            Intent intent = new Intent(this, ActLoochaSignatureSend.class);
            intent.putExtra("for_other", true);
            intent.putExtra("space_owner_id", spaceOwnerId);
            intent.putExtra("space_type", String.valueOf(5));
            intent.putExtra("message_type", String.valueOf(2002));
            intent.putExtra("enterprise_id", "1");
            intent.putExtra("space_title", getResources().getString(R.string.group_announcement, getString(R.string.publish)));
            intent.putExtra("input_limit", inputLimit);
            CampusActivityManager.startIfAllowed(this, intent);
        } else if (item == R.id.id_group) {
            Intent intent = new Intent(this, ActCampusNewGroupSpace.class);
            intent.putExtra("group_Id", spaceOwnerId);
            CampusActivityManager.startIfAllowed(this, intent);
        }
    }

    /**
     * True when verifyCode is anything other than LEAGUE_VERIFY_GROUP. Both title builders use it
     * to choose the "league" string over the "group" string.
     */
    private boolean onRetry() {
        return verifyCode != Group.LEAGUE_VERIFY_GROUP;
    }
}
