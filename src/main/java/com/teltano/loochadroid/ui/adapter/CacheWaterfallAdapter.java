/*
 * Shows cached space messages in a waterfall grid, one WaterFallCell per message. Messages are
 * appended with addItems, and a start offset hides leading entries, so adapter position p reads
 * items[p + startOffset]. Cells are recycled through WaterfallViewHolder, which also passes scroll
 * start, scroll end and visible-rect events to its cell. Cell heights come from measuring one
 * off-screen cell per position. They are cached in columnTops until a removal or a clear resets
 * that cache.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

public class CacheWaterfallAdapter extends WaterFallAdapter {
    /**
     * Holds every loaded message, including the ones hidden by startOffset; getItems hands out
     * this same list, so changes made through it change what the adapter shows.
     */
    private List<CachedSpaceMessage> items = new ArrayList<>();
    private Fragment fragment;
    public CacheWaterfallAdapter(Context context, WaterFallGridView gridView,Fragment fragment) {
        super(context, gridView);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // With 5 items and startOffset 2 this gives 3; an offset past the end gives 0 rather than
        // a negative count.
        return Math.max(0, items.size() - startOffset);
    }

    @Override
    public Object getItem(int position) {
        return getWaterfallItem(position);
    }

    /**
     * Positions are shifted by startOffset: with offset 2, position 0 reads items[2].
     */
    public CachedSpaceMessage getWaterfallItem(int position) {
        return items.get(position + startOffset);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's id string parsed by ValueParser.
        return ValueParser.parseLong(getWaterfallItem(position).getIdString());
    }

    @Override
    protected View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View view;
        WaterfallViewHolder holder;
        // A new cell is wired only once: it handles its own clicks and long clicks and gets the
        // grid, the fragment, fromWhere and a click type taken from columnCount.
        if (null == convertView) {
            holder = new WaterfallViewHolder();
            view = inflater.inflate(R.layout.item_waterfall_view, null);
            holder.cell = (WaterFallCell) view;
            holder.cell.setFromWhere(getFromWhere());
            view.setTag(holder);
            holder.cell.setOnClickListener(holder.cell);
            holder.cell.setOnLongClickListener(holder.cell);
            holder.cell.setmWaterFallGridViewReference(getGridView());
            holder.cell.setFragmentRef(fragment);
            holder.cell.setClickType(columnCount);
        } else {
            view = convertView;
            holder = (WaterfallViewHolder) view.getTag();
        }
        // Runs for both new and recycled views, so a reused cell always shows the message for the
        // current position.
        holder.cell.setWaterfall(getWaterfallItem(position));
        return view;
    }

    // Off-screen cell reused only to measure item heights
    private View measureView;

    /**
     * Returns the measured pixel height of a position's cell, cached in columnTops, so only the
     * first request for a position measures.
     */
    @Override
    public int getColumnSpan(int position) {
        if (columnTops.get(position) == null) {
            // The measuring cell is built once through getView with no parent and is flagged for
            // measuring, which keeps it separate from the cells on screen.
            if (measureView == null) {
                measureView = getView(position, measureView, null);
                WaterfallViewHolder viewHolder = (WaterfallViewHolder) measureView.getTag();
                viewHolder.cell.setForMeusure(true);
            }
            if (measureView != null) {
                WaterfallViewHolder viewHolder = (WaterfallViewHolder) measureView.getTag();
                viewHolder.cell.setWaterfall(getWaterfallItem(position));
            }
            // Measures at exactly one column width with unbounded height; forceLayout makes the
            // cell measure again after its message is swapped.
            int width = gridView.getColumnWidth();
            int widthRelated = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightRelated = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measureView.forceLayout();
            measureView.measure(widthRelated, heightRelated);
            columnTops.put(position, measureView.getMeasuredHeight());
        }
        return columnTops.get(position);
    }

    /**
     * Forwards scroll events to the cell: scroll start destroys it, scroll end resets it, and each
     * visible rect updates its video visibility.
     */
    public static final class WaterfallViewHolder implements ScrollListener {
        public WaterFallCell cell;

        public WaterfallViewHolder() {
        }

        @Override
        public void onScrollStart() {
            if (cell != null)
                cell.destroy();
        }

        @Override
        public void onScrollEnd() {
            if (cell != null)
                cell.reset();
        }

        @Override
        public void onItemRect(Rect rect) {
            if (cell != null)
                cell.updateVideoVisibility(rect);
        }
    }

    private void checkListNotNull(List<CachedSpaceMessage> items) {
        if (items == null) {
            throw new NullPointerException("CacheWaterfall can't be null");
        }
    }

    public void addItems(List<CachedSpaceMessage> messages3s) {
        checkListNotNull(messages3s);
        items.addAll(messages3s);
    }

    /**
     * Matches by the id parsed to int against each message's info id and removes every match. It
     * returns true only if something was removed. The height and rect caches are cleared because
     * later positions shift.
     */
    public boolean removeItemsById(String id) {
        boolean changed = false;
        if (id == null) {
            return changed;
        }
        checkListNotNull(items);
        List<CachedSpaceMessage> deleteList = new ArrayList<>();
        for (CachedSpaceMessage message : items) {
            if (ValueParser.parseInt(id) == message.getInfoId()) {
                deleteList.add(message);
            }
        }
        if (!deleteList.isEmpty()) {
            items.removeAll(deleteList);
        } else {
            return changed;
        }
        columnTops.clear();
        itemRects.clear();
        return true;
    }

    /**
     * Clears the messages and the layout caches but keeps the fragment and the measuring cell,
     * unlike clearItems.
     */
    public void clearItems3() {
        items.clear();
        columnTops.clear();
        itemRects.clear();
    }

    @Override
    public void clearItems() {
        // Also drops the fragment and destroys the measuring cell through its holder, so the next
        // height request builds a new one.
        super.clearItems();
        fragment = null;
        if (measureView != null) {
            WaterfallViewHolder viewHolder = (WaterfallViewHolder) measureView.getTag();
            viewHolder.onScrollStart();
        }
        measureView = null;
    }

    public List<CachedSpaceMessage> getItems() {
        return items;
    }

    private int fromWhere = 0;

    /**
     * Passed only to newly created cells, so it must be set before cells are created; recycled
     * cells keep the value they were built with.
     */
    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    // Items before this index are not shown.
    private int startOffset = 0;

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
}
