/*
 * Binds gift rows from a cursor into item views and sends a tap either to the inherited purchase
 * flow, which uses a gift-sending dialog, or, in auto-buy mode, back to the calling activity as a
 * result. bindCell chooses each row's image and the cost it shows. inflateView creates the
 * GiftSendView that also becomes honoraryView, and createDialog wraps that view and hands the
 * dialog back to it. inflateView must therefore run before createDialog, getSendButton or
 * bindNameAndCondition touch sendView. A user without a bound mobile number is sent to the binding
 * screen instead.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * 礼物适配器
 *
 */
public class AdapterCommodityGift extends HonoraryBuyAdapter {

	/**
	 * Created in inflateView and shared as honoraryView; it is null until then, which is why
	 * onDataLoaded and handleActivityResult check it.
	 */
	private GiftSendView sendView;
	/**
	 * When true, a tap hands the commodity back to the caller instead of opening the purchase
	 * flow; it is false until setAutoBuy changes it.
	 */
	private boolean autoBuy;

	public AdapterCommodityGift(Context context) {
		super(context, R.layout.layout_gift_item);
	}

	public AdapterCommodityGift(Context context, int resource) {
		super(context, resource);
	}

	@Override
	protected void bindCell(View view, TitleViews calendar, Context context, Cursor cursor, int index) {
		view.setVisibility(View.VISIBLE);
		// Click handlers read this tag back to find the cursor row, so it must be set on every
		// bind.
		view.setTag(com.teltano.loochadroid.R.id.indexPosition, index);
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String area = cursor.getString(cursor.getColumnIndex("_icon_src"));
		int price = cursor.getInt(cursor.getColumnIndex("_price"));
		int selfCredit = cursor.getInt(cursor.getColumnIndex("_self_credit"));
		long type = cursor.getLong(cursor.getColumnIndex("_type"));
		// prefer the cover image, then the frame image, over the icon
		String coverSrc = cursor.getString(cursor.getColumnIndex("_cover_src"));
		if(StringUtils.isBlank(coverSrc)){
			String frameSrc =cursor.getString(cursor.getColumnIndex("_frame_src"));
			if(!StringUtils.isBlank(frameSrc)){
				// A blank cover and a frame of "f.png" load "f.png"; if both are blank, the
				// _icon_src value stays.
				area = frameSrc;
			}
		}else{
			area = coverSrc;
		}
		GiftLoadableImageView gift = (GiftLoadableImageView) calendar.area;
		gift.loadImage(area);
		// The shown cost is the larger of the two columns: price 30 with self credit 50 shows
		// "-50".
		calendar.credit.setText("-" + Math.max(price, selfCredit));
		// Both branches set the marker and the background, so a reused view never keeps the
		// previous row's look.
		if (Commodity.isSpecialCommodtiy(type)) {
			calendar.special.setVisibility(View.VISIBLE);
			calendar.buy.setBackgroundResource(R.drawable.bg_buy_special);
		} else {
			calendar.special.setVisibility(View.GONE);
			calendar.buy.setBackgroundResource(R.drawable.bg_buy_normal);
		}
		calendar.buy.setText(name);
	}

	/**
	 * Replaces the inherited content view with a GiftSendView tied to this adapter's fragment.
	 */
	@Override
	protected void inflateView() {
		sendView = new GiftSendView(getContext());
		sendView.setFragmentRef(getFragment());
		honoraryView = sendView;
	}

	/**
	 * The base call comes first, and the inherited titleId and price fields are read after it when
	 * the gift is handed to the send view.
	 */
	@Override
	protected void bindNameAndCondition(int position, String name, CharSequence condition, String logo, AnimationMetadata metadata,String productId) {
		super.bindNameAndCondition(position, name, condition, logo, metadata, productId);
		sendView.bindGift(titleId, name, logo, metadata, price, productId);
	}

	/**
	 * No buttons are added here; the send view's own positive button is the confirm button, and it
	 * is told of the dialog and its dismissal.
	 */
	@Override
	protected CustomDialog createDialog() {
		CustomDialog.Builder build = new CustomDialog.Builder(getContext()).setIcon(R.drawable.ic_credit_decrease_new).setTitle(R.string.send_gift_title).setContentViewWithMargin(honoraryView);
		build.setTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title));
		CustomDialog dialog = build.create();
		dialog.setOnDismissListener(sendView);
		sendView.setCustomDialogRef(dialog);
		return dialog;
	}

	@Override
	protected TextView getConfirmButton() {
		return getSendButton();
	}

	protected Button getSendButton() {
		return sendView.getPositiveButton();
	}

	@Override
	protected void onBought() {
		ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.buy_gift_success), 0, 1);
	}

	@Override
	protected boolean canBuy() {
		return true;
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		if (sendView != null) {
			sendView.releaseImage();
		}
	}

	@Override
	protected boolean supportsAnimation() {
		return true;
	}

	/**
	 * Only RESULT_OK results reach the send view; any other result code is dropped.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (sendView != null) {
				sendView.onActivityResult2(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 响应条目点击响应事件
	 */
	@Override
	protected void onTitleClicked(int index) {
		// When isMobileBound returns false the user is sent to binding instead of
		// selecting the item.
		if(!AppHelper.isMobileBound()){
			ToastHelper.showToast(getContext(), R.string.need_bind_mobile, 0, 1);
			AppHelper.startBindActivity();
		}else if(isAutoBuy()){
			// Auto-buy returns the tapped row to the caller and ends the activity.
			returnSelectedCommodity(index);	
		}else{
			super.onTitleClicked(index);
		}		
	}

	public boolean isAutoBuy() {
		return autoBuy;
	}

	public void setAutoBuy(boolean autoBuy) {
		this.autoBuy = autoBuy;
	}

	/**
	 * Nothing happens if buildCommodity yields null; otherwise the activity gets RESULT_OK with
	 * the commodity under "commodity". getContext() must be an Activity or the cast fails.
	 */
	private void returnSelectedCommodity(int index){
		Commodity commodity = buildCommodity(getCursor(), index);
		if (commodity != null) {
			Intent data = new Intent();
			data.putExtra("commodity", commodity);
			((Activity) getContext()).setResult(Activity.RESULT_OK, data);
			((Activity) getContext()).finish();
		}
	}

}
