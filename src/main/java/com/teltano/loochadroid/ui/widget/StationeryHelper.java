/*
 * Static helpers that apply a Stationery to views: the layout receives the stationery and is
 * hidden when there is none, and a text view gets its text plus the stationery's colour and size
 * when those parse. parseColor is shared with StationeryRenderer for its ruled lines.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.model.server.Stationery;

/**
 * Shows a message on its stationery: the paper on a stationery layout, and the text in the
 * stationery's colour and size.
 */
public class StationeryHelper {

	public static void applyStationery(StationeryRelativeLayout layout, Stationery stationery) {
		layout.setStationery(stationery);
		layout.setVisibility(stationery == null ? View.GONE : View.VISIBLE);
	}

	/** size is the image size that the list asks for. */
	public static void applyBackground(StationeryRelativeLayout layout, Stationery stationery, DownloadConstants.ImageSize size) {
		applyStationery(layout, stationery);
	}

	public static void applyText(Context context, TextView textView, Stationery stationery, String text) {
		textView.setText(text);
		if (stationery == null) {
			return;
		}
		if (!TextUtils.isEmpty(stationery.textColor)) {
			// An unparsable colour keeps the view's current colour instead of resetting it.
			textView.setTextColor(parseColor(stationery.textColor, textView.getCurrentTextColor()));
		}
		if (!TextUtils.isEmpty(stationery.fontSize)) {
			try {
				// The size is read in scaled pixels, so "16" gives 16sp and follows the user's
				// font scale.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(stationery.fontSize));
			} catch (NumberFormatException e) {
				// the view keeps its own size
			}
		}
	}

	public static void showStationeryText(Context context, TextView textView, Stationery stationery, String text) {
		applyText(context, textView, stationery, text);
	}

	/** Reads "#rrggbb", "#aarrggbb" or "rrggbb"; anything else gives the fallback. */
	static int parseColor(String value, int fallback) {
		if (TextUtils.isEmpty(value)) {
			return fallback;
		}
		try {
			// A missing "#" is added, so "ff0000" becomes "#ff0000"; a value such as "zz" makes
			// parseColor throw IllegalArgumentException and gives the fallback.
			return Color.parseColor(value.startsWith("#") ? value : "#" + value);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}
}
