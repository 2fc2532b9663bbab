/*
 * Shows the friends picked for an @-mention as a grid of photos that grows to its full height, and
 * tapping a photo removes that friend. init must run first because it creates the adapter; before
 * that, setAtRecords only notifies the listener, the count reads 0, getIdList returns null and
 * getAtInfo returns an empty string. selectFriends opens ActCampusFriendsSelect for a result with
 * request code 19 and passes along the current picks. setAtRecords and item taps both report the
 * change to an optional listener, which is held only weakly.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.ui.adapter.PhotoGridAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.ExpandableHeightGridView;
import com.teltano.loochadroid.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RemindFriendsGridView extends ExpandableHeightGridView implements
		AdapterView.OnItemClickListener{
	/**
	 * Stays null until init runs, which is why every public method checks it first.
	 */
	private PhotoGridAdapterWithAdd adapter;
	/**
	 * A weak reference, so the grid does not keep the listener alive; once the listener is
	 * collected, notifications are skipped without error.
	 */
	private WeakReference<GridCountChangeListener> countListener;

	public RemindFriendsGridView(Context context) {
		super(context);
	}

	public RemindFriendsGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public RemindFriendsGridView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Call once after construction and before any other method. The ColorDrawable(0) selector is
	 * fully transparent, so tapped cells show no highlight.
	 */
	public void init(){
		setExpanded(true);
		adapter=new PhotoGridAdapterWithAdd(getContext());
		setSelector(new ColorDrawable(0));
		setOnItemClickListener(this);
		setAdapter(adapter);
	}

	public void setAtRecords(ArrayList<RecordPair> items){
		// A null or empty list leaves the current items unchanged and does not clear them, but the
		// listener is still notified.
		if(items == null || items.size() == 0 || adapter == null){
			notifyGridCountChanged();
		}else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			notifyGridCountChanged();
		}
	}

	public int getAtFriendsCount(){
		// The adapter's count is exactly the number of records, so this equals the number of
		// picked friends.
		return adapter == null?0:adapter.getCount();
	}

	public void selectFriends(){
		// The toast appears only when the adapter holds more than ten records (11 or more); with
		// ten or fewer the picker opens.
		if(adapter!=null&&adapter.getItems()!=null&&adapter.getItems().size()>10){
			ToastHelper.showToast(getContext(), getContext().getString(R.string.at_can_not_more_than_ten),
                    0, 1);
		}else {
			Intent intent = new Intent(getContext(), ActCampusFriendsSelect.class);
			intent.putExtra("select_type", 1);
			// The current picks are attached only when there is at least one, so an empty
			// selection sends no "at_all_info_list" extra.
			if(adapter!=null&&adapter.getItems()!=null&&adapter.getItems().size()>0){
				intent.putExtra("at_all_info_list",adapter.getItems());
			}
			((Activity) getContext()).startActivityForResult(intent, 19);
		}
	}

	public String getAtInfo(){
		if(adapter == null)
			return "";
			ArrayList<RecordPair> items=adapter.getItems();
		StringBuilder sb=new StringBuilder();
            if(items!=null&&items.size()>0){
                for(RecordPair item:items){
                    sb.append("@").append(item.time).append('(')
                            .append(item.server).append(')').append(" ");
                }
                return sb.toString();
            }
		return "";
	}

	public ArrayList<Long> getIdList(){
		return adapter == null?null:adapter.getServerIds();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any tapped cell is removed at once. The listener is notified before the grid redraws, so
		// it reads the new, smaller count.
		adapter.removeItem(position);
		notifyGridCountChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both the reference and its target are checked, so a listener that was never set and one that
	 * was collected are treated the same way.
	 */
	private void notifyGridCountChanged(){
		if(countListener!=null && countListener.get()!=null){
			countListener.get().onGridCountChanged();
		}
	}

	public void setGridCountChangeListener(GridCountChangeListener l){
		countListener=new WeakReference<GridCountChangeListener>(l);
	}

	public interface GridCountChangeListener{
		void onGridCountChanged();
	}

	/**
	 * Grid adapter whose cell count equals the number of records.
	 */
	public static class PhotoGridAdapterWithAdd extends PhotoGridAdapter{

		public PhotoGridAdapterWithAdd(Context context) {
			super(context);
		}

		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_at_news_send_item, null);
				holder = new PhotoHolder();
				holder.photo = (LoadableImageView) convertView.findViewById(R.id.id_campus_main_photo_wall_item);
				convertView.setTag(holder);
				// The position tag is rewritten on every bind, for new and recycled views alike,
				// because a recycled view can come back at a different position.
				convertView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
			} else {
				holder = (PhotoHolder) convertView.getTag();
				convertView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
			}
			if(position<items.size()) {
				// Loading null first clears the image a recycled view still shows, before the
				// record's relative path is loaded.
				holder.photo.loadImage(null);
				holder.photo.loadImage(items.get(position).relative);
			}
			else {
				// positions past the records show the "add" button
				holder.photo.loadImage(null);
				holder.photo.setImageResource(R.drawable.btn_at_add);
			}
			return convertView;
		}
	}
}
