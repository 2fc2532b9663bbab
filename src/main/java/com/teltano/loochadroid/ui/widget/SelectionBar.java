/*
 * Extends SideBar with two binding methods that both hand the list and its indexer to
 * setListAndIndexer, and with a searchShow flag, true by default, that triggers a redraw whenever
 * it is set.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index of a friend list: a SideBar bound to the list and its section indexer.
 */
public class SelectionBar extends SideBar {

	private boolean searchShow = true;

	public SelectionBar(Context context) {
		super(context);
	}

	public SelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bindListView and bindList behave exactly the same.
	 */
	public void bindListView(ListView listView, SectionIndexer indexer) {
		setListAndIndexer(listView, indexer);
	}

	public void bindList(ListView listView, SectionIndexer indexer) {
		setListAndIndexer(listView, indexer);
	}

	/** Whether the search entry above the letters is offered. */
	public void setSearchShow(boolean searchShow) {
		this.searchShow = searchShow;
		invalidate();
	}
}
