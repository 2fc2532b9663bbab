/*
 * Builds a horizontal bar of equally wide tab items. Each item is inflated from a layout and
 * stored in a SparseArray under a key the caller chooses. Colours come from styled attributes at
 * construction, and setItemDrawable, setItemIcon and addItemViewAt add or replace items. Clicks,
 * real or through selectItem, go to onClick, which in selection mode 1 recolours the items and
 * then passes the clicked key to a weakly held listener.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;

/**
 * Foot tabbar view.
 */
public class FootBar extends LinearLayout implements View.OnClickListener {
	public static interface OnItemClickListener {
		void onItemClick3(int index);
	}

	/**
	 * Stored as the item view's tag, so onClick can recover the caller's key and recolour the
	 * label.
	 */
	public static class ItemHolder {
		public int index;
		public TextView label;
		public RelativeLayout container;
	}

	private Context context;
	/**
	 * Held weakly, so the caller must keep its own reference, or clicks stop being reported once
	 * the listener is collected.
	 */
	protected WeakReference<OnItemClickListener> listenerRef;
	/**
	 * Maps item keys to views; keys need not match child positions in the layout.
	 */
	protected SparseArray<View> items;

	// Selection mode
	protected int selectionMode = 0;
	/**
	 * -1000 means nothing is selected, unless an item really uses key -1000.
	 */
	protected int selectedIndex = -1000;
	protected boolean allowReselect;

	protected int normalBackground = 0;
	/**
	 * As an ARGB int, -1 is opaque white; the background and divider defaults of 0 are fully
	 * transparent.
	 */
	protected int normalTextColor = -1;

	protected int selectedBackground = BaseApplication.getInstance()
			.getResources().getColor(R.color.trans_gray);
	protected int selectedTextColor = -1;

	protected int dividerColor = 0;

	private AttributeSet attrs;

	public FootBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		this.attrs = attrs;
		loadAttributes();

		items = new SparseArray<View>();
	}

	private void loadAttributes() {
		TypedArray typedArray = context.getApplicationContext()
				.obtainStyledAttributes(attrs, R.styleable.tabBar);
		int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typedArray.getIndex(i);
			// Indexes 0 to 4 of the tabBar styleable set map to normal background, selected
			// background, normal text, selected text and divider; attributes left unset keep the
			// field defaults.
			if (attr == 1) {
				selectedBackground = typedArray.getColor(attr,
						selectedBackground);
			} else if (attr == 0) {
				normalBackground = typedArray.getColor(attr, normalBackground);
			} else if (attr == 3) {
				selectedTextColor = typedArray.getColor(attr, selectedTextColor);
			} else if (attr == 2) {
				normalTextColor = typedArray.getColor(attr, normalTextColor);
			} else if (attr == 4) {
				dividerColor = typedArray.getColor(attr, dividerColor);
			}
		}
	}

	/**
	 * Always inflates a fresh item; addItemView then replaces any view already stored under the
	 * same key, at that view's child position.
	 */
	public void setItemDrawable(int index, Drawable drawable, String label) {
		View itemView = getNewDefaultItem();
		if (itemView != null) {
			ItemHolder item = getHolder(itemView);
			if (item != null) {
				item.index = index;
				item.label.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
				item.label.setText(label);
				addItemView(index, itemView);
			}
		}
	}

	/**
	 * 设置或更新指定位置的底部按钮
	 * 
	 * @param index
	 *            按钮的键值
	 * @param resId
	 *            图标资源
	 * @param label
	 *            按钮文字
	 * @param layoutId
	 *            按钮的背景资源
	 */
	public void setItemIcon(int index, int resId, String label, int layoutId) {
		// Reuses the view already stored under this key and updates it in place; only a new key
		// inflates and adds a view.
		View itemView = items.get(index);
		View newItemView = null;
		ItemHolder item = null;
		if (itemView != null) {
			item = getHolder(itemView);
		} else {
			newItemView = getNewDefaultItem();
			if (newItemView == null) {
				return;
			} else {
				item = getHolder(newItemView);
			}
		}
		if (item != null) {
			item.index = index;
			item.label.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			item.label.setText(label);
			item.container.setBackgroundResource(layoutId);
			if (itemView == null)
				addItemView(index, newItemView);
		}
	}

	public void removeItem(int index) {
		View itemView = items.get(index);
		if (itemView != null) {
			int childPosition = this.indexOfChild(itemView);
			removeViewAt(childPosition);
			items.remove(index);
		}
	}

	public boolean hasItem(int index) {
		return items.get(index) != null;
	}

	public void showBar() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void hideBar() {
		setVisibility(View.GONE);
	}

	public void setMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}

	/**
	 * Goes through onClick, so the same selection rules apply and the listener is told.
	 */
	public void selectItem(int itemIndex) {
		View view = items.get(itemIndex);
		if (view != null) {
			onClick(view);
		}
	}
	
	public void setOnFootBarOnItemClickListener(OnItemClickListener listener) {
		listenerRef = new WeakReference<OnItemClickListener>(listener);
	}

	/**
	 * Each new item starts in the normal colours and sends its clicks to this bar's onClick.
	 */
	protected View getNewDefaultItem() {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.layout_foot_item, null);
		itemView.setBackgroundColor(normalBackground);
		itemView.findViewById(R.id.tab_divider)
				.setBackgroundColor(dividerColor);
		ItemHolder holder = new ItemHolder();
		holder.label = (TextView) itemView.findViewById(R.id.text);
		holder.container = (RelativeLayout) itemView.findViewById(R.id.id_item);
		holder.label.setTextColor(normalTextColor);
		itemView.setTag(holder);
		itemView.setOnClickListener(this);
		return itemView;
	}

	@Override
	public void onClick(View v) {
		// SparseArray.indexOfValue compares by reference, so only views stored in items are
		// handled.
		int i = items.indexOfValue(v);
		if (-1 == i) {
			return;
		}

		// In mode 1 a click on the already selected key is ignored unless allowReselect is set; in
		// other modes every click goes through and is reported.
		if (!allowReselect && (selectionMode == 1)
				&& selectedIndex == items.keyAt(i)) {
			return;
		}

		// Updated in every mode, though colours change only in mode 1.
		selectedIndex = items.keyAt(i);

		if (selectionMode == 1) {
			// Every item is reset to the normal colours before the clicked one is marked, so just
			// one item looks selected.
			for (i = 0; i < items.size(); i++) {
				int dbKey = items.keyAt(i);
				View itemView = items.get(dbKey);
				itemView.setBackgroundColor(normalBackground);
				if(getHolder(itemView)!=null){
					getHolder(itemView).label.setTextColor(normalTextColor);
				}
			}
			v.setBackgroundColor(selectedBackground);
			getHolder(v).label.setTextColor(selectedTextColor);
		}

		if (listenerRef != null) {
			OnItemClickListener listener = listenerRef.get();
			if (listener != null) {
				// Reports the caller's key from the holder, not the child position.
				listener.onItemClick3(getHolder(v).index);
			}
		}
	}

	protected ItemHolder getHolder(View view) {
		return (ItemHolder) view.getTag();
	}

	protected void addItemView(int index, View itemView) {
		addItemViewAt(index, itemView, -1);
	}

	protected void addItemViewAt(int index, View itemView, int viewPosition) {
		// Zero width with weight 1 makes the items share the bar's width equally; four items each
		// take a quarter.
		LayoutParams itemParams = new LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		itemParams.weight = 1;
		itemView.setLayoutParams(itemParams);

		// A view added under the selected key gets the selected background here; its text colour
		// is not changed.
		if (1 == selectionMode && selectedIndex == index) {
			itemView.setBackgroundColor(selectedBackground);
		}

		// Replacing an existing key keeps that item's child position.
		if (items.get(index) != null) {
			int toRemoveViewIndex = indexOfChild(items.get(index));

			removeViewAt(toRemoveViewIndex);
			items.put(index, itemView);

			addView(itemView, toRemoveViewIndex);
		} else {
			items.put(index, itemView);

			// -1 appends the view; any other value inserts it at that child index.
			if (-1 == viewPosition) {
				addView(itemView);
			} else {
				addView(itemView, viewPosition);
			}
		}
	}
}
