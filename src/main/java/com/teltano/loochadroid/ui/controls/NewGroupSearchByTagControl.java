/*
 * Searches groups by a tag, one page at a time, through the groupSearchUri query. Each successful
 * request advances a private page counter that feeds the selection arguments. The empty view is
 * refreshed after query and update results. The signup button opens group creation, prefilled with
 * the tag, and closes the current screen.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;

public class NewGroupSearchByTagControl extends AbstractControlPullToRefresh {

    private AdapterNewGroup adapter;

    private String searchTag;
    private View emptyView;
    private View signupView;
    /**
     * Incremented in resetRequestState each time a request ends with result 0; this class never
     * resets it.
     */
    private int pageIndex4 = 0;

    public NewGroupSearchByTagControl(Context context) {
        super(context);
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    public String getSearchTag() {
        return searchTag;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        emptyView = findViewById(R.id.id_group_empty_l);
        signupView = findViewById(R.id.id_campus_activity_to_signup);
        signupView.setOnClickListener(this);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterNewGroup(getContext());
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
        return 2306;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ContentUris2.groupSearchUpdateUri;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_new_group_search_by_tag;
    }

    @Override
    protected void resetRequestState(int result, boolean notifyChange) {
        super.resetRequestState(result, notifyChange);
        if (result == 0) {
            pageIndex4++;
        }
    }

    /**
     * The empty view is updated only when no request is still running, so a list that is briefly
     * empty during a load does not show the empty layout.
     */
    @Override
    public void onQueryResult(Cursor cursor) {
        super.onQueryResult(cursor);
        if (!requestingData) {
            updateEmptyView();
        }
    }

    /**
     * Builds six arguments from scratch without calling the base class: page counter, tag, offset,
     * "", "true" and the verify flag. The offset is "0" when pageIndex is "0"; otherwise it is the
     * current row count. For example, 20 loaded rows give an offset of "20".
     */
    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(pageIndex4));
        selectionArgs.add(getSearchTag());
        if ("0".equals(pageIndex)) {
            selectionArgs.add("0");
        } else {
            selectionArgs.add(String.valueOf(getLoadContentAdapter().getCount()));
        }
        selectionArgs.add("");
        selectionArgs.add(String.valueOf(true));
        selectionArgs.add(getVerity());
    }

    /**
     * String form of Group.LEAGUE_VERIFY_GROUP, used as the last selection argument.
     */
    public String getVerity() {
        return String.valueOf(Group.LEAGUE_VERIFY_GROUP);
    }

    @Override
    protected void onUpdateResult(Object result) {
        super.onUpdateResult(result);
        updateEmptyView();
    }

    /**
     * Relies on getLoadContentAdapter having already created the adapter.
     */
    private void updateEmptyView() {
        if(adapter.getCount() <= 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The signup button starts ActNewGroupCreate with the tag and then finishes this Activity;
     * every other click goes to the base class.
     */
    @Override
    public void onClick(View clicker) {
        if(clicker.getId() == R.id.id_campus_activity_to_signup) {
            Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
            intent.putExtra("tag", getSearchTag());
            CampusActivityManager.startIfAllowed(getContext(), intent);
            ((Activity) getContext()).finish();
        } else {
            super.onClick(clicker);
        }
    }

    /**
     * Returns null, so the base class gets no empty view from this control; emptyView is handled
     * by updateEmptyView instead.
     */
    @Override
    protected View getEmptyView() {
        return null;
    }
}
