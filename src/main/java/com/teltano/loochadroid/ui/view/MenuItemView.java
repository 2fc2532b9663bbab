/*
 * Builds a menu item from the MainPageMenuItemView styleable attributes. It inflates one of two
 * item layouts, centres it inside itself, then fills in the icon and label found in that layout.
 * The attributes are read once, during construction. After that, setImageResId, setText and
 * setImageUrl replace the icon or the label, and each does nothing if its view was not found.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class MenuItemView extends RelativeLayout {

	protected View inflatedView;
	/**
	 * Attribute index 0. A value of 0 selects layout_mainpage_menu_item_1; any other value selects
	 * the second layout.
	 */
	protected int layoutType;

	private LoadableImageView iconView;
	private TextView titleView;

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public MenuItemView(Context context) {
		super(context);
		applyAttributes(context, null);
	}

	/**
	 * Reads styleable indices 0 to 5 as layout type, spacing, label, icon, text colour and text
	 * size, then recycles the array even if inflation throws.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray styleArrays = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainPageMenuItemView, 0, 0);
		try {
			layoutType = styleArrays.getInt(0, 0);
			String label = styleArrays.getString(2);
			// -1 marks "no icon", which keeps the layout's own image.
			int icon = styleArrays.getResourceId(3, -1);
			int space = styleArrays.getDimensionPixelSize(1, 0);
			// Black is the default, so an explicit black attribute is treated as unset and the
			// layout's text colour stays.
			int textColor = styleArrays.getColor(4, Color.BLACK);
			float textSize = styleArrays.getDimension(5, 0);

			if (layoutType == 0) {
				// Inflated with no root, so the item gets its size and centring from the
				// LayoutParams passed to addView.
				inflatedView = LayoutInflater.from(context).inflate(R.layout.layout_mainpage_menu_item_1, null);
			} else {
				inflatedView = LayoutInflater.from(context).inflate(R.layout.layout_mainpage_menu_item_2, null);
			}

			LayoutParams itemLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLayout.addRule(CENTER_IN_PARENT);
			addView(inflatedView, itemLayout);

			iconView = (LoadableImageView) findViewById(R.id.menu_image);
			if (icon != -1) {
				iconView.setImageResource(icon);
			}

			titleView = (TextView) findViewById(R.id.menu_text);
			titleView.setText(label);
			if (textColor != Color.BLACK) {
				titleView.setTextColor(textColor);
			}
			LayoutParams txtLayout = (LayoutParams) titleView.getLayoutParams();
			// Type 0 puts the spacing above the label; other types put it to the label's left.
			if (layoutType == 0) {
				txtLayout.setMargins(0, space, 0, 0);
			} else {
				txtLayout.setMargins(space, 0, 0, 0);
			}
			// A size of 0 keeps the layout's text size; otherwise the attribute's pixel value is
			// applied as-is.
			if (textSize != 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		} finally {
			styleArrays.recycle();
		}
	}

	public void setImageResId(int resId) {
		if (iconView != null) {
			iconView.setImageResource(resId);
		}
	}

	public void setText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setImageUrl(String url) {
		if (iconView != null) {
			iconView.loadImage(url);
		}
	}
}
