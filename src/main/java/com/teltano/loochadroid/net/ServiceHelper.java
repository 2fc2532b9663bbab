/*
 * Schedules a repeating alarm whose broadcast carries this class's canonical name as its action,
 * and receives that broadcast to wake ConnectionService. One lazily created AlarmRestart holds the
 * context and intent; the static methods are synchronized on the class and each calls init first,
 * so they can be called in any order.
 */
package com.teltano.loochadroid.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

//push消息闹钟重启服务
public class ServiceHelper extends BroadcastReceiver {

	private static final String LOG_TAG = ServiceHelper.class.getSimpleName();
	private static ServiceHelper.AlarmRestart alarmRestart = null;
	public static final String KEEP_ALIVE_ACTION = ServiceHelper.class.getCanonicalName();

	/**
	 * 
	 * 初始化AlarmManger对象
	 */
	public synchronized static void init() {
		if (alarmRestart == null) {
			alarmRestart = new AlarmRestart();
		}
	}

	/**
	 * 
	 * 启动闹钟提醒
	 * 
	 * @param alarmTimeOut
	 *            闹钟提醒时间间隔
	 */
	public synchronized static void startAlarm(long alarmTimeOut) {
		init();
		// Cancelling first makes a new interval replace the old schedule; e.g. startAlarm(300000)
		// first fires 300000 ms from now.
		alarmRestart.stopAlarmManager();

		AppLogger.info(LOG_TAG, "start alarm ", alarmTimeOut);
		alarmRestart.startAlarmManger(alarmTimeOut);
	}

	/**
	 * 
	 * 停止闹钟提醒
	 */
	public synchronized static void stopAlarm() {
		init();
		AppLogger.info(LOG_TAG, "stop alarm");
		alarmRestart.stopAlarmManager();
	}
	

	private static class AlarmRestart {
		private Intent intent;
		private AlarmManager mAlarmManager;
		private Context context;

		public AlarmRestart() {
			context = AppHelper.getAppContext();
			intent = new Intent(KEEP_ALIVE_ACTION);
			AppLogger.debug(LOG_TAG, "Intent ", KEEP_ALIVE_ACTION);
		}

		/**
		 * AlarmManager.RTC uses wall-clock time and does not wake a sleeping device, so delivery
		 * can be late.
		 */
		private void startAlarmManger(long alarmTimeOut) {
			// 创建定时事件
			PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// 开启循环定时事件
			mAlarmManager.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + alarmTimeOut, alarmTimeOut, pendIntent);
		}

		/**
		 * 停止闹铃发送
		 */
		public void stopAlarmManager() {
			// Same request code 0 and same intent give a PendingIntent matching the scheduled one,
			// which cancel requires.
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// 创建定时事件
			PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			// 取消其他定时提醒
			mAlarmManager.cancel(pendIntent);
		}
	}

	/**
	 * 
	 * 闹钟执行事件，唤醒连接服务
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		AppLogger.debug(LOG_TAG, "KeepAlive check - act: ", action);

		if (action != null && action.equals(KEEP_ALIVE_ACTION)) {
			// Cancelling on first delivery means the alarm fires once until startAlarm is called
			// again.
			stopAlarm();
			if (ConnectionService.initDone()) {
				ConnectionService.getInstance().wakeup();
			}
		}
	}
}
