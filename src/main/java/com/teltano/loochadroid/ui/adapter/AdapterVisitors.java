/*
 * A visitor list adapter. newView builds a VisitorRowHolder per row: a tap on the row group acts
 * as a tap on the avatar, and a long press goes to the parent's prepareDialog. bindView reads the
 * avatar, name, user id and time columns for the cursor row. It fills the avatar, the display name
 * with verify styling and the formatted visit time, hides the title view, and tags the group view
 * with the user id and position.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;

public class AdapterVisitors extends AbstractCampusAdapter {
    public static final String TAG = AdapterVisitors.class.getSimpleName();

    public AdapterVisitors(Context context) {
        super(context, R.layout.layout_loocha_visitors_item);
    }

    public static class VisitorRowHolder {
        public AvatarHolder avatarHolder;
        public View groupView;
        public TextView nameView;
        public TextView titleView;
        public TextView timeView;

        public View arrowView;
    }

    @Override
    public int getCount() {
        int res = super.getCount();

        return res;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = super.newView(context, cursor, parent);
        final VisitorRowHolder holder = new VisitorRowHolder();

        holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar,
                view);
        holder.groupView = view.findViewById(R.id.id_loocha_friends_item_group);


        // The listener captures this row's holder. A tap anywhere in the group therefore acts on
        // whichever user the avatar holder was last bound to.
        holder.groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.avatarHolder.clickAvatar();
            }
        });
        holder.groupView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return prepareDialog(v);
            }
        });
        holder.nameView = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.titleView = (TextView) view.findViewById(R.id.id_loocha_friends_item_title);
        holder.timeView = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
        holder.arrowView = view.findViewById(R.id.id_loocha_friends_item_arrow);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VisitorRowHolder holder = (VisitorRowHolder) view.getTag();

        String userAvatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        //extraction
        String userName = cursor.getString(cursor.getColumnIndex("_name"));
        String timestamp = cursor.getString(cursor.getColumnIndex("_time"));
        // Despite the variable name, this holds the _user_id column and serves as the user id for
        // the avatar, the cache, the verify styling and the group tag.
        String title = cursor.getString(cursor.getColumnIndex("_user_id"));
        try {
            // The time column is parsed as a long and formatted as month, day, hour and minute. A
            // null or non-numeric value throws, which is caught here, and the raw column text is
            // shown instead.
            timestamp = DateUtils2.formatWithPattern(Long.valueOf(timestamp), "MM月dd日 HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int flagIndex = cursor.getColumnIndex("_flag");
        if (flagIndex != -1) {
            cursor.getString(flagIndex);
        }
        //value binding
        holder.avatarHolder.setUser(userAvatar, userName, title);
        FriendCache cache = new FriendCache(title, userName, userAvatar);
        holder.nameView.setText(cache.getDisplayName());
        CampusHelper.applyVerifyName(holder.nameView, title);
        holder.timeView.setText(timestamp);
        // The title view is hidden on every bind, so no visitor row ever shows it.
        holder.titleView.setVisibility(View.GONE);
        holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, title);
        int position = cursor.getPosition();
        // Both tags are rewritten on every bind, so a recycled group view always carries the
        // current row's user id and position.
        holder.groupView.setTag(com.teltano.loochadroid.R.id.position, position);

    }

}
