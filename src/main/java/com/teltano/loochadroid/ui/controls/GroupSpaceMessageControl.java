/*
 * Lists a group's space posts, or its announcements, through a pull-to-refresh control that
 * queries the same group space URI and tokens as the chat control, filtered by its own message
 * type. messageType decides the variant: "2002" means announcements, with no header, no
 * click-through, a blank 5 dp divider and a time-stamped layout. Other types use a post header
 * button and open a detail screen on tap. The adapter is chosen lazily on first use, so
 * setMessageType and setJumpTitle must be called before that. Adapter notifications are disabled
 * in pause and enabled again in onHide.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class GroupSpaceMessageControl extends AbstractControlPullToRefresh {
    private AdapterSpaceMessage adapter;
    private String spaceOwnerId;
    private String groupType;
    /**
     * Defaults to 2004, so the control shows the non-announcement variant unless setMessageType
     * switches it.
     */
    private String messageType = String.valueOf(2004);
    private String spaceTitle;
    private TextView headView;
    private String jumpTitle;

    public GroupSpaceMessageControl(Context context, String spaceTitle) {
        super(context);
        this.spaceTitle = spaceTitle;
    }

    private boolean isAnnounce() {
        return String.valueOf(2002).equals(messageType);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The variant is fixed on the first call. A later setMessageType changes the query and the
        // divider but not the adapter that was already built.
        if (adapter == null) {
            if (!isAnnounce()) {
                adapter = new GroupAdapterSpaceMessage(getContext());
                ((GroupAdapterSpaceMessage) adapter).setTitle(jumpTitle);
            } else {
                adapter = new GroupAdapterSpaceAnnounce(getContext());
            }
        }
        return adapter;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Turns off the divider after the header view, so the post header sits flush against the
        // first item.
        listView.setHeaderDividersEnabled(false);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    protected Drawable getDividerDrawable() {
        // Announcements get no divider drawable and a 5 dp gap; other posts get a colored 1-pixel
        // line.
        return isAnnounce() ? null : new ColorDrawable(getContext().getResources().getColor(R.color.space_message_divider));
    }

    @Override
    protected int getDividerHeight() {
        return isAnnounce() ? getContext().getResources().getDimensionPixelOffset(R.dimen.dimens_5_dp) : 1;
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

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    @Override
    public void clearSelectionArgs() {
        // Appends the owner id, the message type and "1" after the base arguments, in the order
        // the provider's selection expects.
        super.clearSelectionArgs();
        selectionArgs.add(spaceOwnerId);
        selectionArgs.add(messageType);
        selectionArgs.add("1");
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    @Override
    public void onShow() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(adapter);
        }
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // The adapter is null if getLoadContentAdapter has not run yet, so both resume and pause
        // check for it.
        if (adapter != null) {
            adapter.enableNotifications();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (adapter != null) {
            adapter.disableNotifications();
        }
    }

    private static class GroupAdapterSpaceAnnounce extends AdapterSpaceMessage {
        public GroupAdapterSpaceAnnounce(Context context) {
            super(context, R.layout.layout_space_message_announce);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return super.createItemView(context, cursor, parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the text and creation time columns straight from the cursor instead of going
            // through the base adapter's item binding.
            String containt = cursor.getString(cursor.getColumnIndex("_text_message"));
            String time = cursor.getString(cursor.getColumnIndex("_create_time"));
            // A time that cannot be parsed as a long shows as an empty string rather than failing
            // the row.
            try {
                time = formatTime(Long.parseLong(time), cursor);
            } catch (Exception e) {
                e.printStackTrace();
                time = "";
            }
            ((TextView) view.findViewById(R.id.id_space_message_item_time)).setText(time);
            ((TextView) view.findViewById(R.id.id_space_message_item_title)).setText(containt);
        }

        @Override
        protected String formatTime(long time, Cursor cursor) {
            // Formats the timestamp, for example into "2020-01-31 09:05", and puts it into the
            // publish_time string resource.
            String value = DateUtils2.formatWithPattern(time, "yyyy-MM-dd HH:mm");
            return getContext().getString(R.string.publish_time,value);
        }

        @Override
        protected void openSpaceDetail(CacheContent item, int position) {

        }
    }

    private static class GroupAdapterSpaceMessage extends AdapterSpaceMessage {
        private String title;
        private String managerId;

        public GroupAdapterSpaceMessage(Context context) {
            super(context);
        }

        @Override
        protected String getItemTitle(CacheContent item) {
            // Uses the jump title when one was set; otherwise it falls back to the generic
            // interest group label.
            return StringUtils.isBlank(title) ? getContext().getString(R.string.intrestgroup) : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        protected ArrayList<Integer> buildMenuItems(String spaceId, String uploaderId, String userName, int status, int category) {
            ArrayList<Integer> backItems = super.buildMenuItems(spaceId, uploaderId, userName, status, category);
            // Adds the delete entry only in default view mode, only when the logged-in user is the
            // manager, and only if the base menu does not already contain it, so the entry never
            // appears twice.
            if (LoochaSettings.isViewModeDefault() != false && managerId != null && managerId.equals(LoochaSettings.getLoginUserId()) && !backItems.contains((Integer) R.string.menu_space_message_delete)) {
                backItems.add(R.string.menu_space_message_delete);
            }
            return backItems;
        }

        @Override
        protected void openSpaceDetail(CacheContent item, int position) {
            // Opens the post detail with the cached item, its group id and the title. The manager
            // id and title are added only when present.
            Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
            intent.putExtra("cacheContent", item);
            intent.putExtra("group_Id", item.groupId);
            if (managerId != null)
                intent.putExtra("manager_id", managerId);
            String title = getItemTitle(item);
            if (!StringUtils.isBlank(title))
                intent.putExtra("title", title);
            intent.putExtra("is_home_space", false);
            intent.putExtra("FROM", "not_waterfall");
            getContext().startActivity(intent);
        }
    }

    public void setJumpTitle(String jumpTitle) {
        this.jumpTitle = jumpTitle;
    }

    public void setMessageType(String messageType){
        this.messageType = messageType;
    }

    @Override
    public View getHeadView() {
        // Announcements have no header. For other types the post button is inflated once and
        // reused.
        if (!isAnnounce()) {
            if (headView == null) {
                headView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_space_post, null);
                headView.setText(R.string.post_group_space_message);
                headView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ActLoochaSContentSend.class);
                        // A blank space title falls back to the generic group title resource. The
                        // remaining extras give the send screen the same space type "5",
                        // enterprise "1", owner, message type and group type that this list
                        // queries.
                        intent.putExtra("space_title", StringUtils.isBlank(spaceTitle) ? getResources().getString(R.string.str_group_title) : spaceTitle);
                        intent.putExtra("space_owner_id", spaceOwnerId);
                        intent.putExtra("space_type", String.valueOf(5));
                        intent.putExtra("message_type", String.valueOf(messageType));
                        intent.putExtra("enterprise_id", "1");
                        intent.putExtra("group_type", groupType);
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                    }
                });
            }
            return headView;
        }
        return null;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }
}
