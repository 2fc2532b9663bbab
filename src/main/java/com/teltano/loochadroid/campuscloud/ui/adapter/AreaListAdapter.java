/*
 * Lists zones by area name and formatted update time, in pages. updateZones either replaces the
 * list or appends a page, and each row tap passes the tapped zone object to the
 * AdVisibilityListener given at construction.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

public class AreaListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<TelecomZone> zones = new ArrayList<>();
    private Context context;
    private AdVisibilityListener listener;

    public AreaListAdapter(Context context, AdVisibilityListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is ignored. When isHistory is false the list is replaced; when true the new
     * zones are appended after the old ones, for loading further pages.
     */
    public void updateZones(List<TelecomZone> zones, boolean isHistory){
        if (zones != null) {
            if (!isHistory) {
                this.zones.clear();
            }
            this.zones.addAll(zones);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return zones != null ? zones.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the zone; taps get the zone from the view tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.layout_template_all_area_judge_item, null);
            holder.itemBody = convertView.findViewById(R.id.id_item_body);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.id_name);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.id_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TelecomZone zone = zones.get(position);
        holder.nameView.setText(zone.area_name);
        // updateTime is parsed as a long and formatted as a full date.
        holder.timeView.setText(DateUtils2.formatFullDate(ValueParser.parseLong(zone.updateTime)));
        // The zone is tagged on each bind so onClick reports the zone this row currently shows.
        holder.itemBody.setTag(R.id.id_key, zone);
        holder.itemBody.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the item body with a listener present are forwarded, along with the body's
        // view id and the tagged zone.
        if (v.getId() == R.id.id_item_body && listener != null){
            listener.onItemAction(v.getId(), v.getTag(R.id.id_key));
        }
    }

    static class ViewHolder {
        View itemBody;
        TextView nameView;
        TextView timeView;
    }
}
