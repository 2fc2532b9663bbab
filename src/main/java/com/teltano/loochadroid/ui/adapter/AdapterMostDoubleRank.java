/*
 * Binds a cursor of ranked users into list rows: the top user in a large first row, ranks 2 and 3
 * side by side in one shared row, and every later user in a normal row. newView chooses among
 * three layouts by position and caches the child views in a holder. bindView reads the current row
 * into a UserRank and sends it to bindFirstUser or bindSecondUser, depending on the position and
 * the row count. The shared row relies on the cursor and the pendingRank field. Position 2 rereads
 * row 1 and binds both ranks together, while position 1 is hidden unless it is the last row.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.campus.UserRank;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterMostDoubleRank extends AbstractCampusAdapter {

    /**
     * Chooses the subtitle. When this is blank, school_name is shown; otherwise depart_name is
     * shown.
     */
    private String filterValue;

    // 第二名暂存，与第三名一起绑定到同一行
    private UserRank pendingRank;

    public AdapterMostDoubleRank(Context context) {

        // No layout is given here. newView sets one for each row's view type before calling
        // super.newView.
        super(context, -1);

    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        int position = cursor.getPosition();
        int type = this.getItemViewType(position);
        // getItemViewType returns only 0, 1 or 2, so a layout is always set before super.newView
        // creates the row.
        switch (type) {
            case 0:
                this.setViewResource(R.layout.layout_loocha_userrank_first_item);
                break;
            case 1:
                this.setViewResource(R.layout.layout_loocha_userrank_second_item);
                break;
            case 2:
                this.setViewResource(R.layout.layout_most_double_normal_item);
                break;
        }
        View result = super.newView(context, cursor, parent);
        AdapterMostDoubleRankHolder holder = new AdapterMostDoubleRankHolder();
        UserAvatarView avatar = (UserAvatarView) result.findViewById(R.id.id_loocha_friends_item_avatar);
        // Caps the size at which the avatar image is requested, using the max_photo_height
        // dimension for the height.
        avatar.setMaxRequiredWidth(480);
        avatar.setMaxRequiredHeight(this.getContext().getResources().getDimensionPixelSize(R.dimen.max_photo_height));
        holder.avatar = new AvatarHolder(R.id.id_loocha_friends_item_avatar, result);
        holder.itemGroup = result.findViewById(R.id.id_loocha_friends_item_group);
        // Only normal rows get a click handler here. A tap goes to the AvatarHolder stored under
        // id_avatar, which is the same holder that bindFirstUser fills for this row.
        if (type == 2) {
            holder.praiseRankText = (TextView) result.findViewById(R.id.id_praise_rank);
            holder.arrow = result.findViewById(R.id.id_loocha_friends_item_arrow);
            holder.divider = result.findViewById(R.id.id_rank_divider);
            holder.rankLevelRegion = result.findViewById(R.id.id_rank_level_region);
            holder.itemGroup.setTag(R.id.id_avatar, holder.avatar);
            holder.itemGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarHolder avatarHolder = (AvatarHolder) v.getTag(R.id.id_avatar);
                    avatarHolder.clickAvatar();

                }
            });
        }
        holder.nameText = (TextView) result.findViewById(R.id.id_loocha_friends_item_name);
        holder.praiseText = (TextView) result.findViewById(R.id.id_loocha_friends_item_praise);
        holder.departText = (TextView) result.findViewById(R.id.id_loocha_friends_item_depart);

        // Only the shared two-slot layout has a second slot, so these fields stay null in other
        // rows. bindSecondUser is reached only for position 2, which uses this layout.
        if (type == 1) {
            holder.secondAvatar = new AvatarHolder(R.id.id_loocha_friends_item_avatar_second, result);
            holder.secondItemGroup = result.findViewById(R.id.id_loocha_friends_item_group_second);
            holder.secondNameText = (TextView) result.findViewById(R.id.id_loocha_friends_item_name_second);
            holder.secondPraiseText = (TextView) result.findViewById(R.id.id_loocha_friends_item_praise_second);
            holder.secondDepartText = (TextView) result.findViewById(R.id.id_loocha_friends_item_depart_second);
            holder.secondProfileArea = result.findViewById(R.id.id_rank_profile_area_second);
            holder.secondImage = (ImageView) result.findViewById(R.id.id_second_image);
        }
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        try {
            AdapterMostDoubleRankHolder holder = (AdapterMostDoubleRankHolder) view.getTag();
            // The row count decides whether position 1 stands alone (exactly two rows) or is
            // folded into position 2's row.
            int count = cursor.getCount();
            UserRank rank = new UserRank();
            rank.setAvatar(cursor.getString(cursor.getColumnIndex("_avatar")));
            rank.depart_name = cursor.getString(cursor.getColumnIndex("_depart_name"));
            rank.setName(cursor.getString(cursor.getColumnIndex("_name")));
            rank.setId(cursor.getString(cursor.getColumnIndex("_user_id")));
            rank.praiseNum = String.valueOf(cursor.getInt(cursor.getColumnIndex("_praise_sum")));
            rank.school_name = cursor.getString(cursor.getColumnIndex("_school_name"));
            int columnIndex = cursor.getColumnIndex("_flag");
            if (columnIndex != -1) {
                cursor.getString(columnIndex);
            }
            holder.itemGroup.setTag(R.id.content, rank);
            // Both slots and the second profile area are made visible on every bind. A recycled
            // shared-row view may have had them hidden by the position 1 branch or by
            // setSelectionListener.
            if (holder != null && holder.itemGroup != null) {
                holder.itemGroup.setVisibility(View.VISIBLE);
            }
            if (holder != null && holder.secondItemGroup != null) {
                holder.secondItemGroup.setVisibility(View.VISIBLE);
            }
            if (holder != null && holder.secondProfileArea != null && holder.secondImage != null) {
                holder.secondProfileArea.setVisibility(View.VISIBLE);
                holder.secondImage.setVisibility(View.VISIBLE);
            }
            int position = cursor.getPosition();
            if (position == 0) {
                bindFirstUser(holder, rank, position);
            } else if (position == 1) {
                // With more than two rows, this row's own views are hidden and its rank is kept in
                // pendingRank. The return skips the rank label and divider steps below.
                if (count != 2) {
                    if (holder != null && holder.itemGroup != null) {
                        holder.itemGroup.setVisibility(View.GONE);
                    }
                    if (holder != null && holder.secondItemGroup != null) {
                        holder.secondItemGroup.setVisibility(View.GONE);
                    }
                    pendingRank = rank;
                    return;
                } else {
                    // With exactly two rows, rank 2 is bound alone into the first slot.
                    // setSelectionListener then hides the unused second slot's profile area and
                    // image.
                    bindFirstUser(holder, rank, 1);
                    setSelectionListener(holder);
                }
            } else if (position == 2) {
                // Row 1 is read again from the cursor rather than taken from an earlier bind, so
                // the shared row is correct whether or not position 1 was bound first. The move
                // back restores row 2 for the rest of this bind. If the move to row 1 fails, the
                // previous pendingRank is used, and if that is null the first slot is left as it
                // was.
                if (cursor.moveToPosition(1)) {
                    pendingRank = readRank(cursor);
                }
                cursor.moveToPosition(position);
                if (pendingRank != null) {
                    // Rank 2, read from row 1, is bound with position 1 so that it gets the
                    // non-first praise text.
                    bindFirstUser(holder, pendingRank, 1);
                }
                // The rank read at the top of bindView (row 2, which is rank 3) fills the second
                // slot.
                bindSecondUser(holder, rank, position);
            } else {
                bindFirstUser(holder, rank, position);
            }
            // Only normal rows have praiseRankText, so the label appears only at positions 9, 19
            // and so on up to 89. For example, position 19 shows 20, and position 99 shows no
            // label.
            if (position % 10 == 9&&position < 90 && holder != null && holder.praiseRankText != null) {
                holder.rankLevelRegion.setVisibility(View.VISIBLE);
                holder.praiseRankText.setText(String.valueOf(position + 1));
            } else {
                if (holder != null && holder.rankLevelRegion != null) {
                    holder.rankLevelRegion.setVisibility(View.INVISIBLE);
                }
            }

            if (holder != null && holder.divider != null) {
                // The last row drops its divider; for a 25-row cursor, that is position 24.
                if (position == cursor.getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the first or only slot of a row. The indexPosition tag holds the user id here, not a
     * row index, and the position tag holds the position passed in.
     */
    private void bindFirstUser(AdapterMostDoubleRankHolder holder, UserRank rank, int position) {
        if (holder == null || rank == null) {
            return;
        }
        holder.avatar.setUser(rank.getAvatar(), rank.getName(), rank.getId());
        FriendCache friendCache = new FriendCache(rank.getId(), rank.getName(), rank.getAvatar());
        holder.nameText.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.nameText, rank.getId());
        setPraiseText(position, holder.praiseText, rank.praiseNum);
        if (StringUtils.isBlank(this.filterValue)) {
            holder.departText.setText(rank.school_name);
        } else {
            holder.departText.setText(rank.depart_name);
        }
        holder.itemGroup.setTag(com.teltano.loochadroid.R.id.indexPosition, rank.getId());
        holder.itemGroup.setTag(com.teltano.loochadroid.R.id.position, position);
    }

    /**
     * Uses the same column mapping as the top of bindView, applied to whatever row the cursor is
     * on. It is used after the cursor has been moved to row 1.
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
     * Only position 0 uses have_post_number_of_double. Every other position, including both ranks
     * in the shared row, uses double_post_number, and number is passed in as the format argument.
     */
    private void setPraiseText(int position, TextView textView, String number) {
        if (position == 0) {
            textView.setText(this.getContext().getString(R.string.have_post_number_of_double, number));
        } else {
            textView.setText(this.getContext().getString(R.string.double_post_number, number));
        }
    }

    /**
     * Works like bindFirstUser but fills the second slot, which exists only in the shared-row
     * layout. Because position is 2 here, the praise text uses the non-first string.
     */
    private void bindSecondUser(AdapterMostDoubleRankHolder holder, UserRank rank, int position) {
        if (holder == null || rank == null) {
            return;
        }
        holder.secondAvatar.setUser(rank.getAvatar(), rank.getName(), rank.getId());
        FriendCache friendCache = new FriendCache(rank.getId(), rank.getName(), rank.getAvatar());
        holder.secondNameText.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.secondNameText, rank.getId());
        setPraiseText(position, holder.secondPraiseText, rank.praiseNum);
        if (StringUtils.isBlank(this.filterValue)) {
            holder.secondDepartText.setText(rank.school_name);
        } else {
            holder.secondDepartText.setText(rank.depart_name);
        }
        holder.secondItemGroup.setTag(com.teltano.loochadroid.R.id.indexPosition, rank.getId());
        holder.secondItemGroup.setTag(com.teltano.loochadroid.R.id.position, position);
    }

    /**
     * Hides the second slot's profile area and image without removing them. bindView makes them
     * visible again at the start of the next bind.
     */
    private void setSelectionListener(AdapterMostDoubleRankHolder holder) {
        if (holder != null && holder.secondProfileArea != null && holder.secondImage != null) {
            holder.secondProfileArea.setVisibility(View.INVISIBLE);
            holder.secondImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Position 0 uses the first layout, positions 1 and 2 share the two-slot layout, and position
     * 3 onward uses the normal layout. getViewTypeCount returns 3 to match.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1 || position == 2) {
            return 1;
        }

        return 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Holds the child views of one row. The second-slot fields and praiseRankText, arrow, divider
     * and rankLevelRegion are filled only for the layouts that contain them and are null
     * otherwise.
     */
    public static class AdapterMostDoubleRankHolder {
        public AvatarHolder avatar;
        public TextView praiseRankText;
        public View itemGroup;
        public TextView nameText;
        public TextView praiseText;
        public TextView departText;
        public View arrow;
        public View divider;
        public AvatarHolder secondAvatar;
        public View secondItemGroup;
        public TextView secondNameText;
        public TextView secondPraiseText;
        public TextView secondDepartText;
        public View secondProfileArea;
        public ImageView secondImage;
        public View rankLevelRegion;
    }
}
