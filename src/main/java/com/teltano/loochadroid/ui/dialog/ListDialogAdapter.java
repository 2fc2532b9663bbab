/*
 * List adapter for string items in a dialog, where a single int mode picks both the row layout and
 * the checkbox state. A mode of -2 gives centered rows without a checkbox, -1 hides the checkbox,
 * and any other value is the index of the row shown checked. setMode and setItems change that
 * state and call notifyDataSetChanged so that visible rows are rebound.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltano.loochadroid.R;

public class ListDialogAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	private int mode;

	public ListDialogAdapter(Context context, String[] items, int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}

	public void setItems(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must not be null, because its length is read directly.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is chosen only when a row is first inflated; recycled rows keep the layout
		// they were built with, so a mode change to or from -2 does not swap existing rows'
		// layouts.
		if (convertView == null) {
			// -2: centered items without checkbox
			if(mode == -2){
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_content_list_center_item, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_content_list_item, null);
			}
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.id_dialog_content_list_item_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.id_dialog_content_list_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// -1: no selection mode; otherwise mode is the checked position
		if(mode == -1){
			holder.checkBox.setVisibility(View.INVISIBLE);
		}else if(mode == -2){
			holder.checkBox.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.bg_button_waterfall_item_publis_ui);
		}else{
			// Example: with mode 2, row 2 is checked and every other row is unchecked; a negative
			// mode other than -1 or -2 leaves all rows unchecked.
			holder.checkBox.setChecked(position == mode);
		}
		holder.text.setText(items[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		CheckBox checkBox;
	}
}
