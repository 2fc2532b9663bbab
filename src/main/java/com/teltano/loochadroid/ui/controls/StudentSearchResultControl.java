/*
 * Pull-to-refresh list of student search results. The results are filtered by school, faculty,
 * gender, name, year, region, birthplace and type, which are set through the setters before a
 * query. clearSelectionArgs turns those fields into an ordered list of selection arguments for the
 * search URI, so its order must match what the query side reads. Showing the control clears the
 * student search cache in the background, and a flag telling whether a query is the first one is
 * passed along. Results with more pages can be reported to a SearchResultListener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterProfileStudent;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

public class StudentSearchResultControl extends AbstractControlPullToRefresh {
	private AdapterProfileStudent adapter;
	private String schoolGroupId;
	private String schoolFacultyId;
	private String gender;
	private String studentName;
	private String schoolYear;
	private String provinceId;
	private String cityId;
	private String birthProvinceId;
	private String birthCityId;
	private String type;
	private int requestComeFrom;
	/**
	 * True until the first startQuery has run; it is sent as the text "true" or "false" in the
	 * selection arguments.
	 */
	private boolean firstLoad = true;
	
	public StudentSearchResultControl(Context context) {
		super(context);
	}

	public StudentSearchResultControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		if(adapter == null) {
			adapter = new AdapterProfileStudent(this.getContext());
		}
		return adapter;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3108;
	}
	
	@Override
	public int getAsyncQueryToken() {
		return 3107;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.STUDENT_SEARCH_QUERY;
	}

	@Override
	public Uri getAsyncUpdateUri() {
		return CampusUris.STUDENT_SEARCH_UPDATE;
	}

	@Override
	protected void startQuery() {
		super.startQuery();
		// Cleared only after the base call returns, so any arguments built during the first call
		// still carry true.
		firstLoad = false;
	}

	/**
	 * Builds thirteen arguments in fixed order: page index, gender, group id, faculty id, year,
	 * name, first-load flag, province, origin label, city, birth province, birth city and type.
	 * Fields that were never set are added as null.
	 */
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(pageIndex);
		selectionArgs.add(gender);
		selectionArgs.add(schoolGroupId);
		selectionArgs.add(schoolFacultyId);
		selectionArgs.add(schoolYear);
		selectionArgs.add(studentName);
		selectionArgs.add(String.valueOf(firstLoad));
		selectionArgs.add(provinceId);
		// Origin 0 sends the search label string, and any other value sends the relation label.
		selectionArgs.add(requestComeFrom == 0 ? getContext().getString(R.string.cs_search) : getContext().getString(R.string.cs_relation));
		selectionArgs.add(cityId);
		selectionArgs.add(birthProvinceId);
		selectionArgs.add(birthCityId);
		selectionArgs.add(type);
	}

	public void setSchoolGroupId(String schoolGroupId) {
		this.schoolGroupId = schoolGroupId;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setSchoolFacultyId(String schoolFacultyId) {
		this.schoolFacultyId = schoolFacultyId;
	}

	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	public void setName(String name) {
		this.studentName = name;
	}

	/**
	 * Also passes the origin to the content adapter as its position when an adapter exists; if
	 * this is set before the adapter is created, only the selection argument reflects it.
	 */
	public void setRequestComeFrom(int comeFrom){
		this.requestComeFrom = comeFrom;
		if(contentAdapter != null){
			((AdapterProfileStudent)contentAdapter).setPosition(comeFrom);
		}
	}
	@Override
	protected Drawable getDividerDrawable() {
		return getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}
	private String logTag = StudentSearchResultControl.class.getSimpleName();
	@Override
	public void onQueryResult(Cursor data) {
		int count = data.getCount();
		AppLogger.debug(logTag, " onQueryComplete and count is: ", count);
		super.onQueryResult(data);
	}

	@Override
	protected void resetRequestState(int count, boolean hasNext) {
		super.resetRequestState(count, hasNext);
		// Only result sets with more pages notify the listener, and the count reported comes from
		// BaseApplication.getActivityCount.
		if(hasNext&&searchResultListener!=null){
			searchResultListener.onResultCountChanged(BaseApplication.getInstance().getActivityCount());
		}
	}

	private SearchResultListener searchResultListener;
	public void setSearchResultLisitener(SearchResultListener searchResultListener){
		this.searchResultListener = searchResultListener;
	}
	public interface SearchResultListener{
		public void onResultCountChanged(int count);
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public void setBirthProvinceId(String birthProvinceId) {
		this.birthProvinceId = birthProvinceId;
	}
	
	public void setBirthCityId(String birthCityId) {
		this.birthCityId = birthCityId;
	}

	public void setType(String type){
		this.type = type;
	}

	@Override
	protected int getEmptyString() {
		return R.string.str_empty;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	public void onShow() {
		// The cache clear runs on the executor and is not awaited, so super.onShow may start
		// before it finishes.
		LoochaExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StudentProcessor.getInstance().clearSearchCache();
			}
		});
		super.onShow();
	}
	
}
