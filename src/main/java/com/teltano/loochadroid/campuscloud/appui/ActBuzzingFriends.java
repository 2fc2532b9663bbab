/*
 * Lists the locally kept buzz visitors in a pull-to-refresh list under two switches, and sends
 * every tap to BuzzingStatePresenter. The adapter is created only in createPullToRefreshView, so
 * setData relies on that method having run first. The presenter reports the saved switch states
 * back through setRefreshEnabled, setLoadMoreEnabled and setEmptyVisible, which only set the
 * checked state of a switch. Each row puts its VisitorCache on its controls as their tag, and
 * onClick reads that tag to tell the presenter which visitor a tap is for.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.BuzzingStatePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorToggleView;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.ValueParser;

/**
 * My buzzing friends, opened from the friend list: the buzz visitors kept locally, newest first,
 * under the two switches that BuzzingStatePresenter saves in CampusPreferences (the buzzing
 * alert, type 1, and being found by shaking, type 8). A row toggles its visitor's online buzzing
 * (status bit 0x01) and nearby buzzing (bit 0x02), or deletes it.
 */
@ActivityConfig(needLogin = true)
public class ActBuzzingFriends extends PullToRefreshActivity<BuzzingStatePresenter, ListView>
        implements CursorToggleView, View.OnClickListener {
    private CheckBox buzzingSwitch;
    private CheckBox shakeSwitch;
    private BuzzingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.my_buzzying_friend);
        setPresenter(new BuzzingStatePresenter());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_buzzing_head;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        // The switches and the list live in the screen layout, so they are looked up here, where
        // the refreshable view is built, rather than in onCreate.
        buzzingSwitch = (CheckBox) findViewById(R.id.id_buzzing_fun_switch);
        shakeSwitch = (CheckBox) findViewById(R.id.id_buzzing_shake_switch);
        buzzingSwitch.setOnClickListener(this);
        shakeSwitch.setOnClickListener(this);
        PullToRefreshListView pull = (PullToRefreshListView) findViewById(R.id.id_buzzing_history_list);
        adapter = new BuzzingAdapter(this);
        pull.getRefreshableView().setAdapter(adapter);
        return pull;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_buzzing_fun_switch) {
            // A CheckBox has already toggled when its click arrives, so isChecked is the state the
            // user asked for; 1 and 8 are the type codes the presenter takes for the alert and
            // shake switches.
            getPresenter().updateBuzzingState(buzzingSwitch.isChecked(), 1);
        } else if (id == R.id.id_buzzing_shake_switch) {
            getPresenter().updateBuzzingState(shakeSwitch.isChecked(), 8);
        } else if (id == R.id.id_online_buzzing) {
            // Row controls carry the visitor that bindView tagged them with.
            getPresenter().acceptVisitor((VisitorCache) v.getTag());
        } else if (id == R.id.id_nearby_buzzing) {
            getPresenter().rejectVisitor((VisitorCache) v.getTag());
        } else if (id == R.id.id_buzzing_delete) {
            getPresenter().deleteVisitor((VisitorCache) v.getTag());
        }
    }

    @Override
    public void setData(Cursor cursor, boolean fillData) {
        // swapCursor leaves the replaced cursor open, so closing it stays with whoever supplied
        // it.
        adapter.swapCursor(cursor);
    }

    /** The buzzing alert switch. */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        buzzingSwitch.setChecked(enabled);
    }

    /** The shake switch: on while the user can be found by shaking. */
    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        shakeSwitch.setChecked(enabled);
    }

    /** The presenter reports the saved buzzing alert state through this once a switch succeeds. */
    @Override
    public void setEmptyVisible(boolean visible) {
        setRefreshEnabled(visible);
    }

    private class BuzzingAdapter extends ResourceCursorAdapter {
        BuzzingAdapter(Context context) {
            // The adapter starts with no cursor and flags 0, so the list is empty until setData
            // gives it the presenter's cursor.
            super(context, R.layout.layout_buzzing_list_item, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A fresh VisitorCache is read from the cursor's current row on every bind, because
            // list rows are recycled and must not keep an earlier visitor.
            VisitorCache visitor = new VisitorCache(cursor);
            ((TextView) view.findViewById(R.id.id_name)).setText(visitor.name);
            ((TextView) view.findViewById(R.id.id_time)).setText(DateUtils2.formatRelativeTime(context, ValueParser.parseLong(visitor.time)));
            CheckBox online = (CheckBox) view.findViewById(R.id.id_online_buzzing);
            CheckBox nearby = (CheckBox) view.findViewById(R.id.id_nearby_buzzing);
            View delete = view.findViewById(R.id.id_buzzing_delete);
            // The score holds the status bits: a score of 3 checks both boxes, and a score of 2
            // checks only the nearby one.
            online.setChecked((visitor.getScore() & 0x01) != 0);
            nearby.setChecked((visitor.getScore() & 0x02) != 0);
            // Setting the tag and listener again on each bind replaces what a recycled row held
            // for its previous visitor.
            for (View control : new View[]{online, nearby, delete}) {
                control.setTag(visitor);
                control.setOnClickListener(ActBuzzingFriends.this);
            }
        }
    }
}
