/*
 * Shows a login-streak chest reward page. onCreate reads the credit, login count, chest type and
 * chest id from the intent, finishes early if any is blank, and then fills in the title,
 * description and credit amount. Tapping the open label or the confirm button starts
 * ChestCreditTask, which asks GoodsProcessor to open the chest off the main thread and then
 * updates the label, shows a toast or dispatches an event. The click handlers and the task share
 * the task field and the chestOpened flag, so only one request runs at a time and confirm knows
 * whether the chest is still closed.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.ChestCredit;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;

@ActivityConfig(needLogin = true)
public class ActCampusLoginChest extends SecondaryPageActivity {
	private ImageView chestImage;
	private ImageView chestDescImage;
	private TextView openChestText;
	private TextView creditDescText;
	private TextView creditAreaText;

	private ProgressBar loadingBar;

	private View confirmButton;

	private String credit;
	private String loginTimes;
	private String chestType;
	private String chestId;

	private ChestCreditTask loadTask;

	/**
	 * Set only after a non-null server result; confirm uses it to decide whether to open the chest
	 * before finishing.
	 */
	private boolean chestOpened =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations shows the page without a transition.
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		if (intent == null) {
			AppLogger.error("ActCampusLoginChest", "intent null");
			finish();
			return;
		}
		credit = intent.getStringExtra("credit");
		loginTimes = intent.getStringExtra("loginTimes");
		chestType = intent.getStringExtra("chestType");
		chestId = intent.getStringExtra("chestId");
		// All four extras are required; one blank value ends the page before any view is filled.
		if (StringUtils.isBlank(credit) || StringUtils.isBlank(loginTimes) || StringUtils.isBlank(chestType)
				|| StringUtils.isBlank(chestId)) {
			AppLogger.error("ActCampusLoginChest", "paramter null");
			finish();
			return;
		}

		// Uses the views assigned in showLoading, so those fields must already be set when this
		// runs.
		returnToHome();

	}

	@Override
	protected View applyExitAnimation() {
		// Sets the same streak title as returnToHome and hides the navigation button; returning
		// null supplies no view.
		getPageControl().setTitleText(getString(R.string.continu_login, loginTimes));
		getPageControl().setNavigationType(NavigationImageButton.NavigationType.NONE);
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_secondary_parent_wrap_page;
	}

	@Override
	protected void showLoading() {
		// Inflated with no parent and then handed to addPageView at the end, which attaches it to
		// the page.
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_campus_chest_credit, null);
		chestImage = (ImageView)contentView.findViewById(R.id.id_campus_chest);
		chestDescImage = (ImageView)contentView.findViewById(R.id.id_campus_chest_desc);
		openChestText = (TextView)contentView.findViewById(R.id.id_campus_chest_open);
		loadingBar = (ProgressBar)contentView.findViewById(R.id.id_campus_loading_pb);
		openChestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openChest(chestId, true);
			}
		});
		creditDescText = (TextView)contentView.findViewById(R.id.id_campus_credit_desc);
		creditAreaText = (TextView)contentView.findViewById(R.id.id_campus_credit_area);

		confirmButton = contentView.findViewById(R.id.id_campus_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// open the chest on the way out if the user has not done so
				if (!(ActCampusLoginChest.this.chestOpened)) {
					openChest(chestId, false);
				}
				finish();
			}
		});
		addPageView(contentView);
	}

	private void returnToHome() {
		applyChestStyle();
		getPageControl().setTitleText(getString(R.string.continu_login, loginTimes));
		creditDescText.setText(getString(R.string.continu_login_desc, loginTimes));
		// Parsing and re-printing normalises the number, e.g. "007" becomes "7"; a non-numeric
		// credit throws NumberFormatException here.
		int creditNum = Integer.valueOf(credit);
		String creditString =String.valueOf(creditNum);

		creditAreaText.setText(creditString);
	}

	private void applyChestStyle() {
		// Types "62", "61" and "60" pick the gold, cliver and copper images and label; any other
		// value leaves the views as inflated.
		if (String.valueOf(62).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_gold);
			chestDescImage.setImageResource(R.drawable.ic_chest_gold_desc);
			openChestText.setText(getString(R.string.open_chest, getString(R.string.gold)));
		} else if (String.valueOf(61).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_cliver);
			chestDescImage.setImageResource(R.drawable.ic_chest_cliver_desc);
			openChestText.setText(getString(R.string.open_chest, getString(R.string.cliver)));
		} else  if (String.valueOf(60).equals(chestType)) {
			chestImage.setImageResource(R.drawable.ic_chest_copper);
			chestDescImage.setImageResource(R.drawable.ic_chest_copper_desc);
			openChestText.setText(getString(R.string.open_chest, getString(R.string.copper)));
		}
	}

	private void openChest(String chestId, boolean showResult) {
		// start a new request only when none is running
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new ChestCreditTask();
			loadTask.execute(chestId);
		}
	}
	private class ChestCreditTask extends AsyncTask<String, Void, ChestCredit> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
			// Clears the label while loading; applyChestStyle puts it back when the result is a
			// gift or a failure.
			openChestText.setText("");
		}
		@Override
		protected ChestCredit doInBackground(String... params) {
			return fetchCredit(params);
		}
		
		@Override
		protected void onPostExecute(ChestCredit result) {
			showResult(result);
		}

		protected ChestCredit fetchCredit(String... params) {
			ChestCredit chestCredit = null;
			try {
				// Any exception is caught and becomes a null result, which showResult reports as a
				// network error.
				chestCredit = GoodsProcessor.getInstance().openChest(params[0]);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return chestCredit;
		}

		protected void showResult(ChestCredit credit) {
			if (credit != null) {
				// Any non-null result marks the chest opened, a gift included.
				chestOpened = true;
				// type "0" means the chest held credit, anything else a gift
				String creditChestType =String.valueOf(0);
				if (creditChestType.equals(credit.type)) {
					// When confirm has already started finishing the page, the credit is passed on
					// through AppConfig.dispatchEvent instead of being shown.
					if(!(ActCampusLoginChest.this.isFinishing()))
					{
						openChestText.setText(getString(R.string.open_chest_credit, credit.now_credit));
						openChestText.setClickable(false);
					}
					else
					{
						AppConfig.dispatchEvent(credit.now_credit, credit.commos);
					}
				} else {
					if(!(ActCampusLoginChest.this.isFinishing()))
					{
						// Restores the label cleared in onPreExecute and disables further taps.
						applyChestStyle();
						openChestText.setClickable(false);
					}
					ToastHelper.showToast(ActCampusLoginChest.this, getString(R.string.open_chest_gift), Toast.LENGTH_SHORT);
				}
			} else {
					// Restores the chest label so the user can tap again after the error.
					applyChestStyle();
					ToastHelper.showToast(ActCampusLoginChest.this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			}
			// Hidden on every path, since onPreExecute showed it.
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

}
