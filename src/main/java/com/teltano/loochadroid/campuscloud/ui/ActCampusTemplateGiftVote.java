/*
 * Shows a vote-gift dialog for one activity entry and finishes with RESULT_OK once a vote has been
 * sent. onCreate reads the friend, activity id, record id and display flag from the intent. A
 * static cache keyed by activity id lets a later launch for the same activity skip the background
 * commodity fetch. After loading, showVoteGifts picks two commodities and showGiftDialog hands
 * them to a reused VoteGiftSendView inside a CustomDialog. Dismissing that dialog drives
 * onDismiss, which sets the result and closes the activity, while the static showLoading clears
 * the cache so the next launch fetches again.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.ui.controls.VoteGiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusTemplateGiftVote extends LegacyBaseActivity implements DialogInterface.OnDismissListener {

	private String activityId;
	private String recordId;
	private CustomProgressDialog progressDialog;
	private CustomDialog giftDialog;
	private VoteGiftSendView giftSendView;
	private CustomDialog secondaryDialog;

	private MediaResource chatFriend;
	/**
	 * Static, so the value outlives this instance and is shared by every launch; it holds the
	 * activity id whose commodities are in the list below and is written only after a fetch
	 * succeeds.
	 */
	private static String loadedActivityInfo;
	/**
	 * Static commodity list fetched for loadedActivityInfo and read by showVoteGifts.
	 */
	private static List<Commodity> commodities;
	/**
	 * When false, the send view hides its info and a vote is sent as soon as the dialog shows.
	 */
	private boolean showFlowerAndKiss = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			chatFriend = (MediaResource) getIntent().getSerializableExtra("chat_friend");
			activityId = getIntent().getStringExtra("_activities_info");
			recordId = getIntent().getStringExtra("record_id");
			showFlowerAndKiss = getIntent().getBooleanExtra("show_flower_and_kiss", true);
		}
		// Both a friend and a non-blank activity id are required; without either the activity
		// closes before any dialog or task starts.
		if (chatFriend == null || StringUtils.isBlank(activityId)) {
			finish();
		} else {
			// Fetch only when the cached list belongs to a different activity; a second launch
			// with the same id shows the dialog at once from the static list.
			if (!activityId.equals(loadedActivityInfo))
				new CommodityLoadTask().execute(2, activityId);
			else
				showVoteGifts();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing any still-showing dialogs before super.onDestroy keeps their windows from
		// outliving the activity.
		dismissProgressDialog();
		dismissGiftDialog();
		dismissSecondaryDialog();
		super.onDestroy();
	}

	private class CommodityLoadTask extends BaseAsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The first parameter is used as the activity key, both for the fetch and for the
			// cache.
			String activityInfo = params[0];
			// Three outcomes: TRUE on success, FALSE on a ServerResponseException, null on any
			// other exception.
			Boolean result = null;
			try {
				commodities = CommodityProcessor.getInstance().fetchActivityCommodities(BaseApplication.getInstance(), activityInfo);
				// The key is written after the list is assigned, so on any exception both the list
				// and the key keep their earlier values.
				loadedActivityInfo = activityInfo;
				result = Boolean.TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					result = Boolean.FALSE;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			try {
				// A null result means a non-server failure, so a network-error toast is shown and
				// the activity closes. A FALSE result matches neither branch and only has the
				// progress dialog dismissed.
				if (result == null) {
					ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
					if (!isFinishing())
						finish();
				} else if (Boolean.TRUE.equals(result)) {
					// A successful fetch that returns a null or empty list closes the activity.
					if (commodities != null && !commodities.isEmpty()) {
						showVoteGifts();
					} else {
						if (!isFinishing())
							finish();
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void showVoteGifts() {
		// picks the commodity with the lowest id and the one with the highest id
		Commodity flowerCommodity = null;
		Commodity kissCommodity = null;
		if (commodities != null && !commodities.isEmpty()) {
			// The strict comparisons keep the first item when ids are equal. For ids 3, 7, 5 the
			// flower is 3 and the kiss is 7, and a one-item list yields the same commodity for
			// both.
			for (Commodity item : commodities) {
				if (flowerCommodity == null) {
					flowerCommodity = item;
				} else if (ValueParser.parseLong(flowerCommodity.getId()) > ValueParser.parseLong(item.getId())) {
					flowerCommodity = item;
				}

				if (kissCommodity == null) {
					kissCommodity = item;
				} else if (ValueParser.parseLong(kissCommodity.getId()) < ValueParser.parseLong(item.getId())) {
					kissCommodity = item;
				}
			}
			showGiftDialog(flowerCommodity, kissCommodity);
		} else {
			finish();
		}
	}

	private void showGiftDialog(Commodity flowerCommodity, Commodity kissCommodity) {
		// The view and dialog are built once and reused, so repeat calls only refresh the data and
		// visibility.
		if (giftSendView == null)
			giftSendView = new VoteGiftSendView(this);
		giftSendView.setInfoVisible(showFlowerAndKiss);
		if (giftDialog == null) {
			giftDialog = new CustomDialog.Builder(this).setIcon(R.drawable.ic_support).setTitle(R.string.vote_support_title).setContentView2(giftSendView).setTitleColor(getResources().getColor(R.color.decrease_credit)).create();
			// Every dismiss goes to onDismiss, which finishes the activity.
			giftDialog.setOnDismissListener(this);
			giftSendView.setCustomDialogRef(giftDialog);
		}
		giftSendView.setActivityId(activityId);
		giftSendView.setCommodities(flowerCommodity, kissCommodity, chatFriend);
		giftSendView.setRecordId(recordId);
		try {
			// Anything thrown by show is caught and logged, so the flow below still runs.
			giftDialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// With the info hidden, the vote is sent straight away without user input.
		if (!showFlowerAndKiss) {
			giftSendView.sendVote();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (giftSendView != null) {
			// RESULT_OK is set only when the view reports a sent vote; otherwise the caller
			// receives the default result. The activity finishes on every dismiss.
			if (giftSendView.isVoteSent()) {
				setResult(RESULT_OK);
			}
		}
		finish();
	}

	/**
	 * Clears the static cache so the next onCreate fetches commodities again, whatever the
	 * activity id.
	 */
	public static void showLoading() {
		loadedActivityInfo = null;
		commodities = null;
	}

	/**
	 * Lazily built spinner dialog, shown by the load task and reused afterwards.
	 */
	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void dismissGiftDialog() {
		if (giftDialog != null && giftDialog.isShowing()) {
			giftDialog.dismiss();
		}
	}

	private void dismissSecondaryDialog() {
		if (secondaryDialog != null && secondaryDialog.isShowing()) {
			secondaryDialog.dismiss();
		}
	}
}
