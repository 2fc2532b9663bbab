/*
 * Lists invite reward entries from a cursor, each with avatar, name and mobile plus either a
 * received marker or a unit price and average count, and opens a simple profile when a row with a
 * real user is tapped. newView creates the row, its click listener and a RewardViewHolder cached
 * in the view tag. bindView clears and refills that holder and stores the row's cursor position
 * under a keyed tag, which the listener passes to openProfile. Rows whose _user_id is "0" are
 * handled apart: bindView shows only a display name and mobile for them, and openProfile does
 * nothing.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;

import java.text.DecimalFormat;

public class AdapterInviteRewardList extends CheckableCursorAdapter {

    private String tag = AdapterGroups.class.getSimpleName();

    public AdapterInviteRewardList(Context context) {
        super(context, R.layout.layout_campus_invite_reward_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = super.newView(context, cursor, parent);

        // Reads the position bindView stored on this view, so a recycled view opens the row it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Integer position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
                openProfile(position, view);
            }
        });

        RewardViewHolder holder = new RewardViewHolder();
        holder.avatarView = (UserAvatarLoadableImageView) view.findViewById(R.id.id_loocha_item_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.id_loocha_item_name);
        holder.mobileView = (TextView) view.findViewById(R.id.id_loocha_item_mobile);
        holder.priceView = (TextView) view.findViewById(R.id.id_unit_price);
        holder.averageCountView = (TextView) view.findViewById(R.id.id_loocha_item_average_count);
        holder.receivedView = (TextView) view.findViewById(R.id.id_received);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RewardViewHolder holder = (RewardViewHolder) view.getTag();

        String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String mobile = cursor.getString(cursor.getColumnIndex("_mobile"));
        String money = cursor.getString(cursor.getColumnIndex("_money"));
        String count = cursor.getString(cursor.getColumnIndex("_count"));
        String receive = cursor.getString(cursor.getColumnIndex("_receive"));

        view.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(cursor.getPosition()));

        holder.avatarView.loadImage(avatar);
        // All texts are blanked first so a recycled view shows nothing from its previous row.
        holder.nameView.setText("");
        holder.mobileView.setText("");
        holder.priceView.setText("");
        holder.averageCountView.setText("");
        holder.receivedView.setText("");

        // For user id "0" the name comes from the optional _display_name column, or is empty when
        // the cursor lacks it.
        if ("0".equals(user_id)) {
            int index = cursor.getColumnIndex("_display_name");
            if (index != -1) {
                name = cursor.getString(index);
            } else {
                name = "";
            }
            holder.nameView.setText(name);
            holder.mobileView.setText(mobile);
        } else {
            holder.nameView.setText(name);
            holder.mobileView.setText(mobile);
            // Received is matched against the exact string "true"; any other value, including
            // null, shows price and count instead.
            if ("true".equals(receive)) {
                showReceivedView(holder);
            } else {
                if (!StringUtils.isBlank(money) && !"0".equals(money)) {
                    // Money is an integer in hundredths, so "805" becomes 8.05 and "5" becomes
                    // 0.05.
                    double newMoney = Integer.valueOf(money).intValue();
                    newMoney = newMoney / 100; // stored in hundredths
                    // "#.00" always prints two decimals but no leading zero, so 8.05 shows as
                    // "8.05" and 0.05 as ".05".
                    DecimalFormat fnum = new DecimalFormat("#.00");
                    String moneyString = fnum.format(newMoney);
                    holder.priceView.setText(getContext().getString(R.string.unit_price, moneyString));
                    // Despite its name, this only shows the price view and hides the received
                    // view.
                    setSelectionListener(holder);
                } else {
                    holder.priceView.setVisibility(View.GONE);
                }

                // A blank count or "0" hides the average line; otherwise "3" is inserted into the
                // average_count string.
                if (!StringUtils.isBlank(count) && !"0".equals(count)) {
                    holder.averageCountView.setText(getContext().getString(R.string.average_count, count));
                    holder.averageCountView.setVisibility(View.VISIBLE);
                } else {
                    holder.averageCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches a reward row's child views so bindView avoids repeated lookups.
     */
    public static class RewardViewHolder {
        public UserAvatarLoadableImageView avatarView;
        public TextView nameView;
        public TextView mobileView;
        public TextView priceView;
        public TextView averageCountView;
        public TextView receivedView;
    }

    /**
     * Looks up the tapped row again in the shared cursor, so the view itself is only passed along.
     */
    public void openProfile(int position, View view) {
        Cursor cursor = getCursor();
        if (!cursor.moveToPosition(position)) {
            AppLogger.warn(tag, "cursor can't move to position error");
            return;
        }
        String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));

        // Rows with user id "0" have no profile to open, so taps on them are ignored.
        if (!"0".equals(user_id)) {

            String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            // Only id, name and avatar go to the profile screen, under the "cache_user" extra.
            FriendCache friendCache = new FriendCache(user_id, name, avatar);

            Intent intent = new Intent(getContext(), ActSimpleProfile.class);
            intent.putExtra("cache_user", friendCache);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    private void setSelectionListener(RewardViewHolder holder) {

        holder.priceView.setVisibility(View.VISIBLE);
        holder.receivedView.setVisibility(View.GONE);

    }

    /**
     * The average count is made INVISIBLE, not GONE, so it keeps its space beside the received
     * marker.
     */
    private void showReceivedView(RewardViewHolder holder) {
        holder.receivedView.setText(R.string.got_bonus);
        holder.priceView.setVisibility(View.GONE);
        holder.receivedView.setVisibility(View.VISIBLE);
        holder.averageCountView.setVisibility(View.INVISIBLE);
    }

}
