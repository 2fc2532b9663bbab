/*
 * Shows a cursor of groups as list rows and routes taps: a row tap opens that group, and a tap on
 * the row's "more" icon hands the group to an OnMoreClickListener. newView builds a
 * GroupViewHolder for each row and wires its clicks. bindView fills the holder from the cursor
 * columns and tags both the row and the more icon with the cursor position. onClick turns that tag
 * back into a Group through getGroup. The static openGroup overloads all lead to the six-argument
 * version, which chooses between the group space and the group detail screen by checking whether
 * the logged-in user is a stored member of the group.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterNewGroup extends CheckableCursorAdapter implements View.OnClickListener {

    /**
     * Callback for the per-row "more" icon; it receives the tapped icon as an anchor together with
     * the group read from that row.
     */
    public interface OnMoreClickListener{
        void onMoreClick(View anchor, Group group);
    }

    private OnMoreClickListener onMoreClickListener;
    private int moreIconRes;

    public AdapterNewGroup(Context context) {
        super(context, R.layout.layout_my_group_content_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        GroupViewHolder holder = new GroupViewHolder();
        holder.avatarView = (UserAvatarView) view.findViewById(R.id.id_new_group_my_group_logo);
        holder.nameView = (TextView) view.findViewById(R.id.id_group_name);
        holder.memberCountView = (TextView) view.findViewById(R.id.id_member_count);
        holder.descView = (TextView) view.findViewById(R.id.id_group_desc);
        holder.moreView = (ImageView) view.findViewById(R.id.id_more);
        holder.notifyView = (ImageView) view.findViewById(R.id.id_notify);
        // The more icon gets this adapter as its click handler only when a listener exists, so
        // onClick's more branch runs only with a non-null listener. A positive moreIconRes
        // replaces the default add icon.
        if(onMoreClickListener != null){
            holder.moreView.setOnClickListener(this);
            if(moreIconRes > 0)
                holder.moreView.setImageResource(moreIconRes);
            else
            holder.moreView.setImageResource(R.drawable.ic_menu_add);
        }
        view.setTag(holder);
        // Row taps reach the else branch of onClick, which opens the group found at the row's
        // position tag.
        view.setOnClickListener(this);
        return view;
    }

    private boolean showDivider = true;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String logo = cursor.getString(cursor.getColumnIndex("_logo"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        int memberCount = cursor.getInt(cursor.getColumnIndex("_member_count"));
        int maxMember = cursor.getInt(cursor.getColumnIndex("_max_member"));
        String description = cursor.getString(cursor.getColumnIndex("_description"));
        // The _notify column is optional. When the cursor lacks it, notifyFlag stays 1 and the
        // notify icon stays hidden, because the icon is shown only for a flag of 0.
        int columnIndex_notify = cursor.getColumnIndex("_notify");
        int notifyFlag = 1;
        if (columnIndex_notify != -1){
            notifyFlag =  cursor.getInt(columnIndex_notify);
        }
        GroupViewHolder holder = (GroupViewHolder)view.getTag();
        if(!TextUtils.isEmpty(logo)){
            holder.avatarView.setAvatar(logo);
        }else{
            holder.avatarView.setImageResource(com.teltano.loochashareutil.R.drawable.ic_group_default);
        }
        holder.nameView.setText(name);
        holder.memberCountView.setText(getContext().getString(R.string.str_students_counts, memberCount));
        holder.descView.setText(description);
        holder.notifyView.setVisibility(notifyFlag == 0 ? View.VISIBLE :View.GONE);

        // The row and the more icon carry the position under the same tag key, so onClick can map
        // either view back to its cursor row. The divider is made invisible only on the last row
        // and only when showDivider is false; for example, with 5 rows and showDivider false,
        // position 4 hides it and positions 0 to 3 keep it.
        int _position = cursor.getPosition();
        view.setTag(com.teltano.loochadroid.R.id.position, _position);
        holder.moreView.setTag(com.teltano.loochadroid.R.id.position, _position);
        view.findViewById(R.id.id_divider).setVisibility((_position == getCount() - 1 && !showDivider) ? View.INVISIBLE : View.VISIBLE);
    }



    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_more){
            Group group = getGroup((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
            onMoreClickListener.onMoreClick(v, group);
        }else {
            Group group = getGroup((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
            openGroup(getContext(), group);
        }
    }

    /**
     * Moves the adapter's cursor to the given row and converts that row with
     * AdapterGroups.groupFromCursor; it returns null when the position is outside the cursor.
     */
    public Group getGroup(int position){
        Cursor cursor = getCursor();
        if(!cursor.moveToPosition(position)){
            return null;
        }
        return AdapterGroups.groupFromCursor(cursor);
    }




    public static class GroupViewHolder {
        public UserAvatarView avatarView;
        public TextView nameView;
        public TextView memberCountView;
        public TextView descView;
        public ImageView moreView;
        public ImageView notifyView;
    }



    public static void openGroup(Context context, Group group){
        openGroup(context,group,null,null,false,0);
    }

    public static void openGroup(Context context, Group group,String mNotifiId,int tabIndex){
        openGroup(context,group,mNotifiId,null,false,tabIndex);
    }

    /**
     * Builds one intent carrying the group, the id, the notice and the invite flag. It then starts
     * either the group space, with tab_index, or the detail screen, in both cases through
     * CampusActivityManager.startIfAllowed.
     */
    public static void openGroup(Context context, Group group,String mNotifiId,Notice checkNotice,boolean mIsOwnerInvate,int tabIndex){

        Intent intent = new Intent();
        intent.putExtra("group", group);
        intent.putExtra("group_Id", mNotifiId);
        intent.putExtra("notice", checkNotice);
        intent.putExtra("is_owner_invate", mIsOwnerInvate);

        //if the current user belongs to the group, open the group space, else open the group detail
        boolean isOwner  = LoochaSettings.containsGroupMember("group_set",(group == null ? mNotifiId:group.getId()),LoochaSettings.getLoginUserId());
        try {
            // The space opens only for a member who has either a group object or a non-empty id.
            // For example, a null group with an id of "g1" and a member opens the space, while a
            // null group with an empty id goes to the detail screen. An exception inside this
            // block is printed and also leads to the detail screen.
            if ((group != null && isOwner) || (!TextUtils.isEmpty(mNotifiId) && isOwner)){
                intent.setClass(context, ActCampusNewGroupSpace.class);
                intent.putExtra("tab_index", tabIndex);
                CampusActivityManager.startIfAllowed(context, intent);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        intent.setClass(context, ActNewGroupGroupDetail.class);
        CampusActivityManager.startIfAllowed(context, intent);

    }

}
