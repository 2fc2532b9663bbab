/*
 * A base for tabbed main pages whose page views come from InfiniteTabSwitchView. At construction
 * it puts each page's presenter under its own presenter, starting them all and resuming the first.
 * It also registers one notice observer per page listed in getNoticeTypeMap. Later it tracks the
 * selected page in currentPage2 and passes panel, animation and refresh events on to that page.
 * When the page changes, the new page may be expanded, and pages that opt in are told they were
 * hidden or shown.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.listener.RefreshListener;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;
import com.teltano.loochadroid.utils.GestureDirection;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.LifecycleView;

/**
 * 主界面基础Layout
 * @see InfiniteTabSwitchView
 */
abstract public class MainPageBaseView extends InfiniteTabSwitchView implements TabView,
        HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {

    /**
     * Pages that implement this are told in onPageSelected when they leave or enter view.
     */
    public interface PageLifecycle {
        void onPageShown();

        void onPageHidden();
    }
    
    /**
     * Holds the notice types for one page. MessageNoticeManager switches its enabled flag, and
     * setCurrentTab reads that flag to decide whether to expand the page again.
     */
    private static class NoticeTypeListener implements MessageNoticeManager.NoticeObserver {

        public int[] noticeTypes;
        private boolean enabled = false;

        @Override
        public int[] getNoticeTypes() {
            return noticeTypes;
        }

        @Override
        public synchronized void onEnabledChanged(boolean enabled) {
            this.enabled = enabled;
        }

        public synchronized boolean isEnabled() {
            return enabled;
        }

    }

    private BasePresenter presenter;
    private PageScrollListener pageScrollListener2;
    private SparseArray<NoticeTypeListener> noticeTypeObservers = new SparseArray<NoticeTypeListener>();
    /**
     * Index into pages of the page now selected. Every forwarding method uses it.
     */
    protected int currentPage2 = 0;

    public MainPageBaseView(Context context) {
        super(context);
        initPages();
    }

    public MainPageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }

    public MainPageBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPages();
    }

    /**
     * Runs from each constructor after the superclass has filled pages. Because of that, a
     * subclass's getNoticeTypeMap runs before the subclass's own constructor body.
     */
    protected void initPages() {
        setPresenter(new com.teltano.presenter.BasePresenter<>());
        for (int i = 0; i < pages.size(); i++) {
            View item = pages.get(i);
            // 页面自带presenter时挂到本presenter下
            if (item instanceof BaseLayout && ((BaseLayout) item).getPresenter() != null) {
                BasePresenter itemPresenter = ((BaseLayout) item).getPresenter();
                presenter.addSubPresenter(itemPresenter);
                itemPresenter.onStart();
                if (i == 0) {
                    itemPresenter.onResume();
                }
            } else if (item instanceof LifecycleView) {
                ((LifecycleView) item).onCacheLoaded();
                if (i == 0) {
                    ((LifecycleView) item).onHide();
                }
            }
        }

        // Each page index in the map gets its own observer, stored by that index so setCurrentTab
        // can find it.
        SparseArray<int[]> noticeTypeMap = getNoticeTypeMap();
        for (int i = 0; i < noticeTypeMap.size(); i++) {
            int pageIndex = noticeTypeMap.keyAt(i);
            int[] noticeTypes = noticeTypeMap.get(pageIndex);
            NoticeTypeListener listener = new NoticeTypeListener();
            listener.noticeTypes = noticeTypes;
            noticeTypeObservers.put(pageIndex, listener);
            MessageNoticeManager.getInstance().registerObserver(listener);
        }
    }

    /**
     * Does not change currentPage2; it only decides whether to expand the page. An Expandable page
     * is expanded if it is not expanded yet. It is also expanded again when the network is up and
     * the page's observer is enabled. A page with no observer is expanded only the first time.
     */
    @Override
    public void setCurrentTab(int tab) {
        View page = pages.get(tab);
        NoticeTypeListener l = noticeTypeObservers.get(tab);
        if (page instanceof Expandable && (!((Expandable) page).isExpanded() || (NetworkUtils.isNetworkAvailable(getContext()) && (l != null && l.isEnabled()))))
            ((Expandable) page).expand();
    }

    /**
     * Re-runs the expand check for the page already selected.
     */
    public void animateBack() {
        setCurrentTab(currentPage2);
    }

    @Override
    public void setOnPageScrollChangeListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener2 = pageScrollListener;
    }

    @Override
    public TitleType getTitleType() {
        return null;
    }

    @Override
    public void setTitleMenu(TitleMenu menu) {

    }

    @Override
    public boolean setCount(int count) {
        return false;
    }

    @Override
    public int getTabPosition(int position) {
        return 0;
    }

    @Override
    public void animateForward() {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof TabView) {
            ((TabView) currentPageView).animateForward();
        }
    }

    @Override
    public void beginLeftSwitch() {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof TabView) {
            ((TabView) currentPageView).beginLeftSwitch();
        }
    }

    @Override
    public void resetTabs() {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof RefreshListener) {
            ((RefreshListener) currentPageView).onRefresh();
        }

    }

    @Override
    public void setInvalidateListener(LoadMoreListener invalidateListener) {
        for (int i = 0; i < pages.size(); i++)
            if (pages.get(i) instanceof Invalidatable)
                ((Invalidatable) pages.get(i)).setInvalidateListener(invalidateListener);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The presenter gets this view's context and becomes bound to this view before any page
     * presenter is added under it.
     */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getContext());
        this.presenter.setView(this);
    }

    /**
     * The three panel callbacks go only to the current page, and only if it listens for panel
     * slides.
     */
    @Override
    public void onPanelOpened(View panel) {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) currentPageView).onPanelOpened(panel);
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) currentPageView).onPanelClosed(panel);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        View currentPageView = pages.get(currentPage2);
        if (currentPageView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) currentPageView).onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    public void onPageSelected(int position, GestureDirection direction) {
        super.onPageSelected(position, direction);
        // The old index is kept before it is overwritten so that page can be told it was hidden.
        // Reselecting the same page hides it and then shows it again.
        int oldCurrentPage2 = currentPage2;
        currentPage2 = position;
        if (pageScrollListener2 != null) {
            pageScrollListener2.onPageSelected(position, direction);
        }
        setCurrentTab(position);

        View oldView = pages.get(oldCurrentPage2);
        if (oldView instanceof PageLifecycle)
            ((PageLifecycle) oldView).onPageHidden();
        View view = pages.get(currentPage2);
        if (view instanceof PageLifecycle)
            ((PageLifecycle) view).onPageShown();

    }

    @Override
    public void onPageScroll(int currentPage, int nextPage, float percent, int diff, GestureDirection direction) {
        super.onPageScroll(currentPage, nextPage, percent, diff, direction);
        if (pageScrollListener2 != null) {
            pageScrollListener2.onPageScroll(currentPage, nextPage, percent, diff, direction);
        }
    }

}
