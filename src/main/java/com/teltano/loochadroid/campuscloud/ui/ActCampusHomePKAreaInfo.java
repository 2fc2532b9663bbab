/*
 * Shows one of two post lists chosen by an integer type. Type 0 gives PkListView with the
 * player-challenge title. Any other value gives HandInHandPostListView with the pair-space title.
 * The type comes from the intent extra first and from saved state second, and is saved on
 * rotation. A double tap on the header refreshes the chosen list.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.appui.view.HandInHandPostListView;
import com.teltano.loochadroid.campuscloud.appui.view.PkListView;
import com.teltano.loochadroid.campuscloud.appui.view.PkListViewBase;
import com.teltano.presenter.BasePresenter;

public class ActCampusHomePKAreaInfo extends SlidingContentActivity {

    private PkListViewBase listView;
    // 0：挑战对对碰，1:牵手热博
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and type are set before super.onCreate; Android applies a theme only if it is
        // set before views are created.
        setTheme(R.style.WhiteBgTheme);
        if (getIntent() != null && getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        } else if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", 0);
        }
        super.onCreate(savedInstanceState);

        if (type == 0) {
            setTitleResId(R.string.player_challenge);
        } else {
            setTitleResId(R.string.pair_space_message);
        }
        // Every non-zero type, not just 1, selects the hand-in-hand list.
        listView = type == 0 ? new PkListView(this) : new HandInHandPostListView(this);
        setBody(listView);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(listView.getPresenter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    protected void onHeadDoubleTap() {
        listView.onRefresh();
    }

}
