/*
 * Parcelable value for one touch event point, holding its x and y coordinates and the event time,
 * with getters, setters and a readable toString.
 */
package com.seltevo.portalclient.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 触屏事件点
 */
public class TouchPoint implements Parcelable {
	@Override
	public int describeContents() {
		// Zero reports that the parceled contents hold no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	private int x;
	private int y;
	private long eventTime;

	public TouchPoint() {
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * 记录X坐标
	 */

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	/**
	 * 记录Y坐标
	 */
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "TouchPoint [x=" + x + ", y=" + y + ", eventTime=" + eventTime
				+ "]";
	}

}
