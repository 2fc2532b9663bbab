/*
 * Declares a MessageView that takes progress as current and total ints, a refreshing flag, a
 * scroll-end call and toast calls.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface RefreshView extends MessageView {
	void updateProgress(int currentData, int totalData);

	void setRefreshing(boolean refeshing);

	void onScrollEnd();

	void isToastShowing();

	void showToast();
}
