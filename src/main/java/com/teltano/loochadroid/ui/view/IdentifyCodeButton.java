/*
 * A countdown button that runs on the view's own message queue. startCounting disables the button,
 * shows the start value with an "s" suffix and posts the tick Runnable. Each tick subtracts the
 * step, then either shows the new value and reposts itself or finishes once it reaches the end.
 * Finishing enables the button again, shows the finish text and calls the listener. reset and
 * detaching from the window only cancel the pending tick, so the listener is not called.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button that asks for a verification code by SMS. After a request it counts down and stays
 * disabled, showing the seconds left; at the end it shows the given text, is enabled again and
 * tells the listener.
 */
public class IdentifyCodeButton extends Button {

	public interface CountingFinishListener {
		void onCountingFinished();
	}

	private CountingFinishListener countingFinishListener;
	private int current;
	private int step;
	private int end;
	private long interval;
	private String finishText;
	/**
	 * True from startCounting until the count finishes or reset is called; reset uses it to show
	 * finishText only when a count was actually running.
	 */
	private boolean counting;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			current -= step;
			// With start 60, step 1 and end 0, the button shows 59s down to 1s, and the tick that
			// reaches 0 finishes instead of showing "0s".
			if (current <= end) {
				finishCounting();
			} else {
				setText(current + "s");
				postDelayed(this, interval);
			}
		}
	};

	public IdentifyCodeButton(Context context) {
		super(context);
	}

	public IdentifyCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IdentifyCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCountingFinishListener(CountingFinishListener listener) {
		this.countingFinishListener = listener;
	}

	/**
	 * Counts from start down to end by step, one step every interval milliseconds, the first after
	 * delay milliseconds; finishText is shown once the count is over.
	 */
	public void startCounting(int start, int step, int end, long delay, long interval, String finishText) {
		// Drops any pending tick, so a restart does not leave two chains each subtracting the
		// step.
		removeCallbacks(tick);
		this.current = start;
		// A zero or negative step would never reach end, so it is raised to 1.
		this.step = step <= 0 ? 1 : step;
		this.end = end;
		this.interval = interval;
		this.finishText = finishText;
		this.counting = true;
		setEnabled(false);
		setText(start + "s");
		// The first tick waits for delay plus one interval, so the start value stays on screen for
		// a full interval after the delay.
		postDelayed(tick, delay + interval);
	}

	public void startCountDown(int start, int step, int end, long delay, long interval, String finishText) {
		startCounting(start, step, end, delay, interval, finishText);
	}

	public void startCountdown(int start, int step, int end, long delay, long interval, String finishText) {
		startCounting(start, step, end, delay, interval, finishText);
	}

	private void finishCounting() {
		counting = false;
		setEnabled(true);
		if (finishText != null) {
			setText(finishText);
		}
		if (countingFinishListener != null) {
			countingFinishListener.onCountingFinished();
		}
	}

	/** Stops a count that runs and enables the button, without telling the listener. */
	public void reset() {
		removeCallbacks(tick);
		if (counting && finishText != null) {
			setText(finishText);
		}
		counting = false;
		setEnabled(true);
	}

	public void resetCountDown() {
		reset();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting chain so it does not keep running after the view leaves the
		// window.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
