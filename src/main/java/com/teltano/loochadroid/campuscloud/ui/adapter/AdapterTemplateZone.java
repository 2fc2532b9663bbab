/*
 * Lists activity zones with a level icon, the area name and either a praise count or a status
 * text, plus a divider whose style depends on whether the next zone has the same level. setZones
 * stores the full list that the filter searches by area name; publishing a filter result replaces
 * the adapter's contents. A row tap is forwarded to an optional item-click listener with the
 * zone's activity id.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomZone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 展区适配器
 * 
 */
public class AdapterTemplateZone extends ArrayAdapter<TelecomZone> implements OnClickListener {
	/**
	 * Also handed to ArrayAdapter, whose getView inflates or recycles the row and fills the time
	 * view before this class overwrites it.
	 */
	private static final int RES_ID = R.layout.layout_campus_top_ten_zone_item;

	/**
	 * Full, unfiltered zone list used as the filter's source; it must be set before filtering or
	 * every result is empty.
	 */
	private List<TelecomZone> zones ;

	private boolean showLevel = true;

	private OnItemClickListener itemClickListener;

	public AdapterTemplateZone(Context pContext) {
		super(pContext, RES_ID, R.id.id_top_ten_zone_time);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView handles inflation and recycling; every field it binds is set again below.
		View view = super.getView(position, convertView, parent);
		ImageView levelView = (ImageView)view.findViewById(R.id.id_top_ten_zone_level);
		TextView nameView = (TextView)view.findViewById(R.id.id_top_ten_zone_name);
		TextView timeView = (TextView)view.findViewById(R.id.id_top_ten_zone_time);
		TelecomZone item = getItem(position);
		if (item != null) {
			// Status text defaults to "not started"; levels 2, 3 and 4 replace it with the
			// activity level worded as city, province or country. For example, level "3" shows the
			// province wording and icon.
			String time = getContext().getString(R.string.not_start);
			try {
				switch (Integer.parseInt(item.level)) {
				case 2:
					time = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_city));
					levelView.setImageResource(R.drawable.ic_city);
					break;
				case 3:
					time = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_province));
					levelView.setImageResource(R.drawable.ic_province);
					break;
				case 4:
					time = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_country));
					levelView.setImageResource(R.drawable.ic_country);
					break;
				default:
					levelView.setImageDrawable(null);
				}
				levelView.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				levelView.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}

			// The final icon visibility comes from showLevel, whatever the parsing above set.
			levelView.setVisibility(showLevel ? View.VISIBLE : View.GONE);
			nameView.setText(item.area_name);
			// A started zone shows its praise count in red with a pop icon; otherwise the status
			// text is shown in the disabled color.
			if (item.start_flag){
				timeView.setTextColor(Color.parseColor("#d86a6b"));
				timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pop, 0, R.drawable.icon_more_tag_default, 0);
				timeView.setText(String.valueOf(item.praise_count));
			}else{
				timeView.setTextColor(getContext().getResources().getColor(R.color.text_disable));
				timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_tag_default, 0);
				timeView.setText(time);
			}
		} else {
			nameView.setText("");
			timeView.setText("");
		}

		View line = view.findViewById(R.id.id_top_ten_zone_line);
		// The last row has no divider. Otherwise the divider is dotted when the next zone has the
		// same level and solid when the level changes: levels 2, 2, 3 give dotted, solid, none.
		if (position + 1 == getCount()) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			TelecomZone nextItem = getItem(position + 1);
			if (nextItem.level.equals(item.level)) {
				line.setBackgroundResource(R.drawable.bg_dotted_line_repeat);
			} else {
				line.setBackgroundResource(R.drawable.bg_full_line);
			}
		}

		view.setOnClickListener(this);
		view.setTag(R.id.position, position);
		return view;
	}

	private Filter filter = null;


	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint,FilterResults results) {
					// Clears the adapter and adds each filtered zone; a null result leaves the
					// list empty.
					List<TelecomZone> filteredZones = (List<TelecomZone>) results.values;
					AdapterTemplateZone.this.clear();
					if (filteredZones != null) {
						Iterator<TelecomZone> iterator = filteredZones.iterator();
						while (iterator.hasNext()) {
							TelecomZone zone = iterator.next();
							AdapterTemplateZone.this.add(zone);
						}
					}
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					// Initiate our results object
					FilterResults results = null;
					// An empty constraint returns the full zones list. Otherwise, zones whose area
					// name contains the text anywhere are kept: "Hai" keeps "Haidian".
					List<TelecomZone> filteredZones = zones;
					if (!TextUtils.isEmpty(prefix) && zones != null) {
						filteredZones = new ArrayList<TelecomZone>();
						for (int i = 0; i < zones.size(); i++) {
							TelecomZone zone = zones.get(i);
							if (!TextUtils.isEmpty(zone.area_name) && zone.area_name.contains(prefix)) filteredZones.add(zone);
						}
					}
					results = new FilterResults();
					results.values = filteredZones;
					return results;
				}
			};
		}
		return filter;
	}
	
	public void setLevelVisible(boolean visible) {
		showLevel = visible;
	}

	public void setZones(List<TelecomZone> zones) {
		this.zones = zones;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Forwards the tap with no AdapterView, the row's position, and the zone's activity_id as
		// the id.
		int position = (Integer)v.getTag(R.id.position);
		if (itemClickListener != null) {
			TelecomZone item = getItem(position);
			if (item != null) {
				itemClickListener.onItemClick(null, v, position, Long.valueOf(item.activity_id));
			}
		}
	}
}
