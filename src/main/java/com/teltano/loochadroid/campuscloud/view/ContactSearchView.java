package com.teltano.loochadroid.campuscloud.view;

import android.text.TextWatcher;
import android.view.View;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.mvp.view.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface definition for a MessageView which can handle a ContactSelectView
 * and the callbacks from it.
 */
public interface ContactSearchView extends TextWatcher, View.OnKeyListener, MessageView,
		ContactSelectView.ContactSelectListener {
	/**
	 * Returns the contacts picked so far, as collected through the ContactSelectListener
	 * callbacks.
	 */
	public List<FriendCache2> getSelectedContacts();
	/**
	 * Returns an ArrayList, so callers can put it into a Bundle or Intent directly.
	 */
	public ArrayList<String> getSearchHistory();
}
