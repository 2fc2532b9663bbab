/*
 * Shows the zone list for one activity, given through setTelecomZone, under a header with the
 * activity logo, a pop-list link and sign-up buttons. It reuses the parent's query and merge flow,
 * but queries its own URI with the activity id and type instead of the province and city filter.
 * After each result the header switches between the list and an empty view. Sign-up first checks
 * the user's status on a background task and, on success, opens the sign-up page for a result.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import com.teltano.loochadroid.utils.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenPopList;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashMap;

/**
 * 十佳专区活动滚动页控件(具体专区页)
 */
public class CampusTopTenZonesTran extends CampusTopTenZones implements View.OnClickListener {

	private LoadableBigImageView logoView;
	private TextView popListView;
	private TextView signUpView;
	private View emptyView;
	private TextView toSignUpView;

	/**
	 * Must be set before inflation, because inflateContent, clearSelectionArgs and signUp read it
	 * without a null check.
	 */
	private TelecomZone telecomZone;

	public CampusTopTenZonesTran(Context context) {
		super(context);
	}

	public CampusTopTenZonesTran(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTelecomZone(TelecomZone telecomZone) {
		this.telecomZone = telecomZone;
	}

	/**
	 * Assigns the header fields and routes the pop-list link and both sign-up buttons to onClick.
	 */
	@Override
	public View getHeadView() {
		View headerview = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_zones_header, null);
		logoView = (LoadableBigImageView) headerview.findViewById(R.id.id_campus_activity_logo);
		popListView = (TextView) headerview.findViewById(R.id.id_campus_activity_pop_list);
		signUpView = (TextView) headerview.findViewById(R.id.id_campus_activity_signup);
		emptyView = headerview.findViewById(R.id.id_campus_activity_empty);
		toSignUpView = (TextView) headerview.findViewById(R.id.id_campus_activity_to_signup);
		popListView.setOnClickListener(this);
		signUpView.setOnClickListener(this);
		toSignUpView.setOnClickListener(this);
		return headerview;
	}
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_zones;
	}

	@Override
	public void inflateContent(Context context) {
		// logoView and popListView are only assigned in getHeadView, so the header must already
		// exist when the steps below run.
		super.inflateContent(context);
		logoView.loadImage(telecomZone.ad_pic);
		String pre = "";
		Resources r = getResources();
		try {
			// The level picks the scope prefix of the pop-list title: 2 for city, 3 for province,
			// 4 for country. Example: level "3" gives the all_province text followed by pop_list,
			// while an unparsable or other level leaves only pop_list.
			int level = Integer.parseInt(telecomZone.level);
			switch (level) {
				case 2:
					pre = r.getString(R.string.all_city);
					break;
				case 3:
					pre = r.getString(R.string.all_province);
					break;
				case 4:
					pre = r.getString(R.string.all_country);
					break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String title = pre + r.getString(R.string.pop_list);
		popListView.setText(title);
	}

	@Override
	protected void setupAdapter() {
		super.setupAdapter();
		adapter.setLevelVisible(false);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1344;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.TOP_TEN_ZONE_TRAN_URI;
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		boolean reloadAll;
		// Unlike the parent, refresh is not checked here; the list restarts from index 0 on page
		// "0", when there is no result, or when there is no next index.
		if (zones == null || "0".equals(pageIndex) || StringUtil.isEmpty(zones.getIndex())) {
			selectionArgs.add("0");
			selectionArgs.add(String.valueOf(500));
			reloadAll = true;
		} else {
			selectionArgs.add(zones.getIndex());
			selectionArgs.add(zones.getLimit());
			reloadAll = false;
		}
		// The arguments are index, limit, activity id and type, with no province or city
		// arguments.
		selectionArgs.add(telecomZone.activity_id);
		selectionArgs.add(type);
		this.reloadAll = reloadAll;
	}

	@Override
	protected void onUpdateResult(Object data) {
		// The parent merges the result into zones first, so the checks below see the combined
		// list.
		super.onUpdateResult(data);
		if (zones != null && zones.getList() != null && !zones.getList().isEmpty()) {
			emptyView.setVisibility(View.GONE);
			signUpView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			signUpView.setVisibility(View.GONE);
			// When there are no zones, the pop-list link is also hidden for levels below 4.
			if(ValueParser.parseInt(telecomZone.level, 2) < 4){
				popListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setItemClickListener(AdapterView.OnItemClickListener mDoubleSearchItemClickListener) {
		if (adapter != null) {
			adapter.setOnItemClickListener(mDoubleSearchItemClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_campus_activity_pop_list) {
			openPopList();
		} else if (v.getId() == R.id.id_campus_activity_signup || v.getId() == R.id.id_campus_activity_to_signup) {
			// Both sign-up buttons go through signUp, which needs the zone's activity id.
			if (telecomZone == null) return;
			signUp();
		}
	}

	private void openPopList() {
		if (telecomZone != null) {
			Intent intent = new Intent(getContext(), ActCampusTopTenPopList.class);
			intent.putExtra("activity_id", telecomZone.activity_id);
			intent.putExtra("type", type);
			intent.putExtra("_template", template);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	/**
	 * getContext() must be an Activity, because the page is started for a result through a cast.
	 */
	private void openSignUpPage() {
		if (telecomZone != null) {
			Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
			intent.putExtra("_activities_info", telecomZone.activity_id);
			intent.putExtra("type", type);
			intent.putExtra("back", true);
			intent.putExtra("_template", 2);
			CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 2000);
		}
	}

	/**
	 * A separate dialog from the parent's, since the parent's progress methods are private.
	 */
	private CustomProgressDialog progressDialog;
	private SignUpTask signUpTask;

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

	private void signUp() {
		// A tap while a sign-up check is still running is ignored.
		if (signUpTask == null || signUpTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			signUpTask = new SignUpTask(this);
			signUpTask.execute(2, new String[]{telecomZone.activity_id});
		}
	}

	/**
	 * Requests the user's enrollment status for the activity. 0 means the call succeeded and 1
	 * means a connection or network failure; a server error returns its own code and keeps its
	 * message, and anything else gives -1.
	 */
	private static class SignUpTask extends BaseAsyncTask<String, Void, Integer> {

		private WeakReference<CampusTopTenZonesTran> tranRef;
		private String message;

		public SignUpTask(CampusTopTenZonesTran tran) {
			tranRef = new WeakReference<>(tran);
		}

		@Override
		protected void onPreExecute() {
			if (tranRef == null || tranRef.get() == null) return;
			tranRef.get().showProgress();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("user_id", LoochaSettings.getLoginUserId());
				paramsMap.put("activity_id", params[0]);
				ServerResponse responseData = TelecomProcessor.getInstance().requestWithParams(paramsMap, CampusApiPaths.userEnrollStatus, null,
						ServerResponse.class);
				if (responseData == null) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException || e instanceof NetworkException) {
					return 1;
				}
				if (e instanceof ServerResponseException) {
					final ServerResponseException serverException = ((ServerResponseException) e);
					message = serverException.getResponse().response;
					// The server's status code is returned as the result.
					return serverException.getCode();
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (tranRef != null && tranRef.get() != null) {
				tranRef.get().hideProgress();
			}
			BaseApplication appContext = BaseApplication.getInstance();
			// Only status 0 opens the sign-up page; any other result shows the captured server
			// message if there is one, or else the generic network text.
			if (status == 0) {
				//直接跳转至报名界面
				if (tranRef == null || tranRef.get() == null) return;
				tranRef.get().openSignUpPage();
			} else {
				if (!StringUtil.isEmpty(message)) {
					ToastHelper.showToast(appContext, message, Toast.LENGTH_SHORT);
				} else {
					ToastHelper.showToast(appContext, R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
