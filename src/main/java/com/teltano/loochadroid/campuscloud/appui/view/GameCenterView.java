/*
 * Game-center page with a pull-to-refresh list of games and a horizontal weak-game strip. Each is
 * backed by a cursor adapter whose cursor arrives through loadFilteredCursor. The constructor runs
 * initViews, which wires up the strip and installs an AppLauncherPresenter, while the main list's
 * adapter is created in getPullToRefreshBase. A row click first hands that row's AppInfo to the
 * presenter with showAppInfo and then asks the presenter to install or open, so the presenter acts
 * on the app just tapped. Showing the page empties both lists before the base show logic runs,
 * expand triggers a data refresh, and statistics follow the hide and pause calls.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.presenter.InstallPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.AppLauncherPresenter;
import com.teltano.loochadroid.campuscloud.view.FilterCursorView;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.adapter.CursorListAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.StringUtils;

public class GameCenterView extends PullToRefreshLayout<InstallPresenter<FilterCursorView>, ListView> implements View.OnClickListener, BackgroundHost, Expandable, FilterCursorView, StatisticManager.StatisticModel {

    /**
     * Null until getPullToRefreshBase has run.
     */
    private GameListAdapter gameAdapter;
    private WeakGameAdapter weakGameAdapter;
    private HorizontalListView weakGameList;
    private View rootView;
    /**
     * Set by expand and never cleared in this class; isExpanded reports it.
     */
    private boolean expanded;

    public GameCenterView(Context context) {
        super(context);
        // initViews calls findViewById, so the game-center views must exist once super returns.
        initViews();
    }

    @Override
    public void loadFilteredCursor(Cursor cursor, String id) {
        // Cursors are routed by id: "2" feeds the main game list, "3" feeds the weak-game strip,
        // and any other id is ignored.
        if (id.equals("2")) {
            gameAdapter.changeCursor(cursor);
        } else if (id.equals("3")) {
            weakGameAdapter.changeCursor(cursor);
        }
    }

    private class GameListAdapter extends CursorListAdapter implements View.OnClickListener {

        public GameListAdapter(Context context, int resource, Cursor c) {
            // The resource argument is not used; the game item layout is always inflated.
            super(context, R.layout.layout_game_item, c);
        }

        /**
         * View holder stored in the row's tag, so bindView reuses the lookups made once in
         * newView.
         */
        class GameHolder {
            UserAvatarView avatarView;
            TextView newTagView;
            TextView nameView;
            TextView playerNumberView;
            TextView descView;
            ImageView typeIconView;

            TextView recordValueView;
            UserAvatarView playerAvatarView;

            RelativeLayout appInfoLayout;
            RelativeLayout recordLayout;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            GameHolder viewHolder = new GameHolder();
            viewHolder.avatarView = (UserAvatarView) view.findViewById(R.id.id_logo);
            viewHolder.newTagView = (TextView) view.findViewById(R.id.id_new);
            viewHolder.nameView = (TextView) view.findViewById(R.id.id_name);
            viewHolder.playerNumberView = (TextView) view.findViewById(R.id.player_number);
            viewHolder.descView = (TextView) view.findViewById(R.id.id_description);
            viewHolder.typeIconView = (ImageView) view.findViewById(R.id.id_game_type);

            viewHolder.recordValueView = (TextView) view.findViewById(R.id.highest_record_value);
            viewHolder.playerAvatarView = (UserAvatarView) view.findViewById(R.id.id_player_avatar);

            viewHolder.appInfoLayout = (RelativeLayout) view.findViewById(R.id.id_app_info);
            viewHolder.recordLayout = (RelativeLayout) view.findViewById(R.id.id_highest_record);

            // Both clickable areas use this adapter's onClick, which picks install or open by view
            // id.
            viewHolder.appInfoLayout.setOnClickListener(this);
            viewHolder.recordLayout.setOnClickListener(this);

            view.setTag(viewHolder);

            return view;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            GameHolder viewHolder = (GameHolder) v.getTag();
            // A fresh AppInfo is read from the cursor's current row on every bind.
            AppInfo appInfo = new AppInfo(cursor);

            // The row's AppInfo is stored under the indexPosition key on both clickable areas, and
            // onClick reads it back from there.
            viewHolder.appInfoLayout.setTag(R.id.indexPosition, appInfo);
            viewHolder.recordLayout.setTag(R.id.indexPosition, appInfo);

            viewHolder.avatarView.setAvatar(appInfo.icon);
            viewHolder.nameView.setText(appInfo.name);
            viewHolder.descView.setText(appInfo.desc);

            // The new tag shows while the time value, in milliseconds, is within 10 days:
            // 60*60*24*10*1000 is 864,000,000 ms, which fits in an int. An app stamped 9 days ago
            // differs by about 777,600,000 ms and keeps the tag.
            if (System.currentTimeMillis() - Long.valueOf(appInfo.time.trim()) > 60 * 60 * 24 * 10 * 1000) {
                viewHolder.newTagView.setVisibility(View.GONE);
            } else {
                viewHolder.newTagView.setVisibility(View.VISIBLE);
            }

            // The player count is hidden when it is blank or exactly "0"; otherwise it is
            // formatted into the player_count string.
            if (StringUtils.isBlank(appInfo.userCount) || "0".equals(appInfo.userCount)) {
                viewHolder.playerNumberView.setVisibility(View.GONE);
            } else {
                viewHolder.playerNumberView.setVisibility(View.VISIBLE);
                viewHolder.playerNumberView.setText(context.getString(R.string.player_count, appInfo.userCount));
            }

            // Not installed with app_flag "1" shows the download icon, and installed or app_flag
            // "2" shows the gamepad icon; in any other case the image is left as it was on this
            // recycled view.
            if (!getPresenter().isInstalled(appInfo.package_name) && TextUtils.equals(appInfo.app_flag, String.valueOf(1))) {
                viewHolder.typeIconView.setImageResource(R.drawable.ic_game_download);
            } else if (getPresenter().isInstalled(appInfo.package_name) || TextUtils.equals(appInfo.app_flag, String.valueOf(2))) {
                viewHolder.typeIconView.setImageResource(R.drawable.ic_gamepad);
            }

            // The record area needs a ranking entity, a non-blank and non-zero user count and a
            // non-blank rank type; if any of these is missing, the area is hidden.
            if (appInfo.entity == null || StringUtils.isBlank(appInfo.userCount) || StringUtils.isBlank(appInfo.rankType) || "0".equals(appInfo.userCount)) {
                viewHolder.recordLayout.setVisibility(View.GONE);
            } else {
                viewHolder.recordLayout.setVisibility(View.VISIBLE);
                viewHolder.recordValueView.setText(appInfo.maxScore);
                viewHolder.playerAvatarView.setAvatar(appInfo.entity.avatar);
                // Because the avatar is not clickable, taps on it pass through to the record
                // layout and its click handler.
                viewHolder.playerAvatarView.setClickable(false);
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            AppInfo appInfo = (AppInfo) v.getTag(R.id.indexPosition);
            // showAppInfo runs before install or open, so the presenter acts on the app of the
            // tapped row.
            getPresenter().showAppInfo((AppInfo) v.getTag(R.id.indexPosition));
            if (viewId == R.id.id_app_info) {
                getPresenter().install();
            } else if (viewId == R.id.id_highest_record) {
                // The record area opens the app only when its rank type is non-blank; otherwise
                // the tap just selects the app.
                if (!StringUtils.allBlank(new String[]{appInfo.rankType})) {
                    getPresenter().open();
                }
            }
        }
    }


    private void initViews() {
        // The search tag is handled by the page-level onClick, not by either adapter.
        findViewById(R.id.id_search_by_name_tag).setOnClickListener(this);
        weakGameList = (HorizontalListView) findViewById(R.id.id_weak_game);
        // Starts with no cursor; rows appear once loadFilteredCursor delivers id "3".
        weakGameAdapter = new WeakGameAdapter(getContext(), R.layout.layout_game_center_weak_item, null);
        weakGameList.setAdapter(weakGameAdapter);
        rootView = findViewById(R.id.id_game_center_root);
        setPresenter(new AppLauncherPresenter());
    }

    private class WeakGameAdapter extends CursorListAdapter implements View.OnClickListener {
        public WeakGameAdapter(Context context, int resource, Cursor cursor) {
            // As in GameListAdapter, the resource argument is not used.
            super(context, R.layout.layout_game_center_weak_item, cursor);
        }

        class WeakGameHolder {
            RelativeLayout itemLayout;
            LoadableImageView iconView;
            TextView nameView;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            WeakGameHolder holder = new WeakGameHolder();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.id_weak_game_item);
            holder.iconView = (LoadableImageView) view.findViewById(R.id.id_weak_game_item_icon);
            holder.nameView = (TextView) view.findViewById(R.id.id_weak_game_item_text);
            holder.itemLayout.setOnClickListener(this);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            WeakGameHolder holder = (WeakGameHolder) v.getTag();
            AppInfo info = new AppInfo(cursor);
            // Uses the indexInnerPosition key, which is separate from the main list's
            // indexPosition key.
            holder.itemLayout.setTag(R.id.indexInnerPosition, info);
            holder.iconView.loadImage(info.icon);
            holder.nameView.setText(info.name);
        }

        @Override
        public void onClick(View v) {
            // Every tap on a weak-game item selects its app and then asks the presenter to install
            // it.
            AppInfo appInfo = (AppInfo) v.getTag(R.id.indexInnerPosition);
            getPresenter().showAppInfo(appInfo);
            getPresenter().install();
        }
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH allows pulling from the top and from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list_view);
        // An empty wrap-content header is added before setAdapter, the order older ListView
        // versions require; it also moves each game row down one position in the list.
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        pullToRefreshListView.getRefreshableView().addHeaderView(view);
        // The main adapter starts without a cursor and fills once loadFilteredCursor delivers id
        // "2".
        gameAdapter = new GameListAdapter(getContext(), R.layout.layout_game_item, null);
        pullToRefreshListView.getRefreshableView().setAdapter(gameAdapter);
        return pullToRefreshListView;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_game_center;
    }

    @Override
    public void onClick(View v) {
        // Page-level clicks, from the search tag wired in initViews, pass their view id to the
        // presenter's onResult.
        getPresenter().onResult(v.getId());
    }

    @Override
    public void expand() {
        // The refresh is requested before the flag is set, so isExpanded becomes true only after
        // refreshData returns.
        getPresenter().refreshData();
        expanded = true;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setBackground(int backgroundColorResource) {
        // The value is applied to the root view as a color int, not resolved as a resource id.
        rootView.setBackgroundColor(backgroundColorResource);
    }

    @Override
    public void onShow() {
        // Both lists are emptied before the base show logic runs.
        weakGameAdapter.changeCursor((Cursor) null);
        gameAdapter.changeCursor((Cursor) null);
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Statistics start after the base hide logic; pause stops them before the base pause logic
        // runs.
        startStatistic();
    }

    @Override
    public void pause() {
        stopStatistic();
        super.pause();
    }
}
