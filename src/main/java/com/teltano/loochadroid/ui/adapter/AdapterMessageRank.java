/*
 * Binds a cursor of ranked space messages into list rows and opens a message's detail screen when
 * a row is tapped. newView picks one of two layouts by position, inflates it and caches the row's
 * child views in a holder. bindView fills that holder from the current cursor row: rank badges, a
 * media-type icon, the score, and either stationery-styled text or a thumbnail. A tap reads the
 * row index that bindView stored on the row and moves the shared adapter cursor to it. loadMessage
 * then copies that row into a CacheContent and passes it to openDetail, which starts either a web
 * detail or a space detail activity.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.widget.StationeryRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterMessageRank extends AbstractCampusAdapter {

    public static final String TAG = AdapterMessageRank.class.getSimpleName();

    /**
     * The regular item layout is only the starting resource. newView sets the layout again for
     * every row before creating its view.
     */
    public AdapterMessageRank(Context context) {
        super(context, R.layout.layout_loocha_messagerank_item);
    }


    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // The layout is switched before super.newView so that the view created for this row
        // matches its view type. getItemViewType returns only 0 or 1, so one of these branches
        // always runs.
        switch (getItemViewType(cursor.getPosition())){
            case 0:
                this.setViewResource(R.layout.layout_loocha_messagerank_top_item);
                break;
            case 1:
                this.setViewResource(R.layout.layout_loocha_messagerank_item);
                break;
        }

        View view = super.newView(context, cursor, parent);
        AdapterMessageRankHolder holder = new AdapterMessageRankHolder();
        holder.avatar = new AvatarHolder(R.id.id_message_rank_item_avatar, view);
        holder.itemGroup = view.findViewById(R.id.id_loocha_friends_item_group);
        // The listener is attached once per inflated view and reads the row index from a tag when
        // clicked. It reads it then because recycling rebinds the same view to different rows.
        holder.itemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView stores this index. If moveToPosition fails, for example when the cursor
                // now has fewer rows than the index, the tap does nothing.
                Integer indexPosition = (Integer)v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                if(getCursor().moveToPosition(indexPosition)){
                    loadMessage(getCursor(), indexPosition);
                }
            }
        });
        holder.image = (LoadableBigImageView) view.findViewById(R.id.id_message_rank_image);
        holder.numberText = (TextView)view.findViewById(R.id.id_text_number);
        holder.rankLabel = (TextView)view.findViewById(R.id.id_text_rank);
        holder.nameText = (TextView) view.findViewById(R.id.id_message_rank_item_name);
        holder.contentText = (TextView) view.findViewById(R.id.id_rank_text);
        holder.typeIcon = (ImageView)view.findViewById(R.id.id_message_rank_type);
        holder.rankLabelGroup = view.findViewById(R.id.id_text_rank_group);
        holder.scoreText = (TextView)view.findViewById(R.id.id_message_rank_score);
        holder.stationeryGroup = (StationeryRelativeLayout)view.findViewById(R.id.id_message_rank_image_group);
        holder.messageText = (TextView)view.findViewById(R.id.id_message_rank_text);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        try {
            // Everything below runs inside one try block. A missing column or a failing setter
            // logs the stack trace and leaves the row as bound up to that point, which can include
            // values from an earlier row when the view was recycled.
            AdapterMessageRankHolder holder = (AdapterMessageRankHolder) view.getTag();
            // Stores the row index for the click listener created in newView.
            holder.itemGroup.setTag(com.teltano.loochadroid.R.id.indexPosition, cursor.getPosition());
            // The _text_message column feeds both contentText and messageText below, and
            // _thumb_url_1 is the thumbnail loaded into image.
            String mUrl = cursor.getString(cursor.getColumnIndex("_text_message"));
            String mThumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));


            String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
            String userName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
            String userAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
            int extraType = cursor.getInt(cursor.getColumnIndex("_challenge_extra_type"));
            long mPraiseSum = cursor.getLong(cursor.getColumnIndex("_message_rank_score"));
            int columnIndex = cursor.getColumnIndex("_flag");
            if (columnIndex != -1) {
                cursor.getString(columnIndex);
            }
            holder.avatar.setUser(userAvatar, userName, userId);
            FriendCache friendCache = new FriendCache(userId, userName, userAvatar);
            holder.nameText.setText(friendCache.getDisplayName());
            CampusHelper.applyVerifyName(holder.nameText, userId);
            holder.image.loadImage(mThumbUrl1);
            // Blank text shows a placeholder string in both contentText and messageText.
            if (StringUtils.isBlank(mUrl)) {
                holder.contentText.setText(getContext().getResources().getString(R.string.rank_with_no_message));
                holder.messageText.setText(holder.contentText.getText());
            } else {
                // Mentions are stripped only from the displayed copy. loadMessage rereads the raw
                // column when it builds the detail content.
                mUrl = MentionParser.removeMentions(mUrl);
                holder.contentText.setText(mUrl);
                holder.messageText.setText(mUrl);
            }
            // The icon is hidden first so that any extraType not listed, such as 4, shows no icon
            // left over from a recycled row. Type 9 takes its drawable from the other R class.
            holder.typeIcon.setVisibility(View.GONE);
            switch (extraType){
                case 0:
                    holder.typeIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.icon_water_fall_music);
                    break;
                case 9:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(com.teltano.loochadroid.R.drawable.icon_water_fall_gif);
                    break;
                case 3:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.icon_water_fall_video);
                    break;
                case 2:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.icon_water_fall_voice);
                    break;
            }
            // Badge views are hidden and the score is shown before the position checks. Rows that
            // match no branch, for example position 5, then show only the score and never a badge
            // left from a recycled row.
            int position = cursor.getPosition();
            holder.numberText.setVisibility(View.GONE);
            holder.rankLabel.setVisibility(View.GONE);
            holder.rankLabelGroup.setVisibility(View.GONE);
            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreText.setText(String.valueOf(mPraiseSum));

            //第1名以及90名以内每10名的最后一名显示第一名样式的排名背景
            if (position == 0 ||(position%10==9&&position<90)) {
                holder.rankLabelGroup.setBackgroundColor(this.getContext().getResources().getColor(R.color.color_rank_first));
                holder.numberText.setVisibility(View.VISIBLE);
                holder.rankLabel.setVisibility(View.VISIBLE);
                holder.rankLabelGroup.setVisibility(View.VISIBLE);
                holder.rankLabel.setText(String.valueOf(position+1));
            } else if(position == 1){
                holder.rankLabelGroup.setBackgroundColor(this.getContext().getResources().getColor(R.color.color_rank_second));
                holder.rankLabel.setVisibility(View.VISIBLE);
                holder.rankLabelGroup.setVisibility(View.VISIBLE);
                holder.rankLabel.setText(String.valueOf(position+1));
            } else if (position == 2){
                holder.rankLabelGroup.setBackgroundColor(this.getContext().getResources().getColor(R.color.color_rank_third));
                holder.rankLabel.setVisibility(View.VISIBLE);
                holder.rankLabelGroup.setVisibility(View.VISIBLE);
                holder.rankLabel.setText(String.valueOf(position+1));
            }

            // A non-blank stationery name switches the row to stationery mode. The styled
            // messageText replaces contentText and the thumbnail, which are made INVISIBLE so they
            // keep their space in the layout.
            String stationery_name = cursor.getString(cursor.getColumnIndex("_stationery_name"));
            // Both values stay 0 when the matching column is blank or fails to parse, and the
            // zeros are then applied to messageText as they are.
            int fontSize = 0;
            int textColor = 0;
            if(StringUtils.isNotBlank(stationery_name)) {
                Stationery stationery = new Stationery(stationery_name);
                // getColumnIndexOrThrow throws when these columns are missing. The outer catch
                // then logs the error and leaves the row only partly bound.
                String stationery_font_size = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_font_size"));
                String stationery_text_color = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_text_color"));
                if(StringUtils.isNotBlank(stationery_font_size)) {
                    try {
                        fontSize = Integer.parseInt(stationery_font_size);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if(StringUtils.isNotBlank(stationery_text_color)) {
                    try {
                        // Any exception from the colour parser is caught here, so a bad colour
                        // leaves textColor at 0 without stopping the bind.
                        textColor = CampusHelper.parseColorHex(stationery_text_color);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                holder.stationeryGroup.setStationery(stationery);
                holder.stationeryGroup.refresh();
                holder.contentText.setVisibility(View.INVISIBLE);
                holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                holder.messageText.setTextColor(textColor);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
            }else{
                // Without stationery, the stationery is cleared and the view is redrawn, and the
                // plain contentText and thumbnail are shown again.
                holder.stationeryGroup.setStationery(null);
                holder.stationeryGroup.invalidate();
                holder.contentText.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads whichever row the cursor currently points to, so callers must move the cursor first,
     * as the click listener does. A null cursor or a _status other than 0 opens nothing. Columns
     * read with plain getColumnIndex are assumed present. The four read after a -1 check (shared
     * message, share attach text, message info buffer and web link) are optional.
     */
    protected void loadMessage(Cursor cursor, int position){
        if (cursor == null)
            return;
        int status = cursor.getInt(cursor.getColumnIndex("_status"));
        if(status != 0){
            return;
        }
        String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
        String ownerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
        String spaceType = cursor.getString(cursor.getColumnIndex("_space_type"));
        String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
        String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String userName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String createTime = cursor.getString(cursor.getColumnIndex("_create_time"));
        String updateTime = cursor.getString(cursor.getColumnIndex("_update_time"));
        String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
        String mUrl = cursor.getString(cursor.getColumnIndex("_text_message"));
        String mVoiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
        String voiceDuration = cursor.getString(cursor.getColumnIndex("_voice_duration"));
        int mMusicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
        String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
        long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
        int mContactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
        int mPhotoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
        int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
        String mThumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
        String mThumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));

        int mAttachCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
        int praiseCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
        // Any non-zero value counts as true, so 1 and 2 both give true; the same rule applies to
        // _shared.
        boolean commendationed = cursor.getInt(cursor.getColumnIndex("_commendationed"))==0?false:true;
        int shareCount = cursor.getInt(cursor.getColumnIndex("_share_count"));
        boolean shared = cursor.getInt(cursor.getColumnIndex("_shared")) == 0?false:true;
        int imageWidth = cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
        int imageHeight = cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));

        //封装cache实体类
        CacheContent content = new CacheContent(spaceId, ownerId, userId, spaceType,
                messageType, userName, userAvatar, commentCount, updateTime, mUrl,
                mVoiceUrl, voiceDuration, mMusicCount, musicName, musicSize,
                mContactCount, mPhotoCount, videoCount, mThumbUrl1,
                mThumbUrl2, mAttachCount, "1", createTime, praiseCount, commendationed, shareCount, shared);
        int shareColumnIndex = cursor.getColumnIndex("_shared_message");
        if (shareColumnIndex != -1) {
            content.sourceId = cursor.getString(shareColumnIndex);
        }
        int shareAttachTextColumnIndex = cursor.getColumnIndex("_share_attach_text");
        if (shareAttachTextColumnIndex != -1) {
            content.shareAttachText = cursor.getString(shareAttachTextColumnIndex);
        }
        int messageInfoBufColumnIndex = cursor.getColumnIndex("_message_info_buf");
        if (messageInfoBufColumnIndex != -1) {
            String messageInfoBuf = cursor.getString(messageInfoBufColumnIndex);
            // A blank JSON buffer is skipped. A parse failure is logged and leaves sourceMessage
            // unset, and the detail screen still opens.
            if (!StringUtils.isBlank(messageInfoBuf)) {
                try {
                    content.sourceMessage = JsonSerializer.fromJsonString(messageInfoBuf, SpaceMessageContent.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The thumbnail size is copied so that the space detail screen receives image_width and
        // image_height.
        content.imageWidth = imageWidth;
        content.imageHeight = imageHeight;
        int indexLink = cursor.getColumnIndex("_web_link");
        if (indexLink != -1) {
            content.webLink = cursor.getString(indexLink);
        }
        openDetail(content, position);
    }

    /**
     * A non-blank webLink opens the web detail screen through
     * CampusActivityManager.startIfAllowed. Otherwise the space detail screen is started directly
     * with startActivity. position is the cursor row the content came from and is used only to
     * look up the challenge type again.
     */
    protected void openDetail(CacheContent cacheContent, int position) {
        if (!StringUtils.allBlank(new String[]{cacheContent.webLink})) { // 查看网页
            Intent intent = new Intent(this.getContext(), ActCampusWebSpaceDetail.class);
            intent.putExtra("cacheContent", cacheContent);
            intent.putExtra("title", cacheContent.title);
            intent.putExtra("intent_url", cacheContent.webLink);
            intent.putExtra("back",true);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else {
            Intent intent = new Intent(this.getContext(), ActCampusSpaceDetail.class);
            intent.putExtra("space_id", cacheContent.spaceId);
            intent.putExtra("image_width", cacheContent.imageWidth);
            intent.putExtra("image_height", cacheContent.imageHeight);
            intent.putExtra("FROM", "not_waterfall");
            // The cursor is moved to the row again here rather than relying on its current row. A
            // _challenge_extra_type of 9, the value bindView marks with the gif icon, adds
            // image_gif = true. A missing column or a failed move simply leaves that extra out.
            if (getCursor().moveToPosition(position)) {
                Cursor cursor = getCursor();
                int indexChallenge = cursor.getColumnIndex("_challenge_extra_type");
                if (indexChallenge != -1) {
                    int type = cursor.getInt(indexChallenge);
                    if (type == 9)
                        intent.putExtra("image_gif", true);
                }
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * The values returned by getItemViewType must lie between 0 and this count minus 1. Here they
     * are 0 and 1, so recycled views are only reused for rows with the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 use the top layout, and position 3 onward uses the regular one.
        // These ranges differ from the badge rules in bindView, where positions 9, 19 and so on
        // get first-place styling on the regular layout.
        if(position<=2){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Holds the child views of one inflated row. newView fills it once, and every bindView reads
     * it.
     */
    public static class AdapterMessageRankHolder{
        public AvatarHolder avatar;
        public View itemGroup;
        public LoadableBigImageView image;
        public TextView numberText;
        public TextView rankLabel;
        public TextView nameText;
        public TextView contentText;
        public ImageView typeIcon;
        public View rankLabelGroup;
        public TextView scoreText;
        public StationeryRelativeLayout stationeryGroup;
        public TextView messageText;
    }
}
