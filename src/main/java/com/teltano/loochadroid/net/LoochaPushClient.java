/*
 * Wraps a push connection object loaded at runtime from loochaxmpp.jar and exposes it as a
 * process-wide singleton. The first getInstance call loads the class, configures server and
 * keep-alive, and registers observers. Those observers send incoming packets to
 * AsmackPacketProcessFactory, byte counts to FlowControlCollector and disconnects to
 * ConnectionService.reconnect. If loading fails the field stays null, every public method does
 * nothing, and the boolean methods return false.
 */
package com.teltano.loochadroid.net;

import android.os.Build;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.AsmackPacketProcessFactory;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DexLoader;
import com.teltano.loochadroid.utils.FlowControlCollector;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

/**
 * @ClassName: LoochaPushClient
 * @Description: 连接推送服务器（xmpp服务器）client
 *               使用单例模式，通过调用getInstance()方法获取公用client对象
 *               例如在UI线程任何地方启动push连接,需要在工作线程中，调用startPushClient()函数，
 *               退出程序调用freePushClient()进行资源释放
 *
 */
public class LoochaPushClient {

	private static LoochaPushClient instance = null;

	private PushConnectionIf mPushConnect;

	/**
	 * Computed once when the class loads; for example release 10 with SDK 29 gives
	 * "#ANDROID#10_29#" followed by the short app id, "_" and the version name.
	 */
	private final static String SESSION_ID_COMMON = "#ANDROID#" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "#"
			+ AppHelper.getShortAppId() + "_" + AppHelper.getAppVersionName();
	private final static String LIB_NAME = "loochaxmpp.jar";

	/**
	 * 单例模式获取LoochaPushClient对象
	 */
	public synchronized static LoochaPushClient getInstance() {
		// Because the method is synchronized, concurrent first callers still get one instance, and
		// the library load runs on whichever thread arrives first.
		if (instance == null) {
			instance = new LoochaPushClient();
		}
		return instance;
	}

	/**
	 * 私有构造器
	 */
	private LoochaPushClient() {
			// A failed load is only printed, leaving mPushConnect null so the setup below is
			// skipped.
			try {
				initDex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (mPushConnect != null) {
			// parseInt throws if the stored port is not a decimal number. The keep-alive value is
			// read only here, so a later switch between Wi-Fi and mobile does not change it.
			mPushConnect.initPushConfiguration(LoochaSettings.getXmppServerIp(), Integer.parseInt(LoochaSettings.getXmppServerPort()),
					LoochaSettings.getXmppServiceName(), getKeepAliveTimeout());
			mPushConnect.addPubObserver(new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// data must be a String[] with at least two entries, sender id first and
					// message second.
					String[] dataModel = (String[]) data;
					String id = dataModel[0];
					String msg = dataModel[1];
					AsmackPacketProcessFactory.getInstance().dispatch(id, msg);
				}
			});
			mPushConnect.addStatsObserver(new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					Object[] dataModel = (Object[]) data;
					// data must be an Object[] of a Boolean direction and an Integer byte count;
					// the count fills the sent slot when true and the received slot otherwise,
					// with 0 in the other.
					boolean isSend = (Boolean) dataModel[0];
					int bytes = (Integer) dataModel[1];

					FlowControlEntity entity;
					if (isSend) {
						entity = new FlowControlEntity(4, null, bytes, 0L, LoochaSettings.simAvailable);
					} else {
						entity = new FlowControlEntity(4, null, 0L, bytes, LoochaSettings.simAvailable);
					}
					FlowControlCollector.getInstance().addEntity(entity);
				}
			});
			mPushConnect.addDisconnectObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					ConnectionService.getInstance().reconnect();
				}
			});
		}
	}

	private void initDex() throws Exception {
		// A loaded class that does not implement PushConnectionIf fails the cast, and the
		// constructor catches that too.
		mPushConnect = (PushConnectionIf) DexLoader.getInstance().loadClass2(LIB_NAME, "com.teltano.loochadroid.net.impl.PushConnection");
	}

	/**
	 * 获取连接keepAlive心跳超时时间 wifi 5分钟， 3g、 4g、 2g 10分钟
	 */
	private int getKeepAliveTimeout() {
		// WIFI时连接5分钟，非WIFI10分钟
		return NetworkUtils.isWifi(BaseApplication.getInstance()) ? 1000 * 60 * 5 : 1000 * 60 * 10;
	}

	/**
	 * 启动push连接
	 * 
	 * @return boolean 是否建立连接
	 */
	public boolean startPushClient() throws Exception {
		// Stays false unless startPushConnect returns without throwing; its exceptions are logged
		// and swallowed.
		boolean flag = false;
		if (mPushConnect != null) {
			String sDeviceType = "#" + ServerSetting.getServerDeviceId();
			String sDeviceModel = "#android_phone";
			try {
				// Encoding keeps spaces out of the session id, e.g. "Pixel 5" becomes "#Pixel+5";
				// if encoding fails, "#android_phone" stays.
				sDeviceModel = "#" + URLEncoder.encode(Build.MODEL, "utf-8");// 进行urlEncode编码
			} catch (Exception ignored) {
			}
			AppLogger.logDaily("XMPPLOGIN", " start xmpp connect ===> first: ", LoochaSettings.firstLaunch);
			String sSessionID = "RC" + SESSION_ID_COMMON + sDeviceType + sDeviceModel;
			// Only the first call while firstLaunch is set uses the "RCv2" prefix; the flag is
			// cleared before connecting, so a failed attempt still uses it up.
			if (LoochaSettings.firstLaunch) {
				LoochaSettings.firstLaunch = false;
				sSessionID = "RCv2" + SESSION_ID_COMMON + sDeviceType + sDeviceModel;
			}

			Mode onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.getMode();
			// Any stored value other than the INVISIBLE or DND names keeps ONLINE, which maps to
			// Mode.chat.
			if (LoochaSettings.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString())) {
				onlineMode = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.getMode();
			} else if (LoochaSettings.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.DND.toString())) {
				onlineMode = PushToTalkPresence.LoochaOnlineMode.DND.getMode();
			}
			AppLogger.logDaily("XMPPLOGIN", " xmpp session id : ", sSessionID);
			String account, password;
			if (LoochaSettings.isLoggedIn()) { // 已登录用户
				account = LoochaSettings.getLoginOrAutoUserId(true);
				password = LoochaSettings.getPassword();
			} else { // 目前游客非登录状态也走此逻辑
				account = LoochaSettings.getVisitorAnonymousId();
				password = LoochaSettings.getDeviceId();
			}

			try {
				mPushConnect.startPushConnect(account, password, sSessionID, onlineMode.toString());
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.logDaily("XMPPLOGIN", " connect error : ", e.toString());
			}
			AppLogger.logDaily("XMPPLOGIN", " xmpp connect result ===> ", flag);
		} else {
			AppLogger.logDaily("XMPPLOGIN", " xmpp connect ===> PushConnect is null");
		}

		return flag;
	}

	/**
	 * 释放进程资源
	 */
	public void freePushClient() {
		if (mPushConnect != null) {
			try {
				// Errors are printed and swallowed; the singleton and its loaded connection object
				// are kept.
				mPushConnect.stopPushConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送PING包等待回应信息
	 * 
	 * @param forceConnect
	 *            是否强制重连
	 */
	public boolean doKeepAlive(boolean forceConnect) {
		boolean result = false;
		if (mPushConnect != null) {
			// The second argument is a fixed 20000 on every call.
			result = mPushConnect.doKeepAlive(forceConnect, 1000 * 20);
		}
		return result;
	}

	/**
	 * 把数据内容msg发送给用户id=id
	 * 
	 * @parm id 接收方账号
	 * @parm msg 发送消息内容
	 */
	public void sendChat(String id, String msg) {
		if (mPushConnect != null) {
			mPushConnect.sendChat(id, msg);
		}
	}

	/**
	 * 发送当前用户在线状态
	 * 
	 * @param mode
	 *            在线状态
	 */
	public void sendPresence(Mode mode) {
		if (mPushConnect != null) {
			mPushConnect.sendPresence(mode.toString());
		}
	}

	/**
	 * 给固定用户发送当前用户在线状态
	 * 
	 * @param userId
	 *            接受消息方
	 * @param mode
	 *            在线状态
	 */
	public void sendPresence(String userId, Mode mode) {
		if (mPushConnect != null) {
			mPushConnect.sendPresence(userId, LoochaSettings.getXmppServiceName(), mode.toString());
		}
	}

	/**
	 * 添加聊天获得到消息推送观察者
	 * 
	 * @parm o 观察者
	 */
	public void addChatObserver(Observer o) {
		if (mPushConnect != null) {
			// If the library did not load, the observer is silently dropped and never added later.
			mPushConnect.addChatObserver(o);
		}
	}

	/**
	 * 删除聊天收到消息推送观察者
	 * 
	 * @param o
	 *            观察者
	 */
	public void deleteChatObserver(Observer o) {
		if (mPushConnect != null) {
			mPushConnect.deleteChatObserver(o);
		}
	}
}
