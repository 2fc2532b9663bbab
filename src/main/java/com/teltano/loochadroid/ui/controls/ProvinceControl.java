/*
 * Shows provinces from a content-provider query in a grid and returns the tapped one to the
 * calling activity. getLoadContentAdapter creates the ProvinceAdapter and keeps it in a field, and
 * onItemClick reads that field to move its cursor to the tapped row, so the adapter must exist
 * before any click. A tap packs the row into a Province, sets it as the RESULT_OK result and
 * finishes the activity, which must be the control's context. With showReturn on, the row marked
 * "-1" is shown with defaultName and returns an empty name.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

public class ProvinceControl extends AbstractGridControl implements AdapterView.OnItemClickListener {

    public ProvinceControl(Context context) {
        super(context);
    }

    // 构造函数
    public ProvinceControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean showReturn = false;
    private String defaultName;

    /**
     * Set this before the query runs. clearSelectionArgs sends it as the only selection argument,
     * and it also turns on the "-1" handling in the adapter and in onItemClick.
     */
    public void setShowReturn(boolean showReturn) {
        this.showReturn = showReturn;
    }

    /**
     * Label shown for the row whose name column is "-1" when showReturn is on.
     */
    public void setName(String name) {
        this.defaultName = name;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        if (gridView != null) {
            gridView.setOnItemClickListener(this);
        }
        // A transparent selector removes the grid's press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_province_grid_view;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        adapter = new ProvinceAdapter(getContext());
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        // Token sent with the province query; the update request uses 3102, so the two carry
        // different tokens.
        return 3101;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PROVINCE_QUERY;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PROVINCE_UPDATE;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3102;
    }

    /**
     * Replaces all earlier arguments with a single one, e.g. "true" when showReturn is set.
     */
    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(showReturn));
    }

    private ProvinceAdapter adapter = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the cursor can't reach the tapped position, a warning is logged and the activity
        // stays open.
        if (!adapter.getCursor().moveToPosition(position)) {
            AppLogger.warn("AsyncControl", "move cusor error..");
        } else {
            Cursor cursor = adapter.getCursor();
            Intent intent = new Intent();
            String server_id = cursor.getString(cursor.getColumnIndex("_server_id"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            // 1为市 0为省
            int provinCity = cursor.getInt(cursor.getColumnIndex("_provincity"));
            // Trace: with showReturn true and server id "-1", the result has id "-1", name "" and
            // provinCity false, whatever the row's stored name and flag are.
            if (showReturn && TextUtils.equals(server_id, "-1")) {
                name = "";
                provinCity = 0;
            }
            // 设置返回Intent
            Province province = new Province();
            province.setId(server_id);
            province.name = name;
            // Any non-zero stored value counts as a city.
            province.provinCity = provinCity != 0;
            intent.putExtra("province", province);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * An inner, non-static class, so bindView can read the enclosing control's showReturn and
     * defaultName.
     */
    public class ProvinceAdapter extends CheckableCursorAdapter {

        public class ProvinceViewHolder {
            public TextView nameView;
        }

        public ProvinceAdapter(Context context) {
            super(context, R.layout.layout_loocha_province_item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);

            // The holder is kept as the view's plain tag, which bindView casts back. The keyed
            // position tag added in bindView does not replace it.
            ProvinceViewHolder holder = new ProvinceViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.id_loocha_item_name);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ProvinceViewHolder holder = (ProvinceViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
            // This check reads the name column, while onItemClick checks the server id column.
            if (showReturn && TextUtils.equals(name, "-1"))
                holder.nameView.setText(defaultName);
            else
                holder.nameView.setText(name);
        }
    }

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return false;
    }
}
