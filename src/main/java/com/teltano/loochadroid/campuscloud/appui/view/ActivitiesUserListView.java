/*
 * Shows a pull-to-refresh list where each row is one group read from a cursor: a title, a "more"
 * button and up to four user slots, each with an avatar and a name. The presenter set in the
 * constructor supplies cursors through setData, which swaps them into the adapter. Taps on the
 * button or on a slot go back to that presenter. Each clickable child carries the row's bean under
 * the R.id.id_content tag, set during bindView, so onClick can find its data without the list
 * position.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.cachebean.HomeHtmlsCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ShareActionView;
import com.teltano.loochadroid.campuscloud.presenter2.ActivitiesFragment;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView3;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

import java.util.List;

public class ActivitiesUserListView extends PullToRefreshLayout<ShareActionView<CursorLoadView3>, ListView> implements CursorLoadView3 {
    /**
     * Created in getPullToRefreshBase, so setData relies on that call having already run.
     */
    private ActivitiesUserListAdapter adapter;

    public ActivitiesUserListView(Context context) {
        super(context);
        setPresenter(new ActivitiesFragment());
    }

    @Override
    public void setData(Cursor cursor, boolean b) {
        // changeCursor swaps in the new cursor and closes the previous one, as CursorAdapter does.
        // The boolean argument is not used.
        adapter.changeCursor(cursor);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // The list can be pulled from both the top and the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        // The list comes from the layout named by getLayoutResouceId. The adapter is built here,
        // so it exists only once the base class has asked for this view.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
        adapter = new ActivitiesUserListAdapter(getContext());
        pullToRefreshListView.setAdapter(adapter);
        // The divider is twice the 5dp dimension in pixels. For example, it is 20px on a screen
        // where 5dp is 10px.
        pullToRefreshListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_5_dp) * 2);
        return pullToRefreshListView;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_activities_user_list;
    }

    class ActivitiesUserListAdapter extends ResourceCursorAdapter implements View.OnClickListener {

        public ActivitiesUserListAdapter(Context context) {
            // Starts with no cursor and with autoRequery set to true, using the row item layout.
            super(context, R.layout.layout_activities_user_list_item, null, true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflates the row through the superclass, then stores the child lookups in a
            // ViewHolder so that bindView does not have to search for them again.
            View view = super.newView(context, cursor, viewGroup);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.id_title);
            holder.more = (TextView) view.findViewById(R.id.id_more);
            holder.user1 = view.findViewById(R.id.id_activities_user1);
            holder.user2 = view.findViewById(R.id.id_activities_user2);
            holder.user3 = view.findViewById(R.id.id_activities_user3);
            holder.user4 = view.findViewById(R.id.id_activities_user4);

            // The adapter handles every click itself; onClick tells the views apart by id.
            holder.more.setOnClickListener(this);
            holder.user1.setOnClickListener(this);
            holder.user2.setOnClickListener(this);
            holder.user3.setOnClickListener(this);
            holder.user4.setOnClickListener(this);

            // The avatars are made non-clickable so that a tap on an avatar reaches the slot
            // container and its listener.
            holder.user1.findViewById(R.id.id_avatar).setClickable(false);
            holder.user2.findViewById(R.id.id_avatar).setClickable(false);
            holder.user3.findViewById(R.id.id_avatar).setClickable(false);
            holder.user4.findViewById(R.id.id_avatar).setClickable(false);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A fresh bean is filled from the cursor's current row on every bind; its factory
            // holds the row's users.
            HomeHtmlsCacheBean homeHtmlsCacheBean = new HomeHtmlsCacheBean();
            homeHtmlsCacheBean.loadFromCursor(cursor);
            // A null or empty title is shown as an empty string.
            holder.title.setText(TextUtils.isEmpty(homeHtmlsCacheBean.title) ? "" : homeHtmlsCacheBean.title);
            holder.more.setTag(R.id.id_content, homeHtmlsCacheBean);

            List<HomeHtmlCache> users = homeHtmlsCacheBean.factory.getItems();
            int size = users.size();
            // Slots fill from the front, and users past the fourth are not shown. With three
            // users, slots 1–3 are shown and slot 4 is set to INVISIBLE. INVISIBLE keeps its
            // space, so the row layout stays the same.
            if (size > 3) {
                HomeHtmlCache user4 = users.get(3);
                UserAvatarView userAvatarView = (UserAvatarView) holder.user4.findViewById(R.id.id_avatar);
                userAvatarView.setAvatar(user4.avatar);
                TextView tvName = (TextView) holder.user4.findViewById(R.id.id_name);
                tvName.setText(user4.name);
                holder.user4.setVisibility(View.VISIBLE);
                // The slot is tagged with the whole bean, not the user; onClick picks the user by
                // slot index.
                holder.user4.setTag(R.id.id_content, homeHtmlsCacheBean);
            } else {
                holder.user4.setVisibility(View.INVISIBLE);
            }

            if (size > 2) {
                HomeHtmlCache user3 = users.get(2);
                UserAvatarView userAvatarView = (UserAvatarView) holder.user3.findViewById(R.id.id_avatar);
                userAvatarView.setAvatar(user3.avatar);
                TextView tvName = (TextView) holder.user3.findViewById(R.id.id_name);
                tvName.setText(user3.name);
                holder.user3.setVisibility(View.VISIBLE);
                holder.user3.setTag(R.id.id_content, homeHtmlsCacheBean);
            } else {
                holder.user3.setVisibility(View.INVISIBLE);
            }

            if (size > 1) {
                HomeHtmlCache user2 = users.get(1);
                UserAvatarView userAvatarView = (UserAvatarView) holder.user2.findViewById(R.id.id_avatar);
                userAvatarView.setAvatar(user2.avatar);
                TextView tvName = (TextView) holder.user2.findViewById(R.id.id_name);
                tvName.setText(user2.name);
                holder.user2.setVisibility(View.VISIBLE);
                holder.user2.setTag(R.id.id_content, homeHtmlsCacheBean);
            } else {
                holder.user2.setVisibility(View.INVISIBLE);
            }

            if (size > 0) {
                HomeHtmlCache user1 = users.get(0);
                UserAvatarView userAvatarView = (UserAvatarView) holder.user1.findViewById(R.id.id_avatar);
                userAvatarView.setAvatar(user1.avatar);
                TextView tvName = (TextView) holder.user1.findViewById(R.id.id_name);
                tvName.setText(user1.name);
                holder.user1.setVisibility(View.VISIBLE);
                holder.user1.setTag(R.id.id_content, homeHtmlsCacheBean);
            } else {
                holder.user1.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Every view this listener is attached to had the bean stored under this tag during
            // bindView.
            HomeHtmlsCacheBean homeHtmlsCacheBean = (HomeHtmlsCacheBean) view.getTag(R.id.id_content);
            switch (id) {
                case R.id.id_more:
                    // The "more" button passes its own id and the whole bean.
                    getPresenter().onMenuClick(id, homeHtmlsCacheBean);
                    break;
                case R.id.id_activities_user1:
                    // Slot n maps to item n−1 of the bean's factory, passed along with the bean's
                    // type.
                    getPresenter().onActivityClick((HomeHtmlCache) homeHtmlsCacheBean.factory.getItem(0), homeHtmlsCacheBean.getType());
                    break;
                case R.id.id_activities_user2:
                    getPresenter().onActivityClick((HomeHtmlCache) homeHtmlsCacheBean.factory.getItem(1), homeHtmlsCacheBean.getType());
                    break;
                case R.id.id_activities_user3:
                    getPresenter().onActivityClick((HomeHtmlCache) homeHtmlsCacheBean.factory.getItem(2), homeHtmlsCacheBean.getType());
                    break;
                case R.id.id_activities_user4:
                    getPresenter().onActivityClick((HomeHtmlCache) homeHtmlsCacheBean.factory.getItem(3), homeHtmlsCacheBean.getType());
                    break;
            }
        }

        /**
         * Holds the row's child views, found once in newView and reused by every later bindView.
         */
        class ViewHolder {
            TextView title;
            TextView more;
            View user1;
            View user2;
            View user3;
            View user4;
        }
    }

}
