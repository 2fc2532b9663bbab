/*
 * Shows the users returned by CampusUris.CRUSH_ME_QUERY as a grid, four per list row, using
 * AbstractControl's async query with a fixed token. The adapter's getCount turns the number of
 * cursor rows into a number of list rows by rounding count/4 up. bindView then fills one list row
 * from four consecutive cursor rows, starting at the row index times four. Each non-null query
 * result makes the list view's height be recomputed. Adapter notifications follow onResume and
 * onPause, and each query start notifies the optional DataChangeListener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AbstractCampusAdapter;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SecretCrushUnlockControl extends AbstractControl {

    private AdapterSecretUnlock adapter;
    private DataChangeListener dataChangeCallBack;

    public SecretCrushUnlockControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecretCrushUnlockControl(Context context) {
        super(context);
    }

    /**
     * The listener is called on each startQuery, after the base query has been started.
     */
    public void setDataChangeCallBack(DataChangeListener callBack) {
        this.dataChangeCallBack = callBack;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created lazily and reused, so the lifecycle calls below act on the same adapter the list
        // uses.
        if(adapter == null) {
            adapter = new AdapterSecretUnlock(getContext());
        }
        return adapter;
    }

    @Override
    protected void startQuery() {
        super.startQuery();
        if (this.dataChangeCallBack != null) {
            this.dataChangeCallBack.onDataChanged();
        }
    }

    @Override
    public int getAsyncQueryToken() {
        return 82105;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.CRUSH_ME_QUERY;
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        super.onQueryResult(cursor);
        if (cursor != null) {
            // Recomputes the list view's height through ListViewUtil with the padding_extra size
            // after each non-null result.
            ListViewUtil.measureListViewHeight(listView, getResources().getDimensionPixelSize(R.dimen.padding_extra));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.enableNotifications();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.disableNotifications();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (adapter != null) {
            adapter.onDataLoaded();
        }
    }

    public interface DataChangeListener {
        public void onDataChanged();
    }

    private static class AdapterSecretUnlock extends AbstractCampusAdapter {

        public AdapterSecretUnlock(Context context) {
            super(context, R.layout.layout_campus_secret_unlock_item);
        }

        /**
         * Each list row holds four users, so the count is rounded up. Example: 9 users gives 9/4 =
         * 2 with remainder 1, so 3 rows; 8 users gives exactly 2.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            int result;
            if (count % 4 == 0) {
                result = count / 4;
            } else {
                result = (count / 4) + 1;
            }
            return result;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Collects the four slot views, avatars and names into parallel lists, so bindView can
            // reach slot i by index.
            View result = super.newView(context, cursor, parent);
            ViewHolder holder = new ViewHolder();
            holder.itemViews = new ArrayList<>();
            holder.itemViews.add(result.findViewById(R.id.id_campus_secret_unlock_item_0));
            holder.itemViews.add(result.findViewById(R.id.id_campus_secret_unlock_item_1));
            holder.itemViews.add(result.findViewById(R.id.id_campus_secret_unlock_item_2));
            holder.itemViews.add(result.findViewById(R.id.id_campus_secret_unlock_item_3));
            holder.avatarViews = new ArrayList<>();
            holder.avatarViews.add((UserAvatarView) result.findViewById(R.id.id_campus_secret_unlock_photo_0));
            holder.avatarViews.add((UserAvatarView) result.findViewById(R.id.id_campus_secret_unlock_photo_1));
            holder.avatarViews.add((UserAvatarView) result.findViewById(R.id.id_campus_secret_unlock_photo_2));
            holder.avatarViews.add((UserAvatarView) result.findViewById(R.id.id_campus_secret_unlock_photo_3));
            holder.nameViews = new ArrayList<>();
            holder.nameViews.add((TextView) result.findViewById(R.id.id_campus_secret_unlock_name_0));
            holder.nameViews.add((TextView) result.findViewById(R.id.id_campus_secret_unlock_name_1));
            holder.nameViews.add((TextView) result.findViewById(R.id.id_campus_secret_unlock_name_2));
            holder.nameViews.add((TextView) result.findViewById(R.id.id_campus_secret_unlock_name_3));
            result.setTag(holder);

            return result;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor != null) {
                // The cursor arrives positioned at the list row index. Multiplying by 4 gives the
                // first user for this row; for example, row 2 starts at user 8.
                int pos = cursor.getPosition() * 4;
                ViewHolder holder = (ViewHolder) view.getTag();
                if (cursor.getCount() > pos) {
                    int cc = cursor.getCount();
                    for (int i = 0; i < 4 && i < holder.itemViews.size(); i++) {
                        View temp = holder.itemViews.get(i);
                        UserAvatarView temp1 = holder.avatarViews.get(i);
                        TextView temp2 = holder.nameViews.get(i);
                        if (temp != null) {
                            // Each filled slot moves the cursor to pos and then advances pos. A
                            // slot whose position is past the end of the cursor is made INVISIBLE
                            // rather than GONE, so the row keeps its width. Example with 9 users,
                            // row 2: slot 0 shows user 8 and slots 1 to 3 are hidden.
                            if (i < cc && cursor.moveToPosition(pos)) {
                                temp.setVisibility(View.VISIBLE);
                                String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
                                String avatarId = cursor.getString(cursor.getColumnIndex("_avatar"));
                                String name = cursor.getString(cursor.getColumnIndex("_user_name"));
                                temp1.setCacheUser(new FriendCache(userId, name, avatarId));
                                temp2.setText(name);
                                pos++;
                            } else {
                                temp.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Three parallel lists indexed by slot number 0 to 3, stored as the row view's tag by
         * newView.
         */
        public static class ViewHolder {
            public List<View> itemViews;
            public List<UserAvatarView> avatarViews;
            public List<TextView> nameViews;
        }
    }
}
