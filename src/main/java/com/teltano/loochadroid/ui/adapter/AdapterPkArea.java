/*
 * Binds challenge rows in which the left side is the champion and the right side the challenger,
 * each with an avatar, name, time and constellation. Each row also shows two thumbnails, the
 * score, the comment count and the time left before the end time. bindView reads the row's
 * columns, reuses or creates the WaterFallItem2 kept as the head image's tag, and stores the same
 * item on the container view. This lets onClick open ActCampusSpaceChallenge with the item's
 * status, ids, extra type and first image size without reading the cursor again. As a
 * RecyclerListener, the adapter calls recycleImages on the head image when the list moves a row to
 * its scrap heap.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterPkArea extends AbstractCampusAdapter implements View.OnClickListener,
        AbsListView.RecyclerListener {


    public AdapterPkArea(Context context) {
        super(context, R.layout.layout_campus_pk_full_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        PkViewHolder holder = new PkViewHolder();
        holder.headImage = (ChallengeImageView) view.findViewById(R.id.id_challenge_full_item_head);
        holder.unpkView = view.findViewById(R.id.id_challenge_full_item_unpk);
        holder.actionButton = (ImageButton) view.findViewById(R.id.id_img_wait_or_over);
        holder.leftAvatar = (UserAvatarView) view.findViewById(R.id.id_left_avatar);
        holder.leftName = (TextView) view.findViewById(R.id.id_left_name);
        holder.leftTime = (TextView) view.findViewById(R.id.id_left_time);
        holder.rightAvatar = (UserAvatarView) view.findViewById(R.id.id_right_avatar);
        holder.rightName = (TextView) view.findViewById(R.id.id_right_name);
        holder.rightTime = (TextView) view.findViewById(R.id.id_right_time);
        holder.creditText = (TextView) view.findViewById(R.id.id_txt_credit);
        holder.commentCountText = (TextView) view.findViewById(R.id.id_txt_comment_count);
        holder.timeLeftText = (TextView) view.findViewById(R.id.id_txt_time_left);
        holder.leftConstellation = (TextView) view.findViewById(R.id.id_left_constellation);
        holder.rightConstellation = (TextView) view.findViewById(R.id.id_right_constellation);
        holder.containerView = view.findViewById(R.id.id_container);
        // Only the container sends clicks here. onClick switches on R.id.id_container and reads
        // the item that bindView stores on this view.
        holder.containerView.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final PkViewHolder holder = (PkViewHolder) view.getTag();
        String left_user_id = cursor.getString(cursor
                .getColumnIndex("_champion_id"));
        String right_user_id = cursor.getString(cursor
                .getColumnIndex("_challenger_id"));
        // _pk_end_time holds milliseconds as a string and must parse as a long. time is the span
        // still remaining: an end time 90000 ms after now gives a time of 90000, which counts as
        // open, while zero or a negative value counts as over.
        long end_time = Long.parseLong(cursor.getString(cursor
                .getColumnIndex("_pk_end_time")));
        long time = end_time - System.currentTimeMillis();
        String imageui1 = cursor.getString(cursor
                .getColumnIndex("_thumb_url_1"));
        int imageheigh1 = cursor.getInt(cursor
                .getColumnIndex("_thumb_1_height"));
        int imagewidth1 = cursor.getInt(cursor
                .getColumnIndex("_thumb_1_width"));
        String imageui2 = cursor.getString(cursor
                .getColumnIndex("_thumb_url_2"));
        int imageheigh2 = cursor.getInt(cursor
                .getColumnIndex("_thumb_2_height"));
        int imagewidth2 = cursor.getInt(cursor
                .getColumnIndex("_thumb_2_width"));
        String status = cursor.getString(cursor
                .getColumnIndex("_pk_status"));
        // publisherId comes from the same _champion_id column as left_user_id.
        String publisherId = cursor.getString(cursor
                .getColumnIndex("_champion_id"));
        String infoId = cursor.getString(cursor
                .getColumnIndex("_space_id"));
        String extraType = cursor.getString(cursor
                .getColumnIndex("_challenge_extra_type"));
        String left_Constellation = cursor.getString(cursor
                .getColumnIndex("_champion_consellation"));
        String right_Constellation = cursor.getString(cursor
                .getColumnIndex("_challenger_consellation"));
        // The constellation columns hold a numeric index stored as a string, and a blank value
        // clears the label. On the left side a blank value also clears the compound drawables.
        if (!StringUtils.isBlank(right_Constellation)) {
            Constellation constellation1 = Constellation.fromIndex(Integer
                    .valueOf(right_Constellation));
            holder.rightConstellation.setText(constellation1.getName());
        }else {
            holder.rightConstellation.setText("");
        }
        if (!StringUtils.isBlank(left_Constellation)) {
            Constellation constellation2 = Constellation.fromIndex(Integer
                    .valueOf(left_Constellation));
            holder.leftConstellation.setText(constellation2.getName());
        } else {
            holder.leftConstellation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.leftConstellation.setText("");
        }
        // The head image keeps the WaterFallItem2 from its previous bind as its tag. When that
        // item exists, its image list is cleared and refilled and its fields are overwritten, so a
        // reused row keeps one item instead of creating a new one. Status and extra type must be
        // numeric strings for Integer.valueOf to succeed.
        WaterFallItem2 pkitem = (WaterFallItem2) holder.headImage.getTag();
        if (pkitem != null) {
            pkitem.getImages().clear();
            // In both branches, index 0 holds the champion's thumbnail and index 1 the
            // challenger's; onClick takes the image size from index 0.
            WaterFallItem leftImage = new WaterFallItem(imageui1, imagewidth1, imageheigh1);
            WaterFallItem rightImage = new WaterFallItem(imageui2, imagewidth2, imageheigh2);
            pkitem.getImages().add(leftImage);
            pkitem.getImages().add(rightImage);
            pkitem.setPkStatus(Integer.valueOf(status));
            pkitem.setPublisherId(publisherId);
            pkitem.setInfoId(infoId);
            pkitem.setExtraType(Integer.valueOf(extraType));
        } else {
            WaterFallItem leftImage = new WaterFallItem(imageui1, imagewidth1, imageheigh1);
            WaterFallItem rightImage = new WaterFallItem(imageui2, imagewidth2, imageheigh2);
            List<WaterFallItem> waterFallItems = new ArrayList<WaterFallItem>();
            waterFallItems.add(leftImage);
            waterFallItems.add(rightImage);
            pkitem = new WaterFallItem2();
            pkitem.setImages(waterFallItems);
            pkitem.setPkStatus(Integer.valueOf(status));
            pkitem.setPublisherId(publisherId);
            pkitem.setInfoId(infoId);
            pkitem.setExtraType(Integer.valueOf(extraType));
        }
        // A blank second thumbnail shows the unpk overlay. Its button then shows the failed icon
        // once time has run out, the disabled icon while open if the logged-in user is the
        // champion, and the default accept icon otherwise. A present second thumbnail hides the
        // overlay and leaves the button icon as it was.
        if (StringUtils.isBlank(imageui2)) {
            holder.unpkView.setVisibility(View.VISIBLE);
            if (time > 0) {
                if (left_user_id.equals(LoochaSettings.getLoginUserId())) {
                    holder.actionButton.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
                } else {
                    holder.actionButton.setImageResource(R.drawable.ic_campus_accept_challenge_default);
                }
            } else {
                holder.actionButton.setImageResource(R.drawable.ic_campus_accept_challenge_failed);
            }
        } else {
            holder.unpkView.setVisibility(View.GONE);
        }
        // The same item goes to the head image for drawing, to the head image's tag for reuse on
        // the next bind, and to the container for onClick.
        holder.headImage.bindChallenge(pkitem);
        holder.headImage.setTag(pkitem);
        holder.containerView.setTag(R.id.object, pkitem);
        String left_avatar = cursor.getString(cursor
                .getColumnIndex("_champion_avatar"));
        String left_name = cursor.getString(cursor
                .getColumnIndex("_champion_name"));
        String left_ptime = cursor.getString(cursor
                .getColumnIndex("_pk_create_time"));
        holder.leftAvatar.setCacheUser(new FriendCache(left_user_id, left_name,
                left_avatar));
        holder.leftName.setText(left_name);
        // The creation time is a millisecond string, formatted with the pattern taken from the
        // pk_detail_date_formate string resource.
        holder.leftTime.setText(DateUtils2.formatWithPattern(Long.parseLong(left_ptime),getContext().getString(R.string.pk_detail_date_formate)));
        String right_avatar = cursor.getString(cursor
                .getColumnIndex("_challenger_avatar"));
        String right_name = cursor.getString(cursor
                .getColumnIndex("_challenger_name"));
        String right_ptime = cursor.getString(cursor
                .getColumnIndex("_pk_compete_time"));
        holder.rightAvatar.setCacheUser(new FriendCache(right_user_id,
                right_name, right_avatar));
        holder.rightName.setText(right_name);
        // When there is a challenger id, the right time shows the compete time. Without one, it
        // shows the waiting text while time remains and the no-challenge text once the end time
        // has passed.
        if (!StringUtils.isBlank(right_user_id)) {
            holder.rightTime.setText(DateUtils2.formatWithPattern(Long.parseLong(right_ptime),getContext().getString(R.string.pk_detail_date_formate)));
        } else if (time > 0) {
            holder.rightTime.setText(getContext().getString(R.string.pk_waiting));
        } else {
            holder.rightTime.setText(getContext().getString(R.string.no_challenge));
        }
        String credit = cursor.getString(cursor
                .getColumnIndex("_total_score"));
        String commentCount = cursor.getString(cursor
                .getColumnIndex("_comment_count"));
        holder.creditText.setText(credit);
        // A blank comment count is shown as 0, while the score is shown as stored.
        if (!StringUtils.isBlank(commentCount)) {
            holder.commentCountText.setText(commentCount);
        } else {
            holder.commentCountText.setText("0");
        }
        // Both branches set the same clock icon, so only the text differs: while the challenge is
        // open it shows the remaining span formatted by DateUtils2.formatDuration, and after that
        // it shows the over text.
        if (time > 0) {
            holder.timeLeftText.setText(getContext().getString(R.string.str_pk_time_remain, DateUtils2.formatDuration(getContext(),time)));
            holder.timeLeftText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_little_clock),null,null,null);
        } else {
            holder.timeLeftText.setText(getContext().getString(R.string.pk_over));
            holder.timeLeftText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_little_clock),null,null,null);
        }
    }


    @Override
    public void onMovedToScrapHeap(View view) {
        PkViewHolder holder = (PkViewHolder) view.getTag();
        holder.headImage.recycleImages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_container:
                // The item comes from the container's R.id.object tag set in bindView. The width
                // and height sent are those of the first image, which is the champion's thumbnail.
                WaterFallItem2 item = (WaterFallItem2) v.getTag(R.id.object);
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusSpaceChallenge.class);
                intent.putExtra("pk_status", item.getPkStatus());
                intent.putExtra("pk_user_id", item.getPublisherId());
                intent.putExtra("pk_compete_id", item.getInfoId());
                intent.putExtra("pk_extra_type", item.getExtraType());
                intent.putExtra("image_width", item.getImages().get(0).width);
                intent.putExtra("image_height", item.getImages().get(0).height);
                getContext().startActivity(intent);
                break;
        }
    }

    public final static class PkViewHolder {
        public ChallengeImageView headImage;
        public View unpkView;
        public UserAvatarView leftAvatar;
        public TextView leftName;
        public TextView leftTime;
        public UserAvatarView rightAvatar;
        public TextView rightName;
        public TextView rightTime;
        public TextView creditText;
        public TextView commentCountText;
        public TextView timeLeftText;
        public View containerView;
        public ImageButton actionButton;
        public TextView leftConstellation;
        public TextView rightConstellation;
    }
}
