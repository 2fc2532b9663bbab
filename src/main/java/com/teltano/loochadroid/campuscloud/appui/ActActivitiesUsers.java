/*
 * Shows a pull-to-refresh grid of users, each cell showing an avatar and a name.
 * ChildListPresenter supplies cursors through setData, which swaps them into UsersAdapter.
 * bindView reads a HomeHtmlCache from each row and stores it on the cell view. onItemClick then
 * hands that stored object to the presenter's openFeedItem.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ShareTargetView;
import com.teltano.loochadroid.campuscloud.presenter2.ChildListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorPickerView;

public class ActActivitiesUsers extends AbsListActivity<ShareTargetView<CursorPickerView>, GridView> implements AdapterView.OnItemClickListener,
        CursorPickerView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ChildListPresenter());
        setTitleResId(R.string.campus_search_gender_all);
    }

    /**
     * Created in createPullToRefreshView. setData dereferences it without a null check, so data
     * must not arrive before the grid is built.
     */
    private UsersAdapter adapter;

    @Override
    public void setData(Cursor cursor, boolean firstTime) {
        // First loads and later loads alike just replace the cursor; the flag is not used.
        adapter.changeCursor(cursor);
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullToRefreshView() {
        PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(R.id.id_grid);
        adapter = new UsersAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_activities_users;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The user comes from the tag set in bindView rather than from the position, so the
        // presenter gets exactly what the cell displayed.
        HomeHtmlCache userCache = (HomeHtmlCache) view.getTag(R.id.id_content);
        getPresenter().openFeedItem(userCache);
    }

    class UsersAdapter extends ResourceCursorAdapter {

        public UsersAdapter(Context context) {
            // Starts with no cursor. The last argument is ResourceCursorAdapter's autoRequery
            // flag, set to true here.
            super(context, R.layout.layout_activities_user_item, null, true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            UserItemHolder holder = new UserItemHolder();
            holder.avatarView = (UserAvatarView) v.findViewById(R.id.id_avatar);
            holder.nameView = (TextView) v.findViewById(R.id.id_name);
            // The avatar is made unclickable once, when the cell view is created; bindView does
            // not change it.
            holder.avatarView.setClickable(false);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            UserItemHolder holder = (UserItemHolder) view.getTag();
            // A fresh HomeHtmlCache is filled from the current row on every bind. A null or empty
            // name is shown as blank.
            HomeHtmlCache user = new HomeHtmlCache();
            user.fromCursor(cursor);
            holder.avatarView.setAvatar(user.avatar);
            holder.nameView.setText(TextUtils.isEmpty(user.name) ? "" : user.name);
            view.setTag(R.id.id_content, user);
        }

        class UserItemHolder {
            UserAvatarView avatarView;
            TextView nameView;
        }
    }
}
