/*
 * Supplies a server-adjusted clock: getCurrentTime returns local time plus an offset that
 * requestTime measures against the download host. When the last successful sync is more than ten
 * minutes old, or the local clock has moved behind it, a RequestThread is submitted to
 * LoochaExecutor and the old offset is used until it finishes. The static syncing flag stops a
 * second request from starting meanwhile and is reset in a finally block.
 */
package com.teltano.loochadroid.service;

import android.util.Log;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.InetAddress;

public class SntpTimeService {
	private static SntpTimeService instance = new SntpTimeService();
	/**
	 * Zero until the first success, so the first call always starts a sync and returns plain local
	 * time.
	 */
	private long lastSyncTime = Long.valueOf(0);
	private long timeOffset = Long.valueOf(0);
	private static boolean syncing = false;

	public static SntpTimeService getInstance(){
		return instance;
	}

	private SntpTimeService(){
		Log.i("SntpClient", "Constuctor runs");
	}

	public boolean requestTime(int timeout) {
		try {
			String host = "http://" + InetAddress.getByName(LoochaSettings.downloadHost).getHostAddress();
			long start = System.currentTimeMillis();
			long time = HttpManager.getInstance().fetchServerTime(host);
			long now = System.currentTimeMillis();
			// Positive when the server is ahead: server 10:00:05 against local 10:00:00 gives
			// +5000 ms. Request latency is not subtracted.
			timeOffset = time-now;
			AppLogger.debug("SntpClient", new Object[]{"start ",DateUtils2.formatWithPattern(start,"MM-dd HH:mm:ss")});
			AppLogger.debug("SntpClient", new Object[]{"now ",DateUtils2.formatWithPattern(now,"MM-dd HH:mm:ss")});
			AppLogger.debug("SntpClient", new Object[]{"time ",DateUtils2.formatWithPattern(time,"MM-dd HH:mm:ss")});
			AppLogger.debug("SntpClient", new Object[]{"new time ",DateUtils2.formatWithPattern(now+timeOffset,"MM-dd HH:mm:ss")});
		} catch (Exception e) {
			AppLogger.debug("SntpClient", new Object[]{"request time failed: " , e});
			return false;
		}

		AppLogger.debug("SntpClient", new Object[]{"request time succeeded"});
		return true;
	}

	class RequestThread implements Runnable {
		public void run() {
			try {
				if(requestTime(20000)){
					// Only a success updates the sync time, so a failure is retried on the next
					// call.
					lastSyncTime = System.currentTimeMillis();
				}
			} finally {
				syncing = false;
			}
		}
	}

	public long getCurrentTime(){
		if(!syncing){
			long timeDiff = System.currentTimeMillis()-lastSyncTime;
			// 10*60*1000 is 600000 ms.
			if(timeDiff<0||timeDiff>10*60*1000){
				syncing = true;
				RequestThread task = new RequestThread();
				LoochaExecutor.getInstance().submit(task);
			}
			Log.i("NtpTime", "timeDiff = " + timeOffset);
		}
		return System.currentTimeMillis()+timeOffset;
	}
}
