/*
 * Gift ranking screen for the space owner given by space_owner_id. A GiftListControl is the body
 * under a fresh BasePresenter, and a send popup item opens ActCampusCommdityGiftReturn for the
 * chat_friend extra with request code 1. When that screen returns RESULT_OK the list reloads from
 * "0". Once the send item has been used, this activity finishes with RESULT_OK. Viewing one's own
 * list clears the gift notification.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.GiftListControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.presenter.BasePresenter;

public class ActCampusGiftList extends SlidingContentActivity {

    private String ownerId;
    private GiftListControl giftListControl;
    private MediaResource chatFriend;
    /**
     * Set as soon as the send item is chosen, even if the send is later cancelled; finish then
     * reports RESULT_OK.
     */
    private boolean giftSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so ownerId and chatFriend are already set when
        // base setup runs.
        if (getIntent() != null) {
            ownerId = getIntent().getStringExtra("space_owner_id");
            if (getIntent().hasExtra("chat_friend")) {
                chatFriend = (MediaResource) getIntent().getSerializableExtra("chat_friend");
            }
        }
        super.onCreate(savedInstanceState);
        // Only the logged-in user's own gift list clears the gift notification; a null ownerId
        // skips it.
        if (ownerId != null && ownerId.equals(LoochaSettings.getLoginUserId())) {
            NotificationUtils.getInstance().clearGiftNotification();
        }
        setTitleResId(R.string.ui_gift_rank);
        addPopupItem(R.id.id_send, getString(R.string.to_send_gift),
                0, 0);
        // Built only when the field is empty, so an existing control is reused rather than
        // recreated.
        if (giftListControl == null) {
            giftListControl = new GiftListControl(this);
            giftListControl.setOwnerId(ownerId);
            giftListControl.attachActivity(this);
        }
        setBody(giftListControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(giftListControl.getPresenter());
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        switch (itemId) {
            case R.id.id_send:
                giftSent = true;
                Intent intent = new Intent(this, ActCampusCommdityGiftReturn.class);
                intent.putExtra("chat_friend", chatFriend);
                // Request code 1 is the one onActivityResult checks before reloading the list.
                CampusActivityManager.startForResultIfAllowed(this, intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (giftListControl != null) {
                // Reloads from "0" after a successful send so the new gift appears in the ranking.
                giftListControl.reload("0");
            }
        }
    }

    @Override
    public void finish() {
        if (giftSent) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }


}
