/*
 * Notification whose setLatestEventInfo builds its own RemoteViews from the app layout. It fills
 * the icon, title and text only when they are set, and shows the post time as a clock time when it
 * is today and as a date otherwise.
 */
package com.teltano.loochadroid;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.teltano.loochadroid.LoochaBaseModel.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Title: LoochaNotification
 * Description: 通知栏,使用新的样式
 * 
 */

public class LoochaNotification extends Notification {

	/**
	 * Each format is created on first use from the context passed at that time and is then shared
	 * by every instance.
	 */
	private static DateFormat timeFormat;
	private static DateFormat dateFormat;

	@SuppressWarnings("deprecation")
	@Override
	public void setLatestEventInfo(Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent) {
		RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.status_bar_latest_event_content);
		if (this.icon != 0) {
			expandedView.setImageViewResource(R.id.icon, this.icon);
		}
		if (contentTitle != null) {
			expandedView.setTextViewText(R.id.title, contentTitle);
		}
		if (contentText != null) {
			expandedView.setTextViewText(R.id.text, contentText);
		}
		// A when value of 0 leaves the time field as the layout defines it.
		if (when != 0) {
			Date date=new Date(when);
			if (DateUtils.isToday(when)) {
				if (timeFormat == null) {
					timeFormat = android.text.format.DateFormat.getTimeFormat(context);
				}
				String formatedTime = timeFormat.format(date);
				expandedView.setTextViewText(R.id.time, formatedTime);
			}else {
				if (dateFormat == null) {
					dateFormat = android.text.format.DateFormat.getDateFormat(context);
				}
				String formatedDate = dateFormat.format(date);
				expandedView.setTextViewText(R.id.time, formatedDate);
			}
		}
		// This custom view and intent become what the notification displays and fires.
		this.contentView = expandedView;
		this.contentIntent = contentIntent;
	}
}
