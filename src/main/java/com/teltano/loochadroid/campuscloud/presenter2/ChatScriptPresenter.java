/*
 * Plays a fixed five-line scripted chat. onResult(0) schedules the first line after a tenth of
 * delayMs. Each run shows a boss line for even indices and a custom line for odd ones, then
 * reschedules itself through onResult. After index 4, or once stop sets the flag, the says are
 * cleared after delayMs.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.os.Handler;

import com.teltano.loochadroid.campuscloud.presenter.PagingView;
import com.teltano.loochadroid.campuscloud.view.SaysView;
import com.teltano.presenter.LoaderPresenter;

public class ChatScriptPresenter<V extends SaysView> extends LoaderPresenter<V> implements PagingView<V> {

	private Handler handler;
	int messageIndex = 0;
	private int delayMs = 2200;
	private Runnable typingRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: indices 0, 2 and 4 are boss lines and 1 and 3 are custom lines; the sixth
			// run takes the clear branch.
			if (messageIndex < 5 && !stopped) {
				switch (messageIndex % 2) {
					case 0:
						ChatScriptPresenter.this.getView().setBossSays(messageIndex);
						break;
					case 1:
						ChatScriptPresenter.this.getView().setCustomSays(messageIndex);
						break;
				}
				messageIndex++;
				ChatScriptPresenter.this.onResult(messageIndex);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getView().clearSays();
					}
				}, delayMs);
			}
		}
	};
	boolean stopped = false;

	@Override
	public void onResult(int data) {
		if (handler == null) {
			handler = new Handler();
		}
		if (data == 0) {
			handler.postDelayed(typingRunnable, delayMs/10);

		}else {
			handler.postDelayed(typingRunnable, delayMs);

		}
	}

	@Override
	public void stop() {
		stopped = true;
		if (handler != null) {
			handler.removeCallbacks(typingRunnable);
		}
	}
}
