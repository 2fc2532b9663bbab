/*
 * Presents a menu of ways to add a friend. The ten entries in layout_add_friend all use this
 * activity as their click listener. onClick forwards the tapped view's id to FriendMenuHandler's
 * onResult, which receives every entry's id. Setting the presenter after the listeners works
 * because taps can only arrive once onCreate has returned.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.FragmentEntryView;
import com.teltano.loochadroid.campuscloud.presenter2.FriendMenuHandler;
import com.teltano.loochadroid.campuscloud.view.PlaceholderView2;

public class ActAddFriend extends SlidingContentActivity<FragmentEntryView<PlaceholderView2>> implements View.OnClickListener, PlaceholderView2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_add_friend);
        setTitleResId(R.string.act_add_friend);
        findViewById(R.id.id_search_by_phone_or_name).setOnClickListener(this);
        findViewById(R.id.add_friend_by_qr_code).setOnClickListener(this);
        findViewById(R.id.add_friend_by_radar).setOnClickListener(this);
        findViewById(R.id.add_friend_by_nearby).setOnClickListener(this);
        findViewById(R.id.add_friend_by_common_school).setOnClickListener(this);
        findViewById(R.id.add_friend_by_common_friend).setOnClickListener(this);
        findViewById(R.id.add_friend_by_school).setOnClickListener(this);
        findViewById(R.id.add_friend_by_third_part_friend).setOnClickListener(this);
        findViewById(R.id.add_friend_by_invite).setOnClickListener(this);
        findViewById(R.id.add_friend_by_newest).setOnClickListener(this);
        setPresenter(new FriendMenuHandler());
    }

    @Override
    public void onClick(View v) {
        getPresenter().onResult(v.getId());
    }
}
