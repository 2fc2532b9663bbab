/*
 * Each addTab builds a RelativeLayout cell with a centred text and a hidden red notice square,
 * adds it to the bar with equal weight, and records both children in two SparseArrays keyed by the
 * tab id. The selected id is kept in selectedId. Every change of selection, type, background flag
 * or checked colour calls refresh, which restyles all tabs from these fields. A tap comes back
 * through onClick, which reads the id from the cell's tag and goes through selectTab, the same
 * path a page uses.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


/**
 * Tabs in a page's title bar, each known by the id it was added with. A tap, or a page's
 * selectTab, tells the listener, which returns whether it took the tap; else the tab is selected.
 * A tab can carry a notice dot.
 */
public class TitleTabBar extends LinearLayout implements View.OnClickListener {

	public enum TabType {
		TITLE_TAB_BAR, SUB_TITLE_TAB_BAR
	}

	public interface OnItemClickListener {
		boolean onItemClick2(int id);
	}

	/**
	 * tabs and notices share their keys. Adding a second tab with the same id replaces both
	 * entries, while the first cell stays in the bar and is no longer restyled.
	 */
	private final SparseArray<TextView> tabs = new SparseArray<TextView>();
	private final SparseArray<View> notices = new SparseArray<View>();
	private OnItemClickListener listener;
	private TabType tabType = TabType.TITLE_TAB_BAR;
	private boolean itemHasBg;
	/**
	 * Unchecked text is white at alpha 178 of 255, about 70 % opaque.
	 */
	private int textColor = Color.argb(178, 255, 255, 255);
	private int textColorChecked = Color.WHITE;
	/**
	 * -1 until the first tab is added.
	 */
	private int selectedId = -1;

	public TitleTabBar(Context context) {
		this(context, null);
	}

	public TitleTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setTitleTabBarOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setTabType(TabType tabType) {
		this.tabType = tabType;
		refresh();
	}

	/** Whether the checked tab is drawn on a background of its own. */
	public void setIfItemHasBg(boolean itemHasBg) {
		this.itemHasBg = itemHasBg;
		refresh();
	}

	public void setItemTextColorChecked(int color) {
		this.textColorChecked = color;
		refresh();
	}

	public void addTab(int id, String text) {
		RelativeLayout item = new RelativeLayout(getContext());
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		// 12 dp at the sides and 6 dp above and below, which is 24 and 12 pixels at density 2.
		int padding = (int) (getResources().getDisplayMetrics().density * 12);
		textView.setPadding(padding, padding / 2, padding, padding / 2);
		// As tall as its text: a parent-high text in a bar of wrap_content height would take the
		// whole page from the body below it.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		item.addView(textView, textParams);
		View notice = new View(getContext());
		notice.setBackgroundColor(Color.RED);
		notice.setVisibility(GONE);
		int dot = (int) (getResources().getDisplayMetrics().density * 6);
		RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(dot, dot);
		noticeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		noticeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		item.addView(notice, noticeParams);
		// The id is stored on the cell as an Integer, which onClick unboxes.
		item.setTag(id);
		item.setOnClickListener(this);
		addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)); // the tabs share the bar, each word whole
		tabs.put(id, textView);
		notices.put(id, notice);
		// Only the first tab added is selected here, and the listener is not called for it.
		if (selectedId == -1) {
			selectedId = id;
		}
		refresh();
	}

	public void selectTab(int id) {
		// Unknown ids are ignored. The listener is asked first, even for the tab already selected,
		// and if it returns true the selection and styles stay as they were.
		if (tabs.get(id) != null && (listener == null || !listener.onItemClick2(id))) {
			selectedId = id;
			refresh();
		}
	}

	public void setTabNoticeVisible(int id, boolean visible) {
		View notice = notices.get(id);
		if (notice != null) {
			// An unknown id is ignored.
			notice.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public boolean hasNotice(int id) {
		View notice = notices.get(id);
		return notice != null && notice.getVisibility() == VISIBLE;
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	private void refresh() {
		// setTextSize(float) takes sp: 14 for a sub-title bar and 16 otherwise.
		float size = tabType == TabType.SUB_TITLE_TAB_BAR ? 14 : 16;
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.valueAt(i);
			boolean checked = tabs.keyAt(i) == selectedId;
			tab.setTextSize(size);
			tab.setTextColor(checked ? textColorChecked : textColor);
			// A white background goes only to the checked tab and only when itemHasBg is set;
			// every other tab is transparent.
			tab.setBackgroundColor(itemHasBg && checked ? Color.WHITE : Color.TRANSPARENT);
		}
	}
}
