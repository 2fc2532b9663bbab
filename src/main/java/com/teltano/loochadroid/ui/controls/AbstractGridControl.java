/*
 * Grid counterpart of the list base control: inflateContent builds a GridView with a column count,
 * optional spacing, an empty text view and the cursor adapter, and query results feed cursors to
 * that adapter. onHide inflates on first use, or, after onShow has closed the old cursor and
 * cleared the adapter, creates a new adapter and re-queries; it then loads the first page unless a
 * request is running. firstLoad follows each loadFirstPage until an update succeeds, and a failed
 * update shows a network toast while nothing has loaded. Hooks with default values (three columns,
 * -1 spacing, a null adapter) let subclasses shape the grid.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * 内容显示基类控件，方便控件内容初始化
 */
public abstract class AbstractGridControl extends AbstractAsyncControl  implements OnScrollListener, CheckableCursorAdapter.ContentListener {
    /**
     * Set once inflateContent finishes; onHide builds the views only while this is false.
     */
    public boolean initialized = false;
    /**
     * 加载内容adapter
     */
    public CheckableCursorAdapter contentAdapter;
    public GridView gridView;
    public TextView emptyTextView;
    /**
     * Reported by isFirstLoad; true from each loadFirstPage until an update result of 0 or more.
     */
    private boolean firstLoad = true;

    public AbstractGridControl(Context context) {
        super(context);
    }

    public AbstractGridControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 读取内容视图
     */
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Listener and fragment are set only for a non-null adapter; a null one is still passed to
        // setAdapter below.
        contentAdapter = getLoadContentAdapter();
        if (contentAdapter != null) {
            contentAdapter.setContentListener(this);
            contentAdapter.setFragment(getFragment());
        }
        emptyTextView = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        gridView = getGridContents();
        // The empty view is attached only when enabled, starting with the placeholder text.
        if (emptyTextView != null && isEmptyViewEnabled()) {
            emptyTextView.setText(R.string.str_empty);
            gridView.setEmptyView(emptyTextView);
        }
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(getNumColumns());
        // A negative spacing keeps the layout's own value, so the default -1 changes nothing.
        if (getHorizontalSpacing() >= 0) {
            gridView.setHorizontalSpacing(getHorizontalSpacing());
        }
        if (getVerticalSpacing() >= 0) {
            gridView.setVerticalSpacing(getVerticalSpacing());
        }
        gridView.setAdapter(contentAdapter);
        gridView.setOnScrollListener(this);
        initialized = true;
    }

    public int getGridViewId(){
        return R.id.id_loocha_base_grid;
    }

    public int getInflateLayout() {
        return R.layout.layout_base_content_grid_control;
    }

    protected int getNumColumns() {
        return 3;
    }

    protected int getHorizontalSpacing() {
        return -1;
    }

    protected int getVerticalSpacing() {
        return -1;
    }

    public CheckableCursorAdapter getLoadContentAdapter() {
        return null;
    }

    protected int getEmptyString() {
        return R.string.str_loocha_load_no_data;
    }

    @Override
    public void onHide() {
        if (!initialized) {
            inflateContent(getContext());
        } else if (contentAdapter == null && (contentAdapter = getLoadContentAdapter()) != null) {
            contentAdapter.setContentListener(this);
            contentAdapter.setFragment(getFragment());
            gridView.setAdapter(contentAdapter);
            startQuery();
        }
        if (contentAdapter != null)
            contentAdapter.enableNotifications();

        if (isRequesting()) {
        } else {
            loadFirstPage();
        }
    }

    public void pause() {
        if (contentAdapter != null)
            contentAdapter.disableNotifications();
    }

    @Override
    public void onShow() {
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (contentAdapter != null) {
            // The adapter's cursor is closed directly, and one that is already closed is skipped.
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
        // Subclasses may drop the loading indicator as soon as a change arrives.
        if (shouldHideLoadingOnChange()) {
            hideLoading7();
        }
    }

    @Override
    public void onDataReset() {
        AppLogger.debug("AsyncControl", "on content Invalidated action be called.");
        startQuery();
    }

    public void showCursor(Cursor cursor) {
        // Set on every call; the text is visible only while the grid is empty.
        if (emptyTextView != null)
            emptyTextView.setText(getEmptyString());
        if (contentAdapter != null) {
            contentAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void startQuery() {
        if (contentAdapter != null)
            contentAdapter.setForceNonEmpty(true);
        if (emptyTextView != null)
            emptyTextView.setText(R.string.str_empty);
        super.startQuery();
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        if (contentAdapter != null)
            contentAdapter.setForceNonEmpty(false);
        // A null cursor leaves the adapter as it is. Any row at all marks dataLoaded, unlike the
        // list control's selectedIndex check, and hides the empty text found again by id.
        if (cursor != null) {
            showCursor(cursor);
            if (cursor.getCount()>0) {
                dataLoaded = true;
                findViewById(R.id.id_loocha_list_empty_text).setVisibility(View.GONE);
            }
        }
        if (requestPending) {
            requestPending = false;
            resetRequestState(0, false);
        }
        // The first result loads the first page with no SIM or refreshable check.
        if (firstRequest) {
            loadFirstPage();
            firstRequest = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (invalidateListener != null) {
            invalidateListener.onLoadMore();
        }
    }

    /**
     * 获取内容控件
     */
    public GridView getGridContents() {
        return (GridView) findViewById(getGridViewId());
    }

    /**
     * 是否启用空视图
     */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    protected boolean shouldHideLoadingOnChange(){
        return false;
    }

    @Override
    public void loadFirstPage() {
        firstLoad = true;
        if(!dataLoaded) {
            showLoading();
        }
        super.loadFirstPage();
    }


    @Override
    protected void resetRequestState(int result, boolean fromUpdate) {
        if (result >= 0 && fromUpdate) {
            if (firstLoad) {
                firstLoad = false;
            }
        }

        // An update with 0 results hides loading only when shouldHideLoadingOnChange allows. Any
        // negative result hides it and, with nothing loaded yet, shows a toast; for example -1 on
        // the first load shows both.
        if(shouldHideLoadingOnChange() && fromUpdate && result == 0) {
            hideLoading7();
        } else if(fromUpdate && result < 0) {
           if(!dataLoaded) showNetworkError();
            hideLoading7();
        }
        super.resetRequestState(result, fromUpdate);
    }

    /**
     * Overridable hook for the failure message.
     */
    protected void showNetworkError(){
        ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
    }

    @Override
    public void setFragmentRef(Fragment fragment) {
        super.setFragmentRef(fragment);
        if (contentAdapter != null)
            contentAdapter.setFragment(getFragment());
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }
}
