/*
 * Turns pull offsets from a pull-to-refresh host into visual feedback: a progress bar that fills
 * as the pull grows, and a body view that scales up when pulled from the start and scrolls when
 * pulled from the end. a(int) and b(int) hand offsets of the opposite sign to each other, and the
 * active flags and idle counters decide which handler owns the gesture. Every body scroll is
 * measured from titleBarHeight, which initView applies once as the resting offset. A registered
 * PullingListener learns whether the pull offset is non-zero.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;

public class PullToScaleView extends RelativeLayout implements PullToRefreshBase.b {

	public interface PullingListener {
		public void onPullingChanged(boolean pulling);
	}

	private ProgressBar progressBar;
	private View bodyView;
	/**
	 * Body height at rest, captured on the first scaling call that sees a non-zero height, since
	 * getHeight() is 0 before layout; every scale factor is based on it.
	 */
	private float initialHeight = 0;
	private ScaleAnimation scaleAnimation;
	private PullingListener pullingListener;
	/**
	 * Scale the last animation ended at, used as the start of the next one so successive
	 * zero-length animations chain without a jump.
	 */
	private float currentScale = 1;
	private int titleBarHeight = 0;
	private int scrollOffset = 0;

	private int pullOffset = 0;
	private int releaseOffset = 0;

	/**
	 * While pullActive is set, a(int) forwards positive offsets to b(int) and counts the rest in
	 * pullIdleCount; two idle calls are absorbed, and the third clears the flag and resumes
	 * scaling. releaseActive and releaseIdleCount do the same in b(int) for negative offsets.
	 */
	boolean pullActive = false;
	boolean releaseActive = false;
	int pullIdleCount = 0;
	int releaseIdleCount = 0;

	public PullToScaleView(Context context) {
		super(context);
		initView(context);
	}

	public PullToScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PullToScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_pull_to_scale_view, this);
		progressBar = (ProgressBar) this.findViewById(R.id.id_custom_progress);
		bodyView = this.findViewById(R.id.id_pull_to_scale_body);
		titleBarHeight = Math.round(getResources().getDimension(R.dimen.theme_dimen_title_bar_height));
		scrollOffset = titleBarHeight;
		if (bodyView != null) {
			bodyView.scrollTo(0, titleBarHeight);
		}
	}

	// Shows how far the pull has gone, capped at 100%
	@Override
	public void a(float fProgress) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		if (fProgress <= 1) {
			progressBar.setProgress(Math.round(100 * fProgress));
		} else {
			progressBar.setProgress(100);
		}
	}

	// Scales the body while pulling from the start; positive offsets are handed over to b(int)
	@Override
	public void a(int i) {
		if (pullingListener != null) {
			if (i == 0) {
				pullingListener.onPullingChanged(false);
			} else {
				pullingListener.onPullingChanged(true);
			}
		}
		if (bodyView != null) {
			if (i != 0 && pullIdleCount <= 1) {
				if (pullActive || i > 0) {
					pullActive = true;
				}
			} else {
				pullIdleCount = 0;
				pullActive = false;
			}
			if (pullActive) {
				if (i > 0) {
					b(i);
					pullIdleCount = 0;
				} else {
					pullIdleCount++;
				}
			} else {
				if (0 == initialHeight) {
					initialHeight = bodyView.getHeight();
				}
				if (0 != initialHeight) {
					float fScale = 1;
					if (i < 0) {
						// Example: with initialHeight 400 and i = -100, fScale = 500 / 400 = 1.25;
						// i = 0 returns the body to scale 1.
						fScale = (initialHeight - i) / initialHeight;
					}
					if (scaleAnimation != null) {
						scaleAnimation.cancel();
					}
					// The pivot is the horizontal centre and the top edge, so the body grows
					// sideways and downward; duration 0 with fill-after applies the scale at once
					// and keeps it.
					scaleAnimation = new ScaleAnimation(currentScale, fScale, currentScale, fScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
					scaleAnimation.setDuration(0);
					scaleAnimation.setFillAfter(true);
					bodyView.startAnimation(scaleAnimation);
					currentScale = fScale;
					// scrollOffset is built from its own previous value, so it drifts across
					// calls; e.g. titleBarHeight 48, previous 48 and fScale 1.25 give 48 +
					// round(-12) = 36. Negative results are clamped to 0.
					scrollOffset = titleBarHeight + Math.round(scrollOffset * (1 - fScale));
					bodyView.scrollTo(0, scrollOffset < 0 ? 0 : scrollOffset);
				}
			}
		}
	}

	// Scrolls the body while pulling from the end; negative offsets are handed over to a(int)
	@Override
	public void b(int i) {
		if (bodyView == null) {
			bodyView = this.findViewById(R.id.id_pull_to_scale_body);
		}
		if (bodyView != null) {
			if (i != 0 && releaseIdleCount <= 1) {
				if (releaseActive || i < 0) {
					releaseActive = true;
				}
			} else {
				releaseActive = false;
				releaseIdleCount = 0;
			}
			if (releaseActive) {
				if (i < 0) {
					// Forwarding stays one hop deep: a(int) forwards only positive offsets, so a
					// negative one sent there is either scaled or counted as idle.
					a(i);
					releaseIdleCount = 0;
				} else {
					releaseIdleCount++;
				}
			} else {
				releaseOffset = i;
				bodyView.scrollTo(0, releaseOffset + titleBarHeight);
			}
		}
	}

	// Scrolls the body by the given pull offset
	@Override
	public void c(int i) {
		if (bodyView == null) {
			bodyView = this.findViewById(R.id.id_pull_to_scale_body);
		}
		if (bodyView != null) {
			// The offset is negated, so i = 30 with titleBarHeight 48 scrolls the body to 18.
			pullOffset = -i;
			bodyView.scrollTo(0, pullOffset + titleBarHeight);
		}
	}

	// Switches the progress bar to indeterminate mode
	@Override
	public void a() {
		progressBar.setIndeterminate(true);
	}

	// Resets and hides the progress bar
	@Override
	public void b() {
		progressBar.setProgress(0);
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.GONE);
	}

	public PullingListener getOnPullToScaleViewPullingListener() {
		return pullingListener;
	}

	public void setOnPullToScaleViewPullingListener(PullingListener pullingListener) {
		this.pullingListener = pullingListener;
	}
}
