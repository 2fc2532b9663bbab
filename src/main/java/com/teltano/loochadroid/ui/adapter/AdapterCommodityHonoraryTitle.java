/*
 * Binds honorary-title rows as name text with a price, and after a purchase offers a dialog to put
 * the title to use. Choosing use starts UpdateTitleTask. The task shows a progress dialog and
 * calls GoodsProcessor.useHonorary on a background thread. It then toasts the outcome and, on
 * success, passes the name to the ResultCallback. The updating flag stops a second task from
 * starting while one runs, and onDataLoaded cancels a pending task.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * 称号
 *
 */
public class AdapterCommodityHonoraryTitle extends HonoraryBuyAdapter {

	public AdapterCommodityHonoraryTitle(Context context) {
		super(context, R.layout.layout_honorary_title_item);
	}

	public AdapterCommodityHonoraryTitle(Context context, int resource) {
		super(context, resource);
	}
	
	/**
	 * Optional; when set, it receives the title name after a successful update.
	 */
	private ResultCallback listener;
	
	public void setContentListener(ResultCallback listener){
		this.listener = listener;
	}

	@Override
	protected void bindCell(View view, TitleViews calendar, Context context, Cursor cursor, int index) {
		view.setVisibility(View.VISIBLE);
		view.setTag(com.teltano.loochadroid.R.id.indexPosition, index);
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String price = cursor.getString(cursor.getColumnIndex("_price"));
		long type = cursor.getLong(cursor.getColumnIndex("_type"));
		// In this layout the area view must be a TextView, because it shows the name rather than
		// an image.
		TextView tv = (TextView) calendar.area;
		tv.setText(name);
		calendar.credit.setText("-" + price);
		// Here only the literal type 2 counts as special, unlike the gift and prop adapters, which
		// ask Commodity.
		if (type == 2L) {
			calendar.special.setVisibility(View.VISIBLE);
			calendar.buy.setBackgroundResource(R.drawable.bg_buy_special);
		} else {
			calendar.special.setVisibility(View.GONE);
			calendar.buy.setBackgroundResource(R.drawable.bg_buy_normal);
		}
	}

	@Override
	protected boolean canBuy() {
		return false;
	}

	/**
	 * Built once on first use and reused; onClick also compares against it to tell this dialog
	 * from others.
	 */
	private CustomDialog dialog9;

	private CustomDialog getUseDialog() {
		if (dialog9 == null) {
			dialog9 = new CustomDialog.Builder(getContext()).setIcon(R.drawable.ic_honorary_title_use).setTitle(R.string.honorary_use_title).//
			setMessage(getContext().getString(R.string.buy_success_and_use)).setPositiveButton(R.string.honorary_title_use, this).setNegativeButton(com.seltevo.portalclient.R.string.cancel, null).create();
		}
		return dialog9;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A click from the use dialog's positive button starts the update for the inherited
		// titleId; all other dialogs go to the base handler.
		if (dialog == dialog9) {
			placeholderIfEmpty(titleId);
		} else {
			super.onClick(dialog, which);
		}
	}

	@Override
	protected void onBought() {
		getUseDialog().show();
	}

	private UpdateTitleTask updateTask;
	private boolean updating = false;

	protected void placeholderIfEmpty(String honoraryId) {
		// While a task is running, further requests are ignored.
		if (!updating) {
			updateTask = new UpdateTitleTask();
			updateTask.execute(honoraryId);
		}
	}

	protected void onUpdateResult(Boolean result) {
		
		// false gives the failure toast; true gives the success toast and hands the inherited name
		// field to the listener.
		if (!result) {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.update_honorary_title_fail), 0, 1);
		} else {
			ToastHelper.showToast(getContext(), R.string.honorary_use_title_success, 0, 1);
			if(listener != null){
				listener.onResult(name);
			}
		}
		
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// A reload cancels a pending update; onCancelled then dismisses the progress dialog and
		// clears updating.
		if (updateTask != null && !updateTask.isCancelled()) {
			updateTask.cancel(true);
		}
		updateTask = null;
	}

	// 更新称号
	private class UpdateTitleTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs on the UI thread, so updating is set before the background work starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getContext().getString(R.string.update_honorary_title)).show();
			updating = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return requestUpdate(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null)
				progressDialog.dismiss();
			updating = false;
		}

		/**
		 * Any exception from the processor counts as a failed update.
		 */
		protected Boolean requestUpdate(String... params) {
			Boolean result = false;
			try {
				result = GoodsProcessor.getInstance().useHonorary(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * Dismisses the progress dialog and clears updating before reporting, so a new update can
		 * start from the result callback.
		 */
		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			updating = false;
			onUpdateResult(result);
		}

	}
}
