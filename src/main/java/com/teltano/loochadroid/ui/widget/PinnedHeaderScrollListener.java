/*
 * Is registered with the list both as its scroll listener and as its draw listener, so the pinned
 * bar is rechecked whenever the list scrolls or redraws. onScroll records which list it belongs
 * to, and both paths then call update, which compares the header's top with the offset and shows
 * or hides the pinned bar.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.teltano.loochadroid.listener.DispatchDrawListener;

/**
 * Pins a list's header bar: while the header (headViewId, inside the list) has scrolled above the
 * top of the list by more than offset pixels, the copy of its bar (headBarId, in the container
 * over the list) is shown; otherwise that copy is hidden. Checked on every scroll and redraw.
 */
public class PinnedHeaderScrollListener implements AbsListView.OnScrollListener, DispatchDrawListener {

	private final ViewGroup container;
	private final int headViewId;
	private final int headBarId;
	private final int offset;
	private AbsListView listView;

	public PinnedHeaderScrollListener(Context context, ViewGroup container, int headViewId, int headBarId, int offset) {
		this.container = container;
		this.headViewId = headViewId;
		this.headBarId = headBarId;
		this.offset = offset;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list becomes known only at the first scroll callback; until then update does
		// nothing.
		listView = view;
		update();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		update();
	}

	private void update() {
		if (container == null || listView == null) {
			return;
		}
		View pinned = container.findViewById(headBarId);
		if (pinned == null) {
			return;
		}
		View head = listView.findViewById(headViewId);
		// A header the list cannot find counts as scrolled away; with an offset of 40, a header
		// top of -41 shows the bar and -40 hides it.
		boolean scrolledAway = head == null || head.getTop() + offset < 0;
		int visibility = scrolledAway ? View.VISIBLE : View.GONE;
		if (pinned.getVisibility() != visibility) {
			pinned.setVisibility(visibility);
		}
	}
}
