/*
 * Background service that watches for network sharing, logs the user out of the portal and ends
 * the app's process. A polling thread checks the Wi-Fi hotspot state and USB tethering through
 * reflection every five seconds. When either is active, it posts message 1 to a handler that shows
 * a Toast and calls exitByPrivateOnline. A Bluetooth connection broadcast calls the same exit
 * directly. The exit reads the username and session id from the static userInfo or the loginInfo
 * preferences, sends a code=6 request when Wi-Fi is up, waits two seconds and kills the process.
 */
package com.seltevo.portalclient.service;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import org.apache.commons.logging.LogFactory;
import com.seltevo.portalclient.model.RequestModel;
import com.seltevo.portalclient.util.Config;
import com.seltevo.portalclient.util.HttpUtil;

public class GuardPrivateService extends Service {
	/**
	 * Returned by getWifiApState when the reflective lookup or call throws.
	 */
	public static final int STATE_FAILED = -1;
	/**
	 * Compared with the value that getWifiApState obtains; the polling loop treats only this value
	 * as an active hotspot.
	 */
	public static final int WIFI_AP_STATE_ENABLED = 13;
	ConnectivityManager connectivityManager;
	WifiManager wifiManager;
	private SharedPreferences sharedCheckState;// 记住密码设置文件
	private SharedPreferences loginFile;
	/**
	 * Shared by all instances. getSessionId and getUsername prefer its non-empty values over the
	 * stored login preferences, and exitByPrivateOnline clears it.
	 */
	public static RequestModel userInfo;

	protected final transient org.apache.commons.logging.Log logger = LogFactory.getLog(this.getClass());
	// 多线程相关
	private Thread mThread = null;

	// 判断是否通过USB连接共享网络
	public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only a battery-change broadcast whose plugged extra equals 1 triggers the exit; a
			// missing extra reads as 0 and is ignored.
			if (action.equals("android.intent.action.BATTERY_CHANGED")) {
				int state = intent.getIntExtra("plugged", 0);
				logger.debug("Battery==state===" + state);
				if (state == 1) {
					// 退出掌上大学
					exitByPrivateOnline();
				}
			}
		}
	};

	public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any Bluetooth device link ends the session at once, without waiting for the polling
			// thread.
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))// 当设备连接时
			{
				logger.debug("Battery==ACTION_ACL_CONNECTED===");
				// 退出掌上大学
				exitByPrivateOnline();

			}
		}
	};
	private Binder binder = new GuardPrivateBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		wifiManager = (WifiManager) getSystemService("wifi");
		connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		logger.debug("GuardPrivateService==onCreate==");
		IntentFilter ift = new IntentFilter();
		ift.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		// Only the Bluetooth receiver is registered here.
		registerReceiver(bluetoothReceiver, ift);

		// The polling thread starts once per onCreate. onDestroy interrupts it, which ends the
		// loop.
		mThread = new Thread(mRunnable);
		mThread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.debug("GuardPrivateService==onDestroy==");
		// Interrupting ends the polling loop, and removeMessages drops any exit request it already
		// queued so that request does not run after destruction.
		mThread.interrupt();
		myHandler.removeMessages(1);
		// Failures while unregistering, such as for a receiver that was never registered, are
		// logged and ignored; the Bluetooth receiver is removed first, so it is released even
		// then.
		try {
			unregisterReceiver(bluetoothReceiver);
			unregisterReceiver(usbReceiver);
		} catch (Exception e) {
			logger.debug("unregisterReceivered ===========");
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Lets a bound client in the same process get the running service instance directly.
	 */
	public class GuardPrivateBinder extends Binder {
		public GuardPrivateService getService() {
			return GuardPrivateService.this;
		}
	}

	// 设置复选框状态
	public void setCheckState(boolean state) {
		try {
			// Stores the flag under the key checked in the CHECK_STATE preferences; commit writes
			// synchronously, and any exception is printed and otherwise ignored.
			sharedCheckState = this.getSharedPreferences("CHECK_STATE", Activity.MODE_WORLD_READABLE);
			Editor editor = sharedCheckState.edit();
			editor.putBoolean("checked", state);
			editor.commit();
			logger.debug("setCheckState===设置状态==state==" + state);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取真实地址
	 */
	public String getRealUrl() {
		String removePrivateUrl = "";
		// The static Config.realUrl wins when non-empty. Otherwise the value saved under
		// Config.realUrlKey in loginInfo is used, and an empty string results when neither exists.
		if (Config.realUrl != null && !Config.realUrl.isEmpty()) {
			removePrivateUrl = Config.realUrl;
		} else {
			// loginFile is opened lazily and reused by getSessionId and getUsername.
			if (loginFile == null) {
				loginFile = this.getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);
			}
			removePrivateUrl = loginFile.getString(Config.realUrlKey, "");

		}
		return removePrivateUrl;
	}

	/**
	 * 获取本机ip地址
	 */
	public int getLocalIpAddress() {
		// Returns the Wi-Fi address as the platform int, with the low byte holding the first
		// octet; intToIp turns it into text.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getIpAddress();
	}

	/**
	 * 将获取的int转为真正的ip地址
	 * 
	 * @param ipInt
	 */
	public String intToIp(int ipInt) {
		return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "."
				+ ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
	}

	/**
	 * 字节序
	 * 
	 * @param bint
	 */
	public static int ntol(int bint) {
		// Reverses the byte order: 0x0100A8C0 becomes 0xC0A80001, so the low input byte ends up as
		// the high output byte.
		int b1 = (bint >> 0) & 0xff;
		int b2 = (bint >> 8) & 0xff;
		int b3 = (bint >> 16) & 0xff;
		int b4 = (bint >> 24) & 0xff;
		int lint = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
		return lint;
	}

	/**
	 * 获取sessionId
	 */
	public String getSessionId() {
		String sessionIdMem = "";
		// Same fallback as getUsername: the in-memory value if it is non-empty, else the sessionId
		// stored in loginInfo, else an empty string.
		if (userInfo != null && userInfo.getSessionId() != null && !userInfo.getSessionId().isEmpty()) {
			sessionIdMem = userInfo.getSessionId();
		} else {
			if (loginFile == null) {
				loginFile = this.getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);
			}
			sessionIdMem = loginFile.getString("sessionId", "");

		}
		return sessionIdMem;
	}

	/**
	 * 获取用户名
	 */
	public String getUsername() {
		String username = "";
		if (userInfo != null && userInfo.getUsername() != null && !userInfo.getUsername().isEmpty()) {
			username = userInfo.getUsername();
		} else {
			if (loginFile == null) {
				loginFile = this.getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);
			}
			username = loginFile.getString("username", "");

		}
		return username;
	}

	/**
	 * 退出掌上大学：向服务器发出退出登录请求并结束进程
	 */
	public void exitByPrivateOnline() {
		// Clearing userInfo first makes getUsername and getSessionId below read from the stored
		// login preferences.
		userInfo = null;
		String username = "";
		loginFile = this.getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);
		try {
			logger.debug("exitByPrivateOnline========step1===");
			username = getUsername();
			logger.debug("exitByPrivateOnline========step22==username=" + username);
			logger.debug("exitByPrivateOnline退出登录并返回登录界面时，检查网络连接情况");
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null NetworkInfo or any failure in the request lands in the catch below, and the
			// process is still killed afterwards.
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// The logout request is sent only while Wi-Fi is connected or connecting; otherwise
			// the method goes straight to the delay and kill.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				// The request sends code=6 with the username and the dotted Wi-Fi address to wf.do
				// under the real URL, along with the session id; the reply is only logged.
				logger.debug("网络连接正常，向服务器发出退出登录请求，并返回到界面请求");
				// 退出登录
				logger.debug("==exitByPrivateOnline==" + this.getRealUrl() + "/wf.do?code=6&username=" + username
						+ "&clientip=" + this.intToIp(getLocalIpAddress()));
				// 调用Portal退出接口退出登录
				String resultLogOut = HttpUtil.sendRequest(this.getRealUrl() + "/wf.do?",
						this.getSessionId(),
						"code=6&username=" + username + "&clientip=" + this.intToIp(getLocalIpAddress()));
				logger.debug(username + "exitByPrivateOnline退出程序返回登录页面调用服务器结果：" + resultLogOut);
				// The stored checked flag is cleared only after a logout request was sent.
				setCheckState(false);
			}
		} catch (Exception e) {
			logger.error(username + "exitByPrivateOnline退出程序返回登录页面发生异常" + e);
		}
		try {
			// The two-second pause runs whether or not the request succeeded, and an interrupt
			// during it is ignored.
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		// Ends this app's own process, so the service and its polling thread stop with it and
		// nothing after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Return Wi-Fi Tethering status (STATE_ENABLED, STATE_DISABLED, etc
	 * defined in WifiManager)
	 * 
	 * @see WifiManager
	 * @return one of predefined WifiManager.WIFI_AP_STATE_XXXX states or -1
	 *         state as a error condition.
	 */
	public int getWifiApState() {
		try
		{
			// Calls getWifiApState on WifiManager by name through reflection; a missing method, an
			// access error or a bad cast all yield STATE_FAILED.
			return ((Integer) wifiManager.getClass().getMethod("getWifiApState")
					.invoke(wifiManager))
					.intValue();

		}
		catch (Exception e)
		{
			logger.warn("Cannot get WiFi AP state", e);
			return STATE_FAILED;
		}
	}

	// WIFI共享请求序列
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				logger.debug("handleMessage runing==");
				Toast.makeText(getApplicationContext(), "掌上大学禁止网络共享，请重新登录！", Toast.LENGTH_LONG).show();
				exitByPrivateOnline();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass checks the hotspot, then USB tethering, then sleeps five seconds, so both
			// checks can queue a message 1 in the same pass.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (getWifiApState() == WIFI_AP_STATE_ENABLED) {
						logger.debug("WIFI_AP_STATE_ENABLED==");
						Message msg = new Message();
						msg.what = 1;
						myHandler.sendMessage(msg);
					}
					if (getUsbTethered()) {
						logger.debug("UsbTethered==");
						Message msg = new Message();
						msg.what = 1;
						myHandler.sendMessage(msg);
					}
					Thread.sleep(5 * 1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					// The interrupt flag is cleared when sleep throws, so it is set again here to
					// make the while condition end the loop.
					Thread.currentThread().interrupt();
				}
			}
		}
	};

	public boolean getUsbTethered()
	{
		boolean isTethered = false;
		try
		{
			// The result is true as soon as any returned interface equals rndis0, false for an
			// empty array, and false after logging if the reflective call throws.
			String[] tetheredIfaces = (String[]) connectivityManager.getClass().getMethod("getTetheredIfaces")
					.invoke(connectivityManager);
			for (int i = 0; i < tetheredIfaces.length; ++i)
			{
				if ("rndis0".equals(tetheredIfaces[i]) || tetheredIfaces[i] == "rndis0")
				{
					isTethered = true;
					return isTethered;
				}
			}
			return isTethered;
		}
		catch (Exception e)
		{
			logger.warn("getTetherInfo==", e);
		}

		return isTethered;
	}
}
