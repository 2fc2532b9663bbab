/*
 * Renders one row per TelecomZone with a level icon, the zone name and either a praise count or a
 * status text, and filters rows by zone name. Rows come from the adapter's own item list.
 * Filtering reads the separate full list given to setZones and writes the matches back into the
 * adapter through clear and add. Row clicks go through onClick, which reads the row position from
 * a view tag and passes the zone's activity_id to the listener set by setOnItemClickListener.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.TelecomZone;

import java.util.ArrayList;
import java.util.List;

public class AdapterTopTenZone extends ArrayAdapter<TelecomZone> implements View.OnClickListener {
	
	private Filter filter = null;
	private List<TelecomZone> zones;
	/**
	 * Defaults to true, so the level icon shows unless setLevelVisible(false) is called.
	 */
	private boolean levelVisible = true;
	private AdapterView.OnItemClickListener itemClickListener;
	
	public AdapterTopTenZone(Context context){
		// The time view id is passed as the text view, so super.getView first fills it with the
		// item's toString; both branches below then overwrite that text.
		super(context, R.layout.layout_campus_top_ten_zone_item, R.id.id_top_ten_zone_time);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = super.getView(position, convertView, parent);
		ImageView zoneLevel = (ImageView)item.findViewById(R.id.id_top_ten_zone_level);
		TextView zoneNameView = (TextView)item.findViewById(R.id.id_top_ten_zone_name);
		TextView zoneTimeView = (TextView)item.findViewById(R.id.id_top_ten_zone_time);
		
		TelecomZone zone = getItem(position);
		if(zone != null){
			// Default text for level values outside 2 to 4; for example, level "1" keeps not_start
			// and clears the icon in the default case.
			String letterFormat =  getContext().getString(R.string.not_start);
			try {
				switch (Integer.parseInt(zone.level)) {
				case 2:
					letterFormat = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_city));
					zoneLevel.setImageResource(R.drawable.ic_city);
					break;
				case 3:
					letterFormat = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_province));
					zoneLevel.setImageResource(R.drawable.ic_province);
					break;
				case 4:
					letterFormat = getContext().getString(R.string.activity_level, getContext().getString(R.string.str_country));
					zoneLevel.setImageResource(R.drawable.ic_country);
					break;
				default:
					zoneLevel.setImageDrawable(null);
					break;
				}
				zoneLevel.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				zoneLevel.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}
			
			// This overrides whatever the try block set, so with levelVisible false the icon is
			// GONE even for a valid level.
			zoneLevel.setVisibility(levelVisible ? View.VISIBLE : View.GONE);
			zoneNameView.setText(zone.area_name);
			
			// A started zone shows its praise count in red with a pop icon; otherwise the grey
			// text chosen by the level switch is shown.
			if(zone.start_flag){
				zoneTimeView.setTextColor(Color.parseColor("#d86a6b"));
				zoneTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pop, 0, R.drawable.icon_more_tag_default, 0);
				zoneTimeView.setText(String.valueOf(zone.praise_count));
			} else {
				zoneTimeView.setTextColor(getContext().getResources().getColor(R.color.text_disable));
				zoneTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_tag_default, 0);
				zoneTimeView.setText(letterFormat);
			}
		}else{
			zoneNameView.setText("");
			zoneTimeView.setText("");
		}
		
		View line = item.findViewById(R.id.id_top_ten_zone_line);
		// The divider under the last row is hidden; elsewhere its style compares this row's level
		// with the next row's: dotted for the same level, a full line at a level change.
		if (position + 1 == getCount()) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			// This reads zone.level, so a null item at this position throws.
			if(TextUtils.equals((getItem(position + 1)).level, zone.level)){
				line.setBackgroundResource(R.drawable.bg_dotted_line_repeat);
			} else {
				line.setBackgroundResource(R.drawable.bg_full_line);
			}
		}
		
		item.setOnClickListener(this);
		// onClick reads this tag back, so it must be set on every bind because recycled rows
		// change position.
		item.setTag(R.id.position, position);
		
		return item;
	}
	
	@Override
	public Filter getFilter() {
		if(filter == null){
			filter = new Filter() {
				
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the shown items with the result; a null result, such as when
					// setZones was never called, leaves the adapter empty.
					List<TelecomZone> values = (List<TelecomZone>)results.values;
					clear();
					if(values != null) {
						for (TelecomZone value : values) {
							add(value);
						}
					}
					notifyDataSetChanged();
				}
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<TelecomZone> filterResults;
					// An empty constraint hands back the zones reference itself, so every zone is
					// shown again.
					if(TextUtils.isEmpty(constraint) || zones == null){
						filterResults = zones;
					}else{
						filterResults = new ArrayList<TelecomZone>();
						for (int i = 0; i < zones.size(); i++) {
							TelecomZone search = zones.get(i);
							// Case-sensitive substring match on area_name; zones with an empty or
							// null name never match.
							if(!TextUtils.isEmpty(search.area_name) && search.area_name.contains(constraint)){
								filterResults.add(search);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = filterResults;
					return results;
				}
			};
		}
		return filter;
	}
	
	public void setLevelVisible(boolean levelVisible) {
		this.levelVisible = levelVisible;
	}
	
	/**
	 * Source list for filtering only; the shown rows do not change until the filter runs.
	 */
	public void setZones(List<TelecomZone> zones) {
		this.zones = zones;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag(R.id.position);
		if(itemClickListener != null) {
			TelecomZone zone = getItem(position);
			if(zone != null) {
				// No AdapterView is passed, so listeners must not rely on the parent argument; the
				// id argument carries activity_id as a long.
				itemClickListener.onItemClick(null, v, position, Long.valueOf(zone.activity_id));
			}
		}
	}
}
