/*
 * Hosts a list control for one activity, configured entirely from the launching intent, and lets
 * the user add players to that activity. The intent's end time is compared with the server clock
 * to decide whether the activity has ended. That decides whether the "add" popup item appears.
 * Choosing that item opens a friend chooser. A result under request code 19 is turned into a list
 * of server ids and posted by AddPlayerTask. The task shows a shared progress dialog while it runs
 * and reloads the control on success.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.controls.ActivityPraisedControl;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ActCampusActvitityPraised extends SlidingContentActivity {
	private ActivityPraisedControl praisedControl;
	private String activityId;
	private String title;
	private String tag;
	private String groupId;
	private boolean activityEnded;
	private boolean supportVote = false;
	private boolean supportAddPlayer = false;
	private CustomProgressDialog progressDialog;

	@Override
	public void onMenuItemSelected2(int itemId) {
		// Only the add item is handled; any other id is ignored.
		switch (itemId) {
		case R.id.id_add:
			openCampusActivity(this);
			break;
		}
	}

	public static void openCampusActivity(Activity context) {
		// Every chooser option is passed as -1, null or false; onActivityResult handles only
		// request code 19 with RESULT_OK.
		CampusActivityManager.startFriendChoose(context, -1, null, null, -1, null, false, null, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate, so the fields are already set when the base
		// class's creation runs.
		Intent rec = getIntent();
		if (rec != null) {
			activityId = rec.getStringExtra("_activities_info");// 活动id
			title = rec.getStringExtra("title");
			tag = rec.getStringExtra("tag");
			groupId = rec.getStringExtra("group_Id");
			supportVote = rec.getBooleanExtra("support_vote", false);
			supportAddPlayer = rec.getBooleanExtra("support_add_player", false);
			long serverTime = SntpTimeService.getInstance().getCurrentTime();
			// A missing end_time defaults to Long.MAX_VALUE, which no clock value reaches, so the
			// activity counts as running. With end_time 1000 and server time 1000, the >=
			// comparison marks it ended.
			activityEnded = serverTime >= rec.getLongExtra("end_time", Long.MAX_VALUE);
		}

		super.onCreate(savedInstanceState);
		if (!StringUtils.isBlank(title)) {
			setTitle(title);
		} else {
			setTitleResId(R.string.young_has_favor);
		}
		// Adding players is offered only while the activity is running and adding is supported;
		// otherwise the popup menu is emptied.
		if (supportAddPlayer && !activityEnded)
			addPopupItem(R.id.id_add, getString(R.string.campus_activities_select_create_member_plus), 0, 0);
		else
			clearPopupMenu();
		// All configuration is applied before inflateContent, and the user-list tag is set right
		// after it.
		praisedControl = new ActivityPraisedControl(this);
		praisedControl.setSupportVote(supportVote);
		praisedControl.setSupportAddUser(supportAddPlayer);
		praisedControl.setActivityId(activityId);
		praisedControl.setActivityEnd(activityEnded);
		praisedControl.setActivityGroupId(groupId);
		praisedControl.inflateContent(this);
		praisedControl.setTag_UserList(tag);
		setBody(praisedControl);
		// The control's presenter is attached under a fresh BasePresenter installed on this
		// activity.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(praisedControl.getPresenter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog left showing by a task still running when the activity goes away.
		dismissProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 19:
				if (data.hasExtra("at_all_info_list")) {
					ArrayList<RecordPair> recordPairs = (ArrayList<RecordPair>) data.getSerializableExtra("at_all_info_list");
					if (recordPairs != null) {
						List<Long> ids = new ArrayList<Long>();
						for (RecordPair recordPair : recordPairs) {
							// Long.valueOf parses each record's server string; a non-numeric value
							// throws NumberFormatException here, on the main thread.
							ids.add(Long.valueOf(recordPair.server));
						}
						// An empty selection sends nothing, so no dialog or toast appears.
						if (!ids.isEmpty()) {
							IdList idList = new IdList();
							idList.ids = ids;
							new AddPlayerTask().execute(2, idList);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns a three-way result: true on success, false on any failure, null on a connection
	 * failure.
	 */
	public class AddPlayerTask extends AsyncTaskHelper.BaseAsyncTask<IdList, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work starts.
			getProgressDialog().show();
		}

		@Override
		protected Boolean doInBackground(IdList... params) {
			// Result contract: null means a connection failure, and any other exception
			// returns false.
			Boolean hasResult = false;
			try {
				// Success is simply the absence of an exception; the call's return value is not
				// used.
				CompeteUserProcessor.getInstance().fetchIdList(activityId, params[0]);
				hasResult = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A ConnectException yields null, which onPostExecute reports as a network error
				// rather than an add failure.
				if (e instanceof ConnectException) {
					return null;
				}
				hasResult = false;
			}
			return hasResult;
		}

		@Override
		protected void onPostExecute(Boolean hasResult) {
			dismissProgressDialog();
			// Each branch picks a toast from the three-way result; the dialog is dismissed first
			// in every case.
			if (null == hasResult) {
				// 网络错误
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.network_error_try_later, String.valueOf(hasResult)),
						Toast.LENGTH_SHORT);
			} else if (hasResult) {
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.add_player_success, String.valueOf(hasResult)),
						Toast.LENGTH_SHORT, 1);
				if (null != praisedControl) {
					// Reloads the first page so newly added players appear, and resets the shown
					// count to "0".
					praisedControl.loadFirstPage();
					praisedControl.updateCount("0");
				}
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.add_player_fail, String.valueOf(hasResult)),
						Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * Creates the dialog once and reuses it for later tasks, so the message is set only on the
	 * first call.
	 */
	private Dialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setMessage(getString(R.string.add_player_ing));
		}
		return progressDialog;
	}

	private void dismissProgressDialog() {
		// Safe to call when no dialog was ever created or it is already hidden.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
