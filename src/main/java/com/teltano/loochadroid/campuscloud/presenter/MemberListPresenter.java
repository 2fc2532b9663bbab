/*
 * Loadable presenter contract over a ContactSelectView for a member selection. It adds a
 * FriendCache2, tests, removes or checks pending state by key, returns the ids and names, and
 * clears.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.view.ContactSelectView;

import java.util.List;

public interface MemberListPresenter<V extends ContactSelectView> extends LoadablePresenter<V> {

	public void addItem(FriendCache2 friendCache);
	public boolean contains(String key);
	public boolean isPending(String key);
	public void removeItem(String key);
	public List<String> getIds();
	public List<String> getNames();
	public void clear();
}
