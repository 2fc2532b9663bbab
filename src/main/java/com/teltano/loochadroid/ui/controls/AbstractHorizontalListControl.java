/*
 * Horizontal list control built on HorizontalListView. inflateContent wires the adapter from the
 * abstract getLoadContentAdapter, puts head and foot views into containers of their own in the
 * layout, and sets the adapter. onHide inflates once and re-enables notifications; it does not
 * rebuild the adapter after onShow and does not load a page itself. Query results follow the list
 * control's rules for dataLoaded and first-page loading, and beginLeftSwitch reports loadPending,
 * which resetRequestState clears after an update result of 0 or more.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;

/**
 * 内容显示基类控件，方便控件内容初始化
 */
public abstract class AbstractHorizontalListControl extends AbstractAsyncControl implements CheckableCursorAdapter.ContentListener {
    /**
     * Private, so subclasses cannot reset it; onHide inflates only while this is false.
     */
    private boolean initialized = false;
    public CheckableCursorAdapter contentAdapter;
    public HorizontalListView listView;
    private boolean loadPending = false;

    public AbstractHorizontalListControl(Context context) {
        super(context);
    }

    public AbstractHorizontalListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 读取内容视图
     */
    public void inflateContent(Context context) {
        super.inflateContent(context);
        contentAdapter = getLoadContentAdapter();
        if (contentAdapter != null) {
            contentAdapter.setContentListener(this);
            contentAdapter.setFragment(getFragment());
        }
        listView = getListView();
        listView.setHorizontalScrollBarEnabled(getHorizontalScrollBarEnabled());
        View headView = getHeadView();
        // Head and foot views are added to their own containers in the layout rather than to the
        // list.
        if (headView != null) {
            ((ViewGroup) findViewById(R.id.id_loocha_base_head)).addView(headView);
        }
        View footView = getFootView();
        if (footView != null) {
            ((ViewGroup) findViewById(R.id.id_loocha_base_foot)).addView(footView);
        }
        listView.setAdapter(contentAdapter);
        initialized = true;
    }

    protected boolean getHorizontalScrollBarEnabled() {
        return false;
    }

    protected HorizontalListView getListView() {
        return (HorizontalListView) findViewById(getListViewId());
    }

    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    public int getInflateLayout() {
        return R.layout.layout_base_content_horizontal_list_control;
    }


    /**
     * Abstract, so every subclass must supply the adapter, though it may still return null.
     */
    public abstract CheckableCursorAdapter getLoadContentAdapter();

    /**
     * 覆盖以获取footer
     */
    public View getFootView() {
        return null;
    }

    /**
     * 覆盖以获取head
     */
    public View getHeadView() {
        return null;
    }

    public ArrayList<String> getSelectionArgs() {
        return selectionArgs;
    }

    @Override
    public void onHide() {
        if (!initialized)
            inflateContent(getContext());
        if (contentAdapter != null)
            contentAdapter.enableNotifications();
    }

    public void pause() {
        if (contentAdapter != null)
            contentAdapter.disableNotifications();
    }

    @Override
    public void onShow() {
        // The cursor is closed and the field cleared; onHide creates no new adapter, so
        // contentAdapter stays null afterwards.
        if (contentAdapter != null) {
            if (contentAdapter.getCursor() != null && !contentAdapter.getCursor().isClosed()) {
                contentAdapter.getCursor().close();
            }
            contentAdapter.onDataLoaded();
            contentAdapter = null;
        }
    }

    @Override
    public void onDataChanged() {
        AppLogger.debug("AsyncControl", "on content changed action be called.");
        requestPending = true;
        startQuery();
    }

    @Override
    public void onDataReset() {
        AppLogger.debug("AsyncControl", "on content Invalidated action be called.");
        startQuery();
    }

    public void showCursor(Cursor cursor) {
        if (contentAdapter != null) {
            contentAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void startQuery() {
        if (contentAdapter != null)
            contentAdapter.setForceNonEmpty(true);
        super.startQuery();
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        AppLogger.debug("AsyncControl", "onQueryComplete.");
        if (cursor != null) {
            // Needs more rows than selectedIndex, for example 3 rows when selectedIndex is 2.
            if (cursor.getCount() > selectedIndex) {
                dataLoaded = true;
            }
        }
        if (contentAdapter != null)
            contentAdapter.setForceNonEmpty(false);
        if (cursor != null)
            showCursor(cursor);
        if (requestPending) {
            requestPending = false;
            resetRequestState(0, false);
        }

        // The same first-result rule as the list control: the load is skipped only for a
        // refreshable control with no SIM flag and data already present.
        if (firstRequest) {
            if (!isRefreshable()) {
                loadFirstPage();
            } else {
                if (LoochaSettings.simAvailable) {
                    loadFirstPage();
                } else {
                    if (!dataLoaded) {
                        loadFirstPage();
                    }
                }
            }
            firstRequest = false;
        } else {
            hideLoading7();
        }
    }

    @Override
    protected void resetRequestState(int result, boolean fromUpdate) {
        if (result >= 0 && fromUpdate) {
            // loadPending is cleared only by an update result of 0 or more; local resets leave it
            // as it is.
            if (loadPending) {
                loadPending = false;
            }
        }
        super.resetRequestState(result, fromUpdate);
    }

    @Override
    public void setFragmentRef(Fragment fragment) {
        super.setFragmentRef(fragment);
        if (contentAdapter != null)
            contentAdapter.setFragment(getFragment());
    }

    public boolean beginLeftSwitch() {
        return loadPending;
    }
}
