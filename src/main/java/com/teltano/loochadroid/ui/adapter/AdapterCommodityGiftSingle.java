/*
 * Shows each gift row as its own clickable view instead of the parent's cell layout, while the
 * parent's bindCell still fills it. Each view carries a TitleViews holder as its tag. A tap checks
 * the mobile binding, then passes the tagged position to onTitleClicked. canBuy returns false in
 * this variant.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

/**
 * 礼物适配器
 *
 */
public class AdapterCommodityGiftSingle extends AdapterCommodityGift {
	public AdapterCommodityGiftSingle(Context context) {
		super(context, R.layout.layout_commodity_gift_item_single);
	}

	public AdapterCommodityGiftSingle(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		// The row count comes straight from getRawCount, one view per value.
		return super.getRawCount();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView = super.createView(context, cursor, parent);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppHelper.isMobileBound()){
					ToastHelper.showToast(getContext(), R.string.need_bind_mobile, 0, 1);
					AppHelper.startBindActivity();
				}else {
					// The position tag is set by bindCell, so a click only works after bindView
					// has run.
					int index = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
					onTitleClicked(index);
				}
			}
		});
		// The holder is stored as the view's tag and cast back in bindView.
		TitleViews views = new TitleViews();
		views.area = itemView.findViewById(R.id.id_campus_title);
		views.credit = (TextView) itemView.findViewById(R.id.id_campus_title_credit);
		views.buy = (TextView) itemView.findViewById(R.id.id_campus_title_buy);
		views.special = itemView.findViewById(R.id.id_campus_title_special);
		itemView.setTag(views);
		return itemView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TitleViews calendar = (TitleViews) view.getTag();
		// The cursor has already been moved to this row, so its position is the row index.
		int index = cursor.getPosition();
		super.bindCell(view, calendar, context, cursor, index);
	}

	@Override
	protected boolean canBuy() {
		return false;
	}
}
