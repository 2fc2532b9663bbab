/*
 * A pull-to-refresh list screen with two radio tabs sharing one ListView, each tab backed by its
 * own adapter. ReviewListPresenter delivers items through setData, which routes them by the
 * showingReplies flag. switchTab flips that flag, swaps the adapter, passes the mode to the
 * presenter and asks it to reload. Item actions from the adapters are forwarded back to the
 * presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.presenter.ObjectToggleView;
import com.teltano.loochadroid.campuscloud.presenter2.ReviewListPresenter;
import com.teltano.loochadroid.campuscloud.view.RawListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.ActivityReviewAdapter;
import com.teltano.loochadroid.campuscloud.ui.adapter.AreaListAdapter;

import java.util.List;

public class ActTemplateMyComment extends PullToRefreshActivity<ObjectToggleView<RawListView>, ListView> implements AdVisibilityListener,
        RawListView {

    private ActivityReviewAdapter commentAdapter;
    private AreaListAdapter replyAdapter;
    private ListView listView;
    /**
     * false routes items to commentAdapter and true to replyAdapter; it starts false to match the
     * first tab, which is checked when the list is built.
     */
    private boolean showingReplies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_comment));
        // A non-empty "title" extra replaces the default my_comment title; a missing or empty one
        // keeps it.
        if (getIntent() != null) {
            final String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        setPresenter(new ReviewListPresenter());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_all_judges;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Pulling is allowed only at the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.id_list);
        listview.getRefreshableView().setDividerHeight(0);
        // Both adapters are built once and kept, so a tab switch only swaps which one the list
        // shows and keeps their contents.
        commentAdapter = new ActivityReviewAdapter(this, this);
        replyAdapter = new AreaListAdapter(this, this);
        listView = listview.getRefreshableView();
        listView.setAdapter(commentAdapter);
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.id_tab_layout);
        tabGroup.setVisibility(View.VISIBLE);
        ((RadioButton) findViewById(R.id.id_tab_radio1)).setChecked(true);
        // Attached after the first tab is checked, so that initial check does not call switchTab;
        // checked ids other than the two tabs are ignored.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if(checkId == R.id.id_tab_radio1) {
                    switchTab(false);
                } else if(checkId==R.id.id_tab_radio2) {
                    switchTab(true);
                }
            }
        });
        return listview;
    }

    /**
     * Items go to whichever adapter matches the current tab. A tab change restarts the presenter's
     * loader, so a load still in flight for the old tab is dropped, not delivered here.
     */
    @Override
    public void setData(List items, boolean isClearCached) {
        hideLoading();
        if (!showingReplies) {
            commentAdapter.addItems(items, isClearCached);
        } else {
            replyAdapter.updateZones(items, isClearCached);
        }
    }

    @Override
    public void onItemAction(int actionType, Object obj) {
        getPresenter().onItemClick(actionType, obj);
    }

    @Override
    public void onItemClick(View v) {

    }

    /**
     * The flag is set before refreshData so that items arriving from the reload are routed to the
     * adapter now on screen.
     */
    public void switchTab(boolean showingReplies) {
        this.showingReplies = showingReplies;
        listView.setAdapter(showingReplies ? replyAdapter : commentAdapter);
        getPresenter().setZoneMode(showingReplies);
        getPresenter().refreshData();
    }
}
