/*
 * Feeds a list view with consume records, one row per record, showing its formatted time, its
 * category and its amount cut to two decimals; a null list gives an empty list.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.ConsumeRecord;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;

import java.util.List;

public class ConsumeQueryAdapter extends BaseAdapter{
	
	private  Context context;
	private LayoutInflater inflater;

	private List<ConsumeRecord> records;
	
	public ConsumeQueryAdapter(Context context, List<ConsumeRecord> records){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.records = records;
	}
	
	@Override
	public int getCount() {
		return this.records!=null?this.records.size():0;
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and all three text views are refilled every time, so no
		// value from an earlier record can stay on screen.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.consume_query_item, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.id_consume_query_time);
		TextView category = (TextView) convertView.findViewById(R.id.id_consume_query_category);
		TextView price = (TextView) convertView.findViewById(R.id.id_consume_query_price);
		time.setText(CusAttQueryControl.formatTime(this.records.get(position).consumeTime));
		category.setText(this.records.get(position).consumeType);
		price.setText(truncateDecimals(this.records.get(position).amount));
		return convertView;
	}
	/**
	 * Cuts the amount without rounding: "12.3456" gives "12.34". "12.3" stays as it is, because
	 * index 5 is past its length 4. Text without a dot is returned unchanged.
	 */
	private String truncateDecimals(String num){
		if (num.contains(".")){
			int index = num.indexOf(".") + 3;
			if(index <= num.length()){
			   num = num.substring(0,index);	
			}
		}
		return num;
	}
}
