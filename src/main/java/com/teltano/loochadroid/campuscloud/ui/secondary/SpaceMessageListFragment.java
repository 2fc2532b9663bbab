/*
 * Lists campus space messages as waterfall items. The inherited fields schoolId, campusId, areaId
 * and cityId hold the publisher id, owner id, space type and message type. onAttach reads them
 * from the host intent, falling back to fixed codes for the two type fields, and they are saved to
 * and restored from the instance state under the same keys as the extras. loadCount syncs data
 * through SpaceMessageProcessor3, queryCursor reads a page back, and parseItems turns cursor rows
 * into WaterFallItem2 objects, keeping only rows with a usable thumbnail width.
 */
package com.teltano.loochadroid.campuscloud.ui.secondary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpaceMessageListFragment extends CampusInfoFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so restored values replace those just read from the
        // intent.
        if (savedInstanceState != null) {
            schoolId = savedInstanceState.getString("space_publisher_id");
            campusId = savedInstanceState.getString("space_owner_id");
            areaId = savedInstanceState.getString("space_type");
            cityId = savedInstanceState.getString("message_type");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        //获取属性值
        if (activity.getIntent() != null) {
            // The two ids are left unchanged when an extra is missing. The space type and message
            // type instead fall back to fixed default codes.
            if (activity.getIntent().hasExtra("space_publisher_id")) {
                schoolId = activity.getIntent().getStringExtra("space_publisher_id");
            }
            if (activity.getIntent().hasExtra("space_owner_id")) {
                campusId = activity.getIntent().getStringExtra("space_owner_id");
            }
            if (activity.getIntent().hasExtra("space_type")) {
                areaId = activity.getIntent().getStringExtra("space_type");
            } else {
                areaId = String.valueOf(4);
            }
            if (activity.getIntent().hasExtra("message_type")) {
                cityId = activity.getIntent().getStringExtra("message_type");
            } else {
                cityId = String.valueOf(1608);
            }
        }
        // All four fields are assigned before super.onAttach is called, so any use of them there
        // sees the intent values.
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("space_publisher_id", schoolId);
        outState.putString("space_owner_id", campusId);
        outState.putString("space_type", areaId);
        outState.putString("message_type", cityId);
    }

    @Override
    protected int getColumnCount() {
        return -1;
    }

    @Override
    protected int getSpacing() {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        return ContentUris2.campusSpaceQueryUri;
    }

    @Override
    protected int getMediaType() {
        // Media type 8 applies only when the message type is "4" and the space type is "1707"
        // together; otherwise the parent's value is used.
        return String.valueOf(4).equals(getMessageType()) &&
                String.valueOf(1707).equals(getSpaceType()) ? 8 : super.getMediaType();
    }

    @Override
    protected List<WaterFallItem2> parseItems(Cursor result, int offsetPrev, int pageSize, int total) {
        // Rows are read from the cursor's current position. startIndex tracks the absolute row
        // index, so at most one page is read and never past total. For example, offsetPrev 2,
        // pageSize 20 and total 45 read indices 40 to 44, five rows at most.
        int startIndex = offsetPrev * pageSize;
        List<WaterFallItem2> itemList = new ArrayList<>();
        while (!result.isAfterLast() && startIndex < (offsetPrev + 1) * pageSize && startIndex < total) {
            // Counted for every row read, including rows dropped below, so the position given by
            // getRefreshCount is the running number of rows read.
            increaseRefreshCount();
            String title = result.getString(result.getColumnIndex("_message_title"));
            String content = result.getString(result.getColumnIndex("_text_message"));
            String thumbUrl = result.getString(result.getColumnIndex("_thumb_url_1"));
            String thumbHeight = result.getString(result.getColumnIndex("_thumb_1_height"));
            String thumbWidth = result.getString(result.getColumnIndex("_thumb_1_width"));
            String commentCount = result.getString(result.getColumnIndex("_comment_count"));
            String commendationCount = result.getString(result.getColumnIndex("_commendation_count"));
            String publisherAvatar = result.getString(result.getColumnIndex("_publisher_avatar"));
            String publisherName = result.getString(result.getColumnIndex("_publisher_name"));
            String messageType = result.getString(result.getColumnIndex("_message_type"));
            String messageTime = result.getString(result.getColumnIndex("_create_time"));
            String publisherId = result.getString(result.getColumnIndex("_publisher_id"));
            // messageTime must hold digits: Long.parseLong throws NumberFormatException for null
            // or non-numeric text.
            String publishTime = DateUtils2.formatRelativeTime(BaseApplication.getInstance(), Long.parseLong(messageTime));
            String spaceId = result.getString(result.getColumnIndex("_space_id"));
            int messageType2 = result.getInt(result.getColumnIndex("_message_flag"));
            long scheduleStartTime = result.getLong(result.getColumnIndex("_video_schedule_start_time"));
            //用于信息发布的属性为type,应展现的属性为tag
            String type = WaterfallProcessor.getInstance().toInternalType(messageType);
            // The tag derived from the internal type feeds codeToType to produce the summary,
            // while the item's own tag stays the internal type.
            String tag = WaterfallProcessor.getInstance().toCodeType(type);
            int extraType = 0;
            int imageCount = result.getInt(result.getColumnIndex("_photo_count"));
            int videoCount = result.getInt(result.getColumnIndex("_video_count"));
            // Checked in order: videos with no photos give 3; otherwise any music gives 1;
            // otherwise a non-blank voice URL gives 2; otherwise 0. For example, 2 photos, 1 video
            // and no music or voice leave 0.
            if (imageCount == 0 && videoCount > 0) {
                extraType = 3;
            } else {
                int musicCount = result.getInt(result.getColumnIndex("_music_count"));
                if (musicCount > 0) {
                    extraType = 1;
                } else {
                    String voiceUrl = result.getString(result.getColumnIndex("_voice_url"));
                    if (!StringUtils.isBlank(voiceUrl)) {
                        extraType = 2;
                    }
                }
            }
            String pairNumber = result.getString(result.getColumnIndex("_pair_number"));
            String isPair = result.getString(result.getColumnIndex("_is_pair"));
            WaterFallItem2 item = new WaterFallItem2();
            item.setInfoId(spaceId);
            item.setTag(type);
            item.setSummary(String.valueOf(codeToType(tag)));
            item.setPublisherType(messageType);
            item.setPublisherId(publisherId);
            item.setMessageFlag(messageType2);
            item.setScheduleStartTime(scheduleStartTime);
            item.setExtraType(extraType);
            item.setPairNumber(pairNumber);
            item.setIsPair(isPair);
            item.setPosition(getRefreshCount());
            int width = 0;
            int height = 0;
            ArrayList<WaterFallItem> images = new ArrayList<WaterFallItem>();
            WaterFallItem image = new WaterFallItem();
            if (!StringUtils.isBlank(thumbUrl)) {
                image.key = thumbUrl;
                // Both sizes are parsed only when neither is blank, "0" or "-1"; any other text
                // goes straight to Integer.parseInt.
                if (!StringUtils.isBlank(thumbWidth) && !"0".equals(thumbWidth) && !"-1".equals(thumbWidth) && !StringUtils.isBlank(thumbHeight) && !"0".equals(thumbHeight) && !"-1".equals(thumbHeight)) {
                    width = Integer.parseInt(thumbWidth);
                    height = Integer.parseInt(thumbHeight);
                }
            } else {
                image.key = null;
            }
            // 只展示带有有效缩略图尺寸的条目
            if (width > 0) {
                image.width = width;
                image.height = height;
                images.add(image);
                item.setImages(images);
                // A blank title falls back to the content, and null content gives "".
                if (!StringUtils.isBlank(title)) {
                    item.setTitle(title);
                } else {
                    item.setTitle(content == null ? "" : content);
                }
                item.setLabel(content);
                // Blank comment and praise counts are shown as "0".
                item.setComment(StringUtils.isBlank(commentCount) ? "0" : commentCount);
                item.setPraised(StringUtils.isBlank(commendationCount) ? "0" : commendationCount);
                item.setPublisherAvatar(publisherAvatar);
                item.setPublisherName(publisherName);
                item.setPublishTime(publishTime);
                String sType = item.getPublisherType();
                String processedContent = WaterfallProcessor.getInstance().toTypeId(sType);
                item.setProcessedContent(processedContent);
                // Items with publisher type "435" are kept only when publisherId is not blank;
                // items with any other publisher type are always kept.
                if (!String.valueOf(435).equals(item.getPublisherType())
                        || !StringUtils.allBlank(new String[]{publisherId})) {
                    itemList.add(item);
                }
            }
            // The cursor moves on even for dropped rows, so a page can give fewer than pageSize
            // items.
            startIndex++;
            result.moveToNext();
        }
        return itemList;
    }

    @Override
    protected int loadCount(String type, boolean refresh, int offset) {
        // The first argument is "0" for a refresh and "1" otherwise; the last argument is always
        // "20".
        return SpaceMessageProcessor3.getInstance().syncCampusSpace(getActivity(), String.valueOf(refresh ? 0 : 1), getSpaceOwnerId(),
                getSpaceType(), getSchoolId(), "20");
    }

    @Override
    protected Cursor queryCursor(String type, int offset, int count) {
        // The processor receives the offset and count unchanged; the returned cursor is later
        // passed to parseItems.
        return SpaceMessageProcessor3.getInstance().queryPagedMessages(getActivity(), getMessageType(), getSpaceType(),
                getSpaceOwnerId(), getSchoolId(), offset, count);
    }

}
