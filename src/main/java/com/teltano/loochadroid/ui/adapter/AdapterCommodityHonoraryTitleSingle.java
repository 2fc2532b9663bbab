/*
 * Shows each honorary-title row as its own clickable view while reusing the parent's bindCell. A
 * tap passes the row position, stored as a tag, straight to onTitleClicked, with no mobile-binding
 * check. canBuy returns true here, unlike the parent.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * 称号
 *
 */
public class AdapterCommodityHonoraryTitleSingle extends AdapterCommodityHonoraryTitle {
	public AdapterCommodityHonoraryTitleSingle(Context context) {
		super(context, R.layout.layout_honorary_title_item_single);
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
				// The position tag comes from bindCell, so the view must be bound before a click.
				int index = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				onTitleClicked(index);
			}
		});
		// The holder is kept as the view tag and read back in bindView.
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
		// The cursor already sits on this row, so its position is the row index.
		int index = cursor.getPosition();
		super.bindCell(view, calendar, context, cursor, index);
	}

	@Override
	protected boolean canBuy() {
		return true; 
	}
}
