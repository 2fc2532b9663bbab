/*
 * Shows gift categories as a four-column tab grid, loaded from the gift-type query URI with the
 * page size as its only selection argument, and marks the selected tab. It also hosts a
 * GiftsSpecialControl and forwards its lifecycle calls, activity results, cache condition and
 * auto-buy flag to it. Tab taps go through the adapter's selectTab, which asks the registered
 * OnTabListItemSelectedListener and moves the marker only if the listener returns true. After each
 * query, tab 0 is offered when no tab has been accepted yet.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

public class GiftTypesControl extends AbstractGridControl {

    /**
     * Sent as the only selection argument, built in clearSelectionArgs.
     */
    private int pageSize = 4;
    /**
     * Found in inflateContent and null before that, so each forwarding method checks it.
     */
    private GiftsSpecialControl specialControl;

    public GiftTypesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftTypesControl(Context context) {
        super(context);
    }

    private static class AdapterGitfTypes extends CheckableCursorAdapter {

        /**
         * -1 means no tab has been accepted yet; onQueryResult relies on this to offer tab 0.
         */
        private int selectedPosition = -1;
        private OnTabListItemSelectedListener tabListener;

        public AdapterGitfTypes(Context context) {
            super(context, R.layout.layout_campus_tab_item);
        }

        public void setSelectionListener(OnTabListItemSelectedListener listener) {
            this.tabListener = listener;
        }

        /**
         * Only returns selectedPosition, -1 when none; it changes nothing and notifies no one.
         */
        public int notifySelectionChanged() {
            return selectedPosition;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            // The holder is made once per new row view and reused by bindView through the view's
            // tag.
            TabHolder holder = new TabHolder();
            holder.tabItem = v.findViewById(R.id.id_campus_tab_item);
            holder.tabImage = v.findViewById(R.id.id_campus_tab_img);
            holder.tabText = (TextView) v.findViewById(R.id.id_campus_tab_text);
            holder.tabDivider = v.findViewById(R.id.id_campus_tab_Divider);
            v.setTag(holder);

            // The click reads the row index from a keyed tag that bindView sets, so a recycled
            // view reports the position it is currently bound to.
            holder.tabItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag(com.teltano.loochadroid.R.id.indexPosition);
                    selectTab(index);
                }
            });
            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            int index = cursor.getPosition();
            TabHolder viewHolder = (TabHolder) v.getTag();

            viewHolder.tabText.setText(name);

            // The marker shows only on the selected row; INVISIBLE keeps its space, so the text
            // does not shift.
            if (index == selectedPosition) {
                viewHolder.tabImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tabImage.setVisibility(View.INVISIBLE);
            }

            // The last row hides its divider with GONE.
            if (index == this.getCount() - 1) {
                viewHolder.tabDivider.setVisibility(View.GONE);
            } else {
                viewHolder.tabDivider.setVisibility(View.VISIBLE);
            }
            viewHolder.tabItem.setTag(com.teltano.loochadroid.R.id.indexPosition, index);
        }

        /**
         * Moves the cursor to index, reads "_id" and offers both to the listener; a null cursor or
         * an invalid index logs a warning and returns. With no listener, result stays false and
         * the selection never changes. Example: the listener accepts index 2, so selectedPosition
         * becomes 2 and notifyDataSetChanged rebinds the rows to move the marker.
         */
        public void selectTab(int index) {
            boolean result = false;
            Cursor cursor = getCursor();
            if (cursor == null || !cursor.moveToPosition(index)) {
                AppLogger.warn("AsyncControl", "couldn't move cursor to position ", index);
                return;
            }
            String item = cursor.getString(cursor.getColumnIndex("_id"));

            if (tabListener != null) {
                result = tabListener.onTabSelected(index, (Object) item);
            }
            if (result) {
                selectedPosition = index;
                notifyDataSetChanged();
            }
        }

        private class TabHolder {
            public View tabItem;
            public View tabImage;
            public TextView tabText;
            public View tabDivider;
        }
    }
    
    /**
     * Ignored until inflateContent has found the special control.
     */
    public void setCacheCondition(CacheCondition condition) {
    	if(specialControl != null) {
    		specialControl.setCacheCondition(condition);
    	}
    }

    /**
     * The cast holds because getLoadContentAdapter only ever creates an AdapterGitfTypes.
     */
    public void setOnTabListItemSelectedListener(OnTabListItemSelectedListener l) {
        ((AdapterGitfTypes) getLoadContentAdapter()).setSelectionListener(l);
    }

    public int getSelected() {
        return ((AdapterGitfTypes) getLoadContentAdapter()).notifySelectionChanged();
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_grid_gift_head_control;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // The child control's content is inflated here, right after this control's own.
        specialControl = (GiftsSpecialControl) findViewById(R.id.id_commodity_gift_special);
        specialControl.inflateContent(getContext());
    }

    @Override
    protected int getNumColumns() {
        return 4;
    }

    @Override
    protected int getHorizontalSpacing() {
        return 0;
    }

    @Override
    protected int getVerticalSpacing() {
        return 10;
    }

    @Override
    public void onHide() {
        // This and the other lifecycle overrides call the superclass first and then forward to the
        // child when it exists.
        super.onHide();
        if (specialControl != null) {
            specialControl.onHide();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (specialControl != null) {
            specialControl.pause();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (specialControl != null) {
            specialControl.onShow();
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created lazily once in the inherited contentAdapter field and reused afterwards.
        if (contentAdapter == null) {
            contentAdapter = new AdapterGitfTypes(getContext());
        }
        return contentAdapter;
    }

    @Override
    public void clearSelectionArgs() {
        // Replaces any earlier arguments with just the page size, so the list is ["4"].
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(pageSize));
    }

    @Override
    public int getAsyncQueryToken() {
        // The query and update tokens differ from those in GiftsSpecialControl, keeping the two
        // controls' requests apart.
        return 3472;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GIFT_TYPE_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3473;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GIFT_TYPE_UPDATE;
    }

    /**
     * 选中第一个礼物
     */
    @Override
    public void onQueryResult(Cursor cursor) {
        super.onQueryResult(cursor);
        AdapterGitfTypes adapter = (AdapterGitfTypes) getLoadContentAdapter();
        // Runs after the superclass has handled the cursor. If the listener refuses tab 0,
        // selectedPosition stays -1, and tab 0 is offered again on the next non-empty result.
        if (cursor != null && cursor.getCount() > 0) {
            if (adapter.notifySelectionChanged() == -1) {
                adapter.selectTab(0);
            }
        }
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        // This header suppresses the empty view and, through the empty showLoading, the loading
        // indicator.
        return false;
    }

    @Override
    protected void showLoading() {
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (specialControl != null) {
            specialControl.onActivityResult3(requestCode, resultCode, data);
        }

    }

    public void setRequestCommodity(boolean request) {
        if (specialControl != null) {
            specialControl.setRequestCommodity(request);
        }
    }

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }


    /**
     * Returning true accepts the tab and moves the marker, while false keeps the previous
     * selection; id is the row's "_id" string.
     */
    public interface OnTabListItemSelectedListener {
        public boolean onTabSelected(int index, Object id);
    }
}
