/*
 * Lets the user pick a province, city or school, chosen by the intent's "level" ("3", "2" or "1"),
 * and sends the choice as selectedId through ActivityInfoDao.updateStatus. In switch mode the
 * picker chain opens at once: an optional school-type dialog at level "1", then province, city and
 * school pickers that return to onActivityResult with request codes 13, 27 and 14. Each final
 * choice sets selectedId and calls refreshData. Separately, SchoolCursorLoader queries the local
 * grouped cursor and reruns whenever activityInfoUri changes. onResult restarts the same chain for
 * the id_switch action.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.presenter.SelectionPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.campuscloud.view.FilterableCursorView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class SchoolSwitchPresenter extends PagedListPresenter<FilterableCursorView> implements SelectionPresenter<FilterableCursorView> {
	/**
	 * Holds the chosen province id, city id or school group_id, or "0" when the province picker
	 * returns id "0"; it stays empty until a choice is made, which onActivityResult and
	 * startProvinceSelect both test.
	 */
	private String selectedId;

	/**
	 * Running total of the Integer entities seen by onResponse, sent as a string to updateStatus;
	 * reset in onFirstStart and whenever getRefreshMode() is "0".
	 */
	private int count;
	private String level;
	private boolean switchMode = false;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// With a null level, neither loadData method queries anything.
		level = getContext().getIntent().getStringExtra("level");
		switchMode = getContext().getIntent().getBooleanExtra("switch", false);
		count = 0;
		registerObserver(ExtendedContentUris.activityInfoUri);
		loadData(R.id.id_query);
		String filter = "";
		// Only levels "3", "2" and "1" start a picker; any other level leaves the filter empty.
		if (switchMode) {
            if (TextUtils.equals(level, String.valueOf(3))) {
				startProvinceSelect();
				filter = getContext().getString(R.string.activities_field_swith_province);
            } else if (TextUtils.equals(level, String.valueOf(2))) {
				startProvinceSelect();
				filter = getContext().getString(R.string.activities_field_swith_city);
            } else if (TextUtils.equals(level, String.valueOf(1))) {
				createTypeDialog().show();
				filter = getContext().getString(R.string.activities_field_swith_school);
			}
		}
		getView().setFilter(filter);
	}

	@Override
	protected boolean shouldRefreshOnStart() {
		return !switchMode;
	}

	@Override
	protected void onUriChange(Uri uri) {
		super.onUriChange(uri);
		// Reference comparison: only the same activityInfoUri object registered in onFirstStart
		// triggers a reload.
		if (uri == ExtendedContentUris.activityInfoUri) {
			loadData(R.id.id_query);
		}
	}

	private void loadData(int loaderId) {
		// Loads the local cursor with flag "0"; skipped when level is null.
		if (level != null) {
            Bundle args = new Bundle();
			args.putString("level", level);
			args.putString("flag", String.valueOf(0));
			restartLoader(loaderId, args, new SchoolCursorLoader(getContext(), this));
        }
	}

	@Override
	public void onDestroy() {
		unregisterObservers();
		super.onDestroy();
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		// A null result or entity adds nothing; any other entity is cast to Integer, and a
		// non-Integer entity would throw ClassCastException.
		if (null != result && null != result.getEntity()) {
			count += (Integer) result.getEntity();
		}
	}

	void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		getView().setData(cursor, true);
	}

	static class SchoolCursorLoader extends AsyncPresenterLoader {

		public SchoolCursorLoader(Context context, SchoolSwitchPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		public Cursor queryCursor() {
			// Called from loadInBackground, so the query runs on the loader's worker thread using
			// the args set by loadData(int).
			Bundle arg = getArgs();
			String level = arg.getString("level");
			String switchFlag = arg.getString("flag");
			return ChatProcessorRegistry.getProcessor(ActivityInfoDao.class)
					.queryByGroup(level, switchFlag, 0);
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			// Delivery is skipped when the loader no longer has a presenter.
			if (getPresenter() != null) {
				((SchoolSwitchPresenter) getPresenter()).onCursorLoaded(loader, cursor);
			}
		}
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		// Returns 0 without calling the server when level is null; otherwise level is parsed with
		// ValueParser.parseInt.
		if (level == null) {
			return 0;
		} else if (TextUtils.equals(getRefreshMode(), "0")) {
			count = 0;
		}
		return ChatProcessorRegistry.getProcessor(ActivityInfoDao.class)
				.updateStatus(ValueParser.parseInt(level), selectedId, String.valueOf(count));
	}

	/**
	 * Starts at 5, the value of the first dialog choice, and keeps it if the dialog is never
	 * answered.
	 */
	int schoolType = 5;

	private CustomDialog createTypeDialog() {
		// Three choices with none preselected (-1); index 0, 1 or 2 sets schoolType to 5, 4 or 3,
		// and then the province picker opens.
		CustomDialog dialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.str_school_switch).setSingleChoiceItems(
                new String[]{getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school),
						getContext().getString(R.string.campus_search_middle)}, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								schoolType = 5;
								break;
							case 1:
								schoolType = 4;
								break;
							case 2:
								schoolType = 3;
								break;
						}
						startProvinceSelect();
					}
				}).create();
		// The dialog cannot be closed by touching outside it; the back key dismisses it and
		// finishes the activity, and returning false lets the key event propagate.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					dialogInterface.dismiss();
					getContext().finish();
				}
				return false;
			}
		});
		return dialog;
	}

	Province province;
	City city;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 13 is the province picker, 27 the city picker and 14 the school picker,
			// as started below.
			if (requestCode == 13) {
				province = (Province) data.getSerializableExtra("province");
				if (null != province && null != province.getId()) {
					// Province id "0" becomes the selection at any level; at level "3" the
					// province id is the selection; at other levels the flow continues to the city
					// picker.
					if (TextUtils.equals(province.getId(), "0")) {
						selectedId = "0";
						refreshData();
                    } else if (TextUtils.equals(level, String.valueOf(3))) {
                        selectedId = province.getId();
						refreshData();
							} else {
							startCitySelect();
						}
						}
			} else if (27 == requestCode) {
				city = (City) data.getSerializableExtra("city");
                // At level "2" the city id is the selection; otherwise a non-blank city id leads
                // on to the school picker, which uses schoolType.
                if (TextUtils.equals(level, String.valueOf(2))) {
                    selectedId = city.getId();
                    refreshData();
				} else {
					if (null != city && !StringUtils.isBlank(city.getId())) {
						startSchoolSelect();
								}
							}
			} else if (requestCode == 14) {
				School school = (School) data.getSerializableExtra("school");
				if (null != school && !StringUtils.isBlank(school.group_id)) {
					selectedId = school.group_id;
					refreshData();
				}
			}
		} else {
			// Cancelling a picker closes the activity only when nothing is selected yet; an
			// earlier choice, including "0", keeps the screen open.
			if (TextUtils.isEmpty(selectedId)) {
				getContext().finish();
			}
		}
	}

	private void startProvinceSelect() {
		// Clears province and city so the later pickers never reuse values from an earlier pass.
		province = null;
		city = null;
		Intent tenantIntent = new Intent(getContext(), ActCampusProvinceSelect.class);
		tenantIntent.putExtra("title", getContext().getResources().getString(R.string.campus_province));
		// The return option is offered only when a selection other than "0" exists, and its label
		// depends on the level.
		tenantIntent.putExtra("show_return", !(TextUtils.equals(selectedId, "0") || TextUtils.isEmpty(selectedId)));
		if (!(TextUtils.equals(selectedId, "0") || TextUtils.isEmpty(selectedId))) {
			String text = "";
            if (TextUtils.equals(level, String.valueOf(3))) {
				text = getContext().getString(R.string.return_own_province);
            } else if (TextUtils.equals(level, String.valueOf(2))) {
				text = getContext().getString(R.string.return_own_city);
            } else if (TextUtils.equals(level, String.valueOf(1))) {
				text = getContext().getString(R.string.return_own_school);
			}
			tenantIntent.putExtra("name", text);
		}
		((Activity) getContext()).startActivityForResult(tenantIntent, 13);
	}

	private void startCitySelect() {
		// With a blank province id no city picker opens, so no result with code 27 arrives.
		if (!StringUtils.isBlank(province.getId())) {
			Intent tenantIntent = new Intent(getContext(), ActCampusCitySelect.class);
			tenantIntent.putExtra("title", getContext().getString(R.string.campus_city));
			tenantIntent.putExtra("province", province.getId());
			((Activity) getContext()).startActivityForResult(tenantIntent, 27);
        }
    }

	private void startSchoolSelect() {
		Intent schoolIntent = new Intent(getContext(), ActCampusSchoolSelect.class);
		// Carries schoolType from the dialog, the province id and, when one was chosen, the city
		// id.
		schoolIntent.putExtra("type", schoolType);
		schoolIntent.putExtra("province", province.getId());
		if (null != city && !StringUtils.isBlank(city.getId())) {
			schoolIntent.putExtra("city", city.getId());
		}
		schoolIntent.putExtra("title", getContext().getString(R.string.search_school));
		((Activity) getContext()).startActivityForResult(schoolIntent, 14);
	}

	@Override
	public void onResult(int id) {
		// Same dispatch as switch mode in onFirstStart: levels "3" and "2" open the province
		// picker, level "1" the type dialog.
		if (id == R.id.id_switch) {
			if (TextUtils.equals(level, String.valueOf(3))) {
				startProvinceSelect();
			} else if (TextUtils.equals(level, String.valueOf(2))) {
				startProvinceSelect();
			} else if (TextUtils.equals(level, String.valueOf(1))) {
				createTypeDialog().show();
			}
		}
	}
}
