/*
 * Builds a two-page main-page view. The first page lists activities and the second lists activity
 * users, under two tab titles read from string resources. It reports no notice counts: setCount
 * returns false and the notice type map is empty.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.view.TabView;

/**
 * 活动页面切换整理视图
 */
public class ActivitiesSwitchView extends MainPageBaseView {

    public ActivitiesSwitchView(Context context) {
        super(context);
    }

    @Override
    protected Pair<View, View> createPages() {
        // The first view in the pair is the activities list and the second is the user list, in
        // the same order as the titles returned by getTabTitles.
        return new Pair(new MainActivitiesView(getContext()), new ActivitiesUserListView(getContext()));
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new CharSequence[]{
                getContext().getString(R.string.actvitiy),
                getContext().getString(R.string.activity_users)
        };
    }

    @Override
    public boolean setCount(int count) {
        // Ignores the count and returns false for every input.
        return false;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return new SparseArray<int[]>();
    }

    @Override
    public TabView.TitleType getTitleType() {
        return TabView.TitleType.TAB;
    }
}
