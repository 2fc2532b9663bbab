/*
 * Lists group search results from a cursor, filling each row's logo, name, signature, member count
 * and cover, and turns a tapped row back into a Group object. newView builds a row once, attaches
 * its click listener and caches the child views in a GroupViewHolder kept as the view's tag.
 * bindView refills that holder for whichever row the recycled view now shows, and stores the row's
 * cursor position under a separate keyed tag. The click listener reads that position and hands it
 * to readGroupAt, which moves the shared adapter cursor there and copies the row's columns into a
 * new Group.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.download.GroupCoverLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.GroupLogoLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterGroupsSearch extends CheckableCursorAdapter {

    /**
     * Log tag for the warning readGroupAt writes when the cursor cannot reach a position.
     */
    private String tag = AdapterGroupsSearch.class.getSimpleName();

    public AdapterGroupsSearch(Context context) {
        super(context, R.layout.layout_loocha_groups_search_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = super.newView(context, cursor, parent);

        // The listener is attached once per created view, not once per bind, so it depends on
        // bindView having stored the position tag and always reports the row last bound into this
        // view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Integer position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
                readGroupAt(position);
            }
        });

        GroupViewHolder holder = new GroupViewHolder();
        holder.logoView = (GroupLogoLoadableImageView) view.findViewById(R.id.id_loocha_groups_item_logo);
        holder.nameView = (TextView) view.findViewById(R.id.id_loocha_groups_item_name);
        holder.descView = (TextView) view.findViewById(R.id.id_loocha_groups_item_desc);
        holder.countView = (TextView) view.findViewById(R.id.id_loocha_groups_item_count);
        holder.coverView = (GroupCoverLoadableImageView) view.findViewById(R.id.id_loocha_group_cover);

        // The holder takes the view's default tag, while the row position goes under the keyed
        // R.id.position tag, so neither overwrites the other.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GroupViewHolder holder = (GroupViewHolder) view.getTag();

        // Columns are looked up by name on every bind; getColumnIndex returns -1 for a missing
        // column, so these lookups expect the search cursor to supply every one of them.
        String logo = cursor.getString(cursor.getColumnIndex("_logo"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String signature = cursor.getString(cursor.getColumnIndex("_signature"));
        String background = cursor.getString(cursor.getColumnIndex("_background"));
        String cover_id = cursor.getString(cursor.getColumnIndex("_cover_id"));
        int member_count = cursor.getInt(cursor.getColumnIndex("_member_count"));

        // Refreshed on every bind because recycled views move between rows; the click listener
        // reads this value back.
        view.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(cursor.getPosition()));

        holder.logoView.loadImage(logo);
        holder.nameView.setText(name);
        // A null or blank signature shows the placeholder string instead of an empty line.
        if (StringUtils.isBlank(signature)) {
            holder.descView.setText(R.string.group_desc_empty);
        } else {
            holder.descView.setText(signature);
        }
        // The count is shown only when positive; zero hides the view with GONE, so the row
        // collapses rather than keeping blank space.
        if (member_count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(getContext().getString(R.string.group_member_item_count, String.valueOf(member_count)));
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        holder.coverView.loadImage("");
        // A blank cover id, "0" or any unmatched value gives cover image 0, "1" and "2" pick their
        // own drawables, and only "-2" loads the URL from the _background column.
        if (StringUtils.isBlank(cover_id)) {
            holder.coverView.setImageResource(R.drawable.image_group_cover_big_0);
        } else {
            if ("0".equals(cover_id)) {
                holder.coverView.setImageResource(R.drawable.image_group_cover_big_0);
            } else if ("1".equals(cover_id)) {
                holder.coverView.setImageResource(R.drawable.image_group_cover_big_1);
            } else if ("2".equals(cover_id)) {
                holder.coverView.setImageResource(R.drawable.image_group_cover_big_2);
            } else if ("-2".equals(cover_id)) {
                holder.coverView.loadImage(background);
            } else {
                holder.coverView.setImageResource(R.drawable.image_group_cover_big_0);
            }
        }
    }

    /**
     * Caches a row's child views so bindView avoids findViewById on every bind.
     */
    public static class GroupViewHolder {
        public GroupLogoLoadableImageView logoView;
        public TextView nameView;
        public TextView descView;
        public TextView countView;
        public GroupCoverLoadableImageView coverView;
    }

    /**
     * Rebuilds a full Group, including fields the list row does not show, from the cursor row at
     * the given position.
     */
    public void readGroupAt(int position) {

        Cursor cursor = getCursor();
        // moveToPosition returns false for a position outside 0 to getCount() - 1, for example one
        // read from a view bound before the cursor changed.
        if (!cursor.moveToPosition(position)) {
            AppLogger.warn(tag, "cursor can't move to position error");
            return;
        }

        String group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
        String image = cursor.getString(cursor.getColumnIndex("_logo"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String group_type = cursor.getString(cursor.getColumnIndex("_type"));
        String description = cursor.getString(cursor.getColumnIndex("_description"));
        String tags = cursor.getString(cursor.getColumnIndex("_tags"));
        String create_time = cursor.getString(cursor.getColumnIndex("_create_time"));
        String manager_id = cursor.getString(cursor.getColumnIndex("_owner_id"));

        String enterprise_id = cursor.getString(cursor.getColumnIndex("_enterprise_id"));

        String manager_name = cursor.getString(cursor.getColumnIndex("_creator_name"));
        String manager_avatar = cursor.getString(cursor.getColumnIndex("_creator_avatar"));

        String cover = cursor.getString(cursor.getColumnIndex("_background"));
        String cover_id = cursor.getString(cursor.getColumnIndex("_cover_id"));
        String signature = cursor.getString(cursor.getColumnIndex("_signature"));
        // Read as a string here, while bindView reads the same column as an int, because Group
        // stores it as text.
        String member_count = cursor.getString(cursor.getColumnIndex("_member_count"));

        int isInvitedGroup = cursor.getInt(cursor.getColumnIndex("_isinvited_group"));
        // The invite message and notify columns are optional: a missing column gives index -1, so
        // inviteMessage stays null and openNotifyFlag stays 0.
        int columnIndex = cursor.getColumnIndex("_invite_message_id");
        String max_member = cursor.getString(cursor.getColumnIndex("_max_member"));
        
        int verify = cursor.getInt(cursor.getColumnIndex("_verify"));
        String inviteMessage = null;
        if (columnIndex != -1)
            inviteMessage = cursor.getString(columnIndex);
        int columnIndex1 = cursor.getColumnIndex("_notify");
        int openNotifyFlag = 0;
        if (columnIndex1 != -1)
            openNotifyFlag = cursor.getInt(columnIndex1);
        // The manager is built from the creator name and avatar columns, while the owner id comes
        // separately from _owner_id.
        UserEntity creator = new UserEntity();
        creator.setName(manager_name);
        creator.setAvatar(manager_avatar);

        Group group = new Group();
        group.id = group_id;
        group.logo = image;
        group.name = name;
        group.description = description;
        group.owner_id = manager_id;
        group.type = group_type;
        group.time = create_time;
        group.enterprise_id = enterprise_id;
        group.manager = creator;
        group.isInvitedGroup = isInvitedGroup;
        group.inviteMessageId = inviteMessage;
        group.notifyFlag = openNotifyFlag;
        group.cover = cover;

        group.cover_id = cover_id;
        group.signature = signature;
        group.member_count = member_count;
        group.max_member = max_member;
        // The int flag is stored as its decimal text, so 1 becomes "1".
        group.verify = String.valueOf(verify);

        // Tags are space separated and blank pieces are dropped, so "a  b " splits to "a", "", "b"
        // and keeps "a" and "b"; a null column leaves group.tags untouched.
        if (tags != null) {
            List<String> tmp_tags = Arrays.asList(tags.split(" "));
            List<String> tagsList = new ArrayList<String>();

            for (String tag : tmp_tags) {
                if (!StringUtils.isBlank(tag)) {
                    tagsList.add(tag);
                }
            }
            group.tags = tagsList;
        }
    }
}
