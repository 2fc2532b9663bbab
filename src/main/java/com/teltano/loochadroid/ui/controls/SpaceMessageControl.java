/*
 * Pull-to-refresh list of the messages in one user's space, backed by a content-provider query.
 * The base class runs the query and the updates with the tokens and URIs returned here.
 * clearSelectionArgs supplies the space owner id and the logged-in user id, in that order. The
 * adapter listens to MusicService from inflation until destroy, and its notifications follow
 * resume and pause.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class SpaceMessageControl extends AbstractControlPullToRefresh {
    /**
     * Must be set through setSpaceOwnerId before a query runs, because clearSelectionArgs adds it
     * as the first argument.
     */
    protected String spaceOwnerId;
    protected AdapterSpaceMessage messageAdapter;

    public SpaceMessageControl(Context context) {
        super(context);
    }

    public SpaceMessageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Registers the adapter only if the service exists at inflation time; a service started
        // later gets no listener from here.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(messageAdapter);
        }
        listView.setHeaderDividersEnabled(false);

    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created lazily and then reused, so every caller, including the service listener, shares
        // the same adapter.
        if (messageAdapter == null) {
            messageAdapter = new AdapterSpaceMessage(getContext());
        }
        return messageAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91000;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.SPACE_MESSAGE_QUERY_URI;
    }

    @Override
    public void clearSelectionArgs() {
        // Rebuilds the arguments from scratch so repeated queries do not accumulate them; the
        // arguments are positional, owner first and viewer second.
        selectionArgs.clear();
        selectionArgs.add(spaceOwnerId);
        selectionArgs.add(LoochaSettings.getLoginUserId());
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(
                R.color.space_message_divider);
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 91004;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.SPACE_MESSAGE_UPDATE_URI;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same adapter instance that was added at inflation, before the base
        // teardown runs.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(messageAdapter);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageAdapter != null) {
            messageAdapter.enableNotifications();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageAdapter != null) {
            messageAdapter.disableNotifications();
        }
    }

    public String getSpaceOwnerId() {
        return spaceOwnerId;
    }
}
