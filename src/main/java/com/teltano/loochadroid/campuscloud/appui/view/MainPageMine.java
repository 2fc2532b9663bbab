/*
 * Builds a two-tab main page, the user's own page and a game center, by giving MainPageBaseView
 * its titles, notice types and the two page views.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.view.TabView;

public class MainPageMine extends MainPageBaseView{

    private String[] tabTitles;
    public MainPageMine(Context context) {
        super(context);
    }

    @Override
    public CharSequence[] getTabTitles() {
        // Built once from the application context and cached, so later calls return the same
        // array.
        if(tabTitles == null) {
            Context context = BaseApplication.getInstance();
            tabTitles = new String[] {context.getString(R.string.id_my_tab),
                    context.getString(R.string.game_center)};
        }
        return tabTitles;
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        // Maps tab 0 to notice type 7 and tab 1 to type 12, and builds a new map on every call.
        SparseArray<int[]> typesMap = new SparseArray<>();
        typesMap.put(0, new int[]{7});
        typesMap.put(1, new int[]{12});
        return typesMap;
    }

    @Override
    public TabView.TitleType getTitleType() {
        return TabView.TitleType.TAB;
    }

    @Override
    protected Pair<View, View> createPages() {

        MainPageMinePlusView minePlusView = new MainPageMinePlusView(getContext());
        GameCenterView gameCenterView = new GameCenterView(getContext());

        // The pair follows the title order: MainPageMinePlusView first, then GameCenterView.
        return new Pair<View, View>(minePlusView, gameCenterView);
    }
}
