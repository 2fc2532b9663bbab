/*
 * A year picker that lists the current year and the 49 years before it. Tapping a row returns that
 * year as "edu_start_date" with RESULT_OK and closes the page. The page view is built on the first
 * showLoading and only made visible on later calls.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class ActCampusDateSelect extends SecondaryPageActivity {
	private int currentYear;
	private View view;

	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(R.string.campus_search_time);
		return null;
	}

	@Override
	protected void showLoading() {
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.layout_edu_start_date_select_page, null);
			Time time = new Time("GMT + 8");
			time.setToNow();
			// The year comes from the current time in this Time object's zone.
			currentYear = time.year;
			ListView listView = (ListView) view.findViewById(R.id.id_campus_edu_start_select_page_list);
			ArrayAdapter<String> adapter = new EduStartDateAdapter(this,
					R.layout.layout_campus_edu_start_date_item);
			// Offer the current year and the 49 years before it
			for (int i = 0; i < 50; i++) {
				// Row i holds currentYear minus i, so position 0 is the current year and position
				// 49 the oldest.
				adapter.add(String.valueOf(currentYear - i));
			}
			listView.setAdapter(adapter);
			// 00 is just the int 0, a transparent cache colour hint.
			listView.setCacheColorHint(00);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					// Reverses the row mapping: the year is currentYear minus the tapped position.
					intent.putExtra("edu_start_date", currentYear - position);
					((Activity)listView.getContext()).setResult(Activity.RESULT_OK,intent);
					((Activity)listView.getContext()).finish();
				}
			});
			// Added to the page only the first time; later calls skip the whole block.
			this.addPageView(view);
		}
		view.setVisibility(View.VISIBLE);
	}

	public class EduStartDateAdapter extends ArrayAdapter<String> {
		public EduStartDateAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_campus_edu_start_date_item,
						null);
				convertView.setBackgroundResource(R.drawable.bg_item);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(getItem(position));
			View view = convertView.findViewById(R.id.toolbar);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.bottomMargin = -50;
			view.setVisibility(View.GONE);
			return convertView;
		}
	}
}
