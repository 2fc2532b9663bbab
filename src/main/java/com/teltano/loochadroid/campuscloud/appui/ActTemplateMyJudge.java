/*
 * A single-list pull-to-refresh screen in which JudgeCommentListPresenter delivers items through
 * setData into one ActivityJudgeAdapter, and item actions from the adapter are forwarded back to
 * the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.presenter.ObjectToggleView;
import com.teltano.loochadroid.campuscloud.presenter2.JudgeCommentListPresenter;
import com.teltano.loochadroid.campuscloud.view.RawListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.ActivityJudgeAdapter;

import java.util.List;

public class ActTemplateMyJudge extends PullToRefreshActivity<ObjectToggleView<RawListView>, ListView> implements AdVisibilityListener,
        RawListView {

    private ActivityJudgeAdapter judgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.informationdetail));
        setPresenter(new JudgeCommentListPresenter());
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
        judgeAdapter = new ActivityJudgeAdapter(this, this);
        listview.getRefreshableView().setAdapter(judgeAdapter);
        return listview;
    }

    @Override
    public void setData(List items, boolean isClearCached) {
        // The loading indicator stays up while the presenter still reports a load in progress; the
        // items are added to the adapter either way, with isClearCached deciding whether old items
        // are replaced.
        if (!getPresenter().isLoading()) {
            hideLoading();
        }
        judgeAdapter.addItems(items, isClearCached);
    }

    @Override
    public void onItemAction(int actionType, Object obj) {
        getPresenter().onItemClick(actionType, obj);
    }

    @Override
    public void onItemClick(View v) {

    }
}
