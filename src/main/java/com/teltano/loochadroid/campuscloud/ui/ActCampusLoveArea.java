/*
 * Offers four entry points of a themed message area and a popup menu item that opens the area's
 * rule page; the activity itself is the click listener for all four views. Sending needs a
 * logged-in user, while the other three are launched through CampusActivityManager.startIfAllowed
 * with a back flag.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActCampusLoveArea extends SlidingContentActivity implements View.OnClickListener{
    private View sendJumpView;
    private View pickJumpView;
    private View doubleJumpView;
    private View rankJumpView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setTitleResId(R.string.message_love_area);
        setBodyLayout(R.layout.layout_campus_love_area);
        sendJumpView = findViewById(R.id.id_campus_love_area_send_jump);
        sendJumpView.setOnClickListener(this);
        pickJumpView = findViewById(R.id.id_campus_love_area_pick_jump);
        pickJumpView.setOnClickListener(this);
        doubleJumpView = findViewById(R.id.id_campus_love_area_double_jump);
        doubleJumpView.setOnClickListener(this);
        rankJumpView = findViewById(R.id.id_campus_love_area_rank_jump);
        rankJumpView.setOnClickListener(this);
        // The popup item is answered by onMenuItemSelected2.
        addPopupItem(R.id.id_love, getString(R.string.message_love_area_guide));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_campus_love_area_send_jump){
            // Guests are sent to login instead of the send dialog; message type "14" matches the
            // one the pick screen lists.
            if(LoochaSettings.isLoggedIn()){
                ChallengeMenuDialog.startNewsSend(this,null,null,0,null,null,String.valueOf(14));
            }else{
                CampusActivityManager.startLogin(this);
            }
        }else if(v.getId() == R.id.id_campus_love_area_pick_jump){
            Intent intent = new Intent();
            intent.setClass(this, ActCampusBallArea.class);
            intent.putExtra("title",getString(R.string.message_boll_area));
            // Space type "0" with message type "14" makes the ball area list the same kind of
            // message that the send jump posts.
            intent.putExtra("space_type", String.valueOf(0));
            intent.putExtra("message_type", String.valueOf(14));
            intent.putExtra("back",true);
            CampusActivityManager.startIfAllowed(this, intent);
        }else if(v.getId() == R.id.id_campus_love_area_double_jump){
            // Type 1 is passed as an int extra, unlike the string extras used for the ball area.
            Intent intent = new Intent(this, ActCampusHomePKAreaInfo.class).putExtra("type", 1);
            intent.putExtra("back",true);
            CampusActivityManager.startIfAllowed(this, intent);
        }else if(v.getId() == R.id.id_campus_love_area_rank_jump){
            Intent intent = new Intent(this,ActCampusDoubleRank.class);
            intent.putExtra("back",true);
            CampusActivityManager.startIfAllowed(this, intent);
        }
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        // Opens the rule page whatever featureId is, since the activity adds only one popup item.
        Intent intent = new Intent(ActCampusLoveArea.this,ActCampusPkRuleLink.class);
        intent.putExtra("title", this.getString(R.string.message_love_area));
        intent.putExtra("back",true);
        intent.putExtra("intent_url", "rules/11.html");
        startActivity(intent);
    }
}
