/*
 * Declares a ComponentView for tabs. It supplies tab titles, a title type and a notice type map,
 * and it takes listeners for invalidation and page scrolling. Pages and tab positions are separate
 * indexes, linked by getTabPosition. setCurrentTab and setCurrentPage each take their own index,
 * and setCount returns a boolean.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.util.SparseArray;

import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.mvp.view.ComponentView;

public interface TabView extends ComponentView {

    /**
     * Three title styles that an implementation reports through getTitleType.
     */
    public static enum TitleType{
        TAB,TITLE,POPUP;
    }

    /**
     * Per-tab data looked up by tab index: notice types and ids as int arrays, and subtitles as a
     * two-dimensional CharSequence array.
     */
    interface TabDataProvider {
        public int[] getTabNoticeTypes(int index);
        public int[] getTabNoticeIds(int index);
        public CharSequence[][] getTabSubtitles(int index);
    }

    /**
     * Single-method provider of an int count.
     */
    interface TabCountProvider{
        int getCount();
    }

    public CharSequence[] getTabTitles();

    void setInvalidateListener(LoadMoreListener listener);

    void resetTabs();

    void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener listener);

    boolean setCount(int count);

    void setCurrentTab(int index);

    void setCurrentPage(int index);

    int getTabPosition(int page);

    void animateForward();

    void beginLeftSwitch();

    SparseArray<int[]> getNoticeTypeMap();

    TitleType getTitleType();

    void setTitleMenu(TitleMenu titleMenu);

}
