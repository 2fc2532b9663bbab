/*
 * Lists recommended groups from RECOMMEND_GROUPS_URI (query token 2303, update URI and token 2306)
 * below a header that holds a swipeable pager of hot groups with left and right arrows. The query
 * arguments carry an offset equal to the rows already loaded, which lets later loads continue the
 * list. getHeadView creates the pager, arrows and hot area, so it must run before onClick,
 * setHotAreaVisible or updateArrowState touch them.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterGroupHot;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;

public class RecommendGroupsControl extends AbstractControlPullToRefresh {
    private AdapterGroupHot hotAdapter;
    private AdapterNewGroup groupAdapter;
    private ViewPager hotPager;
    private View leftArrow, rightArrow, hotArea;
    private View titleView;
    private boolean loaded = false;

    public RecommendGroupsControl(Context context) {
        super(context);
    }

    public RecommendGroupsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshStart() {
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new AdapterNewGroup(getContext());
        }
        return groupAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2303;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.RECOMMEND_GROUPS_URI;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2306;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.RECOMMEND_GROUPS_UPDATE_URI;
    }

    @Override
    public void clearSelectionArgs() {
        // Five arguments follow the base ones: an empty value, the offset, another empty value,
        // "true" and the verify flag.
        super.clearSelectionArgs();
        selectionArgs.add("");
        // The first page asks from offset 0; later loads start at the adapter's row count, e.g. 20
        // rows loaded send "20".
        if ("0".equals(index))
            selectionArgs.add("0");
        else
            selectionArgs.add(String.valueOf(getLoadContentAdapter().getCount()));
        selectionArgs.add("");
        selectionArgs.add(String.valueOf(true));
        selectionArgs.add(String.valueOf(Group.LEAGUE_VERIFY_GROUP));
    }

    @Override
    public View getHeadView() {
        // Each call inflates a new header and points the fields at it.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_group_nearby_hot, null);
        hotPager = (ViewPager) headerView.findViewById(R.id.id_group_hot_view);
        leftArrow = headerView.findViewById(R.id.id_group_hot_left);
        rightArrow = headerView.findViewById(R.id.id_group_hot_right);
        hotArea = headerView.findViewById(R.id.id_group_hot_area);
        titleView = headerView.findViewById(R.id.id_group_hot_title);
        hotAdapter = new AdapterGroupHot(getContext());
        hotPager.setAdapter(hotAdapter);
        hotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Arrows update only when scrolling settles, so both swipes and arrow taps end
                // with a refresh of the arrow states.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    updateArrowState();
            }
        });
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // The hot area and its title start hidden; a caller shows them with
        // setHotAreaVisible(true).
        setHotAreaVisible(false);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_group_hot_left) {
            int current = hotPager.getCurrentItem();
            // The bounds checks keep the page within 0..count-1; on the first or last page the
            // arrow does nothing.
            if (current > 0)
                hotPager.setCurrentItem(current - 1);
        } else if (v.getId() == R.id.id_group_hot_right) {
            int current = hotPager.getCurrentItem();
            if (current < hotAdapter.getCount() - 1)
                hotPager.setCurrentItem(current + 1);
        } else if (v.getId() == R.id.id_group_create_button) {
            Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
            // startIfAllowed decides whether the create screen is actually opened.
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else
            super.onClick(v);
    }

    public void setHotAreaVisible(boolean visible) {
        hotArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * One page or none disables both arrows. With 3 pages: page 0 enables only right, page 2 only
     * left, page 1 both.
     */
    public void updateArrowState() {
        int hotCount = hotAdapter.getCount();
        int currentPager = hotPager.getCurrentItem();
        if (hotCount <= 1) {
            leftArrow.setEnabled(false);
            rightArrow.setEnabled(false);
        } else if (currentPager == 0) {
            leftArrow.setEnabled(false);
            rightArrow.setEnabled(true);
        } else if (currentPager == hotCount - 1) {
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(false);
        } else {
            leftArrow.setEnabled(true);
            rightArrow.setEnabled(true);
        }
    }
}
