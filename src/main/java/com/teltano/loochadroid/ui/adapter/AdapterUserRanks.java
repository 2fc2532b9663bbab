/*
 * A ranking list adapter with three row layouts picked by getItemViewType. Position 0 uses the
 * first layout, positions 1 and 2 use a two-slot layout, and every later position uses the plain
 * item layout. bindView builds a UserRank from each cursor row and fills the holder. When the list
 * has more than two rows, row 1 is hidden and its rank is drawn in the left slot of row 2, with
 * row 2's own rank in the right slot. A tap reads the position tag written at bind time back into
 * getUserAt. getUserAt re-reads the cursor and refreshes the rankType field, which onRankClick
 * then checks to decide which screen opens.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.model.server.campus.UserRank;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterUserRanks extends AbstractCampusAdapter {
    public static final String TAG = AdapterUserRanks.class.getSimpleName();
    /**
     * Overwritten by getUserAt from the clicked row's _rank_type column and read right after in
     * onRankClick. The value 1 opens the gift list; any other value opens the user's space or
     * profile.
     */
    private int rankType;
    /**
     * Decides which name goes under each user: the school name when blank, the department name
     * otherwise.
     */
    private String departId;

    public AdapterUserRanks(Context context) {
        super(context, R.layout.layout_loocha_userrank_item);
    }

    /**
     * Fields whose views are not in the inflated layout stay null. The second-slot fields are set
     * only for view type 1, and praiseRankView, arrowView and dividerView only for view type 2, so
     * every bind step checks before touching them.
     */
    public static class RankRowHolder {
        public AvatarHolder avatarHolder;
        public View groupView;
        public TextView nameView;
        public TextView praiseView;
        public TextView departView;
        public TextView praiseRankView;
        public View arrowView;
        public View dividerView;
        //second
        public AvatarHolder secondAvatarHolder;
        public View secondGroupView;
        public TextView secondNameView;
        public TextView secondPraiseView;
        public TextView secondDepartView;
        public View secondProfileArea;
        public ImageView secondImage;

    }

    @Override
    public int getCount() {
        int res = super.getCount();

        return res;
    }

    /**
     * The layout is chosen from the cursor's current position, so the cursor must sit on the row
     * being created. setViewResource is called before super.newView so that this inflation uses
     * the chosen layout.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int position = cursor.getPosition();
        cursor.getCount();
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                setViewResource(R.layout.layout_loocha_userrank_first_item);
                break;
            case 1:
                setViewResource(R.layout.layout_loocha_userrank_second_item);
                break;
            case 2:
                setViewResource(R.layout.layout_loocha_userrank_item);
                break;
            default:
                break;
        }
        View view = super.newView(context, cursor, parent);
        RankRowHolder holder = new RankRowHolder();
        // All three layouts must contain the avatar, group, name, praise and depart ids, because
        // these lookups run for every type and groupView is used straight away.
        holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, view);

        holder.groupView = view.findViewById(R.id.id_loocha_friends_item_group);
        // A tap goes to onRankClick, which needs the position tag that bindTopRow or bindSecondRow
        // sets. A long press goes to the parent's prepareDialog.
        holder.groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRankClick(v);
            }
        });
        holder.groupView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return prepareDialog(v);
            }
        });
        if (itemType == 2) {
            holder.praiseRankView = (TextView) view.findViewById(R.id.id_praise_rank);
            holder.arrowView = view.findViewById(R.id.id_loocha_friends_item_arrow);
            holder.dividerView = view.findViewById(R.id.id_rank_divider);

        }
        holder.nameView = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.praiseView = (TextView) view.findViewById(R.id.id_loocha_friends_item_praise);
        holder.departView = (TextView) view.findViewById(R.id.id_loocha_friends_item_depart);

        // Only the two-slot layout has a right slot, which gets the same tap and long-press
        // handlers as the left slot.
        if (itemType == 1) {
            holder.secondAvatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar_second, view);
            holder.secondGroupView = view.findViewById(R.id.id_loocha_friends_item_group_second);
            holder.secondGroupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRankClick(v);
                }
            });
            holder.secondGroupView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return prepareDialog(v);
                }
            });
            holder.secondNameView = (TextView) view.findViewById(R.id.id_loocha_friends_item_name_second);
            holder.secondPraiseView = (TextView) view.findViewById(R.id.id_loocha_friends_item_praise_second);
            holder.secondDepartView = (TextView) view.findViewById(R.id.id_loocha_friends_item_depart_second);
            holder.secondProfileArea = view.findViewById(R.id.id_rank_profile_area_second);
            holder.secondImage = (ImageView) view.findViewById(R.id.id_second_image);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Holds the rank at cursor position 1 so that the row at position 2 can draw it in its left
     * slot. It is set when row 1 is bound with more than two rows and re-read when row 2 is bound.
     */
    private UserRank pendingRank;

    private void setTextValue(TextView textView, String s) {
        textView.setText(s);
    }

    /**
     * Extracts the same columns as bindView. The praise sum is read as an int and stored as text,
     * so a column value of 42 becomes "42".
     */
    private UserRank readRank(Cursor cursor) {
        UserRank rank = new UserRank();
        rank.setAvatar(cursor.getString(cursor.getColumnIndex("_avatar")));
        rank.depart_name = cursor.getString(cursor.getColumnIndex("_depart_name"));
        rank.setName(cursor.getString(cursor.getColumnIndex("_name")));
        rank.setId(cursor.getString(cursor.getColumnIndex("_user_id")));
        rank.praiseNum = String.valueOf(cursor.getInt(cursor.getColumnIndex("_praise_sum")));
        rank.school_name = cursor.getString(cursor.getColumnIndex("_school_name"));
        return rank;
    }

    /**
     * Returns silently when either the holder or the rank is null. It tags the group view with the
     * user id under indexPosition and a cursor position under position; onRankClick later reads
     * the position back.
     */
    private void bindTopRow(RankRowHolder holder, UserRank rank, int position) {
        if (holder == null || rank == null) return;
        holder.avatarHolder.setUser(rank.getAvatar(), rank.getName(), rank.getId());
        FriendCache friendCache = new FriendCache(rank.getId(), rank.getName(), rank.getAvatar());
        holder.nameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.nameView, rank.getId());
        setTextValue(holder.praiseView, rank.praiseNum);
        if (StringUtils.isBlank(departId)) {
            holder.departView.setText(rank.school_name);
        } else {
            holder.departView.setText(rank.depart_name);
        }

        // The position passed in is not always the bound row's own. For the pending rank it is 1,
        // so tapping the left slot of row 2 opens the user at cursor row 1.
        holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, rank.getId());
        holder.groupView.setTag(com.teltano.loochadroid.R.id.position, position);
    }

    /**
     * Mirrors bindTopRow for the right slot and needs secondAvatarHolder to be non-null, which
     * holds only for view type 1.
     */
    private void bindSecondRow(RankRowHolder holder, UserRank rank, int position) {
        if (holder == null || rank == null) return;
        holder.secondAvatarHolder.setUser(rank.getAvatar(), rank.getName(), rank.getId());
        FriendCache friendCache = new FriendCache(rank.getId(), rank.getName(), rank.getAvatar());
        holder.secondNameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.secondNameView, rank.getId());
        setTextValue(holder.secondPraiseView, rank.praiseNum);
        if (StringUtils.isBlank(departId)) {
            holder.secondDepartView.setText(rank.school_name);
        } else {
            holder.secondDepartView.setText(rank.depart_name);
        }

        holder.secondGroupView.setTag(com.teltano.loochadroid.R.id.indexPosition, rank.getId());
        holder.secondGroupView.setTag(com.teltano.loochadroid.R.id.position, position);
    }

    /**
     * Hides the right slot's profile area and image. It is used when the list has exactly two
     * rows, so row 1 shows only its left slot.
     */
    private void setSelectionListener(RankRowHolder holder) {
        if (holder != null && holder.secondProfileArea != null && holder.secondImage != null) {
            holder.secondProfileArea.setVisibility(View.INVISIBLE);
            holder.secondImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The whole body runs inside a try, so a missing column or a null holder field prints a stack
     * trace and leaves the row partly bound rather than failing the list.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            RankRowHolder holder = (RankRowHolder) view.getTag();

            int count = cursor.getCount();
            // value extraction
            UserRank entity = new UserRank();
            entity.setAvatar(cursor.getString(cursor.getColumnIndex("_avatar")));
            entity.depart_name = cursor.getString(cursor.getColumnIndex("_depart_name"));
            entity.setName(cursor.getString(cursor.getColumnIndex("_name")));
            entity.setId(cursor.getString(cursor.getColumnIndex("_user_id")));
            entity.praiseNum = String.valueOf(cursor.getInt(cursor.getColumnIndex("_praise_sum")));
            entity.school_name = cursor.getString(cursor.getColumnIndex("_school_name"));
            int flagIndex = cursor.getColumnIndex("_flag");
            if (flagIndex != -1) {
                cursor.getString(flagIndex);
            }

            // Both slots are made visible first, because a recycled view may have been hidden
            // while it showed row 1.
            if (holder != null && holder.groupView != null) {
                //enable
                holder.groupView.setVisibility(View.VISIBLE);
            }

            if (holder != null && holder.secondGroupView != null) {
                //enable
                holder.secondGroupView.setVisibility(View.VISIBLE);
            }

            int position = cursor.getPosition();
            // With 5 rows: row 0 fills its top slot. Row 1 hides both slots and stores
            // pendingRank. Row 2 shows row 1 on the left (tag 1) and itself on the right. Rows 3
            // and 4 fill their top slot. With exactly 2 rows, row 1 shows itself on the left and
            // the right side is hidden.
            if (position == 0) {
                bindTopRow(holder, entity, position);
            } else if (position == 1) {
                if (count == 2) {
                    bindTopRow(holder, entity, 1);
                    setSelectionListener(holder);
                } else {
                    if (holder != null && holder.groupView != null) {
                        //invisible
                        holder.groupView.setVisibility(View.GONE);
                    }

                    if (holder != null && holder.secondGroupView != null) {
                        //invisible
                        holder.secondGroupView.setVisibility(View.GONE);
                    }

                    // kept and shown in the left slot of the row at position 2
                    pendingRank = entity;
                    // Returning here skips the badge and divider steps, since the hidden row 1
                    // shows nothing.
                    return;
                }
            } else if (position == 2) {
                // Row 1 is read directly because rows can be bound in any order, for example when
                // scrolling back up, so pendingRank may be stale or unset. If the move fails, the
                // previous pendingRank is kept.
                if (cursor.moveToPosition(1)) {
                    pendingRank = readRank(cursor);
                }
                // Moving back restores the cursor to the row being bound, for any code that reads
                // the cursor after this method.
                cursor.moveToPosition(position);
                if (pendingRank != null) {
                    bindTopRow(holder, pendingRank, 1);
                }
                bindSecondRow(holder, entity, position);
            } else {
                bindTopRow(holder, entity, position);
            }

            // Every tenth place below 90 gets a badge: position 9 shows "10", 19 shows "20", and
            // so on up to 89, which shows "90". Position 99 gets no badge. Only type-2 rows have
            // this view.
            if (position % 10 == 9 && position < 90 && holder != null && holder.praiseRankView != null) {
                holder.praiseRankView.setVisibility(View.VISIBLE);
                holder.praiseRankView.setText(String.valueOf(position + 1));
                holder.praiseRankView.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.rank_first));
            } else {
                if (holder != null && holder.praiseRankView != null)
                    holder.praiseRankView.setVisibility(View.INVISIBLE);
            }

            // The divider is hidden only on the last row of the cursor.
            if (holder != null && holder.dividerView != null) {
                if (position == cursor.getCount() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the shared cursor on the given position and, as a side effect, sets rankType from
     * that row. It returns null when the move fails. The user id, name and avatar are carried in
     * url, title and extra, which onRankClick reads back.
     */
    protected MediaResource getUserAt(int position) {
        MediaResource result = null;
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String userName = getCursor().getString(getCursor().getColumnIndex("_name"));
            String avatar = getCursor().getString(getCursor().getColumnIndex("_avatar"));
            rankType = getCursor().getInt(getCursor().getColumnIndex("_rank_type"));
            result = new MediaResource(userId, userName, avatar);
        }
        return result;
    }

    /**
     * The position tag is unboxed directly, so this must only run on a group view that has been
     * bound. For rank type 1 it opens the gift list with the user id as space_owner_id. Otherwise
     * a logged-in user tapping their own id opens feature 5, and anyone else's profile opens
     * through startIfAllowed.
     */
    protected void onRankClick(View v) {
        int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
        MediaResource user = getUserAt(position);
        if (user == null)
            return;
        if (rankType == 1) {
            Intent intent = new Intent(getContext(),
                    ActCampusGiftList.class);
            intent.putExtra("space_owner_id", user.url);
            getContext().startActivity(intent);
        } else {
            if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(user.url)) {
                //我的空间
                CampusHelper.startFeatureActivity(getContext(), 5);
                return;
            }
            Intent intent = new Intent(getContext(),
                    ActSimpleProfile.class);
            FriendCache friendCache = new FriendCache(user.url, user.title, user.extra);
            intent.putExtra("cache_user", friendCache);
            CampusActivityManager.startIfAllowed(getContext(), intent);
            return;
        }
    }

    /**
     * This mapping must agree with the three cases in newView and with getViewTypeCount, or
     * recycled views would be given the wrong layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1 || position == 2) {
            return 1;
        } else
            return 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
