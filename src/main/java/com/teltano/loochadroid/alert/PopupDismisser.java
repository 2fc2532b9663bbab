/*
 * Hides a popup by playing an animation on a layout, then dismisses the popup when the animation
 * ends if asked. It serves as both click and touch listener. A click always hides; a touch hides
 * on ACTION_UP when the finger's Y exceeds the start value. context and layout must be non-null
 * before hideWithAnimation runs.
 */
package com.teltano.loochadroid.alert;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.LoochaBaseModel.R;

public class PopupDismisser implements View.OnClickListener,
		View.OnTouchListener {
	public AlertPopup alert;
	private RelativeLayout layout;
	private Context context;

	public boolean isShowing() {
		// A null alert counts as not showing.
		return alert != null ? alert.isShowing() : false;
	}

	public void hideWithAnimation(int resId, final boolean dismiss) {
		Animation anim = AnimationUtils.loadAnimation(context, resId);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The null check in isShowing keeps dismiss from running on a missing popup.
				if (dismiss && isShowing()) {
					// Posting defers the dismissal out of the animation callback to a later pass
					// of the message loop.
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							alert.dismiss();
						}
					});
				}
			}
		});
		layout.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		hideWithAnimation(R.anim.anim_map_pop_list_hide, true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float mYStart = 0;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mYStart = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getY() > mYStart) {
				hideWithAnimation(R.anim.anim_map_pop_list_hide, true);
			}
		}
		// Returning false leaves the touch unconsumed, so other handling of the event still runs.
		return false;
	}

	class AlertPopup extends PopupWindow {

	}

}
