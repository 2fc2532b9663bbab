/*
 * Shows a draggable floating overlay over other apps that reports the connection state it receives
 * by broadcast, and can toggle a timestamp log window. onCreate adds the overlay window and then
 * registers the receiver, so statusText exists before any broadcast can reach it. The touch
 * listener on that text handles both dragging and tapping: it moves the overlay, or it adds or
 * removes the log list as a second window. The log rows are timestamp keys of ConnectionService's
 * state map, sorted and coloured by the state stored under each key.
 */
package com.teltano.loochadroid.service;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.net.ConnectionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class XmppObserverService extends Service {

	/**
	 * Status label inside the overlay; the receiver writes into it and touches on it drive
	 * dragging and the list toggle.
	 */
	TextView statusText;
	WindowManager windowManager;
	RelativeLayout overlayLayout;
	/**
	 * Kept as a field because the touch handler changes x and y in place and passes the same
	 * object back to updateViewLayout.
	 */
	WindowManager.LayoutParams windowParams;
	private ListView logList;
	private ArrayAdapter<Long> logAdapter;
	private SimpleDateFormat dateFormat;
	private WindowManager.LayoutParams listParams;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setupOverlay();
		registerReceiver(connectionReceiver, new IntentFilter(BroadcastActions.xmppObserverAction));
	}

	@Override
	public void onDestroy() {
		// Unregistered before the overlay is removed, so no broadcast can write to the label
		// during teardown.
		unregisterReceiver(connectionReceiver);
		super.onDestroy();
		if(overlayLayout != null){
			windowManager.removeView(overlayLayout);
		}
	}

	private void setupOverlay(){
		windowParams = new WindowManager.LayoutParams();
		// Shared with the log list: showLogList and hideLogList add and remove their window
		// through this same manager.
		windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);

		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windowParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input still goes to whatever window is under the overlay.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = 0;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		overlayLayout = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.layout_xmpp_oberver, null);
		windowManager.addView(overlayLayout,windowParams);
		statusText = (TextView) overlayLayout.findViewById(R.id.id_window_text);
		// Measured with no size limits so that getMeasuredWidth and getMeasuredHeight of the label
		// have values for centring during a drag.
		overlayLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		statusText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, the time is recorded and the touch is assumed to be a tap (dragging is
				// true) until the move branch decides otherwise.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownTime = System.currentTimeMillis();
					dragging = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// a long press turns the touch into a drag of the overlay
					if (System.currentTimeMillis() - touchDownTime > 800) {
						dragging = false;
					}
					// Here a false value means the overlay follows the finger; it stays false
					// until the next ACTION_DOWN.
					if (!dragging) {
						windowParams.x = (int) event.getRawX() - statusText.getMeasuredWidth() / 2;
						// Centres the label on the finger and lifts it 25 px; for a raw touch at
						// (300,400) on a 100x40 label, x = 300-50 = 250 and y = 400-20-25 = 355.
						windowParams.y = (int) event.getRawY() - statusText.getMeasuredHeight() / 2 - 25;
						windowManager.updateViewLayout(overlayLayout, windowParams);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a touch that never passed the 800 ms move threshold counts as a tap,
					// and it flips the log list between shown and hidden.
					if (dragging) {
						if (listShown) {
							hideLogList();
						} else {
							showLogList();
						}
					}
				}

				// Consuming every event keeps the MOVE and UP events of this gesture coming to
				// this listener.
				return true;
			}
		});

	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 0 shows green connected text; any other value, including the -1 used when the
			// extra is missing, shows red failure text.
			int type = intent.getIntExtra("type",-1);
			if(type == 0){
				statusText.setTextColor(Color.GREEN);
				statusText.setText(R.string.xmpp_connected);
			}else{
				statusText.setTextColor(Color.RED);
				statusText.setText(R.string.xmpp_connect_fail);
			}
		}
	};

	private boolean dragging;
	private boolean listShown = false;
	private long touchDownTime;

	private void showLogList(){
		// The list, adapter and formatter are built once and reused; later calls only re-add the
		// same ListView as a window.
		if(logList == null){

			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
			logList = new ListView(getApplication());
			logAdapter = new ArrayAdapter<Long>(getBaseContext(), android.R.layout.simple_expandable_list_item_1) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if(view instanceof TextView) {
						Long time = getItem(position);
						// The colour comes from the state map value stored under this row's
						// timestamp, read when the row is drawn.
						boolean isConnected = ConnectionService.getInstance().getStateMap().get(time);
						String message = dateFormat.format(new Date(time));
						((TextView) view).setText(message);
						((TextView) view).setTextColor(isConnected ? Color.GREEN : Color.RED);
					}
					return view;
				}

			};
			logList.setAdapter(logAdapter);
			logList.setBackgroundColor(Color.parseColor("#50000000"));
		}
		windowManager.addView(logList,this.getListParams());
		listShown = true;
		// On each show, the adapter is refilled from a fresh copy of the map's keys, sorted in
		// ascending time order.
		ArrayList<Long> allTimes = new ArrayList<>(ConnectionService.getInstance().getStateMap().keySet());
		Collections.sort(allTimes,timeComparator);
		logAdapter.clear();
		logAdapter.addAll(allTimes);
		logAdapter.notifyDataSetChanged();
	}
	private static final Comparator<Long> timeComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTimes((Long)lhs,(Long)rhs);
		}

		public int compareTimes(Long left,Long right){
			return (int)(left - right);
		}
	};

	private void hideLogList(){
		// Clears listShown only when a list exists, so the next tap calls showLogList.
		if(logList != null){
			windowManager.removeView(logList);
			listShown = false;
		}
	}

	private WindowManager.LayoutParams getListParams(){
		if(listParams == null){
			listParams = new WindowManager.LayoutParams();
			windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);

			listParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			listParams.format = PixelFormat.RGBA_8888;
			listParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			listParams.gravity = Gravity.CENTER;
			listParams.height = 200;
			listParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			listParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		}
		return listParams;
	}
}
