/*
 * A dropdown menu anchored below an arbitrary button view. Styling comes from XML attributes or
 * setters, and the constructor builds a popup window around an inflated layout whose ListView
 * shows prebuilt item views through a small adapter. setButton attaches the anchor, and clicking
 * it opens the popup only when the item list is non-empty, after setting the list's top margin to
 * sit just under the button. setOnMenuItemClickListener stores the listener weakly and wires list
 * taps, which report the tapped view's id and then dismiss the popup.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class RelativePositionPopupMenu extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	/**
	 * Horizontal placement of the list inside the popup, applied as a RelativeLayout rule by
	 * setListGravity.
	 */
	public enum ListGravity {
		CENTER, LEFT, RIGHT
	}

	/**
	 * onMenuShown fires right after the popup opens; onMenuItemSelected receives the tapped item
	 * view's id, not its position.
	 */
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(int id);

		void onMenuShown();
	}

	/**
	 * Holds the same list object as the outer items field rather than a copy, so its count always
	 * tracks that list.
	 */
	private static class MenuItemAdapter extends BaseAdapter {

		private MenuItemAdapter(List<View> items) {
			this.items = items;
		}

		private List<View> items;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; there is no model data behind the rows beyond their
			// views.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and each position returns its own stored view, so rows are
			// never recycled.
			return items.get(position);
		}
	}

	private Context context;
	private AttributeSet attributes;
	private View button;
	private ListView listView;
	private PopupMenuWindow popupWindow;
	private List<View> items;
	private SparseArray<View> itemViews;
	private MenuItemAdapter adapter;
	private RelativeLayout popupContent;
	/**
	 * Indexed directly by the integer value of the scale-type attribute in readAttributes; for
	 * example, index 6 is CENTER_CROP and index 7 is CENTER_INSIDE.
	 */
	ImageView.ScaleType[] scaleTypes = { ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END,
			ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE };
	/**
	 * Held weakly so the menu does not keep the listener alive; callers must hold their own strong
	 * reference, or callbacks stop once it is collected.
	 */
	WeakReference<OnMenuItemSelectedListener> menuItemListener;
	private int menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	private float menuButtonTextSize = 16f;
	private int menuButtonTextColor = Color.WHITE;
	private int menuButtonTextStyle = Typeface.NORMAL;
	private float menuButtonImageWidth = -1;
	private float menuButtonImageHeight = -1;
	private ImageView.ScaleType menuButtonImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
	private int menuButtonBackground = 0;
	private int menuButtonDrawableUp = R.drawable.ic_arrow_up;
	private int menuButtonDrawableDown = R.drawable.ic_arrow_down;
	/**
	 * WRAP_CONTENT (-2) stored as a float; it is cast back to int wherever it is used as a layout
	 * size, so the value survives the round trip.
	 */
	private float itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private float itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int itemTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	private float itemTextSize = 16f;
	private int itemTextColor = Color.WHITE;
	private int itemTextStyle = Typeface.NORMAL;
	private int itemBackgroundImage = R.drawable.bg_trans_black;
	private int itemBackgroundColor = Color.WHITE;
	private float listOffset = 0;

	public RelativePositionPopupMenu(Context context) {
		super(context);
		init(context, null);
	}

	public RelativePositionPopupMenu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context, attributeSet);
	}

	public RelativePositionPopupMenu(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init(context, attributeSet);
	}

	/**
	 * Order matters: attributes must be read before setupListView applies itemWidth, and
	 * createPopupWindow must run first because setupListView finds the ListView inside the popup
	 * content.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.attributes = attrs;
		readAttributes();
		createPopupWindow();
		setupListView();
	}

	public View getButton() {
		return button;
	}

	/**
	 * Null is ignored and any earlier button is kept; the given button's click listener is
	 * replaced by this menu.
	 */
	public void setButton(View button) {
		if (button != null) {
			this.button = button;
			this.button.setOnClickListener(this);
		}
	}

	/**
	 * Rules accumulate on the same params, so calling this with different gravities leaves each
	 * earlier rule in place too.
	 */
	public void setListGravity(ListGravity gravity) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		switch (gravity) {
		case CENTER:
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;
		case LEFT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case RIGHT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}
		listView.setLayoutParams(lp);
	}

	private void readAttributes() {
		if (attributes != null) {
			TypedArray attributeArray = context.getApplicationContext().obtainStyledAttributes(attributes, R.styleable.popupMenu);
			// getIndexCount counts only the attributes actually set on this view, so every field
			// not set keeps its default.
			int index = attributeArray.getIndexCount();
			// attribute indices within R.styleable.popupMenu
			for (int i = 0; i < index; i++) {
				// getIndex gives the styleable index of the i-th set attribute, which the chain
				// below matches by number; index 2 has no branch and is passed over.
				int attrValue = attributeArray.getIndex(i);
				if (attrValue == 0) {
					// getDimension already returns pixels, so the unit switches to PX whenever the
					// size comes from XML; for example, 16dp at density 2 arrives as 32 px.
					menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
					menuButtonTextSize = attributeArray.getDimension(attrValue, menuButtonTextSize);
				} else if (attrValue == 1) {
					menuButtonTextColor = attributeArray.getInteger(attrValue, menuButtonTextColor);
				} else if (attrValue == 3) {
					menuButtonTextStyle = attributeArray.getInteger(attrValue, menuButtonTextStyle);
				} else if (attrValue == 4) {
					menuButtonImageWidth = attributeArray.getDimension(attrValue, menuButtonImageWidth);
				} else if (attrValue == 5) {
					menuButtonImageHeight = attributeArray.getDimension(attrValue, menuButtonImageHeight);
				} else if (attrValue == 6) {
					// The enum value indexes scaleTypes directly; a value above 7 would throw
					// ArrayIndexOutOfBoundsException.
					int typeInt = attributeArray.getInt(attrValue, 6);
					menuButtonImageScaleType = scaleTypes[typeInt];
				} else if (attrValue == 7) {
					menuButtonBackground = attributeArray.getResourceId(attrValue, menuButtonBackground);
				} else if (attrValue == 8) {
					menuButtonDrawableUp = attributeArray.getResourceId(attrValue, menuButtonDrawableUp);
				} else if (attrValue == 9) {
					menuButtonDrawableDown = attributeArray.getResourceId(attrValue, menuButtonDrawableDown);
				} else if (attrValue == 10) {
					itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
					itemTextSize = attributeArray.getDimension(attrValue, itemTextSize);
				} else if (attrValue == 11) {
					itemTextColor = attributeArray.getInteger(attrValue, itemTextColor);
				} else if (attrValue == 12) {
					itemTextStyle = attributeArray.getInteger(attrValue, menuButtonTextStyle);
				} else if (attrValue == 13) {
					itemWidth = attributeArray.getDimension(attrValue, itemWidth);
				} else if (attrValue == 14) {
					itemHeight = attributeArray.getDimension(attrValue, itemHeight);
				} else if (attrValue == 15) {
					itemBackgroundImage = attributeArray.getResourceId(attrValue, itemBackgroundImage);
				} else if (attrValue == 16) {
					itemBackgroundColor = attributeArray.getColor(attrValue, itemBackgroundColor);
				} else if (attrValue == 17) {
					// An extra vertical gap in pixels added below the button when updateListMargin
					// places the list.
					listOffset = attributeArray.getDimension(attrValue, listOffset);
				}
			}
		}
	}

	/**
	 * Sets the menu button text size in pixels
	 * 
	 * @param sizeInPx
	 *            The text size in pixels
	 */
	public void setMenuButtonTextSizeInPx(float sizeInPx) {
		menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
		this.menuButtonTextSize = sizeInPx;
	}

	/**
	 * Sets the menu button text size in the default unit (density-independent pixels)
	 * 
	 * @param sizeInSp
	 *            The text size
	 */
	public void setMenuButtonTextSizeInSp(float sizeInSp) {
		menuButtonTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
		this.menuButtonTextSize = sizeInSp;
	}

	/**
	 * Sets the menu button text color
	 * 
	 * @param color
	 *            The text color
	 */
	public void setMenuButtonTextColor(int color) {
		this.menuButtonTextColor = color;
	}

	/**
	 * Sets the menu button text style
	 * 
	 * @param textStyle
	 *            The text style
	 */
	public void setMenuButtonTextStyle(int textStyle) {
		this.menuButtonTextStyle = textStyle;
	}

	/**
	 * Sets the menu button image width
	 * 
	 * @param imageWidth
	 *            The image width
	 */
	public void setMenuButtonImageWidth(float imageWidth) {
		this.menuButtonImageWidth = imageWidth;
	}

	/**
	 * Sets the menu button image height
	 * 
	 * @param imageHeight
	 *            The image height
	 */
	public void setMenuButtonImageHeight(float imageHeight) {
		this.menuButtonImageHeight = imageHeight;
	}

	/**
	 * Sets the menu button image scale type
	 * 
	 * @param imageScaleType
	 *            The image scale type
	 */
	public void setMenuButtonImageScaleType(ImageView.ScaleType imageScaleType) {
		this.menuButtonImageScaleType = imageScaleType;
	}

	/**
	 * Sets the menu button background resource
	 * 
	 * @param drawableID
	 *            The resource to draw the background with
	 */
	public void setMenuButtonBackground(int drawableID) {
		this.menuButtonBackground = drawableID;
	}

	/**
	 * Sets the menu button up drawable resource
	 * 
	 * @param drawableID
	 *            The resource to draw up
	 */
	public void setMenuButtonDrawableUp(int drawableID) {
		this.menuButtonDrawableUp = drawableID;
	}

	/**
	 * Sets the menu button down drawable resource
	 * 
	 * @param drawableID
	 *            The resource to draw down
	 */
	public void setMenuButtonDrawableDown(int drawableID) {
		this.menuButtonDrawableDown = drawableID;
	}

	/**
	 * Sets the menu item width
	 * 
	 * @param width
	 *            The item width in pixels
	 */
	public void setItemWidth(float width) {
		this.itemWidth = width;
		// Unlike the other item setters, the width is pushed to the ListView immediately through
		// updateListWidth.
		updateListWidth();
	}

	public void setItemWidthInDip(float width) {
		// Converts dip to pixels with the current display density; for example, 100 dip at density
		// 1.5 becomes 150 px.
		this.itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
		updateListWidth();
	}

	public void setItemHeightInDip(float height) {
		// Height is only stored; it affects items built later by getNewDefaultItem, not the list's
		// own layout.
		this.itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
	}

	public void setItemHeight(float itemHeight) {
		this.itemHeight = itemHeight;
	}

	/**
	 * Sets the menu item text size in pixels
	 * 
	 * @param sizeInPx
	 *            The text size in pixels
	 */
	public void setItemTextSizeInPx(float sizeInPx) {
		// Only item views built by getNewDefaultItem after this call use the new size; existing
		// views keep theirs.
		itemTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
		this.itemTextSize = sizeInPx;
	}

	public void setItemTextSizeInSp(float sizeInSp) {
		itemTextSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
		this.itemTextSize = sizeInSp;
	}

	public void setItemTextColor(int color) {
		this.itemTextColor = color;
	}

	/**
	 * Sets the menu item text style
	 * 
	 * @param textStyle
	 *            The text style
	 */
	public void setItemTextStyle(int textStyle) {
		this.itemTextStyle = textStyle;
	}

	public void setItemBackgroundImage(int itemBackgroundImage) {
		this.itemBackgroundImage = itemBackgroundImage;
	}

	/**
	 * Sets the menu item background color
	 * 
	 * @param color
	 *            The color
	 */
	public void setItemBackgroundColor(int color) {
		this.itemBackgroundColor = color;
	}

	public float getMenuButtonTextSize() {
		return this.menuButtonTextSize;
	}

	public int getMenuButtonTextColor() {
		return this.menuButtonTextColor;
	}

	public int getMenuButtonTextStyle() {
		return this.menuButtonTextStyle;
	}

	public float getMenuButtonImageWidth() {
		return this.menuButtonImageWidth;
	}

	public float getMenuButtonImageHeight() {
		return this.menuButtonImageHeight;
	}

	public ImageView.ScaleType getMenuButtonImageScaleType() {
		return this.menuButtonImageScaleType;
	}

	public int getMenuButtonBackground() {
		return this.menuButtonBackground;
	}

	public int getMenuButtonDrawableUp() {
		return this.menuButtonDrawableUp;
	}

	public int getMenuButtonDrawableDown() {
		return this.menuButtonDrawableDown;
	}

	public float getItemWidth() {
		return this.itemWidth;
	}

	public float getItemHeight() {
		return this.itemHeight;
	}

	public int getItemTextSizeUnit() {
		return this.itemTextSizeUnit;
	}

	public float getItemTextSize() {
		return this.itemTextSize;
	}

	public int getItemTextColor() {
		return this.itemTextColor;
	}

	public int getItemTextStyle() {
		return this.itemTextStyle;
	}

	public int getItemBackgroundImage() {
		return this.itemBackgroundImage;
	}

	public int getItemBackgroundColor() {
		return this.itemBackgroundColor;
	}

	private void createPopupWindow() {
		// The root is cast to RelativeLayout, which is why the ListView's params can be cast to
		// RelativeLayout.LayoutParams throughout.
		popupContent = (RelativeLayout) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_title_menu_items, null);
		popupWindow = new PopupMenuWindow(popupContent);
		// Dismissal, whether from an item tap or otherwise, is reported to onDismiss.
		popupWindow.setOnDismissListener(this);
	}

	private void setupListView() {
		// The adapter reads this list; itemViews is a separate int-keyed map, and getItemCount
		// counts the map, while onClick checks this list.
		items = new LinkedList<View>();
		itemViews = new SparseArray<View>();
		adapter = new MenuItemAdapter(items);
		listView = (ListView) popupContent.findViewById(R.id.list);
		listView.setAdapter(adapter);
		// Padding is cleared so the list's width equals the width set from itemWidth.
		listView.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// With the default itemWidth, the cast gives -2, so the list wraps its items.
		params.width = (int) itemWidth;
		listView.setLayoutParams(params);
	}

	private void updateListWidth() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.width = (int) itemWidth;
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Without an anchor or with no items, the click does nothing, and onMenuShown is not
		// called.
		if (button != null && items.size() > 0) {

			// The margin is recomputed on every show, so the list follows the button even if it
			// has moved since the last opening.
			updateListMargin();
			// Shown at y 0 and centred horizontally; vertical placement comes entirely from the
			// list's top margin.
			popupWindow.showAtLocation(button, Gravity.CENTER_HORIZONTAL, 0, 0);
			if (menuItemListener != null) {
				OnMenuItemSelectedListener listener = menuItemListener.get();
				if (listener != null) {
					listener.onMenuShown();
				}
			}
		}
	}

	private void updateListMargin() {

		int[] buttonLocation = new int[2];
		// Window coordinates include the status bar area, which is why its height is subtracted
		// below.
		button.getLocationInWindow(buttonLocation);
		float buttonY = buttonLocation[1];
		float buttonHeight = button.getHeight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// Top margin = button bottom − status bar + offset; for example, a button at y 200 with
		// height 48, a status bar of 50 and an offset of 8 gives 206 px.
		params.setMargins(0, (int) (buttonY + buttonHeight - getStatusBarHeight() + listOffset), 0, 0);
	}

	private int getStatusBarHeight() {
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	public void setOnMenuItemClickListener(OnMenuItemSelectedListener listener) {
		// Replaces any previous listener; list taps are wired only from this call on, so until
		// then item taps do nothing.
		menuItemListener = new WeakReference<RelativePositionPopupMenu.OnMenuItemSelectedListener>(listener);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (menuItemListener != null) {
			OnMenuItemSelectedListener listener = menuItemListener.get();
			if (listener != null) {
				// Reports the tapped row view's id, so items need distinct ids; the popup closes
				// only while the listener is still reachable.
				listener.onMenuItemSelected(view.getId());
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onDismiss() {
		// Do nothing by default
	}

	/**
	 * Builds an item TextView from the current item styling; width and height are cast back from
	 * float, so WRAP_CONTENT stays -2.
	 */
	private TextView getNewDefaultItem() {
		TextView button = new TextView(context.getApplicationContext());
		button.setTextSize(itemTextSizeUnit, itemTextSize);
		button.setTextColor(itemTextColor);
		button.setGravity(Gravity.CENTER);
		Typeface typeFace = Typeface.defaultFromStyle(itemTextStyle);
		button.setTypeface(typeFace);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) itemWidth, (int) itemHeight);
		button.setLayoutParams(layoutParams);
		// The colour applies only when the image id is 0; with the defaults, the drawable is used.
		if (itemBackgroundImage == 0) {
			button.setBackgroundColor(itemBackgroundColor);
		} else {
			button.setBackgroundResource(itemBackgroundImage);
		}
		return button;
	}

	public int getItemCount() {
		// Counts itemViews, not the items list that the adapter displays.
		return this.itemViews.size();
	}
}
