/*
 * Loader-backed presenter contract for a chat room member list. It sets string items with a
 * position, inserts or removes items by name, takes CacheChatRoomMember values, loads, and handles
 * item clicks by id and text.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;
import java.util.List;

public interface ChatRoomMemberPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setItems(ArrayList<String> items, int pos);
	public void insertItem(int pos,String name);
	public void removeItem(String name);
	public void setMembers(List<CacheChatRoomMember> values);
	public void load();
	public void onItemClick(int id, String text);
}
