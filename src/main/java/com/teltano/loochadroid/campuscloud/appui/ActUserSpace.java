/*
 * A translucent user space screen showing a list with a SpaceControl header, filled from a Cursor
 * that CreditReceivePresenter supplies. setFilter spreads the user id to the activity, the header
 * and the adapter. setData uses that id to toggle the empty-log hint, asks the header to reload if
 * idle, then swaps the cursor. While a MusicService instance exists, the adapter is registered as
 * its state listener and is removed in onDestroy. Activity results are passed on to the header.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.presenter.LoadableView;
import com.teltano.loochadroid.campuscloud.presenter2.CreditReceivePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorRefreshView;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceRefresh;
import com.teltano.loochadroid.ui.controls.SpaceControl;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;

public class ActUserSpace extends PullToRefreshActivity<LoadableView<CursorRefreshView>, ListView> implements CursorRefreshView {

    private SpaceControl spaceControl;
    protected AdapterSpaceRefresh spaceAdapter;
    private PullToScaleView pullToScaleView;
    /**
     * Set by setFilter and used by setData for the fetch flag lookup, so setFilter has to come
     * first for the hint to match the shown user.
     */
    private String userId;

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_space_content_control_pull_to_refresh_width_pull_scale_head;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadShadowEnabled(true);
        setPresenter(new CreditReceivePresenter());
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.id_loocha_space_list);
        listview.getRefreshableView().setDividerHeight(0);
        listview.getRefreshableView().setDivider(null);
        spaceControl = new SpaceControl(this);
        spaceControl.photoView = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        // The photo view is assigned before initialize, and the header is added before setAdapter,
        // which older ListView versions require.
        spaceControl.initialize();
        spaceControl.setSpaceMessageStudentControlRef(this);
        listview.getRefreshableView().addHeaderView(spaceControl);
        spaceAdapter = new AdapterSpaceRefresh(this);
        listview.getRefreshableView().setAdapter(spaceAdapter);
        // MusicService may have no instance; the listener is added only when one exists, and
        // onDestroy makes the same check before removing it.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(spaceAdapter);
        }
        listview.setPullType(PullToRefreshBase.j.NOHEAD);
        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        // The list reports its pull to pullToScaleView, which in turn notifies the header's photo
        // view.
        listview.setPullYListener(pullToScaleView);
        pullToScaleView.setOnPullToScaleViewPullingListener(spaceControl.photoView);
        return listview;
    }

    @Override
    protected void onDestroy() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(spaceAdapter);
        }
        if (spaceControl != null) {
            spaceControl.onResume();
        }
        super.onDestroy();
    }

    @Override
    public void setData(Cursor cursor, boolean notifyDataChanged) {
        if (spaceControl != null) {
            // Boolean.FALSE.equals treats a null flag as not false, so the empty hint is shown
            // only for an explicit false.
            if (Boolean.FALSE.equals(SpaceMessageProcessor3.getInstance().getFetchFlag(userId))) {
                spaceControl.setEmptyLogVisible(true);
            } else {
                spaceControl.setEmptyLogVisible(false);
            }
            spaceControl.reloadSpaceInfoIfIdle();
        }
        spaceAdapter.changeCursor(cursor);
    }

    @Override
    public void setFilter(String filter) {
        // A null header is skipped, but the adapter is always given the id.
        this.userId = filter;
        if (spaceControl != null) {
            spaceControl.setUserId(filter);
        }
        spaceAdapter.setSpaceId(filter);
    }

    @Override
    public void onRetry() {
        getPresenter().startSendPage();
    }

    @Override
    public void checkLoggedIn() {
        getPresenter().showRetry();
    }

    /**
     * While loading, the adapter is forced to count as non-empty; the null check covers calls made
     * before the list is built.
     */
    @Override
    public void setLoadingState(boolean loading) {
        if (spaceAdapter != null) {
            spaceAdapter.setForceNonEmpty(loading);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the header then gets the same request code,
        // result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        if (spaceControl != null) {
            spaceControl.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
