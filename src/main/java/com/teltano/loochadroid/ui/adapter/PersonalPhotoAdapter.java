/*
 * Feeds a waterfall grid with personal photos kept in an in-memory list, one PersonalPhotoGridCell
 * per item. Item heights are measured lazily in getColumnSpan by binding each photo into one
 * reusable measuring view at the grid's column width, and the result is cached per position in
 * columnTops. addPhotos appends photos; clearAll removes them along with selections, cached
 * heights and item rects.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.waterfall.PersonalPhotoGridCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import java.util.ArrayList;
import java.util.List;

public class PersonalPhotoAdapter extends WaterFallAdapter {
    public PersonalPhotoAdapter(Context context, WaterFallGridView gridView) {
        super(context, gridView);
    }

    /**
     * Attached only when a cell is first inflated, so setting it later leaves existing cells with
     * the old listener.
     */
    private View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * getPhotos returns this same list, so a caller's changes to it change the adapter.
     */
    private ArrayList<CachePersonalPhoto> photos = new ArrayList<>();

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public CachePersonalPhoto getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The photo's photoId serves as the row id.
        return getPhoto(position).photoId;
    }

    /**
     * Only cleared in clearAll.
     */
    private List<String> selectedIds;

    @Override
    protected View createItemView(LayoutInflater mInfater, int index, View convertView, ViewGroup parent) {
        View returnView;
        final PhotoViewHolder viewHolder;

        // A cell is inflated once and reused through its tag; only the photo is bound again on
        // each call.
        if (convertView == null) {
            viewHolder = new PhotoViewHolder();
            convertView = mInfater.inflate(R.layout.photo_item_view, null);

            viewHolder.cell = (PersonalPhotoGridCell) convertView;
            convertView.setTag(viewHolder);

            viewHolder.cell.setOnClickListener(itemClickListener);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }
        returnView = convertView;
        viewHolder.cell.setPersonalPhoto(getPhoto(index));
        return returnView;
    }

    private View measuringView;

    @Override
    public int getColumnSpan(int position) {

        // Each position is measured once and later calls read the cached value. The measuring view
        // is made on first need through getView and flagged for measuring, then given each photo
        // in turn.
        if (columnTops.get(position) == null) {
            if (measuringView == null) {
                measuringView = getView(position, measuringView, null);
                ((PhotoViewHolder) measuringView.getTag()).cell.setForMeusure(true);
            }
            if (measuringView != null) {
                PhotoViewHolder pvh = ((PhotoViewHolder) measuringView.getTag());
                pvh.cell.setPersonalPhoto((getPhoto(position)));
            }
            // Width is fixed to the grid's column width and the cell's layout decides the height.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY);
            // The height is left UNSPECIFIED, so the cell's own layout
            // decides the measured height.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measuringView.forceLayout();
            measuringView.measure(widthMeasureSpec, heightMeasureSpec);
            // The value stored and returned is the measured height in pixels.
            columnTops.put(position, measuringView.getMeasuredHeight());

        }
        return columnTops.get(position);

    }

    /**
     * Recycles the cell when scrolling starts and clears its photo when scrolling ends; item rects
     * are ignored.
     */
    public static final class PhotoViewHolder implements ScrollListener {
        public PersonalPhotoGridCell cell;

        @Override
        public void onScrollStart() {
            if (cell != null) {
                cell.recycle();
            }
        }

        @Override
        public void onScrollEnd() {
            if (cell != null) {
                cell.clearPhoto();
            }
        }

        @Override
        public void onItemRect(Rect rect) {
        }
    }

    /**
     * A null list is rejected with an exception before anything is added.
     */
    private void checkPhotos(List<CachePersonalPhoto> photos) {
        if (photos == null) {
            throw new NullPointerException("CachePersonalPhoto can't be null");
        }
    }

    public void addPhotos(List<CachePersonalPhoto> list) {
        checkPhotos(list);
        // Appends without calling notifyDataSetChanged itself.
        photos.addAll(list);
    }

    public void clearAll() {
        if (selectedIds != null)
            selectedIds.clear();
        photos.clear();
        // Cached heights are dropped along with the photos so they are not reused for new items at
        // the same positions.
        columnTops.clear();
        itemRects.clear();
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // The measuring cell is recycled and dropped, so getColumnSpan builds a new one next time.
        if (measuringView != null) {
            ((PhotoViewHolder) measuringView.getTag()).onScrollStart();
        }
        measuringView = null;
    }

    public ArrayList<CachePersonalPhoto> getPhotos() {
        return photos;
    }
}
