/*
 * Binds one school-info row from a cursor with name, description and two image columns, and treats
 * a MatrixCursor differently from any other cursor: for a MatrixCursor only a not-available
 * message is shown. After the views are set, every bind passes the background and street image
 * values to the callback, if one is set.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterSchoolInfo extends AbstractCampusAdapter {

    public interface SchoolInfoCallback {
        void onImagesReady(String bgImage, String streetImage);
    }

    /**
     * Stays null unless set; while it is null, bindView skips the image notification.
     */
    private SchoolInfoCallback imageCallback;

    public AdapterSchoolInfo(Context context) {
        super(context, R.layout.layout_school_info);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No holder is used, so these views are looked up again on every bind.
        TextView nameView = (TextView) view.findViewById(R.id.id_school_info_name);
        TextView tvInfo = (TextView) view.findViewById(R.id.id_school_info);
        TextView tvNoInfo = (TextView) view.findViewById(R.id.id_school_info_desc);
        View splitLine = view.findViewById(R.id.id_school_info_sep);
        String schoolName = cursor.getString(cursor.getColumnIndex("_school_name"));
        String schoolDesc = cursor.getString(cursor.getColumnIndex("_desc"));
        String bgImage = cursor.getString(cursor.getColumnIndex("_bg_img"));
        String streetImage = cursor.getString(cursor.getColumnIndex("_street_img"));

        // The mode depends only on the cursor's class, not on what the cursor holds.
        boolean isMatrixCursor = cursor instanceof MatrixCursor;

        if (!isMatrixCursor) {
            tvInfo.setVisibility(View.VISIBLE);
            tvNoInfo.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            // A blank name or description leaves the text the view already had, which on a reused
            // row is the previous school's.
            if (!StringUtils.isBlank(schoolName)) {
                nameView.setText(schoolName);
            }
            if (!StringUtils.isBlank(schoolDesc)) {
                tvNoInfo.setText(schoolDesc);
            }
        } else {
            nameView.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);

            // Only the description view stays visible, and it shows the not-available string
            // instead of cursor data.
            tvNoInfo.setText(R.string.str_not_available_now);
        }

        // Fires on every bind, the MatrixCursor case included, so the callback can receive the
        // same pair more than once.
        if (imageCallback != null) {
            imageCallback.onImagesReady(bgImage, streetImage);
        }
    }
}
