/*
 * Measures how long app modules are in use and passes the durations to ClientFuncNewProcessor for
 * upload. loadStatistics fills the static map from a JSON asset that maps module names to server
 * module ids. startRecord and endRecord look up a StatisticModel's name in that map and time the
 * interval between them for each id. uploadStatistics asks the processor to send the collected
 * data and then clear it.
 */
package com.teltano.loochadroid.service;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.ClientFuncNewProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {
	public static final String TAG = StatisticManager.class.getSimpleName();
	
	/**
	 * Evaluated in int arithmetic; 259200000 fits without overflow.
	 */
	private final long MAX_DURATION  = 3*24*60*60*1000;
	
	/** 存放统计的模块信息对应于服务器模块ID */
	public static Map<String, Long> statistics = new ConcurrentHashMap<String, Long>();
	
	/** 方便模块信息传递 */
	public static void putStatistic(String key, long value) {
		statistics.put(key, value);
	}
	
	/** 初始化统计模块信息 */
	public static void loadStatistics() {
		try {
			long timeStart = System.currentTimeMillis();
			String content = FileUtils.readAssetAsString("text/statistics.txt");
			JSONObject jsonObject = new JSONObject(content);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				// Values must be numeric; a non-numeric value throws, and the loop stops with the
				// earlier keys kept.
				StatisticManager.putStatistic(key, jsonObject.getLong(key));
			}
			long timeEnd = System.currentTimeMillis();
			AppLogger.debug(TAG, new Object[] { " StatisticManager init ===> cost time:", (timeEnd - timeStart), " map:" , StatisticManager.statistics.toString()});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 需要统计的模块说明只需要实现这个方法
	 * ，能方便调用endRecord方法
	 */
	public interface StatisticModel {
		public String getModel();
	}

	private static StatisticManager instance = null;
	private Map<Long,Long> startTimes= null;

	private StatisticManager() {
		super();
		startTimes = new HashMap<Long,Long>();
	}
		
	public static StatisticManager getInstance() {
		if(instance==null)
			instance = new StatisticManager();
		return instance;
	}

	/**
	 * 开始统计点
	 * @param model
	 */
	public void startRecord(StatisticModel model) {
		Long modelId = statistics.get(model.getModel());
		// Names missing from the map are not timed, and only the first start counts until
		// endRecord removes the entry.
		if(modelId != null && !startTimes.containsKey(modelId)) {
			startTimes.put(modelId, System.currentTimeMillis());
		}
	}
	
	/**
	 * 结束统计点
	 * @param model
	 */
	public void endRecord(StatisticModel model) {
		Long modelId = statistics.get(model.getModel());
		if(modelId != null) {
			// The start entry is removed even when the duration is rejected below, so the next
			// startRecord begins afresh.
			Long start = startTimes.remove(modelId);
			long end = System.currentTimeMillis();
			// Skips a missing start or one that is not before now; for example, start 1000 and end
			// 6000 reports 5000 ms for that module id.
			if(start != null && start > 0 && start < end) {
				long duration = end - start;
				if(duration > MAX_DURATION) { // cap at 3 days
					duration = MAX_DURATION;
				}
				ProcessorRegistry.getProcessor(ClientFuncNewProcessor.class).updateNewInfo((long) modelId, duration);
			}
		}
	}
	
	/** 送服务器更新统计数据 */
	public synchronized void uploadStatistics() {
		try {
			ClientFuncNewProcessor processor = ProcessorRegistry.getProcessor(ClientFuncNewProcessor.class);
			// Clearing follows loading, so a connection, server or response-code exception skips
			// clearNewInfo.
			processor.loadNewInfo();
			processor.clearNewInfo();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (ServerResponseException e) {
			e.printStackTrace();
		} catch (ResponseCodeException e) {
			e.printStackTrace();
		}
	}
}
