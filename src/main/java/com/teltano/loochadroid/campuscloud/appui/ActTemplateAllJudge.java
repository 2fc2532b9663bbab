/*
 * Lists all judges in a ListView with pulling disabled, filled through setData by an
 * ActivityJudgePresenter. Item actions reported by the JudgeAdapter come back through onItemAction
 * and go unchanged to the presenter, while onItemClick does nothing.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.presenter.ObjectActionView;
import com.teltano.loochadroid.campuscloud.presenter2.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.ui.adapter.JudgeAdapter;
import com.teltano.loochadroid.campuscloud.view.ActivityJudgeListView;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;

import java.util.List;

public class ActTemplateAllJudge extends PullToRefreshActivity<ObjectActionView<ActivityJudgeListView>, ListView> implements AdVisibilityListener,ActivityJudgeListView {
    private JudgeAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.all_judges));
        setPresenter(new ActivityJudgePresenter());
    }
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // DISABLED turns off both pull gestures, so the list itself never starts a refresh or
        // load-more.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_all_judges;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshBase<ListView> pfv = (PullToRefreshBase<ListView>) findViewById(R.id.id_list);
        // The adapter is kept in a field so setData can pass each page and its isLoadMore flag to
        // it.
        adapter=new JudgeAdapter(this,this);
        pfv.getRefreshableView().setDividerHeight(0);
        pfv.getRefreshableView().setAdapter(adapter);
        return pfv;
    }
    @Override
    public void onItemClick(View view) {
    }
    @Override
    public void setData(List<ActivityJudgeInfo> list, boolean isLoadMore) {
        adapter.updateJudges(list, isLoadMore);
    }
    @Override
    public void onItemAction(int position, Object object) {
        // Position and object reach the presenter exactly as the adapter reported them.
        getPresenter().onItemClick(position, object);
    }
}
