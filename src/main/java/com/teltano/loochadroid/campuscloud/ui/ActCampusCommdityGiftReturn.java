/*
 * Shows a send-gift dialog for one commodity and finishes once the dialog is dismissed. onCreate
 * reads the optional "chat_friend" and "commodity" extras and starts a background credit load. If
 * a commodity came in the intent, the gift is marked free and the dialog opens at once. Otherwise
 * the gift picker is started for result, and the dialog opens when the picker returns a commodity.
 * Once the credit load has finished, showLoading compares the user's condition with the
 * commodity's to enable or grey out the send button. finish reports RESULT_OK only if the view
 * says the gift was sent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGiftReturn extends ActCampusBase implements
		DialogInterface.OnDismissListener {
	/**
	 * Created once by showLoading and reused on later calls; only its content is refreshed.
	 */
	private CustomDialog dialog3;
	private LoadCreditTask loadTask;
	private Commodity commodity;
	/**
	 * True only on the path where the commodity arrived in the launching intent.
	 */
	private boolean isForFree = false;
	private CacheCondition commodityCondition;
	/**
	 * Stays null until LoadCreditTask returns non-null credit data. showLoading reads it only when
	 * it runs, so a load that finishes later does not change a dialog already shown.
	 */
	private CacheCondition userCondition;
	private GiftSendDialogView giftView;
	private boolean hasChatFriend = false;
	private MediaResource chatFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			chatFriend = (MediaResource) getIntent().getSerializableExtra("chat_friend");
			// With a chat friend given, GiftSendDialogView.canSelectFriend returns false, so the
			// friend is fixed.
			hasChatFriend = chatFriend != null;
			if (getIntent().hasExtra("commodity")) {
				commodity = (Commodity) getIntent().getSerializableExtra("commodity");
			}
			// Despite its name, this starts the credit load. It runs before either branch, so the
			// load overlaps with the dialog or the picker.
			applyExitAnimation();
			if (commodity != null) {
				isForFree = true;
				commodityCondition = commodity.getCacheCondition();
				showLoading().show();
			} else {
				Intent intent = new Intent(this, ActCampusCommdityGiftPick.class);
				// Request code 1 is the one onActivityResult matches for the picker's result.
				startActivityForResult(intent, 1);
			}
		} else {
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker branch needs RESULT_OK, code 1 and data all present. A picker result that is
		// cancelled, or that has no data, falls to the final else and finishes.
		if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
			commodity = (Commodity) data.getSerializableExtra("commodity");
			if (commodity != null) {
				commodityCondition = commodity.getCacheCondition();
				showLoading().show();
			}
		} else if (requestCode == 19 && data != null) {
			ArrayList<RecordPair> result = (ArrayList<RecordPair>) data
					.getSerializableExtra("at_all_info_list");
			if (result != null && !result.isEmpty()) {
				giftView.setFriend(result.get(0));
			}
		}else{
			finish();
		}
	}

	/**
	 * Fills the gift view from commodity and returns the dialog. commodity must be non-null, since
	 * its fields are read without checks; both callers test it before calling.
	 */
	private CustomDialog showLoading() {
		if (giftView == null) {
			giftView = new GiftSendDialogView(this, hasChatFriend);
		}
		// Set on every call, so the picker path always passes false.
		giftView.setIsForFree(isForFree);
		// The dismiss listener and the dialog reference in the view are wired only when the dialog
		// is first built.
		if (dialog3 == null) {
			dialog3 = new CustomDialog.Builder(this).setTitleIcon(R.drawable.ic_credit_decrease_new)
					.setTitleRes(R.string.send_gift_title).setContentViewWithMargin(giftView)
					.setRightTitleColor(getResources().getColor(R.color.custom_dialog_title)).create();
			dialog3.setOnDismissListener(this);
			giftView.setCustomDialogRef(dialog3);
		}
		giftView.bindGift(commodity.title_id, commodity.name, commodity.src, commodity.animation_data, commodity.credit,
				commodity.default_desc);
		giftView.setChatFriend(chatFriend);
		// With both conditions known, the send button is enabled only when the user's condition
		// matches the commodity's, and a failed match also gets the disabled look. If either
		// condition is missing, the button is enabled without a check.
		if (commodityCondition != null && userCondition != null) {
			boolean meetCondition = commodityCondition.matches(userCondition);
			giftView.setConditionText(HonoraryBuyAdapter.buildHighlightedText(this, userCondition,
					commodityCondition, meetCondition));
			giftView.getPositiveButton().setEnabled(meetCondition);
			if (!meetCondition) {
				giftView.getPositiveButton().setBackgroundResource(R.drawable.theme_button_no_enabled);
				giftView.getPositiveButton().setTextColor(getResources().getColor(R.color.color_button_no_enabled));
			}
		} else {
			giftView.getPositiveButton().setEnabled(true);
		}
		// Shows the cost as a negative amount in the title, for example credit 20 gives "-20".
		// Without a credit value, no title text is set.
		if (commodity.credit != null)
			dialog3.setRightTitleText("-" + commodity.credit);
		return dialog3;
	}

	/**
	 * Fetches CreditManage in doInBackground and applies it in onPostExecute on the UI thread. As
	 * an inner class, it writes the outer activity's userCondition.
	 */
	private class LoadCreditTask extends AsyncTask<Void, Void, CreditManage> {

		@Override
		protected CreditManage doInBackground(Void... params) {
			return loadCreditInfo(params);
		}

		@Override
		protected void onPostExecute(CreditManage result) {
			applyCredit(result);
		}

		protected CreditManage loadCreditInfo(Void... park) {
			return StudentProcessor.getInstance().fetchCreditManage();

		}

		protected void applyCredit(CreditManage cm) {
			// A null result leaves userCondition null, so showLoading skips the match and enables
			// the button.
			if (cm != null) {
				userCondition = new CacheCondition();
				// Under the names that CacheCondition.matches and the condition text read, as
				// Commodity.getCacheCondition and CampusProfilePresenter map them.
				userCondition.minId = cm.level;
				userCondition.minTime = cm.add_credit_sum;
				userCondition.minLevel = cm.chest_sum;
				userCondition.maxTime = cm.all_credit;
				userCondition.maxCount = cm.best_praise_rank;
				userCondition.minFloor = cm.praise_sum;
				userCondition.minVersion = cm.relation_sum;
			}

		}

	}

	@Override
	protected boolean hasEnterAnimation() {
		return false;
	}

	@Override
	protected boolean hasExitAnimation() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (giftView != null) {
			giftView.releaseImage();

		}
		// cancel(true) stops the pending fetch, and a cancelled AsyncTask does not run
		// onPostExecute, so applyCredit never runs after destroy.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void finish() {
		// -1 is Activity.RESULT_OK. If nothing was sent, no result is set here.
		if (giftView != null && giftView.isSent()) {
			setResult(-1);
		}
		super.finish();
	}

	// Starts loading the user's credit data unless a load is already running
	private void applyExitAnimation() {
		// An android.os.AsyncTask runs only once, so a finished task is replaced by a new
		// instance.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new LoadCreditTask();
			loadTask.execute();
		}
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		// The view handles the dismissal first, and then finish reads its isSent state to choose
		// the result.
		if (giftView != null) {
			giftView.onDismiss(dialog);
		}
		finish();

	}

	/**
	 * A gift view that turns off friend selection when the activity already has a chat friend.
	 */
	private static class GiftSendDialogView extends GiftSendView {
		private boolean hasFriend;

		public GiftSendDialogView(Context context, boolean hasFriend) {
			super(context);
			this.hasFriend = hasFriend;
		}

		@Override
		protected boolean canSelectFriend() {
			return !hasFriend;
		}
	}


}
