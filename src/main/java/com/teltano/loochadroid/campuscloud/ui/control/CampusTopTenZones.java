/*
 * Shows a paged list of top-ten zones that can be filtered by province and city, loaded from the
 * top-ten zones content URI. clearSelectionArgs builds the query arguments from the last result
 * and the current filter, and onUpdateResult merges each TelecomZones result into zones and
 * refreshes the adapter and the filter labels. Tapping the province or city label first fetches
 * the choices on a background task, then shows a shared selection dialog. Picking an entry sets
 * refresh and reloads page "0". Cities can only be loaded once a province is chosen, and the
 * chosen province decides whether the cached city list is kept.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTopTenZone;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 十佳专区活动滚动页控件
 */
public class CampusTopTenZones extends AbstractControl implements View.OnClickListener {
	/**
	 * Only stored here; the subclass passes it on when it opens the pop list.
	 */
	protected int template;
	/**
	 * Sent as the last query argument and as the "type" form field of the province and city
	 * requests.
	 */
	protected String type;
	protected AdapterTopTenZone adapter;
	/**
	 * Holds the accumulated result of all loaded pages; its index and limit drive the next page's
	 * query, and its list backs the adapter.
	 */
	protected TelecomZones zones;
	/**
	 * Read by onUpdateResult; when true, the merged list is cleared before new data is added, so the
	 * view starts again from the first page.
	 */
	protected boolean reloadAll = true;

	/**
	 * Kept after it finishes so its fetched list can serve later dialogs without a new request; a
	 * finished task that has no list is replaced on the next tap.
	 */
	private ProvinceLoadTask provinceTask;
	private CityLoadTask cityTask;
	/**
	 * Current province filter; null means there is no province filter, and the query then gets a
	 * null province id.
	 */
	private Province selectedProvince;
	private City selectedCity;
	private CustomProgressDialog progressDialog;
	/**
	 * Set by a filter change and consumed by the next clearSelectionArgs, which forces that one
	 * query to start from index 0.
	 */
	private boolean refresh = false;

	public CampusTopTenZones(Context context) {
		super(context);
	}

	public CampusTopTenZones(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String getType() {
		return type;
	}
	
	@Override
	protected boolean showEmpty2() {
		return false;
	}

	/**
	 * Both labels are optional in the layout, so listeners are attached only to the ones found; a
	 * subclass using a different layout may have neither.
	 */
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		provinceView = (TextView) findViewById(R.id.id_top_ten_zone_province);
		cityView = (TextView) findViewById(R.id.id_top_ten_zone_city);
		if(provinceView != null){
			provinceView.setOnClickListener(this);
		}
		if(cityView != null ){
			cityView.setOnClickListener(this);
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_zone_search;
	}

	@Override
	protected int getListViewId() {
		return R.id.id_top_zone_list;
	}

	@Override
	protected void setupAdapter() {
		// The adapter is created once and then reused, so a repeated setup keeps the same adapter
		// and its item listener.
		if (adapter == null) {
			adapter = new AdapterTopTenZone(getContext());
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1340;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.TOP_TEN_ZONES_URI;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	public void clearSelectionArgs() {
		// Arguments are rebuilt from scratch in a fixed order: index, limit, province id, city id,
		// type.
		selectionArgs.clear();
		boolean reloadAll;
		// Starts over from index 0 when a filter change asked for it, when page "0" is requested,
		// or when there is no previous result or next index; otherwise it continues from the index
		// and limit of the last result. Example: after a province pick refresh is true, so the
		// arguments become "0", "500", the province id, the city id or null, and the type.
		if (refresh || "0".equals(pageIndex) || zones == null || StringUtil.isEmpty(zones.getIndex())) {
			selectionArgs.add("0");
			selectionArgs.add(String.valueOf(500));
			reloadAll = true;
			// refresh is consumed here, so only the one query after a filter change is forced to
			// restart.
			refresh = false;
		} else {
			selectionArgs.add(zones.getIndex());
			selectionArgs.add(zones.getLimit());
			reloadAll = false;
		}
		selectionArgs.add(selectedProvince == null ? null : selectedProvince.getId());
		selectionArgs.add(selectedCity == null ? null : selectedCity.getId());
		selectionArgs.add(type);
		// Stored for onUpdateResult, which runs after the query and uses it to decide whether to
		// clear the old list.
		this.reloadAll = reloadAll;
	}

	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if (data instanceof TelecomZones) {
			// Clearing on a full reload stops rows from an earlier filter from mixing with the new
			// result.
			if(zones != null && reloadAll){
				zones.getList().clear();
			}
			// mergeCollections combines the old and new results, with pageIndex "0" passed as its
			// first-page flag.
			zones = mergeCollections(zones, (TelecomZones) data, "0".equals(pageIndex));
			fillAdapter(zones,adapter);
			if (zones != null) {
				adapter.setZones(zones.getList());
			}
			// The labels fall back to the select prompts when no filter is chosen, as after
			// resetFilter.
			if (provinceView != null) {
				provinceView.setText(selectedProvince == null ? getContext().getString(R.string.select_province) : selectedProvince.name);
			}
			if (cityView != null) {
				cityView.setText(selectedCity == null ? getContext().getString(R.string.select_city) : selectedCity.name);
			}
			// The default view is held weakly and is shown only while a province or city filter is
			// active.
			if(defaultViewRef != null && defaultViewRef.get() != null){
				defaultViewRef.get().setVisibility(selectedProvince == null && selectedCity == null ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_top_ten_zone_province) {
			loadProvinces();
		} else if (v.getId() == R.id.id_top_ten_zone_city) {
			loadCities();
		}
	}

	/**
	 * Clears both filters and forces the next query to start again from index 0.
	 */
	public void resetFilter() {
		selectedProvince = null;
		selectedCity = null;
		refresh = true;
		loadPage("0");
	}

	private TextView provinceView;
	private TextView cityView;

	/**
	 * Returns null if setupAdapter has not yet created the adapter.
	 */
	public TelecomZone getZoneAt(int position) {
		return adapter != null ? adapter.getItem(position) : null;
	}

	/**
	 * Has no effect when called before setupAdapter, because the listener is stored on the
	 * adapter.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener mDoubleSearchItemClickListener) {
		if (adapter != null) {
			adapter.setOnItemClickListener(mDoubleSearchItemClickListener);
		}
	}

	private WeakReference<View> defaultViewRef;

	public void setDefaultView(View defaultView) {
		defaultViewRef = new WeakReference<>(defaultView);
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.loading_more));
		}
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private CustomDialog selectionDialog;

	/**
	 * One dialog is created lazily and reused for both lists, so its title and items are reset on
	 * every call. The chosen index maps back into the task's list, which is the same list the
	 * names were built from.
	 */
	private void showSelectionDialog(final boolean city) {
		final int title = city ? R.string.select_city : R.string.select_province;
		final String[] array = city ? getCityArray() : getProvinceArray();
		if (selectionDialog == null) {
			selectionDialog = new CustomDialog.Builder(getContext()).setTitle(title).setListItems(array, null).create();
		}
		selectionDialog.setTitle(title);
		selectionDialog.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (city) {
					selectedCity = cityTask.getCities().get(which);
				} else {
					selectedProvince = provinceTask.getProvinces().get(which);
					// Keeps the selected city only when it belongs to the new province. Otherwise
					// both the city and the cached city list are dropped, so the next city tap
					// fetches the cities of the new province.
					if (selectedCity == null || !selectedCity.province_id.equals(selectedProvince.getId())) {
						cityTask = null;
						selectedCity = null;
					}
				}
				// Any pick restarts the list from the first page with the new filter.
				refresh = true;
				loadPage("0");
			}
		});
		selectionDialog.show();
	}

	/**
	 * Needs a finished provinceTask with a non-null list, which is the only state in which the
	 * dialog is shown.
	 */
	private String[] getProvinceArray() {
		List<Province> provinces = provinceTask.getProvinces();
		String[] array = new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i++) {
			array[i] = provinces.get(i).name;
		}
		return array;
	}

	private String[] getCityArray() {
		List<City> cities = cityTask.getCities();
		String[] array = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			array[i] = cities.get(i).name;
		}
		return array;
	}

	private void loadProvinces() {
		// Starts a fetch when there is no task or the last one finished without a list, and shows
		// the dialog when a finished list is cached. A tap while a fetch is still running does
		// nothing.
		if (provinceTask == null ||
				provinceTask.getStatus() == BaseAsyncTask.Status.FINISHED && provinceTask.getProvinces() == null) {
			provinceTask = new ProvinceLoadTask(this);
			provinceTask.execute(2, new Void[0]);
		} else if (provinceTask.getStatus() == BaseAsyncTask.Status.FINISHED
				&& provinceTask.getProvinces() != null) {
			showSelectionDialog(false);
		}
	}

	private void loadCities() {
		// Cities are requested per province, so a province must be chosen first.
		if (selectedProvince == null) {
			ToastHelper.showToast(getContext(), R.string.select_province_first, Toast.LENGTH_SHORT);
			return;
		}
		if (cityTask == null ||
				cityTask.getStatus() == BaseAsyncTask.Status.FINISHED && cityTask.getCities() == null) {
			cityTask = new CityLoadTask(this);
			cityTask.execute(2, new String[]{selectedProvince.getId()});
		} else if (cityTask.getStatus() == BaseAsyncTask.Status.FINISHED
				&& cityTask.getCities() != null) {
			showSelectionDialog(true);
		}
	}

	/**
	 * Fetches provinces off the UI thread and reports a status: 0 for success, -2 for an empty
	 * list, 1 for a connection or network failure, and -1 for anything else. The weak reference
	 * lets the control be collected while the request runs, so every access to it checks for null.
	 */
	private static class ProvinceLoadTask extends BaseAsyncTask<Void, Void, Integer> {

		private WeakReference<CampusTopTenZones> zonesRef;
		private List<Province> provinces;

		public ProvinceLoadTask(CampusTopTenZones zones) {
			zonesRef = new WeakReference<>(zones);
		}

		public List<Province> getProvinces() {
			return provinces;
		}

		@Override
		protected void onPreExecute() {
			if(zonesRef == null || zonesRef.get() == null) return;
			zonesRef.get().showProgress();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("user_id", LoochaSettings.getLoginUserId());
				List<FormField> params2 = null;
				// The type form field is sent only while the control is still alive.
				if(zonesRef != null && zonesRef.get() != null){
					params2 = new ArrayList<FormField>();
					FormField type = new StringFormField();
					type.setName("type");
					type.setBody(zonesRef.get().getType());
					params2.add(type);
				}
				ServerResponseArea responseData = TelecomProcessor.getInstance().requestWithParams(paramsMap, CampusApiPaths.activityProvince, params2, ServerResponseArea.class);
				// A missing response or missing wrapper gives -1, while a present but empty list
				// gives -2.
				if (responseData == null || responseData.provinces == null) {
					return -1;
				}
				if(responseData.provinces.provinces == null || responseData.provinces.provinces.isEmpty()){
					return -2;
				}
				provinces = responseData.provinces.provinces;
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException || e instanceof NetworkException) {
					return 1;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if(zonesRef != null && zonesRef.get() != null) {
				zonesRef.get().hideProgress();
			}
			// Every status other than 0 and -2 falls through to the generic network message,
			// including 1.
			int message = R.string.network_error_try_later;
			switch (status) {
				case -2:
					message = R.string.top_ten_province_none;
					break;
				case 0:
					if(zonesRef != null && zonesRef.get() != null) {
						zonesRef.get().showSelectionDialog(false);
					}
					return;
				default:
					break;
			}
			// The application context is used, so the toast still shows after the control is gone.
			ToastHelper.showToast(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Works like ProvinceLoadTask, but sends the province id passed as the first parameter and
	 * reads the cities wrapper instead.
	 */
	private static class CityLoadTask extends BaseAsyncTask<String, Void, Integer> {

		private WeakReference<CampusTopTenZones> zonesRef;
		private List<City> cities;

		public CityLoadTask(CampusTopTenZones zones) {
			zonesRef = new WeakReference<>(zones);
		}

		public List<City> getCities() {
			return cities;
		}

		@Override
		protected void onPreExecute() {
			if(zonesRef == null || zonesRef.get() == null) return;
			zonesRef.get().showProgress();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("user_id", LoochaSettings.getLoginUserId());
				paramsMap.put("province_id", params[0]);
				List<FormField> params2 = null;
				if(zonesRef != null && zonesRef.get() != null){
					params2 = new ArrayList<FormField>();
					FormField type = new StringFormField();
					type.setName("type");
					type.setBody(zonesRef.get().getType());
					params2.add(type);
				}
				ServerResponseArea responseData = TelecomProcessor.getInstance().requestWithParams(paramsMap, CampusApiPaths.activityCitys, params2, ServerResponseArea.class);
				if (responseData == null || responseData.citys == null) {
					return -1;
				}
				if(responseData.citys.cities == null || responseData.citys.cities.isEmpty()){
					return -2;
				}
				cities = responseData.citys.cities;
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException || e instanceof NetworkException) {
					return 1;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if(zonesRef != null && zonesRef.get() != null) {
				zonesRef.get().hideProgress();
			}
			int message = R.string.network_error_try_later;
			switch (status) {
				case -2:
					message = R.string.top_ten_city_none;
					break;
				case 0:
					if(zonesRef != null && zonesRef.get() != null) {
						zonesRef.get().showSelectionDialog(true);
					}
					return;
				default:
					break;
			}
			ToastHelper.showToast(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
		}
	}

}
