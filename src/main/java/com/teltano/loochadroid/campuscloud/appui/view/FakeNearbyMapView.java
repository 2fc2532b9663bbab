/*
 * Fills a nearby tab with a loading view and, after a delay, opens the ActMapNearby screen instead
 * of showing content inline. showLoading shows the loading view and posts showMapTask for 2000 ms
 * later. That task starts the map activity with the current selectedIndex as an extra and hides
 * the loading view 100 ms afterwards. reset sets selectedIndex back to 0 and drops any pending
 * showMapTask. Of the NearbyTabView members, getTabTitles gives two fixed titles and getTitleType
 * gives POPUP; the others return empty arrays, null or -1, or do nothing.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMapNearby;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyTabView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import android.support.v4.app.FragmentActivity;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.presenter.BasePresenter;

public class FakeNearbyMapView extends BaseLayout implements NearbyTabView, NearbyTabView.NearbyTabListener {

    View loadingView;
    /**
     * Sent to the map screen under the "selection_music" extra; setSelectedIndex changes it and
     * reset sets it back to 0.
     */
    private int selectedIndex = 0;
    public FakeNearbyMapView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_fake_nearby_map, this);
        setBackgroundColor(getContext().getResources().getColor(R.color.theme_color_background));
        loadingView = findViewById(R.id.id_data_loading);
    }


    @Override
    public CharSequence[] getTabTitles() {
        // Read from the application context on every call, as the R.string.id_hi_classmates_tab
        // string followed by the R.string.group string.
        return new CharSequence[]{
                BaseApplication.getInstance().getString(R.string.id_hi_classmates_tab),
                BaseApplication.getInstance().getString(R.string.group)
        };
    }

    public CharSequence[] getTitleTabItems() {
        return new CharSequence[0];
    }

    public int[] getTitleTabItemsDrawableLefts() {
        return new int[0];
    }

    public int[] getTitleTabItemsDrawableRights() {
        return new int[0];
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setInvalidateListener(LoadMoreListener listener) {

    }

    @Override
    public void setTitleMenu(TitleMenu titleMenu) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    public boolean shouldInterceptTab(int position) {
        return false;
    }

    public int isTabEnabled(int position) {
        return -1;
    }

    @Override
    public void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener onPageScrollChangeListener) {

    }

    @Override
    public TitleType getTitleType() {
        return TitleType.POPUP;
    }



    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getTitleTabIndex() {
        return -1;
    }

    /**
     * Each call posts its own showMapTask, and reset removes every one of them that is still
     * waiting.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        //show map
        postDelayed(showMapTask, 2000);
    }

    public void release() {
    }

    public void reset() {
        selectedIndex = 0;
        // Cancels any map launch still inside its 2000 ms delay; a loading-view hide already
        // posted by a task that has run is left in place.
        removeCallbacks(showMapTask);
    }

    private Runnable showMapTask = new Runnable() {
        @Override
        public void run() {
            Intent mapIntent = new Intent(getContext(), ActMapNearby.class);
            mapIntent.putExtra("selection_music", selectedIndex);
            // The map is launched only from a FragmentActivity context, with request code 1002;
            // otherwise nothing starts, but loading is still hidden.
            if(getContext() instanceof FragmentActivity) {
                ((FragmentActivity)getContext()).startActivityForResult(mapIntent, 1002);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 100);
        }
    };

}
