/*
 * Shows the online-friends list from the friendsOnlineUri content query and keeps it current by
 * listening to PushToTalkPresence. Presence changes do not redraw the list at once. The observer
 * raises updatePending and posts refreshTask to run 500 ms later on this view. A burst of changes
 * therefore yields one notifyDataSetChanged on the lazily built adapter. The listener is attached
 * in inflateContent and detached in onShow.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsOnline;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

import java.util.Observable;
import java.util.Observer;

public class FriendsOnlineControl extends FriendsControl{

    private AdapterFriendsOnline adapter2;
    private boolean fromActPtt = true;
    private boolean updatePending = false;
    private Observer presenceObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // 防止多次notify
            if (!updatePending) {
                // Set before posting so that later calls within the delay see the flag and skip.
                // For example, updates at 0, 100 and 300 ms post one task, which runs at 500 ms.
                updatePending = true;
                // 有变化了，延迟并合并重刷
                postDelayed(refreshTask, 500);
            }
        }
    };

    // 有变化了，延迟并合并重刷
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before notifying, so a presence change that arrives after this point
            // schedules a fresh refresh.
            updatePending = false;
            // The adapter exists only after getLoadContentAdapter has run, so a refresh that fires
            // earlier is skipped.
            if(adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }
    };

    public FriendsOnlineControl(Context context){
		super(context);
    }

    public FriendsOnlineControl(Context context, AttributeSet attrs){
		super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        PushToTalkPresence.getInstance().addObserver(presenceObserver);

    }


    @Override
    public void onShow() {
        PushToTalkPresence.getInstance().deleteObserver(presenceObserver);
        super.onShow();
    }
    
    /**
     * Does nothing while contentAdapter is null. Otherwise it casts contentAdapter to
     * AdapterFriendsOnline and sets its clickAction.
     */
    public void setMode(int nMode) {
    	if ((contentAdapter!=null)) {
    		((AdapterFriendsOnline)contentAdapter).clickAction = nMode;
    	}
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Built once. fromActPtt is read only here, so setFromActPtt must be called before the
        // first call to change click behaviour.
        if(adapter2==null){
            adapter2 = new AdapterFriendsOnline(getContext());
            adapter2.setFinishOnClick(fromActPtt);
        }
        return adapter2;
    }

    @Override
    public int getAsyncQueryToken() {
        return 92000;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.friendsOnlineUri;
    }
    
    @Override
    protected int getVisibilityAdd() {
    	return View.GONE;
    }

    public void setFromActPtt(boolean fromActPtt) {
        this.fromActPtt = fromActPtt;
    }
}
