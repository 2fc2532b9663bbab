/*
 * Builds all its children in code: a centred vertical column holding a horizontal row of title,
 * extra text and indicator image, with the sub-title below the row, plus an 8 dp red dot pinned to
 * the top right corner. The children are public so callers can style them directly. The setters
 * here show or hide a child according to whether its value is null, empty or zero. Only the
 * two-argument constructor exists, so creating the view needs an AttributeSet, as layout inflation
 * supplies.
 */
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
 * A button that shows a title, an image beside it (the indicator), or both, with an extra text
 * after the title, a sub-title below it, and a small badge in its upper right corner (the field
 * button); the extra text, sub-title and badge stay hidden until a caller shows them.
 */
public class TextImageView extends RelativeLayout {

	public final TextView titleView;
	public final TextView titleExtraView;
	public final TextView subTitleView;
	public final ImageView indicatorView;
	/** The badge. */
	public final View button;

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleExtraView = new TextView(context);
		titleExtraView.setSingleLine(true);
		titleExtraView.setVisibility(View.GONE);
		indicatorView = new ImageView(context);
		indicatorView.setVisibility(View.GONE);
		// The row order title, extra text, image puts the indicator after the title text.
		content.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.addView(titleExtraView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subTitleView = new TextView(context);
		subTitleView.setGravity(Gravity.CENTER);
		subTitleView.setSingleLine(true);
		subTitleView.setVisibility(View.GONE);
		column.addView(content, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		column.addView(subTitleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The column wraps its width, fills the height and is centred in the parent, and its own
		// centre gravity keeps the rows in the middle vertically.
		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(CENTER_IN_PARENT);
		addView(column, contentParams);

		// 8 dp in pixels, for example 16 on a screen of density 2.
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
		// The dot starts hidden; callers show it through this public field.
		button = badge;
	}

	public void setText(String value) {
		titleView.setText(value);
		// A null or empty title hides the title view, so an image-only button centres on the image
		// alone.
		titleView.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** A sub-title below the title; an empty one is hidden. */
	public void setSubTitle(CharSequence value) {
		subTitleView.setText(value);
		subTitleView.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setTextColor(int color) {
		titleView.setTextColor(color);
		// The colour goes to all three texts, while the size and style setters below change the
		// title only.
		titleExtraView.setTextColor(color);
		subTitleView.setTextColor(color);
	}

	public void setTextSizeInSp(float size) {
		// Sizes in sp follow the user's font scale setting.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** unit is one of TypedValue's COMPLEX_UNIT_ values. */
	public void setTextSizeWithUnit(int unit, float size) {
		titleView.setTextSize(unit, size);
	}

	public void setTextStyle(int style) {
		titleView.setTypeface(Typeface.defaultFromStyle(style));
	}

	/** A resource id of 0 hides the image. */
	public void setImage(int resId) {
		if (resId == 0) {
			// The cast selects the Drawable overload, which clears the image and hides the view.
			setImage((Drawable) null);
		} else {
			setImage(getResources().getDrawable(resId));
		}
	}

	public void setImage(Drawable drawable) {
		indicatorView.setImageDrawable(drawable);
		indicatorView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	public void setImageScaleType(ImageView.ScaleType type) {
		indicatorView.setScaleType(type);
	}

	/** A negative size keeps the image's own size on that side. */
	public void setImageSize(float width, float height) {
		// The cast holds because the constructor added the indicator to a LinearLayout with
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
		// Sizes are pixels cut to int, so 40.7 becomes 40; WRAP_CONTENT here is the shared
		// ViewGroup constant.
		params.width = width < 0 ? LayoutParams.WRAP_CONTENT : (int) width;
		params.height = height < 0 ? LayoutParams.WRAP_CONTENT : (int) height;
		indicatorView.setLayoutParams(params);
	}

	/** A resource id of 0 leaves no background. */
	public void setBackground(int resId) {
		if (resId == 0) {
			// A null drawable removes whatever background was set before.
			setBackgroundDrawable(null);
		} else {
			setBackgroundResource(resId);
		}
	}
}
