/*
 * Lists groups that GroupClusterPresenter hands in through setGroup. onCreate inflates the body,
 * sets the presenter and wires a GroupAdapter to the ListView; setGroup then swaps the adapter's
 * list and refreshes the rows. Each row shows the logo, the name, the member count out of the
 * maximum, and the description. A tap passes that row's Group back to the presenter's
 * onGroupClick.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.INearbyGroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.INearbyGroupClusterView;
import com.teltano.loochadroid.model.server.Group;

import java.util.ArrayList;
import java.util.List;

public class ActNearbyGroupCluster extends SlidingContentActivity<INearbyGroupClusterPresenter<INearbyGroupClusterView>> implements INearbyGroupClusterView {

    /**
     * Both fields are created in onCreate, and setGroup uses the adapter, so onCreate must run
     * before any setGroup call.
     */
    GroupAdapter groupAdapter = null;
    ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_near_by_group_cluster);
        setPresenter(new GroupClusterPresenter());
        setTitleResId(R.string.campus_search_group_all);
        groupAdapter = new GroupAdapter();
        listView = (ListView) findViewById(R.id.content);
        listView.setDividerHeight(0);
        listView.setAdapter(groupAdapter);
    }

    @Override
    public void setGroup(List<Group> groups) {
        groupAdapter.setGroups(groups);
        groupAdapter.notifyDataSetChanged();
    }

    public class GroupAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount is 0 before the first setGroup. setGroups keeps the caller's
         * list reference, and getCount calls size on it, so the list passed in must not be null.
         */
        private List<Group> groups = new ArrayList<Group>();

        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows inflate the item layout and cache their child views in a holder stored as
            // the tag; recycled rows read that holder back.
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(ActNearbyGroupCluster.this).inflate(R.layout.layout_my_group_content_item, null);
                holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCountView = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.descView = (TextView) convertView.findViewById(R.id.id_group_desc);
                holder.notifyView = (ImageView) convertView.findViewById(R.id.id_notify);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind, so a recycled row reports the group at its
            // current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onGroupClick(groups.get(position));
                }
            });

            String logo = groups.get(position).logo;
            String name = groups.get(position).name;
            String memberCount = groups.get(position).member_count;
            String desc = groups.get(position).description;
            int notifyFlag = groups.get(position).notifyFlag;
            // A null logo falls back to the default group drawable. A null name or description is
            // set to empty text, so a recycled row never keeps the previous group's values.
            if (logo != null) {
                holder.avatar.setAvatar(logo);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_group_default);
            }
            if (name != null) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }
            String cMemberCount = memberCount;
            // An empty or null member count shows as 0. For example, member_count "" with
            // max_member 200 renders "0/200".
            if (TextUtils.isEmpty(cMemberCount)) {
                cMemberCount = "0";
            }
            holder.memberCountView.setText(cMemberCount + "/" + groups.get(position).max_member);
            if (desc != null) {
                holder.descView.setText(desc);
            } else {
                holder.descView.setText("");
            }
            // Hides the divider under the last row only. With 5 groups, position 4 gets INVISIBLE,
            // which keeps the divider's space in the layout.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.id_divider).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    public class GroupViewHolder {
        public UserAvatarView avatar;
        public TextView nameView;
        public TextView memberCountView;
        public TextView descView;
        public ImageView notifyView;
    }
}
