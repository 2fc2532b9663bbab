/*
 * Declares what a nearby tab page gives its host: the tab titles and the index of the tab shown,
 * the title style, and the notice types of each tab. It also takes the invalidate listener, the
 * title menu and the page scroll listener from the host.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.util.SparseArray;

import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.mvp.view.Presenter;

/**
 * Page of the nearby tab: its title tabs, notice badges and title menu.
 */
public interface NearbyTabView extends Presenter {

    /**
     * Selects whether the title area is drawn as tabs, a plain title or a popup.
     */
    enum TitleType {
        TAB, TITLE, POPUP
    }

    /**
     * Receives the selection of a title tab.
     */
    interface NearbyTabListener {
        void onTabSelected(int index);
    }

    CharSequence[] getTabTitles();

    /**
     * Index of the title tab shown, or -1 for none.
     */
    int getTitleTabIndex();

    TitleType getTitleType();

    void setInvalidateListener(LoadMoreListener listener);

    void setTitleMenu(TitleMenu titleMenu);

    /**
     * Map from tab index to the notice types for that tab.
     */
    SparseArray<int[]> getNoticeTypeMap();

    void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener listener);
}
