/*
 * Lists a user's groups in a pull-to-refresh control that queries the group search URI and updates
 * through the other-group update URI. The user id and ownership flag are set from outside and go
 * into the selection arguments, so both setters must be called before a query for the results to
 * match that user.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterGroups;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class GroupsListControl extends AbstractControlPullToRefresh {
    private CheckableCursorAdapter adapter;
    private String userId;
    private boolean isOwner = true;

    public GroupsListControl(Context context) {
        super(context);
    }

    public GroupsListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterGroups(getContext());
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2303;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.groupSearchUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2309;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ContentUris2.otherGroupUpdateUri;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Six arguments follow the base ones: a per-user key, the user id, two empty strings, the
        // league verify group type and isOwner as "true" or "false". A null userId would produce
        // the key "__other_user_group_key_null".
        selectionArgs.add("__other_user_group_key_" + userId);
        selectionArgs.add(userId);
        selectionArgs.add("");
        selectionArgs.add("");
        selectionArgs.add(String.valueOf(Group.LEAGUE_VERIFY_GROUP));
        selectionArgs.add(String.valueOf(isOwner));
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    @Override
    protected int getDividerHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.group_main_page_divider_height);
    }
}
