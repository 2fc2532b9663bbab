/*
 * Shows a list of groups under a search bar and acts as the view side of a GroupClusterPresenter.
 * loadGroups and searchGroups both ask the presenter to query groups, and loadGroups passes an
 * empty keyword. setGroup swaps a list into GroupListAdapter and refreshes it. Tapping the search
 * bar opens ActNewGroupSearch through CampusActivityManager.startIfAllowed, and tapping a row
 * passes its Group to the presenter's onGroupClick. The SearchEditText callbacks and onRetry do
 * nothing.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupClusterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupClusterPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupClusterView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupClusterView extends BaseLayout<GroupClusterPresenter<GroupClusterView>>
        implements View.OnClickListener,GroupClusterView,SearchEditText.SearchListener{

    RelativeLayout searchView;

    GroupListAdapter groupAdapter =null;
    ListView groupList=null;

    public NearbyGroupClusterView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.layout_near_by_group_cluster_view,this);

        searchView=(RelativeLayout)findViewById(R.id.id_search);
        searchView.setOnClickListener(this);

        // Installed in the constructor, before searchGroups, loadGroups or a row click can reach
        // getPresenter().
        setPresenter(new GroupClusterPresenterImpl());

        groupAdapter = new GroupListAdapter();

        groupList = (ListView)findViewById(R.id.content);
        // The ListView draws no dividers; each row has its own id_divider view, which is hidden on
        // the last row.
        groupList.setDividerHeight(0);
        groupList.setAdapter(groupAdapter);
    }

    @Override
    public void setGroup(List<Group> groups) {
        // The adapter keeps the passed list object itself, and a null list shows zero rows through
        // getCount.
        groupAdapter.setGroups(groups);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_search:{
                Intent intent = new Intent(getContext(), ActNewGroupSearch.class);
                CampusActivityManager.startIfAllowed(getContext(), intent);
                break;
            }
            default:break;
        }
    }

    @Override
    public void onSearchTextChanged(String keyword) {

    }

    public void onSearchSubmitted(String keyword) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void searchGroups(String keyword) {

        getPresenter().queryGroups(keyword);
    }

    @Override
    public void loadGroups() {

        // Differs from searchGroups only in sending an empty keyword.
        getPresenter().queryGroups("");
    }


    /**
     * Holds a row's subviews so that a recycled row skips its findViewById lookups.
     */
    public class GroupViewHolder {
        public UserAvatarView avatar;
        public TextView nameView;
        public TextView memberCountView;
        public TextView descView;
        public ImageView notifyIcon;
    }

    public class GroupListAdapter extends BaseAdapter{

        private List<Group> groups = new ArrayList<Group>();
        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView asks for no rows.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GroupViewHolder tag = null;
            View view = convertView;
            if (view == null) {
                tag = new GroupViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_group_view_content_item, null);
                tag.avatar = (UserAvatarView) view.findViewById(R.id.id_new_group_my_group_logo);
                tag.nameView = (TextView) view.findViewById(R.id.id_group_name);
                tag.memberCountView = (TextView) view.findViewById(R.id.id_member_count);
                tag.descView = (TextView) view.findViewById(R.id.id_group_desc);
                tag.notifyIcon = (ImageView) view.findViewById(R.id.id_notify);
                view.setTag(tag);
            } else {
                tag = (GroupViewHolder) view.getTag();
            }
            // A new listener is attached on every bind so that it uses this position; a recycled
            // row would otherwise report its old group.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onGroupClick(groups.get(position));
                }
            });

            String logoUrl = groups.get(position).logo;
            String name = groups.get(position).name;
            String member_count = groups.get(position).member_count;
            String desc = groups.get(position).description;
            int notifyFlag = groups.get(position).notifyFlag;
            // A null logo URL falls back to the default group image.
            if (logoUrl != null) {
                tag.avatar.setAvatar(logoUrl);
            } else {
                tag.avatar.setImageResource(R.drawable.ic_group_default);
            }
            if (name != null) {
                tag.nameView.setText(name);
            } else {
                tag.nameView.setText("");
            }
            // A null or empty member count shows as 0: with max_member 50, "" gives "0/50" and
            // "12" gives "12/50".
            member_count = TextUtils.isEmpty(member_count) ? "0" : member_count;
            tag.memberCountView.setText(member_count+"/"+groups.get(position).max_member);
            if (desc != null) {
                tag.descView.setText(desc);
            } else {
                tag.descView.setText("");
            }
            // Hides only the last row's divider, and INVISIBLE keeps its space. Both branches are
            // needed because recycled rows move between the last position and the others.
            if (position == getCount() - 1) {
                view.findViewById(R.id.id_divider).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

}
