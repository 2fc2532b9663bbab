/*
 * Shows attendance query results in a list: getCount reports zero for a null list, and getView
 * fills a reused or newly inflated row with one item's formatted time and its category.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.AttendQueryItem;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;

import java.util.List;

public class AttendQueryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
	 private Context context;
	 private List<AttendQueryItem> items;
	 public AttendQueryAdapter(Context context, List<AttendQueryItem> items){
		 this.context = context;
		 inflater = LayoutInflater.from(this.context);
		 this.items=items;
	 }
	 @Override
	 public int getCount() {
		 return items!=null ?items.size():0;
	 }
	
	 @Override
	 public Object getItem(int position) {
		 return items.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
		 // The position doubles as the row id, so ids follow list order rather than identifying an
		 // item.
		 return position;
	 }
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		           
		   // Rows are inflated only when there is no view to reuse, and both TextViews are looked
		   // up again on every call because no holder is cached.
		   if (convertView == null) {
		               convertView = inflater.inflate(R.layout.attend_query_item, null);
		   }
		   TextView time=(TextView)convertView.findViewById(R.id.id_attend_query_time);
		   TextView category=(TextView)convertView.findViewById(R.id.id_attend_query_category);
	       time.setText(CusAttQueryControl.formatTime(items.get(position).time));
	       category.setText(items.get(position).category);
		
		 
		   return convertView;
	 }

}
