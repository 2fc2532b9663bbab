/*
 * Shows a paged, pull-to-refresh list of friend recommendations filtered by type. It queries
 * FRIEND_RECOMMEND_QUERY and updates through FRIEND_RECOMMEND_UPDATE, each with its own token.
 * loadPage turns each request into a running page counter: "0" passes through unchanged, and any
 * other value is replaced by the next page number. resetRequestState rolls that counter back when
 * a page load fails, so the same page is requested again.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsRecommend;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.ToastHelper;

public class FriendsOtherRelationControl extends AbstractControlPullToRefresh{

	/**
	 * Appended to selectionArgs each time they are cleared, so it must be set before a query is
	 * built.
	 */
	private String type;
	protected AdapterFriendsRecommend recommendAdapter;

	public FriendsOtherRelationControl(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public FriendsOtherRelationControl(Context context){
		super(context);
	}

    public void setType(String type) {
        this.type = type;
    }
    
    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
    	if(recommendAdapter == null){
    		recommendAdapter = new AdapterFriendsRecommend(getContext());
    	}
        return recommendAdapter;
    }
    
    @Override
    public void clearSelectionArgs() {
    	super.clearSelectionArgs();
    	selectionArgs.add(type);
    }
    
    @Override
    public int getAsyncQueryToken() {
        return 90011;
    }
    
    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.FRIEND_RECOMMEND_QUERY;
    }

	@Override
	protected int getAsyncUpdateToken() {
		return 90012;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.FRIEND_RECOMMEND_UPDATE;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		// Only pulling up from the bottom of the list is enabled.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}
	
	@Override
	protected Drawable getDividerDrawable() {
		return getResources().getDrawable(R.drawable.sc_space_message_divider);
	}
	
	@Override
	protected int getDividerHeight() {
		return 2;
	}
	
	/**
	 * Counts pages requested beyond the start. It begins at 0, so the first request other than "0"
	 * asks for page 1.
	 */
	private int loadedPages;
	@Override
	public void loadPage(String s) {
		// With loadedPages at 2, loadPage("5") sends "3", while loadPage("0") sends "0" and leaves
		// the counter untouched.
		super.loadPage(("0".equals(s))?s:String.valueOf(++loadedPages));
	}
	
	@Override
	protected void resetRequestState(int error, boolean bLoadPage) {
		// A negative error undoes loadPage's increment only for page loads and never takes the
		// counter below zero. For example, 3 becomes 2, so the next load asks for page 3 again.
		if(error < 0){//load error
			if(bLoadPage&&loadedPages>0) {
				loadedPages--;
			}
		}
		// Only error -1 shows the network-failure toast. Other negative codes roll back silently.
		if(error == -1){
			ToastHelper.showToast(getContext(),R.string.network_error_failed,Toast.LENGTH_SHORT);
		}
		super.resetRequestState(error,bLoadPage);
	}
}
