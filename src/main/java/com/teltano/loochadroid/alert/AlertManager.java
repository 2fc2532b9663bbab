/*
 * Shows one alert view at a time on top of an activity's content, through a single shared
 * instance. show() first creates the Handler and the fade animations, if they do not exist yet. It
 * then detaches any alert already on screen and cancels that alert's pending removal. displayAlert
 * adds the new view to the activity and schedules removeTask after the alert's duration.
 * removeTask detaches the view and clears the shared fields. A non-null parent marks that an alert
 * is currently showing.
 */
package com.teltano.loochadroid.alert;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AlertManager extends Handler {
	private static AlertManager instance;
	private AlertMessage current;
	private View currentView;
	private ViewGroup parent;
	private Handler handler;
	private Animation inAnimation;
	private Animation outAnimation;

	private AlertManager() {

	}

	/* Singleton pattern */
	static synchronized AlertManager getInstance() {
		// Because the method is synchronized, concurrent first calls end up sharing one instance.
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}

	public void show(AlertMessage alert) {

		// The Handler is created on the first show, bound to the Looper of the calling thread;
		// every later postDelayed and removeCallbacks goes through it.
		if (handler == null) {
			handler = new Handler();
		}

		// Both animations are loaded once from the first alert's activity and reused for every
		// later alert.
		if (inAnimation == null) {
			inAnimation = AnimationUtils.loadAnimation(alert.getActivity(),
					android.R.anim.fade_in);
		}

		if (outAnimation == null) {
			outAnimation = AnimationUtils.loadAnimation(alert.getActivity(),
					android.R.anim.fade_out);
		}
		/* Check if there is an active AppMsg */
		if (parent == null) {
			displayAlert(alert);
		} else {
			// Cancelling first matters: the old timer would otherwise fire and remove the new
			// alert early, since removeTask acts on whatever currentView holds.
			handler.removeCallbacks(removeTask);
			parent.removeView(currentView);
			parent = null;
			currentView = null;
			displayAlert(alert);
		}
	}

	/**
	 * Display an alert.
	 * <p/>
	 * This method is safe to call only from the UI thread.
	 * 
	 * @param alert
	 *            The alert to add to its activity's content view.
	 */
	private void displayAlert(AlertMessage alert) {

		current = alert;
		currentView = current.getView();
		current.getActivity().addContentView(currentView,current.getLayoutParams());
		// The parent is read after addContentView, so it is the container that later removals must
		// detach from.
		parent = (ViewGroup) currentView.getParent();
		// With DEFAULT_STYLE's 1400 ms, the view is removed about 1.4 s after it is shown.
		handler.postDelayed(removeTask, current.getDuration());

	}

	private Runnable inAnimationTask = new Runnable() {
		@Override
		public void run() {
			if (currentView != null && inAnimation != null) {
				currentView.startAnimation(inAnimation);
			}
		}
	};

	private Runnable removeTask = new Runnable() {
		@Override
		public void run() {
			// The guard makes a run after the view is already gone a no-op.
			if (currentView != null && outAnimation != null && parent != null) {
				currentView.startAnimation(outAnimation);
				parent.removeView(currentView);
				currentView = null;
				parent = null;
			}
		}
	};

}
