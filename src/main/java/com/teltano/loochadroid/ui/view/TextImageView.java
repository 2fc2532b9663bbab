package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A button that shows a text, an image beside it, or both, with a small badge in its upper right
 * corner (the field button, hidden until a caller shows it).
 */
public class TextImageView extends RelativeLayout {

	private final TextView text;
	private final ImageView image;
	/** The badge. */
	public final View button;

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		image = new ImageView(context);
		image.setVisibility(View.GONE);
		content.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(CENTER_IN_PARENT);
		addView(content, contentParams);

		int badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		ImageView badge = new ImageView(context);
		badge.setImageDrawable(dot);
		badge.setVisibility(View.GONE);
		LayoutParams badgeParams = new LayoutParams(badgeSize, badgeSize);
		badgeParams.addRule(ALIGN_PARENT_TOP);
		badgeParams.addRule(ALIGN_PARENT_RIGHT);
		addView(badge, badgeParams);
		button = badge;
	}

	public void setText(String value) {
		text.setText(value);
		text.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public CharSequence getText() {
		return text.getText();
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	public void setTextSizeInSp(float size) {
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** unit is one of TypedValue's COMPLEX_UNIT_ values. */
	public void setTextSizeWithUnit(int unit, float size) {
		text.setTextSize(unit, size);
	}

	public void setTextStyle(int style) {
		text.setTypeface(Typeface.defaultFromStyle(style));
	}

	/** A resource id of 0 hides the image. */
	public void setImage(int resId) {
		if (resId == 0) {
			setImage((Drawable) null);
		} else {
			setImage(getResources().getDrawable(resId));
		}
	}

	public void setImage(Drawable drawable) {
		image.setImageDrawable(drawable);
		image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	public void setImageScaleType(ImageView.ScaleType type) {
		image.setScaleType(type);
	}

	/** A negative size keeps the image's own size on that side. */
	public void setImageSize(float width, float height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		params.width = width < 0 ? LayoutParams.WRAP_CONTENT : (int) width;
		params.height = height < 0 ? LayoutParams.WRAP_CONTENT : (int) height;
		image.setLayoutParams(params);
	}

	/** A resource id of 0 leaves no background. */
	public void setBackground(int resId) {
		if (resId == 0) {
			setBackgroundDrawable(null);
		} else {
			setBackgroundResource(resId);
		}
	}
}
