/*
 * Lists schools in a two-column grid with a search field, and hands the tapped school back to the
 * calling activity. init stores the school type, area and city, then has the base class inflate
 * the content; those three values plus the search keyword become the query's selection arguments,
 * in that order. A search stores the keyword and calls the inherited onDataChanged. Tapping a cell
 * builds a School from the cursor row, hides the keyboard and finishes the activity with the
 * school under the "school" extra.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.utils.AppLogger;

public class SchoolControl extends AbstractGridControl implements AdapterView.OnItemClickListener,
		 SearchPanelListener{
	private String areaId;
	private String cityId;
	private String keyword;
	private AutoSearchPanel searchPanel;
	/**
	 * 5 applies only until init replaces it with the caller's type.
	 */
	private int schoolType = 5;
	private AdapterSchool schoolAdapter = null;

	public SchoolControl(Context context) {
		super(context);
	}
	
	public SchoolControl(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void init(Context context, int schoolType, String areaId, String cityId){
		// The fields are set before inflateContent runs, so anything that inflation triggers sees
		// the caller's values.
		this.schoolType = schoolType;
		this.areaId = areaId;
		this.cityId = cityId;
		super.inflateContent(context);
		// gridView is inherited and may be null, so the click listener is attached only when it
		// exists.
		if (null != this.gridView) {
			this.gridView.setOnItemClickListener(this);
		}
		searchPanel = (AutoSearchPanel) findViewById(R.id.id_loocha_base_search);
		searchPanel.setSearchHint(R.string.search_school_hint);
		searchPanel.setSearchPanelListener(this);
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Created on first request and reused after that, so onItemClick and getAdapterSchool read
		// the same adapter and cursor.
		if (null == schoolAdapter) {
			schoolAdapter = new AdapterSchool(getContext());
		}
		return schoolAdapter;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_content_grid_search_control;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3103;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.SCHOOL_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3104;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.SCHOOL_UPDATE;
	}

	@Override
	public void onQueryResult(Cursor cursor) {
		super.onQueryResult(cursor);
		// This only hides the empty text when rows arrive; nothing here shows it again.
		if(cursor != null&&cursor.getCount()>0){
			findViewById(R.id.id_loocha_list_empty_text).setVisibility(GONE);
		}
	}

	@Override
	public void clearSelectionArgs() {
		// Rebuilt in a fixed order: type, area, city, keyword. The keyword is null until the first
		// search.
		selectionArgs.clear();
		selectionArgs.add(String.valueOf(schoolType));
		selectionArgs.add(areaId);
		selectionArgs.add(cityId);
		selectionArgs.add(keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions the adapter's cursor on the tapped cell; if that fails, a warning is logged
		// and nothing is returned.
		if (!schoolAdapter.getCursor().moveToPosition(position)) {
            AppLogger.warn("AsyncControl", "move cusor error..");
		} else {
			Cursor c = schoolAdapter.getCursor();
			Intent data = new Intent();
			String serverId = c.getString(c.getColumnIndex("_server_id"));
			String name = c.getString(c.getColumnIndex("_name"));
			String group_id = c.getString(c.getColumnIndex("_group_id"));
			String short_name = c.getString(c.getColumnIndex("_short_name"));
			School school = new School();
			school.setId(serverId);
			school.name = name;
			school.group_id = group_id;
			school.short_name = short_name;
			data.putExtra("school", school);
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard opened by the search panel is hidden before the activity finishes.
			imm.hideSoftInputFromWindow(searchPanel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			((Activity) getContext()).setResult(Activity.RESULT_OK,data);
			((Activity) getContext()).finish();
		}
	}

	@Override
	public void onSearch(String key) {
		// The keyword is stored before onDataChanged, so clearSelectionArgs picks up the new value
		// whenever it runs.
		this.keyword = key;
		onDataChanged();
	}

	@Override
	protected int getNumColumns() {
		return 2;
	}
	
	@Override
	protected boolean isEmptyViewEnabled(){
		return false;
	};

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }

	protected AdapterSchool getAdapterSchool() {
		return schoolAdapter;
	}
}
