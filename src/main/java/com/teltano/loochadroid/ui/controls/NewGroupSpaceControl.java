/*
 * Shows a group's space feed through an async query on groupSpaceQueryUri, filtered by group id.
 * After each query result, either the publish entry or the empty block is shown, depending on the
 * row count. Changing visibility registers or unregisters the group with GroupProcessor for space
 * notifications. Showing the control also resets the group's space count. Both the publish row and
 * the signup button open ActLoochaSContentSend. setGroupId must be called before inflateContent,
 * selection-argument building and any visibility change.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.GroupAdapterSpaceMessage;
import com.teltano.loochadroid.util.CampusActivityManager;

public class NewGroupSpaceControl extends AbstractControlPullToRefresh {

    private View publishView;
    private View emptyView;
    private View signupView;
    private GroupAdapterSpaceMessage adapter;
    private String groupId;
    private String groupType;

    public NewGroupSpaceControl(Context context) {
        super(context);
    }

    public NewGroupSpaceControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty override, so nothing runs when the base class asks for a loading indicator.
     */
    @Override
    protected void showLoading() {
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_new_group_space_control;
    }

    /**
     * Exactly one of the publish and empty blocks is visible: with 0 rows the empty block shows,
     * otherwise the publish entry shows.
     */
    private void updateEmptyState() {
        if (adapter.getCount() <= 0) {
            publishView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            publishView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        publishView = findViewById(R.id.id_group_publish_l);
        emptyView = findViewById(R.id.id_group_empty_l);
        signupView = findViewById(R.id.id_campus_activity_to_signup);
        signupView.setOnClickListener(this);
        publishView.setOnClickListener(this);

        // Registers the adapter as a MusicService state listener only when the service instance
        // exists; onShow removes it again.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
    }

    @Override
    public void onClick(View clicker) {
        if (clicker.getId() == R.id.id_group_publish_l || clicker.getId() == R.id.id_campus_activity_to_signup) {
            openPublish();
        } else {
            super.onClick(clicker);
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new GroupAdapterSpaceMessage(getContext());
        }
        return adapter;
    }

    /**
     * VISIBLE adds the group to GroupProcessor's space-notify set and resets its space count. Any
     * other value, such as GONE or INVISIBLE, removes the group from that set. The view's own
     * visibility changes only after that.
     */
    @Override
    public void setVisibility(int visible) {
        if (visible == View.VISIBLE) {
            GroupProcessor.getInstance().addSpaceNotifyGroup(groupId);
            GroupProcessor.getInstance().resetSpaceCount(groupId);
        } else {
            GroupProcessor.getInstance().removeSpaceNotifyGroup(groupId);
        }
        super.setVisibility(visible);
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        super.onQueryResult(cursor);
        updateEmptyState();
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2305;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2304;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.groupSpaceQueryUri;
    }

    @Override
    public Uri getAsyncUpdateUri() {
        return ContentUris2.groupSpaceUpdateUri;
    }

    /**
     * Appends, after the base arguments, the group id, the message type "2004" (the same value
     * openPublish sends) and "1".
     */
    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        selectionArgs.add(groupId);
        selectionArgs.add(String.valueOf(2004));
        selectionArgs.add("1");
    }

    @Override
    public void onShow() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(adapter);
        }
        super.onShow();
    }

    /**
     * Sends the group id as space owner, together with space type "5", message type "2004",
     * enterprise id "1", the group type and a localized title.
     */
    public void openPublish() {
        Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
        intent.putExtra("space_title",
                getResources().getString(R.string.send_group_space));
        intent.putExtra("space_owner_id", groupId);
        intent.putExtra("space_type", String.valueOf(5));
        intent.putExtra("message_type", String.valueOf(2004));
        intent.putExtra("enterprise_id", "1");
        intent.putExtra("group_type", groupType);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }
}
