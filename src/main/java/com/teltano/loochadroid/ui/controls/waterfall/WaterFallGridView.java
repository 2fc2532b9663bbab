/*
 * Lays adapter items out in equal-width columns, placing each new item under the currently
 * shortest column, and attaches views only for items inside the visible window of an external
 * ScrollView. onMeasure sizes the columns, gives every item not yet placed a rect that the adapter
 * stores, and takes its own height from the tallest column. onLayout and refresh then run
 * relayout, which attaches views whose rect meets that window and sends offscreen children to a
 * queue of reusable views. columnHeights, positionMap and the adapter's rect list are shared by
 * these steps; a data change only sets a flag that the next relayout acts on.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter.ScrollListener;
import com.teltano.loochadroid.util.CampusHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 瀑布流容器
 */
@SuppressLint("UseSparseArrays")
public class WaterFallGridView extends AdapterView<WaterFallAdapter> {
    private static final String TAG = WaterFallGridView.class.getSimpleName();
    private WaterFallAdapter adapter;
    private int columnWidth;
    /**
     * -1 means no brickPadding attribute was given; init then reads the padding from a dimension
     * resource.
     */
    private int cellPadding = -1;
    private DataSetObserver observer;
    /**
     * Exact-width spec of one column, rebuilt by updateColumnWidth and used to measure every
     * child.
     */
    private int childWidthSpec;
    /**
     * Set by the observer's onChanged; the next relayout then detaches all children and refills
     * from the adapter.
     */
    private boolean dataChanged = false;
    private int columnCount;
    /**
     * guards against re-entering relayout
     */
    private boolean laidOut = false;
    private int minHeight;
    private Queue<View> recycler = new LinkedList<View>();
    /**
     * adapter positions of the currently attached children
     */
    private SparseArray<Integer> positionMap;
    /**
     * Running bottom of each column, including the padding after its last item. The tallest column
     * sets the measured height and the shortest receives the next item.
     */
    private List<Integer> columnHeights;
    /**
     * cache current display rect
     */
    private Rect displayRect;
    private Rect tempRect = new Rect();
    /**
     * When no scroll view is set, or it has been collected, the scrolled top and bottom both read
     * as 0.
     */
    private WeakReference<ScrollView> scrollViewRef;
    private int marginLeft;
    private int marginRight;
    /**
     * When true, offscreen children are recycled before new items are attached rather than after;
     * init sets it to false.
     */
    private boolean backgroundEnabled = false;
    /**
     * When true, recycleOffscreen does nothing, so children stay attached after they leave the
     * screen.
     */
    private boolean slideEnabled = false;
    /**
     * LruCache counts entries here, so at most five bitmaps stay cached.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(5);

    public WaterFallGridView(Context context) {
        super(context);
        this.init(context);
    }

    public WaterFallGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs,
                R.styleable.WaterFallGridView);
        // Defaults to 2 columns. The one-argument constructor leaves the count at 0, which
        // updateColumnWidth and initColumns raise to 1.
        columnCount = ta.getInteger(R.styleable.WaterFallGridView_numColumns,
                2);
        cellPadding = ta.getDimensionPixelSize(
                R.styleable.WaterFallGridView_brickPadding, -1);
        ta.recycle();

        this.init(context);
    }

    public WaterFallGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs,
                R.styleable.WaterFallGridView);
        columnCount = ta.getInteger(R.styleable.WaterFallGridView_numColumns,
                2);
        cellPadding = ta.getDimensionPixelSize(
                R.styleable.WaterFallGridView_brickPadding, -1);
        ta.recycle();

        this.init(context);
    }

    private void init(Context context) {
        this.setBackground(false);
        Resources r = this.getContext().getResources();
        columnWidth = 0;
        if (cellPadding == -1) {
            cellPadding = r.getDimensionPixelSize(R.dimen.dimen_grid_cell_padding);
        }
        marginLeft = r
                .getDimensionPixelSize(R.dimen.grid_margin_left);
        marginRight = r
                .getDimensionPixelSize(R.dimen.grid_margin_right);
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                synchronized (WaterFallGridView.this) {
                    // onChanged only sets the flag and requests layout; the actual rebuild happens
                    // in relayout.
                    dataChanged = true;
                    WaterFallGridView.this.requestLayout();
                }
            }

            @Override
            public void onInvalidated() {
                // onInvalidated restarts the columns at zero and empties the position map before
                // the next layout.
                resetLayout();
                WaterFallGridView.this.requestLayout();
            }
        };
        this.setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.black));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.setChildrenDrawnWithCacheEnabled(true);
        this.setChildrenDrawingCacheEnabled(true);
    }

    public void setBackground(boolean bg) {
        this.backgroundEnabled = bg;
    }

    public void setViewSlide(boolean flag) {
        this.slideEnabled = flag;
    }

    @Override
    public WaterFallAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Resets the column heights and the position cache.
     */
    private void resetLayout() {
        this.initColumns();
        this.resetCache();
    }

    private void resetCache() {
        positionMap = new SparseArray<Integer>();
        this.updateColumnWidth(this.getMeasuredWidth());
    }

    private void updateColumnWidth(int availableWidth) {
        // A zero width before the first measure keeps the previous width and spec.
        if (availableWidth > 0) {
            columnCount = Math.max(1, columnCount);
            // Width left after both margins and the gaps between columns is split evenly, and
            // integer division drops the remainder. With 720 pixels, margins of 16 and 16, padding
            // of 8 and two columns: (720 - 32 - 8) / 2 = 340.
            columnWidth = (availableWidth - marginLeft - marginRight
                    - (cellPadding * (columnCount - 1))) / columnCount;
            childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth,
                    MeasureSpec.EXACTLY);
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(WaterFallAdapter adapter) {
        // The old adapter is unregistered so only the current one can trigger relayout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(observer);
        } else {
            recycler.clear();
        }
        // Rects the new adapter already holds are kept, and layoutItems only places items beyond
        // them.
        this.resetLayout();
    }

    @Override
    public void setSelection(int index) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Views are attached and positioned by relayout before the superclass layout runs.
        relayout();
        super.onLayout(changed, l, t, r, b);
    }

    public void refresh() {
        this.relayout();
        this.invalidate();
    }

    private void relayout() {
        displayRect = this.getDisplayRect();
        // The flag makes a nested call during a pass a no-op, for example one caused by attaching
        // children.
        if (!laidOut) {
            laidOut = true;
            if (adapter == null) {
                resetLayout();
                laidOut = false;
                return;
            }
            boolean layouted = true;
            // After a data change, every child gets onScrollEnd, goes to the queue and is
            // detached. With the positions cleared, every visible item is fetched from the adapter
            // again.
            if (dataChanged) {
                resetCache();
                for (int i = 0; i < this.getChildCount(); i++) {
                    this.recycleView(this.getChildAt(i));
                    recycler.offer(this.getChildAt(i));
                }
                this.detachAllViewsFromParent();
                positionMap.clear();
                dataChanged = false;
                // Passed to fillVisibleItems, so after a data change the offscreen pass there runs
                // only if some item was attached.
                layouted = false;
            } else if (this.backgroundEnabled) {
                this.recycleOffscreen();
            }
            this.fillVisibleItems(layouted);
            laidOut = false;
        }
    }

    /**
     * Detaches children that are no longer visible and puts them back into the recycler.
     */
    private void recycleOffscreen() {
        if (!slideEnabled) {
            List<View> removed = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // getLocalVisibleRect returns false when no part of the child is on screen.
                // Dropping its position lets fillVisibleItems attach it again when it scrolls
                // back.
                if (child != null
                        && !child.getLocalVisibleRect(tempRect)
                        ) {
                    Integer position = (Integer) child
                            .getTag(R.string.TAG_INDEX);
                    positionMap.remove(position);
                    recycleView(child);
                    recycler.offer(child);
                    removed.add(child);
                } else {
                    // Visible children receive their visible part in their own coordinates, which
                    // getLocalVisibleRect has written into tempRect.
                    this.updateVisibility(child, tempRect);
                }
            }
            // Children are detached only after the loop, so removing them does not shift the
            // indices while iterating.
            for (int i = 0, length = removed.size(); i < length; i++) {
                detachViewFromParent(removed.get(i));
            }
        }
    }

    /**
     * Only tags that are ScrollListeners are told the view left the screen; other tags are
     * ignored.
     */
    private void recycleView(View view) {
        Object tag = view.getTag();
        if (tag instanceof ScrollListener) {
            ((ScrollListener) tag).onScrollEnd();
        }
    }

    private void updateVisibility(View view, Rect visiblePart) {
        Object tag = view.getTag();
        if (tag instanceof ScrollListener) {
            ((ScrollListener) tag).onItemRect(visiblePart);
        }
    }

    /**
     * Adds views for all items that intersect the display rect and are not attached yet.
     */
    private void fillVisibleItems(boolean changed) {
        int maximum = this.adapter.getItemRects().size();
        SparseArray<Integer> positionMap = this.positionMap;
        int start = 0;
        int end = 0;
        if (positionMap.size() > 0) {
            // SparseArray keys are sorted, so start and end are the lowest and highest attached
            // positions. Positions between them are still looked up, because gaps are possible.
            start = positionMap.keyAt(0);
            end = positionMap.keyAt(positionMap.size() - 1);
        }
        boolean itemVisible = false;
        for (int i = 0; i < maximum; i++) {
            if ((i < start || i > end) || (this.positionMap.get(i) == null)) {
                // layoutItem reads this field, so it must be set before each call.
                itemRect = this.adapter.getItemRects().get(i);
                if (Rect.intersects(itemRect, displayRect)) {
                    // poll returns null when the queue is empty. If the adapter returns a
                    // different view, the polled one is dropped and the new view is added rather
                    // than reattached.
                    View view = recycler.poll();
                    View v = this.adapter.getView(i, view, this);
                    this.layoutItem(v, 0, i, (view != v));
                    itemVisible = true;
                }
            }
        }
        // Offscreen recycling here runs only when it did not already run in relayout, and only
        // after a pass that changed something.
        if (!backgroundEnabled && (changed || itemVisible)) {
            this.recycleOffscreen();
        }
    }

    @SuppressLint("UseValueOf")
    private void layoutItem(View view, int visibleIndex, int childIndex, boolean added) {
        LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        Integer index = Integer.valueOf(childIndex);
        // The item's getColumnSpan value, which layoutItems also uses as its height, caps the
        // measured height.
        view.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(adapter
                .getColumnSpan(childIndex), MeasureSpec.AT_MOST
        ));
        // Position and size come from the stored rect, not from the measured size.
        view.layout(itemRect.left, itemRect.top, itemRect.right, itemRect.bottom);
        // recycleOffscreen reads this tag to remove the position when the child goes offscreen.
        view.setTag(R.string.TAG_INDEX, index);
        if (added) {
            // fillVisibleItems always passes 0, so each new child goes to the front of the child
            // list.
            this.addViewInLayout(view, visibleIndex, p, true);
        } else {
            this.attachViewToParent(view, visibleIndex, p);
        }
        positionMap.put(childIndex, index);
    }

    private Rect getDisplayRect() {
        View parent = (View) this.getParent();
        // The window is 10 pixels taller on each side than the scroll view's viewport. With
        // scrollY 500, grid top 200, parent top 0 and a viewport 800 high, it spans 290 to 1310.
        return new Rect(getLeft(), this.getScrolledTop() - 10 - parent.getTop(), getRight(),
                getScrolledBottom() + 10 - parent.getTop());
    }

    public int getScrolledBottom() {
        if (scrollViewRef != null) {
            ScrollView scrollView = scrollViewRef.get();
            if (scrollView != null) {
                int top = scrollView.getScrollY();
                int height = scrollView.getMeasuredHeight();
                return top + height;
            }
        }
        return 0;
    }

    public int getScrolledTop() {
        if (scrollViewRef != null) {
            ScrollView scrollView = scrollViewRef.get();
            // The result is clamped at 0 while the grid's top is still below the scroll position.
            int top = scrollView != null ? scrollView.getScrollY() - getTop() : 0;
            return Math.max(top, 0);
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = BaseApplication.getInstance().getScreenWidth();
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Caps the width at the screen width minus this view's own horizontal margins.
            maxWidth = maxWidth - layoutParams.leftMargin - layoutParams.rightMargin;
        }
        if (maxWidth > 0 && availableWidth > maxWidth) {
            availableWidth = maxWidth;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // If the width is not exact, no columns are computed and the superclass measurement
        // stands.
        if (widthMode != MeasureSpec.EXACTLY) {
            return;
        }
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.updateColumnWidth(availableWidth);
        this.layoutItems();
        if (columnHeights != null) {
            // The height in the spec is ignored; the tallest column, floored at minHeight, is used
            // instead.
            availableHeight = Collections.max(columnHeights);
            if (availableHeight < minHeight) {
                availableHeight = minHeight;
            }
            if (availableWidth == 0) {
                this.setMeasuredDimension(0, availableHeight);
            } else {
                this.setMeasuredDimension(availableWidth, availableHeight);
            }
        }
    }

    /**
     * Values of the item last placed by layoutItems.
     */
    int left;
    int top;
    int right;
    int bottom;
    Rect bounds2;
    int itemHeight;
    int colIndex;

    public float getScreenWidth() {
        DisplayMetrics dm = getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Places every item that has no rect yet at the bottom of the shortest column.
     */
    private void layoutItems() {
        if (adapter == null) {
            return;
        }
        // Items below preSize already have rects, so placed items never move; only appended items
        // are positioned.
        int preSize = this.adapter.getItemRects().size();
        int totalSize = this.adapter.getCount();
        Collections.min(columnHeights);
        for (int i = preSize; i < totalSize; i++) {
            colIndex = this.getShortColIndex();
            itemHeight = this.adapter.getColumnSpan(i);
            // Column 1 with width 340, padding 8 and left margin 16 starts at 340 + 8 + 16 = 364.
            left = (columnWidth * colIndex) + (cellPadding * colIndex) + marginLeft;
            top = this.getShortColVal();
            right = left + columnWidth;
            bottom = top + itemHeight;
            bounds2 = new Rect(left, top, right, bottom);
            this.adapter.addItemRect(i, bounds2);
            // The next item in this column starts one padding below this one's bottom.
            columnHeights.set(colIndex, top + cellPadding
                    + this.adapter.getColumnSpan(i));
        }
    }

    public int getShortColVal() {
        int r = Integer.MAX_VALUE;
        for (int i = 0; i < columnHeights.size(); i++) {
            int curVal = columnHeights.get(i);
            if (curVal < r) {
                r = curVal;
            }
        }
        return r;
    }

    public int getShortColIndex() {
        int val = this.getShortColVal();
        // indexOf returns the first match, so ties go to the leftmost column.
        return columnHeights.indexOf(val);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollViewRef = new WeakReference<ScrollView>(scrollView);
    }

    public void clearViews() {
        int count = this.getChildCount();
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            views.add(this.getChildAt(i));
        }
        // Queued views are notified too, so every view the grid holds gets onScrollStart before
        // removal.
        views.addAll(recycler);
        for (int i = 0, size = views.size(); i < size; i++) {
            Object tag = views.get(i).getTag();
            if (tag instanceof ScrollListener) {
                ((ScrollListener) tag).onScrollStart();
            }
        }
        this.removeAllViewsInLayout();
        recycler.clear();
        // Also empties the type bitmap cache and the download manager's memory cache.
        bitmapCache.evictAll();
        DownloadManager4.getInstance().clearMemoryCache();
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * Only messages with a type bitmap get one; others return null. The bitmap is cached under the
     * message type as a string, and a null result is not cached, so it is requested again next
     * time.
     */
    public Bitmap loadBitmap(CachedSpaceMessage message) {
        Bitmap result = null;
        if (message.hasTypeBitmap()) {
            if ((result = bitmapCache.get(String
                    .valueOf(message.getMessageType()))) == null) {
                result = CampusHelper.getTypeBitmap(message
                        .getMessageType());
                if (result != null) {
                    bitmapCache.put(String
                            .valueOf(message.getMessageType()), result);
                }
            }
        }
        return result;
    }

    @Deprecated
    public Bitmap loadBitmap(WaterFallItem2 item) {
        Bitmap b = null;
        // Only items without an image URL get a generated bitmap, cached under the item's cache
        // key.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            if ((b = bitmapCache.get(item.getCacheKey())) == null) {
                b = CampusHelper.getWaterfallBitmap(item);
                if (b != null) {
                    bitmapCache.put(item.getCacheKey(), b);
                }
            }
        }
        return b;
    }

    public void initColumns() {
        columnHeights = new ArrayList<Integer>();
        // Always at least one column, and every column starts at height 0.
        columnCount = Math.max(1, columnCount);
        for (int i = 0; i < columnCount; i++) {
            columnHeights.add(0);
        }
    }

    private Paint paint;
    /**
     * Rect of the item being attached, written by fillVisibleItems just before layoutItem reads
     * it.
     */
    private Rect itemRect;
}
