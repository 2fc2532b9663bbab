/*
 * Callbacks a scrolling view makes as its offset changes, when a drag reaches either end or
 * neither, and when scrolling settles.
 */
package com.teltano.loochadroid.ui.view;

/**
 * Hears the scrolling of a LazyScrollView: every offset change, the ends of the content, the
 * middle of it, and the stop.
 */
public interface ItemClickListener {

	/**
	 * The new and old scroll offsets, left and top, as the scrolling view reports them.
	 */
	void onScrollChanged(int l, int t, int oldl, int oldt);

	/** The content end was reached by a drag. */
	void onBottom();

	/** The content start was reached by a drag. */
	void onTop();

	/** A drag that reached neither end. */
	void onScroll();

	/** Scrolling stopped further down than before and past the middle of the content. */
	void onMiddle();

	void onScrollStop();
}
