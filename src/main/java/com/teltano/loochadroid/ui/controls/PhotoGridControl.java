/*
 * Shows the photos of one space message in a three-column grid queried from
 * CampusUris.BEAUTY_PHOTO_QUERY. setQueryParams stores the space id, message id and expected item
 * count, and starts the query only when both ids are non-blank. When the count is positive,
 * onMeasure sets a height that fits every item as a square cell.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterPhotoGrid;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.StringUtils;

public class PhotoGridControl extends AbstractGridControlExpandHeight {
    public PhotoGridControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridControl(Context context) {
        super(context);
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return false;
    }

    private String spaceId;
    private String messageId;
    private int itemCount;

    public void setQueryParams(String spaceId, String messageId, int itemCount) {
        this.spaceId = spaceId;
        this.messageId = messageId;
        this.itemCount = itemCount;
        // With either id blank the values are stored but no query is started.
        if (!StringUtils.isBlank(spaceId) && !StringUtils.isBlank(messageId)) {
            startQuery();
        }
    }

    public void setPublisher(String publisher) {
        ((AdapterPhotoGrid) getLoadContentAdapter()).setTitle(publisher);
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Space id and message id follow the base-class arguments in this order.
        selectionArgs.add(spaceId);
        selectionArgs.add(messageId);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AdapterPhotoGrid(getContext());
        }
        return contentAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91015;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.BEAUTY_PHOTO_QUERY;
    }

    @Override
    protected int getNumColumns() {
        return 3;
    }

    @Override
    protected int getHorizontalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    @Override
    protected int getVerticalSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With itemCount 0 the measurement from super is kept.
        if (itemCount > 0) {
            GridView gridView = getGridContents();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Cells are square and as wide as a column; for example, width 300, no padding and
            // spacing 8 give (300 - 2*8) / 3 = 94.
            int cellWidth = (width - getPaddingLeft() - getPaddingRight() - gridView.getPaddingLeft() - gridView.getPaddingRight()
                    - (getNumColumns() - 1) * getHorizontalSpacing()) / getNumColumns();
            // This counts the rows after the first; 7 items give (7 - 1) / 3 = 2, and 3 items give
            // 0.
            int rows = (itemCount - 1) / getNumColumns();
            // Continuing the example, 7 items give 8 * 2 + 94 * 3 = 298 pixels plus padding,
            // enough for all rows without scrolling.
            int height = getPaddingTop() + getPaddingBottom() + gridView.getPaddingTop() + gridView.getPaddingBottom() + getVerticalSpacing()
                    * rows + cellWidth * (rows + 1);
            setMeasuredDimension(width, height);
        }
    }
}
