/*
 * Grid adapter over a list of RecordPair photos. Each cell loads the pair's relative value, and
 * tapping a cell removes it and refreshes the grid. getServerIds turns each pair's server value
 * into a Long. setItems refills the same list in place, and getItems returns that live list.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected Context context;
	protected ArrayList<RecordPair> items = new ArrayList<RecordPair>();
	public PhotoGridAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the pair's relative value, the same one loaded into the cell.
		return items.get(position).relative;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder photoHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_at_news_send_item, null);
			photoHolder = new PhotoHolder();
			photoHolder.photo = (LoadableImageView) convertView.findViewById(R.id.id_campus_main_photo_wall_item); 
			convertView.setTag(photoHolder);
		} else {
			photoHolder = (PhotoHolder) convertView.getTag();
		}
		photoHolder.photo.loadImage(null);
		photoHolder.photo.loadImage(items.get(position).relative);
		return convertView;
	}

	public void removeItem (int position) {
		// Out-of-range positions are ignored; callers must notify the change themselves, as
		// onItemClick does.
		if (position >= 0 && position <= items.size() - 1) {
			items.remove(position);
		}
	}

	public void setItems(ArrayList<RecordPair> items){
		// A null argument leaves the list unchanged; the same list object is refilled, so a list
		// obtained from getItems stays in use.
		if (null!=items&& null!=this.items){
			this.items.clear();
            this.items.addAll(items);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
	    removeItem(position);
		notifyDataSetChanged();
	}
	
	public ArrayList<Long> getServerIds() {
		ArrayList<Long> serverIds = new ArrayList<Long>();
		for (RecordPair record : items) {
			// One id per record, in list order.
			serverIds.add(Long.valueOf(record.server));
		}
		return serverIds;
	}
	
	public class PhotoHolder {
		public LoadableImageView photo;
	}
	public ArrayList<RecordPair> getItems(){
		return items;
	}
}
