/*
 * Android input filter that caps an edit by a byte-style length and reports overflow through an
 * optional callback or a toast. filter rebuilds the text the edit would produce and counts each
 * character as one or two units. Within maxBytes, or on a deletion, it accepts the edit and asks
 * the callback to hide its toast. Over the limit without a callback, it shows a formatted toast
 * and rejects the insertion; with a callback, the edit is passed through and the callback is asked
 * to show, or a toast is shown if one is already showing.
 */
package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;

public class ByteLengthFilter implements InputFilter {
	/**
	 * The value -1 disables filtering, so filter accepts every edit.
	 */
	private final int unlimited = -1;
	private int maxBytes = unlimited;
	private LengthLimitCallback callback;

	public interface LengthLimitCallback {
		void showToast();
		void hideToast();
		boolean isToastShowing();
	}

	public void setCallback(LengthLimitCallback callback) {
		this.callback = callback;
	}

	public ByteLengthFilter(int max) {
		maxBytes = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dStart, int dEnd) {
		if (maxBytes == unlimited)
			return null;

		int destCount = 0;
		// An empty source is a deletion, which can only shorten the text, so the else branch
		// accepts it.
		if (source.length() > 0) {
			// Builds the resulting text by replacing dest[dStart, dEnd) with source[start, end).
			String newStr = dest.subSequence(0, dStart).toString()
					+ source.subSequence(start, end).toString()
					+ dest.subSequence(dEnd, dest.length()).toString();
			int allowCount = 0;
			int checkIndex = -1;
			// characters encoding to more than one byte count as two
			for (int i = 0; i < newStr.length(); i++) {
				CharSequence sub = newStr.subSequence(i, i + 1);
				// getBytes uses the platform default charset, which is UTF-8 on Android. With
				// maxBytes 4, "ab中" sums 1+1+2=4 and passes, while one more "a" makes 5 and ends
				// the loop.
				if (sub.toString().getBytes().length > 1) {
					allowCount = allowCount + 2;
					if (allowCount > maxBytes) {
						checkIndex = allowCount - 2;
						break;
					}
				} else {
					allowCount = allowCount + 1;
					if (allowCount > maxBytes) {
						checkIndex = allowCount - 1;
						break;
					}
				}
			}
			destCount = checkIndex;
			// A value of -1 means the loop finished without exceeding the limit.
			if (destCount == -1) {
				if (callback != null)
					callback.hideToast();
				return null;
			} else {
				if (callback != null && callback.isToastShowing()) {
					String content = BaseApplication.getInstance().getApplicationContext(
							).getString(R.string.string_length_filter_max,
								maxBytes, maxBytes / 2);
					ToastHelper.showToast(BaseApplication.getInstance().getApplicationContext(),
							content, 0, 1);
					return null;
				} else if (callback != null && (!callback.isToastShowing())) {
					callback.showToast();
					return null;
				} else if (callback == null) {
					String content = BaseApplication.getInstance().getApplicationContext(
							).getString(R.string.string_length_filter_max,
								maxBytes, maxBytes / 2);
					ToastHelper.showToast(BaseApplication.getInstance().getApplicationContext(),
							content, 0, 1);
				}
				// The empty replacement drops the whole inserted text, not only the part that
				// overflows.
				return "";
			}
		} else {
			if (callback != null)
				callback.hideToast();
			return null;
		}
	}
}
