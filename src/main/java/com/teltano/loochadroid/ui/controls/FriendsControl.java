/*
 * Lists the user's friends under a search header and filters them by the typed text. Each search
 * stores the text and restarts the query. `clearSelectionArgs` then passes that text, and a
 * non-empty `extraFilter`, as the selection arguments. The header's add button visibility comes
 * from `getVisibilityAdd`, so subclasses can hide it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterFriends;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;

public class FriendsControl extends AbstractControl implements SearchPanelListener{
	protected View headView;
	protected AdapterFriends adapter;
	protected AutoSearchWithAdd searchView;
	private String extraFilter = "";
	private String searchText = "";
	
	public FriendsControl(Context context) {
		super(context);
	}
	
	public FriendsControl(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		 listView.setHeaderDividersEnabled(false);
	}

	@Override 
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Created once and reused, so `setChoiceMode` has no effect until the adapter exists.
		if(adapter ==null){
			adapter = new AdapterFriends(getContext());
		}
		return adapter;
	}
	
	public void setChoiceMode(int mode)
	{
		if(adapter!=null)adapter.setChoiceMode(mode);
	}
	@Override
	public int getAsyncQueryToken() {
		return 1203;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ContentUris2.friendsUri;
	}
	
	@Override
	public View getHeadView()
	{
		// Inflated only once, which also wires the search listener a single time.
		if(headView == null)
		{
			headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_search_with_add_head, null);
			searchView = (AutoSearchWithAdd) headView.findViewById(R.id.id_search);
			searchView.setSearchPanelListener(this);
			searchView.setSearchHint(R.string.hint_search_contact_list);
			searchView.setAddVisibility(getVisibilityAdd());
		}
		return headView;
	}

	/**
	 * Subclasses override this to hide the add button.
	 */
	protected int getVisibilityAdd(){
		return View.VISIBLE;
	}
	
	@Override
	public void onSearch(String text) {
		// The text is stored first so the restarted query picks it up in `clearSelectionArgs`.
		searchText=text;
		startQuery();
	}

	
	@Override
	public void clearSelectionArgs() {
		// Replaces rather than extends the base arguments, giving one argument, or two when
		// `extraFilter` is non-empty.
		selectionArgs.clear();
		selectionArgs.add(searchText);
		if(!TextUtils.isEmpty(extraFilter))
			selectionArgs.add(extraFilter);
	}
	
	@Override
	protected int getEmptyString() {
		return R.string.str_no_data_friend_page;
	}
	
	@Override
	protected boolean showEmpty2() {
		return false;
	}
}
