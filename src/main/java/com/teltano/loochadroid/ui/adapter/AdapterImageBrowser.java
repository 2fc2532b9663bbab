/*
 * Shows media rows from a cursor as a grid of thumbnails with check boxes and tracks which items
 * are selected. Selection is held as a list of the rows' _media_position strings rather than
 * cursor indexes. toggleSelection adds or removes one entry within the maxSelect limit, reports
 * the new count to the SelectionListener and calls notifyDataSetChanged, so bindView redraws every
 * check box from that list. Item size is computed once in adjustItemSize from the width of the
 * view given to setViewRef and reused for every row created afterwards.
 */
package com.teltano.loochadroid.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableThumbView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdapterImageBrowser extends ResourceCursorAdapter {

    /**
     * Called after each change toggleSelection actually makes, with the new size of the selection
     * list.
     */
    public interface SelectionListener {
        public void onSelectionChanged(int selectionCount);
    }

    /**
     * With the default of 1, bindView hides every check box and a second selection is refused with
     * a toast.
     */
    private int maxSelect = 1;
    /**
     * 0 means not yet computed; adjustItemSize leaves layout params alone until it is set.
     */
    private int columnWidth = 0;
    private boolean selectionLocked = false;
    private List<String> selectedPositions = new ArrayList<String>();

    /**
     * Held weakly, so the adapter does not keep the measured view alive; once it is gone, sizing
     * stays at the layout's own values.
     */
    private WeakReference<View> viewRef;
    private SelectionListener listener;

    public AdapterImageBrowser(Context context) {
        this(context, R.layout.gird_item_image);
    }

    public AdapterImageBrowser(Context context, int layout) {
        // Starts with no cursor and no auto-requery, so rows appear only after a cursor is
        // supplied through the CursorAdapter cursor methods, and toggleSelection returns early
        // until then.
        super(context, layout, null, false);
    }

    public void setViewRef(View view) {
        viewRef = new WeakReference<View>(view);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes alter the selection
     * directly.
     */
    public List<String> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // Sizing happens once when a view is created, not on bind, so views built before the width
        // is known keep the layout's size.
        AdapterImageBrowser.this.adjustItemSize(view.findViewById(R.id.id_image_sm));

        int padding = context.getResources().getDimensionPixelSize(R.dimen.image_padding);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String fileType = cursor.getString(cursor
                .getColumnIndex("_file_type"));
        cursor.getString(cursor
                .getColumnIndex("_file_name"));
        String loaclPath = cursor.getString(cursor
                .getColumnIndex("_local_path"));
        String mediaPosition = cursor.getString(cursor.getColumnIndex("_media_position"));
        int mediaType = cursor.getInt(cursor.getColumnIndex("_media_type"));


        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_image_select);
        LoadableThumbView imageThumb = (LoadableThumbView) view.findViewById(R.id.id_image_sm);
        final View gifView = view.findViewById(R.id.id_image_gif);

        // Check state is derived from the selection list on every bind because recycled views
        // carry the previous row's state.
        checkBox.setChecked(selectedPositions.contains(mediaPosition));

        // A new callback is set on every bind, capturing this row's check box and gif badge; check
        // box and badge visibility change only when it fires, and the type is stored as the view's
        // tag.
        imageThumb.setOnImageTypeListener(new LoadableImageView.ImageTypeListener() {
            @Override
            public void onImageTypeChanged(int type) {
                view.setTag(type);
                if (maxSelect == 1) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility((selectionLocked && 1 == type) ? View.GONE : View.VISIBLE);
                }
                gifView.setVisibility(1 == type ? View.VISIBLE : View.GONE);
            }
        });
        // Only file type 3 loads anything; media type 0 loads the image, 1 loads a video
        // thumbnail, and any other value leaves the thumbnail as it was.
        if (!StringUtils.isBlank(fileType) && Integer.parseInt(fileType) == 3) {
            if (mediaType == 0) {
                imageThumb.loadImage(loaclPath);
            } else if (mediaType == 1) {
                imageThumb.loadVideoThumb(loaclPath);
            }
        }
    }

    public void adjustItemSize(View view) {
        // Computed the first time the reference view reports a non-zero width; for a width of
        // 1080, list width 200 and spacing 10 this gives (1080 - 200 - 30) / 2 = 425.
        if (columnWidth == 0) {
            if (viewRef != null && viewRef.get() != null) {
                int width = viewRef.get().getWidth();
                if (width != 0) {
                    // two columns: width left after the list and three gaps
                    Resources res = BaseApplication.getInstance().getResources();
                    columnWidth = (width - res.getDimensionPixelSize(R.dimen.image_browser_list_width)
                            - (res.getDimensionPixelSize(R.dimen.image_browser_gird_space) * 3)) / 2;
                }
            }
        }

        // The cast requires the thumbnail's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (columnWidth != 0) {
            lp.width = columnWidth;
            // Integer arithmetic, so a 425 pixel column gives a height of 2125 / 6 = 354.
            lp.height = columnWidth * 5 / 6;
        }
    }

    public void toggleSelection(int position) {

        Cursor cursor = getCursor();
        if (null == cursor) {
            return;
        }
        if (!cursor.moveToPosition(position)) {
            return;
        }
        String mediaPosition = cursor.getString(cursor.getColumnIndex("_media_position"));
        // True whenever the list changed, on add as well as on remove.
        boolean removed;
        if (selectedPositions.contains(mediaPosition)) {
            removed = selectedPositions.remove(mediaPosition);
        } else {
            // With maxSelect 3 and three items chosen, a fourth tap shows the limit toast and
            // changes nothing, while tapping a chosen item still removes it.
            if (getSelectedPositions().size() == maxSelect) {
                Context context = BaseApplication.getInstance();
                String msg = context.getString(R.string.max_limit_image, maxSelect);
                AppHelper.showToastWithType(msg, 0, 1);
                return;
            }
            removed = selectedPositions.add(mediaPosition);
        }
        if (removed) {
            if (listener != null) {
                listener.onSelectionChanged(selectedPositions.size());
            }
            notifyDataSetChanged();
        }
    }
}
