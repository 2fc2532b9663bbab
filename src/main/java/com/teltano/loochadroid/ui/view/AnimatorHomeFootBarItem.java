/*
 * A footer-bar item that stacks three icon views from one layout (an outline icon, a filled icon,
 * and a filled icon for the no-animation path) and shows one or another according to a checked
 * flag. Icons come from XML attributes or the setters. setChecked stores the flag and, unless UI
 * updates are switched off, runs updateIcons either at once or after a one-off 3-second delay.
 * updateIcons either animates from one icon to the other with an AnimatorSet kept in a field, or,
 * below API 11 or with animation off, flips visibility directly. The bounce height comes from the
 * icon's Y position, read by measureTranslation before each animated update.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.teltano.loochadroid.campuscloud.R;

public class AnimatorHomeFootBarItem extends FrameLayout {

	Handler handler;
	AnimatorSet animatorSet;
	private boolean checked;
	/**
	 * The lift used by the checked animation is bounceFactor × 8 × icon Y, so with 0.1 and an icon
	 * at Y = 50px the icons jump up 40px and then bounce back to 0.
	 */
	private float bounceFactor = 0.1F;
	private float secondaryFactor = 0.08F;
	private float thirdFactor = 0.15F;
	private float fourthFactor = 0.1F;
	/**
	 * The base time unit for the animations: with 400ms the filled icon fades in over 400ms, the
	 * bounce back takes 5× (2000ms), and the unchecked animations take 2× (800ms).
	 */
	private long animationDuration = 400L;
	private int bounceSteps;
	private boolean translationReady;
	/**
	 * The icon's Y as last read by measureTranslation; it is the base of the bounce offset, so
	 * while it is 0 the checked animation has no visible lift.
	 */
	private float iconTranslationY;
	private boolean needAnimation = true;

	private View iconView;
	private View iconSolidView;
	private View iconLowSdkView;

	private int iconStrokeRes;
	private int iconSolidRes;
	private int iconSolidLowSdkRes;

	/**
	 * 为true时，下一次选中状态变化将延迟3秒再更新图标，之后自动复位
	 */
	public boolean delayNextAnimation;
	private boolean needUpdateUI = true;

	public AnimatorHomeFootBarItem(Context context) {
		super(context);
		initViews(context);
	}

	public AnimatorHomeFootBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		readAttributes(attrs);
	}

	public AnimatorHomeFootBarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		// Only attributes actually present in XML are visited. Index 0 sets the outline icon, 2
		// the filled icon and 4 the no-animation icon; indices 1 and 3 are read but change
		// nothing. Each falls back to the field's current value.
		TypedArray ta = getContext().getApplicationContext().obtainStyledAttributes(attrs, R.styleable.AnimatorHomeFootBarItem);
		int n = ta.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			if (attr == 0) {
				int res = ta.getResourceId(attr, iconStrokeRes);
				setIconStroke(res);
			} else if (attr == 1) {
			} else if (attr == 2) {
				int res = ta.getResourceId(attr, iconSolidRes);
				setIconSolid(res);
			} else if (attr == 3) {

			} else if (attr == 4) {
				int res = ta.getResourceId(attr, iconSolidLowSdkRes);
				setIconSolidLowSDK(res);
			}
		}
	}

	private void initViews(Context context) {
		// The layout is attached to this FrameLayout, so the three icon views are its children and
		// can be found by id right after.
		LayoutInflater.from(context).inflate(R.layout.layout_animator_home_footbar_item, this);
		iconView = findViewById(R.id.item_icon);
		iconSolidView = findViewById(R.id.item_icon_2);
		iconLowSdkView = findViewById(R.id.item_icon_low_sdk);
		// The Handler is bound to the constructing thread's looper, so the delayed update in
		// setChecked runs there.
		handler = new Handler();
	}

	public void setIconStroke(int res) {
		iconStrokeRes = res;
		iconView.setBackgroundResource(res);
		// Visibility is only touched while unchecked, so swapping the outline resource while
		// checked doesn't reveal it over the filled icon.
		if (!checked) {
			iconView.setVisibility(VISIBLE);
			iconSolidView.setVisibility(GONE);
		}
	}

	public void setIconSolid(int res) {
		iconSolidRes = res;
		iconSolidView.setBackgroundResource(res);
		if (checked) {
			iconView.setVisibility(GONE);
			// Below API 11 the filled view is kept hidden because the no-animation view is shown
			// in its place.
			if (Build.VERSION.SDK_INT >= 11) {
				iconSolidView.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * 设置不播放动画时（如SDK版本低于11）使用的选中图标。
	 */
	public void setIconSolidLowSDK(int res) {
		iconSolidLowSdkRes = res;
		iconLowSdkView.setBackgroundResource(res);
		if (checked) {
			iconView.setVisibility(GONE);
			iconSolidView.setVisibility(GONE);
			iconLowSdkView.setVisibility(VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setChecked(boolean checked) {
		// Calls with the current state are ignored, so repeated setChecked(true) does not replay
		// the animation.
		if (this.checked != checked) {
			this.checked = checked;
			if (needUpdateUI) {
				// The flag is cleared before posting, so only the next change is delayed; the
				// checked field is already updated, and the icons follow after 3000ms. With
				// needUpdateUI false the flag changes but the icons stay as they are.
				if (delayNextAnimation) {
					delayNextAnimation = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							updateIcons();
						}
					}, 3000);
				} else {
					updateIcons();
				}
			}
		}
	}

	public void setNeedAnimation(boolean needAnimation) {
		this.needAnimation = needAnimation;
	}

	public void setNeedUpdateUI(boolean needUpdateUI){
		this.needUpdateUI = needUpdateUI;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateIcons() {
		if (Build.VERSION.SDK_INT >= 11 && needAnimation) {
			measureTranslation();
		}

		if (checked) {
			if (Build.VERSION.SDK_INT >= 11 && needAnimation) {
				if (animatorSet != null) {
					// end() jumps any running set to its final values before the new one starts,
					// while the unchecked branch below uses cancel(), which stops the old set
					// where it is.
					animatorSet.end();
				}
				animatorSet = new AnimatorSet();
				playCheckedAnimation(animatorSet);
				animatorSet.start();
			} else {
				//SDK版本过低或不需要动画时，直接切换图标
				iconView.setVisibility(GONE);
				iconSolidView.setVisibility(GONE);
				iconLowSdkView.setVisibility(VISIBLE);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 11 && needAnimation) {
				if (animatorSet != null) {
					animatorSet.cancel();
				}
				animatorSet = new AnimatorSet();
				playUncheckedAnimation(animatorSet);
				animatorSet.start();
			} else {
				iconView.setVisibility(VISIBLE);
				iconSolidView.setVisibility(GONE);
				iconLowSdkView.setVisibility(GONE);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void measureTranslation() {
		if (!translationReady) {
			// getY() is top plus current translationY. The cached value is only kept once
			// bounceSteps is positive and Y is above 0; until then Y is read again on each update.
			iconTranslationY = iconView.getY();
			if (bounceSteps > 0 && 0.0F < iconTranslationY) {
				translationReady = true;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void playCheckedAnimation(AnimatorSet animatorSet) {
		// animator1 has zero duration, so the outline icon jumps up by the full offset at once;
		// animator2 then brings it back to 0 with the custom bounce curve.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(iconView, "translationY", 0.0F, -(bounceFactor * (8F * iconTranslationY)));
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(iconView, "translationY", -(bounceFactor * (8F * iconTranslationY)), 0.0F);
		animator1.setDuration(0L);
		animator2.setDuration(animationDuration * 5L);
		animator2.setInterpolator(new CustomBounceInterpolator());

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(iconSolidView, "translationY", 0.0F, -(bounceFactor * (8F * iconTranslationY)));
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(iconSolidView, "translationY", -(bounceFactor * (8F * iconTranslationY)), 0.0F);
		animator3.setDuration(0L);
		animator4.setDuration(animationDuration * 5L);
		animator4.setInterpolator(new CustomBounceInterpolator());

		ObjectAnimator animator5 = ObjectAnimator.ofFloat(iconSolidView, "alpha", 0.0F, 1.0F);
		animator5.setDuration(animationDuration);
		// The icons are swapped here, before the set starts, so the filled view is what the user
		// sees fading in and bouncing.
		iconView.setVisibility(View.GONE);
		iconSolidView.setVisibility(View.VISIBLE);

		// Together these lines make animator1, animator3 and the fade-in animator5 start together,
		// and animator2 and animator4 start once animator1 ends: an instant jump of both icons,
		// then a 2000ms bounce down while the filled icon fades in over the first 400ms.
		animatorSet.play(animator1).before(animator2);
		animatorSet.play(animator1).with(animator3).with(animator5);
		animatorSet.play(animator2).with(animator4);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void playUncheckedAnimation(AnimatorSet animatorSet) {
		// With a single value, ObjectAnimator animates from the current translationY to 0, so an
		// icon stopped mid-bounce by cancel() settles back smoothly.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(iconView, "translationY", 0.0F);
		animator1.setDuration(animationDuration * 2L);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(iconSolidView, "translationY", 0.0F);
		animator3.setDuration(animationDuration * 2L);
		ObjectAnimator animator5 = ObjectAnimator.ofFloat(iconSolidView, "alpha", 1.0F, 0.0F);
		animator5.setDuration(animationDuration * 2L);
		// The outline icon shows while the filled icon fades to alpha 0; the filled view's
		// visibility itself is left as it was.
		iconView.setVisibility(VISIBLE);

		animatorSet.play(animator1).with(animator3).with(animator5);
	}

	public static class CustomBounceInterpolator extends BounceInterpolator {

		public CustomBounceInterpolator() {
		}

		private static float bounce(float t) {
			return t * t * 8.0f;
		}

		@Override
		public float getInterpolation(float t) {
			// The input is stretched by 1.1226 and mapped through four parabolic segments of t² ×
			// 8. At t = 0 the result is 0; at t = 1 the last segment gives (1.1226 − 1.0435)² × 8
			// + 0.95 ≈ 1.0, so the curve ends at the target.
			t *= 1.1226f;
			if (t < 0.3035f) {
				return bounce(t) * 1.3F;
			}
			if (t < 0.6808f) {
				return bounce(t - 0.49219f) * 2.0F + 0.4F;
			}
			if (t < 0.9644f) {
				return bounce(t - 0.8226f) * 2.0F + 0.65F;
			}
			return bounce(t - 1.0435f) + 0.95F;
		}
	}
}
