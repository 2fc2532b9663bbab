/*
 * Binds prop rows with an icon from IconLoader, a price and a special marker. It also supplies a
 * purchase dialog with buy and cancel buttons. The buy button uses this adapter as its click
 * listener, so its handling falls to the inherited onClick. A successful purchase shows a toast,
 * and canBuy returns true.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * 道具
 *
 */
public class AdapterCommodityProps extends HonoraryBuyAdapter {

	public AdapterCommodityProps(Context context) {
		super(context, R.layout.layout_props_item);
	}

	public AdapterCommodityProps(Context context, int resource) {
		super(context, resource);
	}

	@Override
	protected void bindCell(View view, TitleViews calendar, Context context, Cursor cursor, int index) {
		view.setVisibility(View.VISIBLE);
		view.setTag(com.teltano.loochadroid.R.id.indexPosition, index);
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		// The productId variable holds the _icon_src column and goes to IconLoader together with
		// the name.
		String productId = cursor.getString(cursor.getColumnIndex("_icon_src"));
		String price = cursor.getString(cursor.getColumnIndex("_price"));
		long type = cursor.getLong(cursor.getColumnIndex("_type"));
		ImageView imageView = (ImageView) calendar.area;
		imageView.setImageDrawable(IconLoader.getIcon(name, productId));
		// The price text is shown as stored, with a minus in front: "20" shows "-20".
		calendar.credit.setText("-" + price);
		// Both branches set the marker and the background, so reused views never keep the previous
		// row's state.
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
	 * Unlike the gift dialog, this one has its own buy and cancel buttons, and cancel has no
	 * listener.
	 */
	@Override
	protected CustomDialog createDialog() {
		CustomDialog.Builder build = new CustomDialog.Builder(getContext()).setIcon(R.drawable.ic_credit_decrease_new).//
		setTitle(R.string.buy_props).setContentViewWithMargin(honoraryView).setTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title)).//
		setPositiveButton(R.string.campus_buy, this).setNegativeButton(com.seltevo.portalclient.R.string.cancel, null);
		return build.create();
	}

	/**
	 * Uses the application context, so the toast does not depend on the adapter's context.
	 */
	@Override
	protected void onBought() {
		ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.buy_success), 0, 1);
	}

	@Override
	protected boolean canBuy() {
		return true;
	}

}
