/*
 * Data-usage screen with two charts, one for mobile data and one for Wi-Fi. showLoading inflates
 * the layout and calls reloadData, which cancels any running FlowLoadTask and starts a new one.
 * The task sorts the weekly usage items by timestamp, builds per-day series and x-axis labels, and
 * pushes them into both charts. Then, on the UI thread, it fills the total and day-count texts and
 * redraws the charts. The group's key is appended to the totals as the unit.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FloatTotals;
import com.teltano.loochadroid.cachebean.FloatTotalsGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.FlowControlProcessor;
import com.teltano.loochadroid.ui.controls.ChartControl;
import com.teltano.loochadroid.utils.DateUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量
 **/
public class ActCampusFlowChart extends SecondaryPageActivity {
	private ChartControl chart3g;
	private ChartControl chartWifi;
	private TextView total3gText;
	private TextView totalWifiText;
	private TextView remind3gText;
	private TextView remindWifiText;
	private FlowLoadTask loadTask;

	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(getString(R.string.str_settings_traffic));
		return null;
	}

	@Override
	protected void showLoading() {
		View action = LayoutInflater.from(this).inflate(R.layout.layout_campus_flow_chart, null);
		chart3g = (ChartControl) action.findViewById(R.id.id_campus_chart_3g);
		chartWifi = (ChartControl) action.findViewById(R.id.id_campus_chart_wifi);
		total3gText = (TextView) action.findViewById(R.id.id_campus_flow_total_3g);
		totalWifiText = (TextView) action.findViewById(R.id.id_campus_flow_total_wifi);
		remind3gText = (TextView) action.findViewById(R.id.id_campus_chart_3g_remind);
		remindWifiText = (TextView) action.findViewById(R.id.id_campus_chart_wifi_remind);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		addRelativePageView(action, params);
		reloadData();
	}

	public void reloadData() {
		// Only one load runs at a time: a task that has not been cancelled is cancelled, with
		// interruption allowed, before its replacement starts.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loadTask = new FlowLoadTask();
		loadTask.execute();
	}

	private class FlowLoadTask extends AsyncTask<Void, Void, FloatTotalsGroup> {

		@Override
		protected FloatTotalsGroup doInBackground(Void... params) {
			FloatTotalsGroup flowGroup = FlowControlProcessor.getInstance().getWeeklyUsage();
			if (flowGroup != null) {
				FlowComparator comparator = new FlowComparator();
				if (flowGroup.items != null) {
					// Sorts by timestamp.
					Collections.sort(flowGroup.items, comparator);
					List<Float> result3GSent = new ArrayList<Float>();
					List<Float> result3GTotal = new ArrayList<Float>();
					List<Float> resultWifiSent = new ArrayList<Float>();
					List<Float> resultWifiTotal = new ArrayList<Float>();
					Map<Integer, String> xAxisMap = new HashMap<Integer, String>();
					int flowCount = flowGroup.items.size();
					// Label spacing: with 7 items ratio is 2 and labels go at indexes 0, 2, 4 and
					// 6. With fewer than 3 items ratio is 0 and every point gets a label.
					int ratio = flowCount / 3;
					for (int i = 0; i < flowCount; i++) {
						FloatTotals flowTotals = flowGroup.items.get(i);
						// Each chart gets two series per day. For mobile these are secondValue
						// alone and secondValue plus fourthValue; for Wi-Fi, firstValue alone and
						// firstValue plus thirdValue.
						result3GSent.add(flowTotals.secondValue);
						result3GTotal.add(flowTotals.secondValue + flowTotals.fourthValue);
						resultWifiSent.add(flowTotals.firstValue);
						resultWifiTotal.add(flowTotals.firstValue + flowTotals.thirdValue);
						// The ratio != 0 test keeps i % ratio from dividing by zero; the else
						// branch labels every point instead.
						if (ratio != 0 && i % ratio == 0) {
							xAxisMap.put(i, DateUtils2.getMonthDayString(ActCampusFlowChart.this, flowTotals.timestamp));
						} else if (ratio == 0) {
							xAxisMap.put(i, DateUtils2.getMonthDayString(ActCampusFlowChart.this, flowTotals.timestamp));
						}
					}
					String unit = flowGroup.key;
					// The charts receive their data here on the background thread; they are
					// redrawn later with postInvalidate in showFlowData.
					if (chart3g != null) {
						chart3g.setData(result3GSent, result3GTotal, unit);
						chart3g.setXAxisText(xAxisMap);
					}
					if (chartWifi != null) {
						chartWifi.setData(resultWifiSent, resultWifiTotal, unit);
						chartWifi.setXAxisText(xAxisMap);
					}
				}

			}
			return flowGroup;
		}

		@Override
		protected void onPostExecute(FloatTotalsGroup result) {
			showFlowData(result);
		}

		protected void showFlowData(FloatTotalsGroup result) {
			if (result != null) {
				String key = result.key;
				// The group's minValue is shown as the mobile total and maxValue as the Wi-Fi
				// total, each rounded to two places before the key is appended; for example,
				// 12.345 becomes 12.35.
				total3gText.setText(ActCampusFlowChart.this.getResources().getString(R.string.str_settings_flow_month, roundToTwo(result.minValue) + key));
				totalWifiText.setText(ActCampusFlowChart.this.getResources().getString(R.string.str_settings_flow_month, roundToTwo(result.maxValue) + key));
			}
			// The day counts come from each chart's getCount, read after setData has already run
			// in the background.
			if (chart3g != null) {
				remind3gText.setText(ActCampusFlowChart.this.getResources().getString(R.string.str_settings_flow_days, chart3g.getCount()));
				chart3g.postInvalidate();
			}
			if (chartWifi != null) {
				remindWifiText.setText(ActCampusFlowChart.this.getResources().getString(R.string.str_settings_flow_days, chartWifi.getCount()));
				chartWifi.postInvalidate();
			}
		}

		/**
		 * Half-up rounding to two decimals through BigDecimal; for example, 3.14159 gives 3.14.
		 */
		private float roundToTwo(float source) {
			BigDecimal bd = new BigDecimal(source);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.floatValue();
		}
	};

	/**
	 * Orders FloatTotals ascending by timestamp, using the difference of the two timestamps.
	 * Elements of any other type throw ClassCastException from the casts.
	 */
	public static class FlowComparator implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			FloatTotals flowFirst = (FloatTotals) first;
			FloatTotals flowSecond = (FloatTotals) second;
			return (int) (flowFirst.timestamp - flowSecond.timestamp);
		}

	}
}
