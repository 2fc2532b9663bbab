/*
 * Lists the cities of one province in a grid, using the async cursor query of AbstractGridControl
 * on CITY_QUERY with the province ID as its only selection argument. Tapping a city packs its
 * server ID and name into a City object, hands it to the hosting Activity as result extra "city"
 * with RESULT_OK, and finishes that Activity. setProvinceId must be called before the query is
 * built, because clearSelectionArgs reads it.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

public class CityControl extends AbstractGridControl  implements AdapterView.OnItemClickListener {

    private String provinceId;// 所属省份

    public CityControl(Context context) {
        super(context);
    }

    public CityControl(Context context, AttributeSet as) {
        super(context, as);
    }

    /**
     * The grid shows no empty view when the query returns no rows.
     */
    @Override
    protected boolean isEmptyViewEnabled() {
        return false;
    }

    /**
     * The super call creates gridView; the selector is then set to a fully transparent
     * ColorDrawable, so a tapped cell shows no highlight.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        if (null != gridView) {
            gridView.setOnItemClickListener(this);
        }
        gridView.setSelector(new ColorDrawable(0));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_province_grid_view;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Creates a fresh adapter and stores it in the field that onItemClick reads its cursor
        // from.
        adapter = new ProvinceAdapter(getContext());
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        // Query and update tokens (3109 and 3110) are distinct values paired with the query and
        // update URIs.
        return 3109;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.CITY_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3110;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.CITY_UPDATE;
    }

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }

    /**
     * If the cursor cannot move to the tapped position, only a warning is logged. Otherwise the
     * _server_id and _name columns fill the City. The context is cast to Activity, so this control
     * must sit in an Activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!adapter.getCursor().moveToPosition(position)) {
            AppLogger.warn("AsyncControl", "move cusor error..");
        } else {
            Cursor cursor = adapter.getCursor();
            Intent intent = new Intent();
            String cityId = cursor.getString(cursor.getColumnIndex("_server_id"));
            String cityName = cursor.getString(cursor.getColumnIndex("_name"));
            City city = new City();
            city.setId(cityId);
            city.name = cityName;
            intent.putExtra("city", city);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void clearSelectionArgs() {
        this.selectionArgs.clear();
        this.selectionArgs.add(provinceId);
    }

    private ProvinceAdapter adapter = null;

    /**
     * Binds only the _name column to the row's TextView; newView stores a ViewHolder in the view's
     * tag so bindView skips repeated lookups.
     */
    public class ProvinceAdapter extends CheckableCursorAdapter {
        public ProvinceAdapter(Context mContext) {
            super(mContext, R.layout.layout_loocha_province_item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) v.findViewById(R.id.id_loocha_item_name);
            v.setTag(viewHolder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            // Records the cursor position under a separate tag key, so the ViewHolder stored as
            // the default tag is untouched.
            view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
            viewHolder.nameView.setText(name);
        }

        public class ViewHolder {
            public TextView nameView;
        }
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
