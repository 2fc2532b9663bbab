/*
 * Shows each prop row as its own clickable view while keeping the parent's bindCell and purchase
 * dialog. A tap passes the tagged row position to onTitleClicked. canBuy returns false in this
 * variant.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * 道具
 *
 */
public class AdapterCommodityPropSingle extends AdapterCommodityProps {
	public AdapterCommodityPropSingle(Context context) {
		super(context, R.layout.layout_commodity_prop_item_single);
	}

	@Override
	public int getCount() {
		// One view per value of getRawCount.
		return super.getRawCount();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView = super.createView(context, cursor, parent);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position tag is written by bindCell, so it exists only after a bind.
				int index = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				onTitleClicked(index);
			}
		});
		// The holder is stored as the tag and cast back in bindView.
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
		// The cursor already points at this row, so its position is the index.
		int index = cursor.getPosition();
		super.bindCell(view, calendar, context, cursor, index);
	}

	@Override
	protected boolean canBuy() {
		return false;
	}
}
