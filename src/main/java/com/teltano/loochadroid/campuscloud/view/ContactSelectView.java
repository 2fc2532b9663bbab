/*
 * Extends SelectionView for picking FriendCache2 contacts. It sets a keyword, a selection mode and
 * the contact list, and it removes single contacts.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.FriendCache2;

import java.util.List;

public interface ContactSelectView extends SelectionView {

    public void setKeyword(String keyword);

	public void setSelectionMode(int mode);

	public void setContacts(List<FriendCache2> data);
	public void removeContact(FriendCache2 contact);

	/**
	 * Callbacks for a single selection, keyword edits and a multiple selection; ContactSearchView
	 * implements this listener.
	 */
	public interface ContactSelectListener {
		public void onContactSelected(FriendCache2 contact);
        public void onKeywordChanged(String keyword);
        public void onContactsSelected(List<FriendCache2> friendArrayList);

	}
}
