/*
 * Declares a LifecycleView for selection. It loads a Cursor with a reset flag, adds FriendCache2
 * contacts, clears or sets the selection by position, and sets the selection bar's visibility.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.mvp.view.LifecycleView;

public interface SelectionView extends LifecycleView{

	public void loadCursor(Cursor cursor, boolean reset);
	public void addContact(FriendCache2 contact);
	public void clearSelection();
	public void setSelection(int position);
	public void setSelectionBarVisibility(int vis);
}
