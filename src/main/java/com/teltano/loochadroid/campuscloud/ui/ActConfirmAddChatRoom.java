/*
 * The screen reads the scanned room's data from its intent and closes at once without it. The page
 * shows the room name and an OK button. A click runs EnterRoomTask off the main thread, and its
 * result on the main thread decides whether the room opens or a failure toast appears.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * Asks whether to join the chat room whose QR code was scanned ("chat_room_info" extra). Joining
 * enters the room with its QR code and then opens it.
 */
@ActivityConfig(needLogin = true)
public class ActConfirmAddChatRoom extends SecondaryPageActivity {

	private ChatRoomInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read before super.onCreate, yet showLoading still checks info for null.
		if (getIntent() != null) {
			info = (ChatRoomInfo) getIntent().getSerializableExtra("chat_room_info");
		}
		super.onCreate(savedInstanceState);
		// Without room data there is nothing to join, so the screen closes.
		if (info == null) {
			finish();
		}
	}

	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(R.string.confirm_add_chat_room);
		return null;
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_confirm_add_chat_room, null);
		TextView nameView = (TextView) view.findViewById(R.id.id_name);
		if (info != null) {
			nameView.setText(info.name);
		}
		addPageView(view);
		// Only the OK button is given as a page button, so handleViewClick sees only that id.
		setButtons(view.findViewById(R.id.id_ok));
	}

	@Override
	protected boolean handleViewClick(int resId, Object object) {
		// Returns false once the click is handled and true for any other id or when info is
		// missing.
		if (resId == R.id.id_ok && info != null) {
			new EnterRoomTask().execute();
			return false;
		}
		return true;
	}

	/**
	 * Enters the room with its QR code; status 0 opens the room.
	 */
	private class EnterRoomTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Runs on a background thread; the status comes back as is, and any exception
				// becomes -1, so onPostExecute never gets null.
				return ProcessorRegistry.getProcessor(ChatRoomDao.class).enterRoomByQrCode(info.ownerId, info.qrCode);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				Intent intent = new Intent(ActConfirmAddChatRoom.this, ActChatRoom.class);
				// The room is opened by its owner id as a string; for example, ownerId 7 gives
				// "7".
				intent.putExtra("group_Id", String.valueOf(info.ownerId));
				CampusActivityManager.startIfAllowed(ActConfirmAddChatRoom.this, intent);
				// The confirmation closes once the room is started, so Back does not return to it.
				finish();
			} else {
				// Every non-zero status, including the -1 from an exception, shows the same
				// failure toast.
				ToastHelper.showToast(ActConfirmAddChatRoom.this, R.string.get_chat_room_info_fail, Toast.LENGTH_SHORT);
			}
		}
	}
}
