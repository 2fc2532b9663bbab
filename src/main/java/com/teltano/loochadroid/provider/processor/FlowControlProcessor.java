/*
 * Keeps daily network traffic counters in the _flow_control table, with one row per traffic type
 * and local day start. It also summarises the last seven days for a chart. enqueue hands a
 * FlowControlSaveTask to DatabaseHelper.runAsync. The task calls saveEntity, which adds the
 * entity's byte counts to that day's row or inserts a new row. lastWriteTimes remembers the last
 * day written per type so later writes that day can skip the existence query. getWeeklyUsage reads
 * the rows back, buckets them by day in megabytes and totals this month's mobile and wifi bytes.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.FloatTotals;
import com.teltano.loochadroid.cachebean.FloatTotalsGroup;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FlowControlProcessor {

	private static final String logTag = FlowControlProcessor.class.getSimpleName();
	private static final String KEY_TABLE = "_flow_control";
	private static final String KEY_ID = "_id";
	private static final String KEY_TYPE = "_type";
	private static final String KEY_DATE = "_date";
	private static final String KEY_S_SIZE_WIFI = "_s_size_wifi";
	private static final String KEY_R_SIZE_WIFI = "_r_size_wifi";
	private static final String KEY_S_SIZE_MOBILE = "_s_size_mobile";
	private static final String KEY_R_SIZE_MOBILE = "_r_size_mobile";
	private static FlowControlProcessor instance;

	public static FlowControlProcessor getInstance() {
		return instance;
	}

	static {
		// Created eagerly when the class loads, so getInstance never returns null.
		instance = new FlowControlProcessor();
	}

	private FlowControlProcessor() {

	}

	/**
	 * Maps each traffic type to the day start it last wrote; only saveEntity updates it, and it is
	 * empty again after the process restarts.
	 */
	private Map<Integer, Long> lastWriteTimes = new HashMap<>();

	// add record
	public void enqueue(FlowControlEntity entity) throws Exception {
		DatabaseHelper.getInstance().runAsync(new FlowControlSaveTask(entity));
	}

	private void saveEntity(FlowControlEntity entity, SQLiteDatabase db) throws Exception {
		long time = System.currentTimeMillis();
		// Every entry on the same local day gets the same key, so a day's traffic accumulates in
		// one row.
		long now = getDayStart(time);
		int type = entity.type;
		if (rowExists(type, now, db)) {
			AppLogger.debug(logTag, "update ", entity);
			updateRow(entity, type, now, db);
		} else {
			AppLogger.debug(logTag, "insert ", entity);
			insertRow(entity, type, now, db);
		}
		// Recorded after the write, so the next write of this type on the same day goes straight
		// to updateRow.
		lastWriteTimes.put(type, now);
	}

	private void updateRow(FlowControlEntity entity, int type, long now, SQLiteDatabase db) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Adds to the stored counters in SQL (col = col + value); for example, a row holding 100
		// wifi bytes sent plus an entity with 50 becomes 150.
		sql.append("UPDATE ").append(KEY_TABLE).
				append(" SET ").append(KEY_S_SIZE_WIFI).append(" =").append(KEY_S_SIZE_WIFI).append("+").append(entity.sendSizeWifi).append(", ").
				append(KEY_R_SIZE_WIFI).append(" =").append(KEY_R_SIZE_WIFI).append("+").append(entity.receiveSizeWifi).append(",").
				append(KEY_R_SIZE_MOBILE).append("=").append(KEY_R_SIZE_MOBILE).append("+").append(entity.receiveSizeMobile).append(",").
				append(KEY_S_SIZE_MOBILE).append("=").append(KEY_S_SIZE_MOBILE).append("+").append(entity.sendSizeMobile).
				append(" WHERE ").append(KEY_DATE).append("=").append(now).append(" and ").
				append(KEY_TYPE).append("=").append(type);
		db.execSQL(sql.toString()
		);
	}

	private void insertRow(FlowControlEntity entity, int type, long now, SQLiteDatabase db) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(KEY_TABLE).append(" (").
				append(KEY_TYPE).append(", ").
				append(KEY_S_SIZE_WIFI).append(", ").
				append(KEY_R_SIZE_WIFI).append(", ").
				append(KEY_S_SIZE_MOBILE).append(", ").
				append(KEY_R_SIZE_MOBILE).append(", ").
				append(KEY_DATE).
				append(") VALUES (?,?,?,?,?,?)");
		// Values are bound as arguments and stored in the column order listed above.
		db.execSQL(sql.toString(), new String[]{Integer.toString(type),
				Long.toString(entity.sendSizeWifi),
				Long.toString(entity.receiveSizeWifi),
				Long.toString(entity.sendSizeMobile),
				Long.toString(entity.receiveSizeMobile),
				Long.toString(now)}
		);
		AppLogger.debug("FlowControlProcessor","insert is: ",sql.toString());
	}

	private boolean rowExists(int type, long now, SQLiteDatabase db) {

		Long lastWriteTime = lastWriteTimes.get(type);
		// Fast path: when this type was already written today, the row is assumed to exist without
		// a query.
		if (lastWriteTime != null && lastWriteTime == now) {
			return true;
		}

		boolean exists = false;
		Cursor cursor = db.query(
				KEY_TABLE,
				new String[]{KEY_ID},
				KEY_DATE + "=? and " + KEY_TYPE + "=?",
				new String[]{Long.toString(now), Integer.toString(type)},
				null,
				null,
				null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				exists = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}

	public FloatTotalsGroup getWeeklyUsage() {
		FloatTotalsGroup group = new FloatTotalsGroup();
		group.items = new ArrayList<FloatTotals>();
		long now = getDayStart(System.currentTimeMillis());
		long monthStart = getMonthStart(now);
		int thisMonth = getMonthIndex(now);
		// Builds seven empty buckets: index 0 is today and index 6 is six days ago.
		for (int i = 0; i < 7; i++) {
			FloatTotals totals = new FloatTotals();
			totals.timestamp = now - i * 24 * 60 * 60 * 1000;
			totals.label = DateUtils2.formatWithPattern(totals.timestamp, BaseApplication.getInstance().getString(R.string.show_image_date_formate));
			group.items.add(totals);
		}
		float mobileItemTotal = 0;
		float wifiItemTotal = 0;
		// Reads from the month start or the start of the charted week, whichever is earlier, so
		// days of the last week that fall in the previous month are charted too.
		long queryStart = Math.min(monthStart, now - 7L * 24 * 60 * 60 * 1000);
		String sql = "SELECT * FROM " + KEY_TABLE + " WHERE " + KEY_DATE + ">=" + queryStart + " ORDER BY " + KEY_DATE + " ASC";
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Counters are read with getInt and then widened to long.
					long sendWifi = cursor.getInt(cursor.getColumnIndex(KEY_S_SIZE_WIFI));
					long receiveWifi = cursor.getInt(cursor.getColumnIndex(KEY_R_SIZE_WIFI));
					long sendMobile = cursor.getInt(cursor.getColumnIndex(KEY_S_SIZE_MOBILE));
					long receiveMobile = cursor.getInt(cursor.getColumnIndex(KEY_R_SIZE_MOBILE));
					long day = getDayStart(cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
					int monthIndex = getMonthIndex(day);
					// Only rows from the current calendar month add to the monthly totals; on the
					// 3rd, for example, a row from the previous month's 28th is charted but not
					// totalled.
					if (monthIndex == thisMonth) {
						mobileItemTotal += sendMobile + receiveMobile;
						wifiItemTotal += sendWifi + receiveWifi;
					}
					// Whole days between today and the row's day; now - day = 2 × 86,400,000 gives
					// bucket 2. Older rows in this month count toward the totals but not the
					// chart.
					int index = (int) ((now - day) / (24 * 60 * 60 * 1000));
					if (index >= 0 && index < 7) {
						// Bytes become megabytes. The series are: first wifi sent, second mobile
						// sent, third wifi received, fourth mobile received.
						group.items.get(index).addFourth(receiveMobile / 1024f / 1024f);//mobile 接收
						group.items.get(index).addThird(receiveWifi / 1024f / 1024f);//wifi 接受
						group.items.get(index).addSecond(sendMobile / 1024f / 1024f);//mobile 发送
						group.items.get(index).addFirst(sendWifi / 1024f / 1024f);//wifi 发送
					}
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// minValue and maxValue hold this month's mobile and wifi totals in megabytes, not chart
		// bounds.
		group.minValue = mobileItemTotal / 1024f / 1024f;
		group.maxValue = wifiItemTotal / 1024f / 1024f;
		group.key = "M";
		return group;
	}

	/**
	 * Drops the milliseconds, then subtracts the local hour, minute and second; for example,
	 * 14:30:15.250 becomes local midnight of that day.
	 */
	private long getDayStart(long time) {
		time = time - (time % 1000);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		time = time - cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		time = time - cal.get(Calendar.MINUTE) * 60 * 1000;
		time = time - cal.get(Calendar.SECOND) * 1000;
		return time;
	}

	private long getMonthStart(long time) {
		time = time - (time % 1000);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Uses long literals because up to 30 days in milliseconds (2,592,000,000) overflows an
		// int.
		time = time - (cal.get(Calendar.DAY_OF_MONTH) - 1) * 24 * 60 * 60 * 1000L;
		time = time - cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L;
		time = time - cal.get(Calendar.MINUTE) * 60 * 1000L;
		time = time - cal.get(Calendar.SECOND) * 1000L;
		return time;
	}

	private int getMonthIndex(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar months are zero-based, 0–11.
		return cal.get(Calendar.MONTH);
	}

	public static class FlowControlSaveTask extends TaskExecutor.DatabaseTask {

		private FlowControlEntity entity;

		public FlowControlSaveTask(FlowControlEntity entity) {
			this.entity = entity;
		}

		@Override
		public boolean execute() throws Exception {
			// Writes straight to the writable database, without an explicit transaction.
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			FlowControlProcessor.getInstance().saveEntity(entity, db);
			return false;
		}

		@Override
		public int getType() {
			return 1;
		}

	}

}
