/*
 * Runs the screen for one push-to-talk call. On resume it reads the call type (1 for the caller, 2
 * for the listener) and the friend ID from the intent. It looks up the friend's name and avatar
 * and sets the status text from the shared RTP connection's state through uiHandler messages; for
 * the caller it also initialises the connection and calls the friend. Presses and releases of the
 * talk button move that connection between LISTENER, CAN_TALK and TALKER. Manager callbacks arrive
 * in receiveFromManager, and network loss shows an offline dialog. A static per-second timer
 * counts the call time, and finishCall reports it for the caller.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.loader.CMessageType;
import com.teltano.loochadroid.loader.Push2TalkManagerInterface;
import com.teltano.loochadroid.loader.PushManagerListener;
import com.teltano.loochadroid.loader.VoiceState;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.push2talk.Push2TalkManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

public class PushTalkCallActivity extends LegacyBaseActivity implements ViewSwitcher.ViewFactory, PushManagerListener, NetworkNotificationListener {
	protected static String TAG = PushTalkCallActivity.class.getSimpleName();
	public static Thread callThread = null;

	protected String friendId = "";

	public final String wttState = "p_wtt";
	public final String dntState = "p_dnt";
	public final String rdyState = "p_rdy";
	public final String ackState = "p_ack";

	/**
	 * -1 before setup and after release, 0 when the "Type" extra is missing (setup is skipped), 1
	 * for the caller and 2 for the listener.
	 */
	protected int callType = -1;

	protected TextView timerView;
	protected TextSwitcher statusSwitcher;
	protected ImageView pttButton;
	protected ImageView avatarView;
	protected SpannableString hintText;
	/**
	 * Static, so the count survives recreating the screen; they are reset only in onDestroy, and
	 * finishCall turns them into the reported duration.
	 */
	protected static int seconds = 0;
	protected static int minutes = 0;
	protected static int hours = 0;

	public boolean active = false;
	/**
	 * True until onResume has done the one-time call setup; it is saved across recreation and set
	 * back to true by releaseCall.
	 */
	protected boolean resumePending = true;
	/**
	 * Set when the screen is recreated after its call was set up, so that setup shows the state
	 * again without starting the connection or calling the friend a second time.
	 */
	protected boolean callPlaced = false;
	/**
	 * Set when the button is pressed while already TALKER, so the matching release skips the
	 * talker-release steps.
	 */
	protected boolean nullTalkerPressed = false;
	/**
	 * Set when the manager reports action 6; finishCall uses it to tell a talk that started from a
	 * cancelled call.
	 */
	protected boolean talkStarted = false;
	protected boolean ready = true;
	protected View contentView;
	protected BroadcastReceiver headsetReceiver = null;
	protected String avatarUrl = "";
	protected String displayName = "";
	protected AlertDialog offlineDialog;
	/**
	 * Set by finishCall so that disconnect and a pending offline-dialog task stop showing the
	 * dialog while the screen closes.
	 */
	private boolean closing = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The saved resumePending becomes callPlaced in onCreate, so a screen recreated after
		// setup does not call the friend again.
		super.onSaveInstanceState(outState);
		if (friendId != null) {
			outState.putString("userId", friendId);
		}
		if (avatarUrl != null) {
			outState.putString("avatar", avatarUrl);
		}
		if (displayName != null) {
			outState.putString("name", displayName);
		}
		outState.putBoolean("resumePending", resumePending);
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new friend ID and display info replace the current ones, and onResume is then called
		// directly so its checks, including the end-of-call check, run at once.
		friendId = intent.getStringExtra("FriendId");
		if (friendId == null || friendId.equals(""))
			return;
		AppLogger.verbose(TAG, "onResume2");
		Cursor cursor = getContentResolver().query(ContentUris2.friendsOrEmployeesUri, null, null, new String[] { friendId }, null);
		String name = "";
		String avatarUrl = "";
		String alias = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("_name"));
				avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
				alias = cursor.getString(cursor.getColumnIndex("_alias"));
			}
			cursor.close();
		}
		this.avatarUrl = avatarUrl;
		this.displayName = StringUtils.isBlank(alias) ? name : alias;

		onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.verbose(TAG, "onResume");
		// One-time setup; later resumes only run the end-of-call check at the bottom.
		if (resumePending) {
			Intent intent = getIntent();
			callType = intent.getIntExtra("Type", 0);
			// Returning here leaves resumePending true and also skips the end-of-call check.
			if (callType == 0) {
				return;
			}

			friendId = intent.getStringExtra("FriendId");
			if (friendId == null || friendId.equals(""))
				return;

			AppLogger.verbose(TAG, "onResume2");
			Cursor cursor = getContentResolver().query(ContentUris2.friendsOrEmployeesUri, null, null, new String[] { friendId }, null);
			String name = "";
			String avatarUrl = "";
			String alias = "";
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("_name"));
					avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
					alias = cursor.getString(cursor.getColumnIndex("_alias"));
				}
				cursor.close();
			}
			this.avatarUrl = avatarUrl;
			this.displayName = StringUtils.isBlank(alias) ? name : alias;

			AppLogger.verbose(TAG, "onResume3");
			// The button stays disabled until a state that allows talking is found; messages 0 and
			// 2 enable it again.
			pttButton.setEnabled(false);

			if (callType == 2) {
				AppLogger.verbose(TAG, "I am Listener...");
				// 监听方的状态设置
				Push2TalkManager.getInstance().getRTPConnection().startAnimation();
				// READY shows the waiting text (message 4); CAN_TALK or TALKER shows press-to-talk
				// (message 0); LISTENER shows message 2. Any other state leaves the text unchanged
				// and the button disabled.
				if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.READY) {
					uiHandler.sendEmptyMessage(4);
				} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.CAN_TALK
						|| Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.TALKER) {
					uiHandler.sendEmptyMessage(0);
					pttButton.setEnabled(true);
				} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.LISTENER) {
					uiHandler.sendEmptyMessage(2);
					pttButton.setEnabled(true);
				}
				AppLogger.debug(TAG, "startAnimation");
			} else if (callType == 1) {
				// 呼叫方的状态设置
				if (!callPlaced) {
					Push2TalkManager.getInstance().getRTPConnection().init();
				}
				if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.READY) {
					uiHandler.sendEmptyMessage(4);
				} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.CAN_TALK
						|| Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.TALKER) {
					uiHandler.sendEmptyMessage(0);
					pttButton.setEnabled(true);
				} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.LISTENER) {
					uiHandler.sendEmptyMessage(2);
					pttButton.setEnabled(true);
				}

				if (friendId == "") {
					AppLogger.verbose(TAG, "Cannot get friend...");
					return;
				}

				// callfriend
				AppLogger.verbose(TAG, "callfriend...");

				// The friend is called only on first setup, and the manager is marked as talking.
				if (!callPlaced) {
					Push2TalkManager.getInstance().callFriend(friendId);
					AppLogger.verbose(TAG, "Call Friend: ", friendId);
					Push2TalkManager.getInstance().setmIsStartTalk(true);
				}
			}
			resumePending = false;
		}

		// Runs on every resume: if the manager has no friend ID, the call is over and the screen
		// closes.
		if (Push2TalkManager.getInstance().getFriendId() == null || Push2TalkManager.getInstance().getFriendId().equals("")) {
			AppLogger.debug(TAG, "Onresume exit");
			finishCall();
		}
	}

	/**
	 * The timer runs only for calls opened with a friend ID; it first fires after one second, and
	 * onStop removes it, so time spent hidden is not counted.
	 */
	protected void onStart() {
		AppLogger.debug(TAG, "onstart");

		if (getIntent().hasExtra("FriendId")) {
			uiHandler.postDelayed(timerTask, 1000);
		} else {
			timerView.setVisibility(View.GONE);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		uiHandler.removeCallbacks(timerTask);
		super.onStop();
	}

	/**
	 * Factory for the status TextSwitcher; each view it makes is centred white text of size 20.
	 */
	public View makeView() {
		TextView t = new TextView(getApplicationContext());
		t.setGravity(Gravity.CENTER);
		t.setTextSize(20);
		t.setTextColor(Color.WHITE);
		return t;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取保存的avatar，name，friendid
		if (savedInstanceState != null) {
			this.friendId = savedInstanceState.getString("userId");
			this.avatarUrl = savedInstanceState.getString("avatar");
			this.displayName = savedInstanceState.getString("name");
			// A missing key defaults to true, which gives callPlaced false, so a fresh screen
			// places the call.
			this.callPlaced = !savedInstanceState.getBoolean("resumePending", true);
		}

		// If the connection is already down, the offline dialog is posted before the listener is
		// even registered.
		if (!ConnectionService.getInstance().isConnected()) {
			disconnect();
		}
		ConnectionService.getInstance().registerNetworkNotificationListener(this);

		AppLogger.verbose(TAG, "onCreate");

		try {
			Push2TalkManager.getInstance().OpenSpeaker();
			AppLogger.verbose(TAG, "OpenSpeaker");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From here the manager's actions reach receiveFromManager; onDestroy unregisters it.
		Push2TalkManager.getInstance().getRTPConnection().registerPushManagerListener(this);
		showLoading();
		AppLogger.verbose(TAG, "onCreate3");

		headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLogger.debug(TAG, "into headsetreceiver!");
				String action = intent.getAction();
			}
		};
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		super.onCreate(savedInstanceState);
	}

	/**
	 * What a press does depends on the connection state. LISTENER sends the WTT control message
	 * and marks the listen press. CAN_TALK becomes TALKER, stops receiving and then starts
	 * recording and sending. TALKER falls back to listening and flags the press so the next
	 * release is ignored.
	 */
	protected void pressButton() {
		AppLogger.verbose(TAG, "PressButton");
		if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.LISTENER) {
			AppLogger.verbose(TAG, "Listener Pressed");
			Push2TalkManager.getInstance().getRTPConnection().sendControlMessage(CMessageType.WTT);
			Push2TalkManager.getInstance().getRTPConnection().setListenPressed(true);
		} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.CAN_TALK) {
			Push2TalkManager.getInstance().getRTPConnection().setTalkPressed(true);
			AppLogger.verbose(TAG, "CanTalk Presssed");
			// 开始说话
			Push2TalkManager.getInstance().getRTPConnection().setTalkState(VoiceState.TALKER);

			Push2TalkManager.getInstance().getRTPConnection().stopReceive();
			Push2TalkManager.getInstance().getRTPConnection().startRecord();
			Push2TalkManager.getInstance().getRTPConnection().startSendThread();
		} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.TALKER) {
			nullTalkerPressed = true;
			AppLogger.info(TAG, "Talker Presssed down impossible");
			// Speaking stops before receiving restarts; the buffered voice is played after the
			// state is LISTENER.
			Push2TalkManager.getInstance().getRTPConnection().stopSpeak();
			Push2TalkManager.getInstance().getRTPConnection().startReceive();
			Push2TalkManager.getInstance().getRTPConnection().setTalkState(VoiceState.LISTENER);
			uiHandler.sendEmptyMessage(2);
			Push2TalkManager.getInstance().getRTPConnection().startPlayBufferVoice();
		}
	}

	/**
	 * The listen-press flag is cleared on every release. A release from TALKER returns to LISTENER
	 * and sends the stop-speak with a delay. nullTalkerPressed is cleared at the end, so only one
	 * release is skipped.
	 */
	protected void releasePushButton() {
		Push2TalkManager.getInstance().getRTPConnection().setListenPressed(false);
		AppLogger.verbose(TAG, "releasePushButton");
		if (nullTalkerPressed) {
			AppLogger.verbose(TAG, "Null Talker Released");
			// 释放无效对讲
		} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.TALKER) {
			AppLogger.verbose(TAG, "Talker Releaseed");
			Push2TalkManager.getInstance().getRTPConnection().setTalkState(VoiceState.LISTENER);
			uiHandler.sendEmptyMessage(2);
			Push2TalkManager.getInstance().getRTPConnection().delaySendStopSpeak();
		} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.LISTENER) {
			AppLogger.verbose(TAG, "Listener Releaseed");
		} else if (Push2TalkManager.getInstance().getRTPConnection().getState() == VoiceState.CAN_TALK) {
			AppLogger.verbose(TAG, "CanTalk Releaseed");
		}
		nullTalkerPressed = false;
	}

	protected void showLoading() {
	}

	protected void hangUp() {
		try {
			// The peer is told the call is shut down; if that send throws, the local release still
			// runs.
			Push2TalkManager.getInstance().sendRemoteUserPacket(friendId, "d_con:", Push2TalkManagerInterface.PEER_SHUT_DOWN, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseCall();
	}

	/**
	 * Stops speaking, tells the connection's threads to exit, stops receiving, frees the
	 * connection and resets the manager; then closes the screen.
	 */
	public void releaseCall() {
		AppLogger.verbose(TAG, "Bye bye!");
		try {
			Push2TalkManager.getInstance().setmIsStartTalk(false);
			Push2TalkManager.getInstance().getRTPConnection().stopSpeak();
			Push2TalkManager.getInstance().getRTPConnection().setExitThread(true);
			Push2TalkManager.getInstance().getRTPConnection().stopReceive();
			AppLogger.verbose(TAG, "4");
			Push2TalkManager.getInstance().getRTPConnection().releaseAll();
			Push2TalkManager.getInstance().resetAllState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finishCall runs before callType is reset, because it reports the call only while
		// callType is 1; the fields are then reset so a later onResume sets the call up again.
		finishCall();
		callType = -1;
		friendId = "";
		resumePending = true;
		AppLogger.verbose(TAG, "Bye bye!");
	}

	@Override
	public void receiveFromManager(int action) {
		switch (action) {
		case 7:
			AppLogger.verbose(TAG, "EXIT_ACTIVITY");
			finishCall();
			break;
		case 5:
			AppLogger.verbose(TAG, "EXIT_MAIN");
			releaseCall();
			break;
		case 3:
			uiHandler.sendEmptyMessage(3);
			break;
		case 2:
			uiHandler.sendEmptyMessage(2);
			break;
		case 0:
			uiHandler.sendEmptyMessage(0);
			break;
		case 6:
			uiHandler.sendEmptyMessage(6);
			talkStarted = true;
			AppLogger.verbose(TAG, "StartTalk");
			break;
		default:
			break;
		}
	}

	/**
	 * Message 0 shows press-to-talk, and 2 shows the one-press text; both enable the button. 3
	 * shows hintText, 4 shows the waiting text, and 6 only enables the button. Each update catches
	 * its own exception so one failing view update does not escape the handler.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					statusSwitcher.setText(getString(R.string.press_to_talk));
					pttButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					statusSwitcher.setText(getString(R.string.one_press_conversation));
					pttButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					statusSwitcher.setText(hintText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					statusSwitcher.setText(getString(R.string.waiting_answer_beep));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					pttButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Adds one second and reschedules itself. For example, at 0:59:59 the seconds reach 60 and
	 * wrap to 0, the minutes reach 60 and wrap to 0, and the hours become 1, giving 1:00:00.
	 */
	protected Runnable timerTask = new Runnable() {
		public void run() {
			seconds++;
			if (seconds == 60) {
				seconds = 0;
				minutes++;
				if (minutes == 60) {
					minutes = 0;
					hours++;
				}
			}
			timerView.setText(StringUtils.formatTime(hours, minutes, seconds));
			uiHandler.postDelayed(timerTask, 1000);
		}

	};

	public void onBackPressed() {
		// Back hangs up and notifies the peer instead of simply leaving the screen.
		hangUp();
	}

	@Override
	protected void onDestroy() {
		talkStarted = false;
		try {
			Push2TalkManager.getInstance().CloseSpeaker();
			AppLogger.verbose(TAG, "OpenSpeaker");
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(headsetReceiver);
		// The static counters are cleared here so the next call's timer starts at zero.
		seconds = 0;
		minutes = 0;
		hours = 0;
		Push2TalkManager.getInstance().getRTPConnection().unregisterPushManagerListener();
		ConnectionService.getInstance().unregisterNetworkNotificationListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys change the system stream with the volume UI shown and are consumed; all
		// other keys get the default handling.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	protected void finishCall() {
		// Set first so an offline-dialog task already posted returns without showing.
		closing = true;

		try {
			ConnectionService.getInstance().unregisterNetworkNotificationListener(this);
			Push2TalkManager.getInstance().CloseSpeaker();
			AppLogger.verbose(TAG, "CloseSpeaker");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the caller sends a record: type 11 with the talk time in seconds, or type 10 with
		// "0" when the talk never started.
		if (callType == 1) {
			// the caller records the talk duration in seconds, or a cancelled call
			if (talkStarted) {
				// For example, 1 hour, 2 minutes and 5 seconds gives 3600 + 120 + 5 = 3725.
				int time = hours * 60 * 60 + minutes * 60 + seconds;
				AppHelper.sendContentMessage(friendId, 11, String.valueOf(time));
			} else {
				AppHelper.sendContentMessage(friendId, 10, String.valueOf(0));
			}

		}
		this.finish();
	}

	@Override
	public void connect() {
		// Coming back online closes the offline dialog; its dismiss listener checks the connection
		// again.
		if (offlineDialog != null && offlineDialog.isShowing()) {
			offlineDialog.dismiss();
		}
	}

	@Override
	public void disconnect() {
		// The dialog is posted to uiHandler rather than shown here, and not at all while the
		// screen is finishing or closing.
		if (!this.isFinishing()) {
			online = false;
			if (!closing) {
				uiHandler.post(offlineDialogTask);
			}
		}
	}

	protected boolean online = true;
	protected Runnable offlineDialogTask = new Runnable() {

		@Override
		public void run() {
			// Checked again because finishCall may run between posting this task and running it.
			if (closing) {
				return;
			}
			try {
				// Built once and reused for later disconnects.
				if (offlineDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PushTalkCallActivity.this);
					offlineDialog = builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(R.string.string_loocha_ptt_offline_title)).setCancelable(true).create();
					offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissed while still offline, the dialog ends the call.
							if (!ConnectionService.getInstance().isConnected()) {
								PushTalkCallActivity.this.releaseCall();
							}
						}
					});
				}
				if (!online) {
					offlineDialog.setMessage(getString(R.string.string_loocha_ptt_offline_me));
				}
				offlineDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
