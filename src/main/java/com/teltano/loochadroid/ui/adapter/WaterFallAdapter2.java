/*
 * Feeds a waterfall grid with WaterFallItem2 cells. It supports an optional header slot and a
 * leading item offset that hides items. getCount and getFlowTag map adapter positions to list
 * indexes, and createItemView binds a recycled WaterFallGridCell. getColumnSpan measures each
 * position once with a single reusable view and caches the height in columnTops. removeItemsByTag
 * and clearItems2 clear columnTops and itemRects whenever positions may shift.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

import java.util.ArrayList;
import java.util.List;

public class WaterFallAdapter2 extends WaterFallAdapter {

    /**
     * Stored in each cell view's tag. Scroll start calls release on the cell and scroll end calls
     * clear.
     */
    public static final class WaterFallViewHolder implements WaterFallAdapter.ScrollListener {
        public WaterFallGridCell cell;

        @Override
        public void onScrollStart() {
            if (cell != null)
                cell.release();
        }

        @Override
        public void onScrollEnd() {
            if (cell != null)
                cell.clear();
        }

        @Override
        public void onItemRect(Rect rect) {
        }
    }

    /**
     * Backing list; indexes below itemOffset are skipped by getCount and getFlowTag.
     */
    private List<WaterFallItem2> items = new ArrayList<WaterFallItem2>();
    private Fragment fragment;
    private View measureView;
    private boolean hasHeader = false;
    private String headerText = "";
    private int columnCount2;

    @Override
    public Object getItem(int position) {
        return getFlowTag(position);
    }

    public WaterFallAdapter2(Context context, WaterFallGridView gridView, Fragment fragment) {
        super(context, gridView);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // For example, 5 items with offset 2 give 3 rows, or 4 with a header. An offset past the
        // end gives 0, and the header is added only when there is at least one row.
        int count = Math.max(0, items.size() - itemOffset);

        if (hasHeader && count > 0) {
            return count + 1;
        }

        return count;
    }

    // Items before this index are not shown.
    private int itemOffset = 0;

    public void setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public void setColumnCount2(int columnCount) {
        this.columnCount2 = columnCount;
    }

    public int getColumnCount() {
        return columnCount2;
    }

    /**
     * With a header, position 1 is the header slot and returns null, position 0 maps to
     * items[offset], and each higher position p maps to items[p - 1 + offset]. For example, with
     * offset 2, position 3 gives items[4].
     */
    public WaterFallItem2 getFlowTag(int position) {
        if (hasHeader && position == 1) {
            return null;
        } else if (hasHeader && position > 0) {
            return items.get(position - 1 + itemOffset);
        } else {
            return items.get(position + itemOffset);
        }
    }

    @Override
    public long getItemId(int position) {
        // The header slot reports id -1; every other position uses its item's own position value.
        if (hasHeader && position == 1) {
            return -1l;
        } else if (hasHeader && position > 0) {
            return getFlowTag(position).getPosition();
        } else {
            return getFlowTag(position).getPosition();
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        WaterFallViewHolder holder = null;
        // A new cell is set up once at inflation with click handlers, grid and fragment
        // references, and column settings. A recycled cell only gets its content rebound below.
        if (convertView == null) {
            holder = new WaterFallViewHolder();
            convertView = inflater.inflate(R.layout.item_view, null);
            holder.cell = (WaterFallGridCell) convertView;
            holder.cell.setFromWhere(getColumnCount());
            convertView.setTag(holder);
            holder.cell.setOnClickListener(holder.cell);
            holder.cell.setOnLongClickListener(holder.cell);
            holder.cell.setmWaterFallGridViewReference(getGridView());
            holder.cell.setFragmentRef(fragment);
            holder.cell.setClickType(columnCount);
        } else {
            holder = (WaterFallViewHolder) convertView.getTag();
        }

        if (hasHeader && position == 1) {
            holder.cell.setTopicItem(headerText);
        } else {
            holder.cell.setFlowTag(getFlowTag(position));
        }

        return convertView;
    }

    /**
     * The result is the measured pixel height of the cell for this position, cached in columnTops
     * so each position is measured only once until the cache is cleared.
     */
    @Override
    public int getColumnSpan(int position) {
        if (columnTops.get(position) == null) {
            if (measureView == null) {
                // One measuring view is created on first use, flagged for measuring and then
                // rebound for every position, so no row view is disturbed.
                measureView = getView(position, measureView, null);
                ((WaterFallViewHolder) measureView.getTag()).cell.setForMeusure(true);
            }
            if (measureView != null) {
                WaterFallViewHolder holder = (WaterFallViewHolder) measureView.getTag();
                if (hasHeader && position == 1) {
                    holder.cell.setTopicItem(headerText);
                } else {
                    holder.cell.setFlowTag(getFlowTag(position));
                }
            }

            // Width is fixed to the grid's column width so the height reflects how the content
            // wraps in one column.
            int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY);
            // The height spec is left unspecified so the cell measures to its content.
            int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measureView.forceLayout();
            measureView.measure(cellWidthSpec, cellHeightSpec);
            columnTops.put(position, measureView.getMeasuredHeight());
        }
        return columnTops.get(position);
    }

    /**
     * Rejects a null list with an explicit message instead of failing later inside addAll.
     */
    private void checkItems(List<WaterFallItem2> items) {
        if (items == null) {
            throw new NullPointerException("FlowTag can't be null");
        }
    }

    public void addItems(List<WaterFallItem2> items) {
        checkItems(items);
        this.items.addAll(items);
    }


    /**
     * Returns true only if at least one item whose info id equals the tag was removed.
     */
    public boolean removeItemsByTag(String tag) {
        if (tag == null)
            return false;
        checkItems(items);
        boolean ret = false;
        // Matches are collected first and removed afterwards, because removing while iterating the
        // same list would throw ConcurrentModificationException.
        List<WaterFallItem2> temp = new ArrayList<WaterFallItem2>();
        for (WaterFallItem2 item : items) {
            if (tag.equals(item.getInfoId())) {
                temp.add(item);
            }
        }
        if (!temp.isEmpty()) {
            items.removeAll(temp);
            // Later items shift to new positions, so the cached heights and rects keyed by
            // position are discarded.
            columnTops.clear();
            itemRects.clear();
            ret = true;
        }
        return ret;
    }

    public void clearItems2() {
        items.clear();
        columnTops.clear();
        itemRects.clear();
    }

    /**
     * Drops the fragment reference and the measuring view; its cell is released first through the
     * holder's scroll-start hook.
     */
    @Override
    public void clearItems() {
        super.clearItems();
        fragment = null;
        if (measureView != null) {
            ((WaterFallViewHolder) measureView.getTag()).onScrollStart();
        }
        measureView = null;
    }

    public List<WaterFallItem2> getItems() {
        return items;
    }

}
