/*
 * A vertical, horizontally centred layout that shows a spinner image above an optional message. On
 * API 11 and up the spinner is a MultiCircularProgressDrawable created on the first start and
 * reused after that. Below API 11 the image is spun with a RotateAnimation instead. startLoading
 * and stopLoading work as a pair, and both rely on the child views that init finds in the inflated
 * layout.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.drawable.MultiCircularProgressDrawable;

public class CustomProgressView extends LinearLayout {

	private ImageView progressImage;
	private TextView messageView;
	
	private MultiCircularProgressDrawable progressDrawable;
	private Animation rotateAnimation;
	
	public CustomProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CustomProgressView(Context context) {
		super(context);
		init();
	}
	
	public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Inflates into this view itself, so the two children looked up below exist only after
		// this call, and every other method depends on them.
		inflate(getContext(), R.layout.layout_custom_progress_view, this);
		progressImage = (ImageView) this.findViewById(R.id.id_custom_progress);
		messageView = (TextView) this.findViewById(R.id.id_custom_progress_text);
	}
	
	public void startLoading() {
		if(isSdkAtLeastHoneycomb()) {
			// Built and attached to the image only once; later starts reuse the same drawable.
			if (progressDrawable == null) {
				progressDrawable = new MultiCircularProgressDrawable.Builder(getContext()).build();
				progressImage.setImageDrawable(progressDrawable);
			}
			progressDrawable.start();
		} else {
			if(rotateAnimation == null) {
				LinearInterpolator lir = new LinearInterpolator();
				// A full turn about the image centre every 1000 ms, repeating until cleared.
				rotateAnimation = new RotateAnimation(0, 360, 
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setInterpolator(lir);
				rotateAnimation.setDuration(1000);
				rotateAnimation.setRepeatCount(Animation.INFINITE);
				rotateAnimation.setRepeatMode(Animation.RESTART);
			}
			// Clearing first makes a repeat call to startLoading restart the rotation from 0
			// degrees.
			progressImage.clearAnimation();
			progressImage.startAnimation(rotateAnimation);
		}
	}
	
	public void stopLoading() {
		if(isSdkAtLeastHoneycomb()) {
			// If startLoading was never called there is no drawable, so there is nothing to stop.
			if(progressDrawable != null) {
				progressDrawable.stop();
			}
		} else {
			progressImage.clearAnimation();
		}
	}
	
	public void setMessage(CharSequence message) {
		// Null or empty text hides the message view with GONE, so it takes no space in the layout.
		if(TextUtils.isEmpty(message)) {
			messageView.setVisibility(GONE);
		} else {
			messageView.setVisibility(VISIBLE);
			messageView.setText(message);
		}
	}
	
	public void setMessage(int resid) {
		setMessage(getResources().getString(resid));
	}
	
	public void setImageLayout(int imageWidth, int imageHeight, int imageMargin) {
		// Replaces the image's layout params; the same margin is applied to all four sides.
		LayoutParams params = new LayoutParams(imageWidth, imageHeight);
		params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
		progressImage.setLayoutParams(params);
	}
	
	private boolean isSdkAtLeastHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;// API 11 (Honeycomb)
    }
}
