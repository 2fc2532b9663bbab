/*
 * Lists the user's own space messages with short month-day dates, and puts a year and month header
 * on one item per month. changeCursor first scans the new cursor and records, for each yyyyMM key,
 * the greatest _update_time, then passes the cursor to the parent. bindView shows the header only
 * on a row whose time equals the maximum for its month. The map is replaced whole on each
 * changeCursor, so headers follow the latest cursor given to it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class AdapterSpaceMessageMonthable extends AdapterSpaceMessage {
	/**
	 * Maps a yyyyMM key to the largest update time seen for that month in the current cursor.
	 */
	private Map<String, Long> latestByMonth = new HashMap<String, Long>();
	public AdapterSpaceMessageMonthable(Context context) {
		super (context, R.layout.layout_space_message_item_monthable);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent's newView creates the ViewHolder, and the month header views are then added
		// to it.
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.monthHeaderView = view.findViewById(R.id.id_campus_message_item_group);
		holder.yearView = (TextView) view.findViewById(R.id.id_campus_message_item_year);
		holder.monthView = (TextView) view.findViewById(R.id.id_campus_message_item_month);
		return view;
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		// The map has to be rebuilt before the parent takes the cursor, because rebinding may
		// follow at once and would otherwise read the old months.
		updateLatestByMonth(cursor);
		super.changeCursor(cursor);
	}
	
	/**
	 * An empty or null cursor leaves an empty map, so no row gets a header; the scan moves the
	 * cursor, which the parent repositions before each bind.
	 */
	private void updateLatestByMonth(Cursor c) {
		AppLogger.debug("AdapterSpaceMessageMonthable", "c begin");
		Map<String, Long> latest = new HashMap<String, Long>();
		if (null != c) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String sz = c.getString(c.getColumnIndex("_update_time"));
				try {
					long value = Long.parseLong(sz);
					DateUtils2.formatWithPattern(Long.parseLong(sz), "MM-dd");
					String key = DateUtils2.formatWithPattern(value, "yyyyMM");
					Long current = latest.get(key);
					// For two rows in the same month with times A less than B, B is kept; rows
					// with equal maximum times both show the header.
					if (null == current || current < value) {
						latest.put(key, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
		}
		AppLogger.debug("AdapterSpaceMessageMonthable", "c end");
		latestByMonth = latest;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
		String sTime = cursor.getString(cursor.getColumnIndex("_update_time"));
		// -1 marks a time that failed to parse, and isLastOfMonth returns false for it.
		long updateCorrent = -1;
		String time = "";
		try {
			updateCorrent = Long.parseLong(sTime);
			time = DateUtils2.formatWithPattern(Long.parseLong(sTime), "MM-dd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
		String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));
		String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
		String voiceDur = cursor.getString(cursor.getColumnIndex("_voice_duration"));
		int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
		String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
		long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
		int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
		int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
		int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
		String thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		String thumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
		int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
		int state = cursor.getInt(cursor.getColumnIndex("_status"));
		int preferCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
		int forwardCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
		
		holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, cursor.getPosition());
		int position = cursor.getPosition();
		holder.groupView.setTag(com.teltano.loochadroid.R.id.position,position);
		// Hidden first because a recycled view may still show the header from an earlier row.
		holder.monthHeaderView.setVisibility(View.GONE);
		if (state == -1) {
			holder.timeView.setText(getContext().getString(R.string.sp_posting));
		} else if (state == 1) {
			holder.timeView.setText(getContext().getString(R.string.sp_post_fail));
		} else {
			holder.timeView.setText(time);
		}
		if (isLastOfMonth(updateCorrent)) {
			holder.monthHeaderView.setVisibility(View.VISIBLE);
			String year = DateUtils2.formatWithPattern(updateCorrent, "yyyy");
			String month = DateUtils2.formatWithPattern(updateCorrent, "MM");
			holder.yearView.setText(year);
			// The month digits, for example "03", are inserted into the localized month_suffix
			// format.
			holder.monthView.setText(getContext().getString(R.string.month_suffix, month));
		}
		holder.contentHolder.bindMessage(spaceId, textMessage, voiceUrl, voiceDur, musicCount, musicName, musicSize, musicState, locale, musicInfo, contactCount, photoCount, videoCount
				, thumbUrl1, thumbUrl2, fileCount, state);
		// Unlike the hall list, the counts appear as bare numbers with no label text.
		holder.commentView.setText(commentCount);
		holder.preferView.setText(String.valueOf(preferCount));
		holder.forwardView.setText(String.valueOf(forwardCount));
	}
	/**
	 * Formats the time to its month key and compares it with the stored maximum; an unknown key or
	 * the -1 marker returns false.
	 */
	private boolean isLastOfMonth(long update) {
		if (update != -1) {
			String key = DateUtils2.formatWithPattern(update, "yyyyMM");
			Long current = latestByMonth.get(key);
			if (null != current) {
				return current == update;
			}
		}
		return false;
	}

	/**
	 * Every item here uses the same fixed title, whatever the cache holds.
	 */
	@Override
	protected String getItemTitle(CacheContent cache) {
		return getContext().getString(R.string.myspace);
	}
}
