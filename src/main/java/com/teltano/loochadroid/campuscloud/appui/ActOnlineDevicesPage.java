/*
 * Lists the devices that WifiOnlinePresenter reports through showWifiList. Each row shows the
 * device name, and the row's code decides whether a kick-off button and a description are visible.
 * Tapping kick-off sends that item's id, wanIp and brasIp to the presenter's submit. onCreate sets
 * the layout and presenter and then calls onRetry, which finds the views and attaches the adapter.
 * showWifiList relies on onRetry having run first, because it uses the adapter, the list and the
 * empty view.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.SubmitPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.WifiOnlinePresenter;
import com.teltano.loochadroid.campuscloud.view.WifiListView;
import com.teltano.loochadroid.model.server.WifiOnline;

import java.util.ArrayList;
import java.util.List;

public class ActOnlineDevicesPage extends SlidingContentActivity<SubmitPresenter<WifiListView>> implements
		android.view.View.OnClickListener, WifiListView {

	private View emptyView;
    private ListView list;

    /**
     * A non-static inner class, so rows can register the activity itself as the kick-off click
     * listener.
     */
    class DeviceAdapter extends ArrayAdapter<WifiOnline> {

        LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            super(context, R.layout.layout_online_devices_page_item, R.id.id_name);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            View v;
            // Recycled rows reuse the holder stored in their tag; new rows are inflated and get a
            // fresh holder.
            if (convertView != null) {
                v = convertView;
                holder = (DeviceViewHolder) v.getTag();
            } else {
                v = inflater.inflate(R.layout.layout_online_devices_page_item, null);
                holder = new DeviceViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.id_name);
                holder.kickoffButton = v.findViewById(R.id.id_kickoff_device);
                holder.descriptionView = (TextView) v.findViewById(R.id.id_description);
                v.setTag(holder);
            }
            WifiOnline wifiOnline = getItem(position);
            holder.nameView.setText(wifiOnline.device);
            // code is compared as a string. "1" shows only the button. "2" hides the button but
            // keeps its space. "3" shows the button and the description. Anything else, including
            // null, falls to the last branch and shows only the button.
            if(TextUtils.equals(wifiOnline.code,String.valueOf(1))){
                holder.kickoffButton.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }else if(TextUtils.equals(wifiOnline.code,String.valueOf(2))){
                holder.kickoffButton.setVisibility(View.INVISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }else if(TextUtils.equals(wifiOnline.code,String.valueOf(3))){
                holder.kickoffButton.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.VISIBLE);
            }else{
                holder.kickoffButton.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }
            // The listener and tag are set on every bind, so a recycled button always refers to
            // the item now in that row.
            holder.kickoffButton.setOnClickListener(ActOnlineDevicesPage.this);
            holder.kickoffButton.setTag(R.id.id_content,wifiOnline);
            return v;
        }

        class DeviceViewHolder {
            TextView nameView;
            View kickoffButton;
            TextView descriptionView;
        }
    }

    private DeviceAdapter adapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_online_devices_page);
		setPresenter(new WifiOnlinePresenter());
		onRetry();
	}

	/**
	 * The list starts hidden, with the empty view shown, until the first data arrives.
	 */
	private void onRetry() {
        list = (ListView)findViewById(R.id.id_list);
        emptyView = findViewById(R.id.id_empty);
        list.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        adapter = new DeviceAdapter(this);
        list.setAdapter(adapter);
        setTitleResId(R.string.str_online_devices_manager);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_kickoff_device) {
            WifiOnline wifiOnline = (WifiOnline) v.getTag(R.id.id_content);
			getPresenter().submit(wifiOnline.id, wifiOnline.wanIp, wifiOnline.brasIp);
		}
	}

	@Override
	public void showWifiList(List<WifiOnline> wifi_onlines, boolean isHasMoreDatas) {
        List<WifiOnline> wifi_temp = wifi_onlines;
        // A null result is treated as an empty list, so the visibility check below still runs.
        if(wifi_temp == null){
            wifi_temp = new ArrayList<WifiOnline>();
        }
        // false replaces the current items; true appends to them.
        if(!isHasMoreDatas){
            adapter.clear();
        }
        // Notification is paused during the adds so the list redraws once.
        // ArrayAdapter.notifyDataSetChanged turns automatic notification back on.
        adapter.setNotifyOnChange(false);
        for(WifiOnline wifiOnline : wifi_temp){
            adapter.add(wifiOnline);
        }
        adapter.notifyDataSetChanged();

        // Visibility follows the merged contents, not the new batch. For example, appending an
        // empty page to three devices keeps the list shown.
        if(adapter.isEmpty()){
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
	}
}
