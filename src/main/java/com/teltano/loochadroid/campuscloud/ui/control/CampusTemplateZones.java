/*
 * Shows a paged list of telecom zones that the user can narrow by province and then by city.
 * inflateContent hooks up the two selector labels and loads provinces silently. Tapping a label
 * either starts a background load or, once a load has finished with data, opens one shared choice
 * dialog filled from that task's list. A choice stores the pick, sets forceReload and asks for
 * page "0", so clearSelectionArgs builds first-page arguments carrying the selected ids and type.
 * onUpdateResult merges each result into zones and refreshes the adapter, the labels and the
 * default view.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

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
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateZone;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusTemplateZones extends AbstractControl implements View.OnClickListener {

    /**
     * Result gathered across pages. Its index and limit supply the offset and limit for the next
     * page, and its list is emptied when a first page arrives.
     */
    protected TelecomZones zones;
    protected AdapterTemplateZone adapter;
    private View searchArea;
    private TextView provinceView;
    private TextView cityView;
    /**
     * Current filter; null means not selected. The ids of these two fields are sent as the
     * province and city selection arguments.
     */
    private Province selectedProvince;
    private City selectedCity;
    /**
     * Kept after it finishes, so its province list backs the choice dialog and later taps reuse it
     * instead of loading again.
     */
    private ProvinceLoadTask provinceTask;
    /**
     * Holds the cities of the selected province and is dropped when a different province is
     * chosen.
     */
    private CityLoadTask cityTask;
    private CustomDialog choiceDialog;
    private CustomProgressDialog progressDialog;
    /**
     * Set by clearSelectionArgs. When true, onUpdateResult empties the old list before merging, so
     * the new result replaces the old one.
     */
    protected boolean firstPage = true;
    /**
     * One-shot flag raised by a selection change or resetSelection and cleared in
     * clearSelectionArgs.
     */
    private boolean forceReload = false;
    /**
     * Held weakly so this control does not keep the caller's view alive. Each use checks that it
     * has not been collected.
     */
    private WeakReference<View> defaultView;
    protected int template;
    protected String type;
    protected String activityTitle;

    public CampusTemplateZones(Context context) {
        super(context);
    }

    public CampusTemplateZones(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActivityTitle(String title) {
        activityTitle = title;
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

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        searchArea = findViewById(R.id.id_top_ten_zone_search_area);
        provinceView = (TextView) findViewById(R.id.id_top_ten_zone_province);
        cityView = (TextView) findViewById(R.id.id_top_ten_zone_city);
        if (provinceView != null) {
            provinceView.setOnClickListener(this);
        }
        if (cityView != null) {
            cityView.setOnClickListener(this);
        }
        // The silent load opens no dialog. On success it only reveals the search area, so the area
        // stays hidden when no provinces come back.
        loadProvinces(true);
    }

    public void showSearchArea() {
        // Called by ProvinceLoadTask once a non-empty province list has arrived.
        if (searchArea != null)
            searchArea.setVisibility(View.VISIBLE);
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
        if (adapter == null) {
            adapter = new AdapterTemplateZone(getContext());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1340;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.TOPTEN_ZONE_UPDATE;
    }

    @Override
    protected boolean usesContentUpdate() {
        return false;
    }

    @Override
    public void clearSelectionArgs() {
        // Arguments are rebuilt from scratch in a fixed order: offset, limit, province id, city
        // id, type.
        selectionArgs.clear();
        // Start from the first page when forced, when reloading from "0" or when no next index is known
        if (forceReload || "0".equals(pageIndex) || zones == null || StringUtils.isBlank(zones.getIndex())) {
            selectionArgs.add("0");
            // A first page asks for 20 * 25 = 500 items starting at offset "0".
            selectionArgs.add(String.valueOf(20 * 25));
            firstPage = true;
            // Cleared here so only the next request after a selection change is forced back to the
            // start.
            forceReload = false;
        } else {
            selectionArgs.add(zones.getIndex());
            selectionArgs.add(zones.getLimit());
            firstPage = false;
        }
        // A missing selection is still added as a null entry, which keeps the city id and type at
        // fixed positions.
        selectionArgs.add(selectedProvince == null ? null : selectedProvince.getId());
        selectionArgs.add(selectedCity == null ? null : selectedCity.getId());
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object resultList) {
        super.onUpdateResult(resultList);
        if (resultList instanceof TelecomZones) {
            // Emptying before the merge stops results for an old filter from mixing with the new
            // ones.
            if (zones != null && firstPage) {
                zones.getList().clear();
            }
            zones = mergeCollections(zones, (TelecomZones) resultList, "0".equals(pageIndex));
            fillAdapter(zones, adapter);
            // Checked again because zones has just been reassigned from the merge result.
            if (zones != null) {
                adapter.setZones(zones.getList());
            }
            if (provinceView != null) {
                // With nothing selected, each label falls back to its prompt text.
                provinceView.setText(selectedProvince == null ? getContext()
                        .getString(R.string.select_province) : selectedProvince.name);
            }
            if (cityView != null) {
                cityView.setText(selectedCity == null ? getContext().getString(
                        R.string.select_city)
                        : selectedCity.name);
            }
            // INVISIBLE rather than GONE, so the default view keeps its space while no filter is
            // set. It becomes visible as soon as a province or a city is chosen.
            if (defaultView != null && defaultView.get() != null) {
                defaultView.get().setVisibility(
                        (selectedProvince == null && selectedCity == null) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_top_ten_zone_province) {
            // Province taps pass silence false, so a fresh load that succeeds opens the dialog
            // right away.
            loadProvinces(false);

        } else if (v.getId() == R.id.id_top_ten_zone_city) {
            loadCities();
        }
    }

    /**
     * Clears both filters and forces a reload from the first page. The cached province and city
     * tasks are left in place.
     */
    public void resetSelection() {
        selectedProvince = null;
        selectedCity = null;
        forceReload = true;
        loadPage("0");
    }

    public TelecomZone getZone(int position) {
        // Null until setupAdapter has created the adapter.
        return adapter != null ? adapter.getItem(position) : null;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // Has no effect if called before setupAdapter.
        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    public void setDefaultView(View defaultView) {
        this.defaultView = new WeakReference<View>(defaultView);
    }

    private void showProgressDialog() {
        // Built once and reused by both the province and the city task.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.loading_more));
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * One dialog serves both pickers: it is built on first use, then its title and items are
     * replaced on every call. The index a listener receives maps straight into the finished task's
     * list, because the names array was built from that same list in the same order.
     */
    private void showChoiceDialog(final boolean cityMode) {
        int titleRes = cityMode ? R.string.select_city : R.string.select_province;
        String[] choices = cityMode ? getCityArray() : getProvinceArray();
        if (choiceDialog == null) {
            choiceDialog = new CustomDialog.Builder(getContext()).setTitleRes(titleRes)
                    .setListItems(choices, null).create();
        }
        choiceDialog.setTitle(titleRes);
        choiceDialog.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cityMode) {
                    selectedCity = cityTask.getCities().get(which);
                } else {
                    // If the stored city belongs to the newly picked province it is kept;
                    // otherwise the city is cleared as well.
                    selectedProvince = provinceTask.getProvinces().get(which);
                    // A city of another province no longer applies
                    if (selectedCity == null
                            || !selectedCity.province_id.equals(selectedProvince.getId())) {
                        // Dropping the task makes the next city tap load the cities of the new
                        // province.
                        cityTask = null;
                        selectedCity = null;
                    }
                }
                // Every pick forces a reload from page "0", so the list matches the new filter.
                forceReload = true;
                loadPage("0");
            }
        });
        choiceDialog.show();
    }

    private String[] getProvinceArray() {
        // Only reached after provinceTask has finished with a non-null list. Names keep list order
        // so that a dialog index lines up with a province.
        List<Province> list = provinceTask.getProvinces();
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).name;
        }
        return result;
    }

    private String[] getCityArray() {
        // Only reached after cityTask has finished with a non-null list. Names keep list order so
        // that a dialog index lines up with a city.
        List<City> list = cityTask.getCities();
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).name;
        }
        return result;
    }

    private void loadProvinces(boolean silence) {
        // A new load starts when none exists or the last one finished with no list. A finished
        // list is reused by opening the dialog. While a load is still running, a tap does nothing.
        if (provinceTask == null || (provinceTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED && provinceTask.getProvinces() == null)) {
            provinceTask = new ProvinceLoadTask(this, silence);
            provinceTask.execute(2, new Void[0]);
        } else if ((provinceTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED && provinceTask.getProvinces() != null)) {
            showChoiceDialog(false);
        }
    }

    private void loadCities() {
        // Cities need a province id, so without one the user only gets a toast.
        if (selectedProvince == null) {
            ToastHelper.showToast(getContext(), R.string.select_province_first, Toast.LENGTH_SHORT, 1);
            return;
        }
        // Same reuse rule as for provinces, with the selected province id passed to the task.
        if (cityTask == null || (cityTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED && cityTask.getCities() == null)) {
            cityTask = new CityLoadTask(this);
            cityTask.execute(2, selectedProvince.getId());
        } else if ((cityTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED && cityTask.getCities() != null)) {
            showChoiceDialog(true);
        }
    }

    /**
     * Fetches provinces for the control's type in the background. It holds the control weakly, so
     * UI steps are skipped once the control is gone, and the list stays readable through
     * getProvinces after the task finishes.
     */
    private static class ProvinceLoadTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {

        private WeakReference<CampusTemplateZones> zonesRef;
        private List<Province> provinces;
        private boolean silence;

        public ProvinceLoadTask(CampusTemplateZones zones, boolean silence) {
            zonesRef = new WeakReference<CampusTemplateZones>(zones);
            this.silence = silence;
        }

        public List<Province> getProvinces() {
            return provinces;
        }

        @Override
        protected void onPreExecute() {
            if (zonesRef != null && zonesRef.get() != null)
                zonesRef.get().showProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("user_id", LoochaSettings.getLoginUserId());
                List<FormField> lstForms = null;
                // The type form field is sent only while the control is still reachable. Otherwise
                // no form fields are passed.
                if (zonesRef != null && zonesRef.get() != null) {
                    lstForms = new ArrayList<FormField>();
                    StringFormField type = new StringFormField();
                    type.setName("type");
                    type.setBody(zonesRef.get().getType());
                    lstForms.add(type);
                }
                ServerResponseArea response = TelecomProcessor.getInstance().requestWithParams(keyValues, CampusApiPaths.activityProvince, lstForms, ServerResponseArea.class);
                // Result codes: 0 when the list is stored, -2 for an empty list, 1 for a
                // connection or response-code failure, -1 for any other failure or a response with
                // no provinces section.
                if (response != null && response.provinces != null) {
                    if (response.provinces.provinces == null || response.provinces.provinces.isEmpty()) {
                        return -2;
                    } else {
                        provinces = response.provinces.provinces;
                        return 0;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ex instanceof ConnectException || ex instanceof ResponseCodeException) {
                    return 1;
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (zonesRef != null && zonesRef.get() != null) {
                zonesRef.get().hideProgressDialog();
                // The search area is revealed whenever a non-empty list exists, even for a silent
                // load.
                if (provinces != null && !provinces.isEmpty()) {
                    zonesRef.get().showSearchArea();
                }
            }
            // Only success is acted on. The dialog opens only when the load was not silent.
            switch (result) {
                case 0:
                    if (!silence && zonesRef != null && zonesRef.get() != null)
                        zonesRef.get().showChoiceDialog(false);
                    break;
            }
        }
    }

    /**
     * Loads the cities of the province id passed as the single parameter. It follows the same flow
     * as ProvinceLoadTask but reports failures with toasts.
     */
    private static class CityLoadTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, Integer> {

        private WeakReference<CampusTemplateZones> zonesRef;
        private List<City> cities;

        public CityLoadTask(CampusTemplateZones zones) {
            zonesRef = new WeakReference<CampusTemplateZones>(zones);
        }

        public List<City> getCities() {
            return cities;
        }

        @Override
        protected void onPreExecute() {
            if (zonesRef != null && zonesRef.get() != null)
                zonesRef.get().showProgressDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("user_id", LoochaSettings.getLoginUserId());
                keyValues.put("province_id", params[0]);
                List<FormField> lstForms = null;
                if (zonesRef != null && zonesRef.get() != null) {
                    lstForms = new ArrayList<FormField>();
                    StringFormField type = new StringFormField();
                    type.setName("type");
                    type.setBody(zonesRef.get().getType());
                    lstForms.add(type);
                }
                ServerResponseArea response = TelecomProcessor.getInstance().requestWithParams(keyValues, CampusApiPaths.activityCitys, lstForms, ServerResponseArea.class);
                if (response != null && response.citys != null) {
                    if (response.citys.cities == null || response.citys.cities.isEmpty()) {
                        return -2;
                    } else {
                        cities = response.citys.cities;
                        return 0;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ex instanceof ConnectException || ex instanceof ResponseCodeException) {
                    return 1;
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (zonesRef != null && zonesRef.get() != null)
                zonesRef.get().hideProgressDialog();
            // Toasts use the application instance, so they still appear after the control is
            // collected. -2 means the province has no cities, and -1 and 1 share the network
            // message.
            switch (result) {
                case -2:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.top_ten_city_none, Toast.LENGTH_SHORT, 1);
                    break;
                case -1:
                case 1:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later,
                            Toast.LENGTH_SHORT);
                    break;
                case 0:
                    if (zonesRef != null && zonesRef.get() != null)
                        zonesRef.get().showChoiceDialog(true);
                    break;
            }
        }
    }

}
