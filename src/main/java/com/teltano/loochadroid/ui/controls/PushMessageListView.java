/*
 * Lists push messages in a pull-to-refresh view backed by a cursor adapter, using separate tokens
 * and URIs for async queries and updates. The query selection args carry the first-request flag,
 * type and campusGroupId. A receiver registered at inflation reloads the first page and requeries
 * when a login-success broadcast arrives; onShow unregisters it. After a request that returns
 * data, resetRequestState requeries the list.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterPushContent;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class PushMessageListView extends AbstractControlPullToRefresh {

	private int type = 0;
    protected int refreshMode = 0;
	private PushReceiver receiver;
    private String campusGroupId;

    class PushReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-success action is handled: paging restarts at "0" and the cursor is
            // requeried.
            if(TextUtils.equals(intent.getAction(),BroadcastActions.loginSuccessAction)){
                loadPage("0");
                startQuery();
            }
        }
    }

    public PushMessageListView(Context context,String hintText,int type,String tag,String name,int mode) {
        super(context);
        this.type = type;
        this.refreshMode = mode;
    }


    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        receiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        // Registered on the view's context, so the receiver is only active until onShow
        // unregisters it.
        getContext().registerReceiver(receiver,filter);
    }

    @Override
    public void onShow() {
        // Nulling the field after unregistering keeps a repeated onShow from unregistering twice,
        // which would throw IllegalArgumentException.
        if(receiver != null){
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onShow();
    }

    public void setType(int type) {
	    this.type = type;
    }

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		return new AdapterPushContent(getContext(), true);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 83011;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.INFORMATION_UPDATE;
	}

    public int getType() {
        return type;
    }

	@Override
	public int getAsyncQueryToken() {
		return 83001;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.INFORMATION_QUERY;
	}

    /**
     * With sync true, requestingData is cleared before loading the first page; the loading
     * indicator appears only on the first request.
     */
    public void reload(boolean sync) {
        if (sync) {
            requestingData = false;
        }
        super.loadFirstPage();
        if (isFirstRequest2()) {
            showLoading();
        }
    }

	@Override
	public void clearSelectionArgs() {
		super.clearSelectionArgs();
		// Appended after the base args in a fixed order: first-request flag, type, group id; a
		// null campusGroupId is sent as the string "null".
		selectionArgs.add(String.valueOf(isFirstRequest2()));
        selectionArgs.add(String.valueOf(type));
        selectionArgs.add(String.valueOf(campusGroupId));
	}

	@Override
	protected int getDividerHeight() {
	    return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
	    return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	protected boolean showEmpty2() {
	    return false;
	}

    public void setCampusGroupId(String campusGroupId) {
        this.campusGroupId = campusGroupId;
    }

    @Override
    protected void resetRequestState(int requestCount, boolean hasData) {
        super.resetRequestState(requestCount, hasData);
        // Requeries only when the request count is positive, data came back and the adapter
        // exists.
        if(requestCount > 0 && hasData && contentAdapter != null){
            startQuery();
        }
    }
}
