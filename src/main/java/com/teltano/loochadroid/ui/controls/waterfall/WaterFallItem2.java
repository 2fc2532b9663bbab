/*
 * Holds one waterfall entry, either a news row or a space message row, and fills itself from a
 * database Cursor. The constructor's type argument picks the binder that bindCursor runs: 1 reads
 * the news columns, 2 reads the message columns, and any other value binds nothing. Each binder
 * first copies the identity fields, then fills the display fields and a one-element image list
 * only when the row has a positive image width, and returns whether the item should be shown.
 * Getters serve the list UI, and getSummary and isTallImage derive values from the bound title and
 * image.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterFallItem2 implements Serializable {
    private String infoId;//id
    private String title;//标题
    private String label;//标签
    private String summary;//摘要
    private int position;
    private String thumbnail;//封面地址
    private String comment;//评论数
    private String praised;//赞
    private String share;
    private String publisherId;//发布者Id
    private String publisherAvatar;//发布者头像
    private String publisherName;//发布者姓名
    private String publisherType;//发布者类型
    private String publishTime;//发布时间
    private String flag;
    /**
     * Neither binder fills this list. setMemberIds keeps the caller's list itself, so
     * removeMemberId also changes that caller's list.
     */
    private List<Integer> memberIds;
    private String isPair; //是否look伴儿
    private String pairNumber; //look伴儿key

    /* video channel */
    private long scheduleStartTime;

    //频道文章
    private int codeType;//类型 1 空间消息 2 空间挑战
    private String tag;//类型码 码 cn.code
    private String largeImage;
    /**
     * bindMessageCursor works this out as 0 to 3 from the media counts, bindNewsCursor reads it
     * straight from _extra_type, and isFinished treats 4 to 7 as an ended pk.
     */
    private int extraType;//1.音乐 2. 语音 3.视频，4，5，6，7 pk状态
    private List<WaterFallItem> images;

    private String ownerId; //空间挑战从属者id

    private int totalScore; //pk 总分
    /**
     * An empty _pk_status column in a news row becomes 0.
     */
    private int pkStatus;//0:没有pk  1 待pk 2 pk 中 3pk 结束

    private String infoArea;//地区


    private String text;
    /**
     * Type id that WaterfallProcessor derives from the publisher type; getCacheKey also returns
     * it.
     */
    private String processedContent;
    private int messageFlag;

    /**
     * Chooses the binder in bindCursor. Only the int constructor sets it, so an item built with no
     * arguments stays 0 and never binds.
     */
    @Deprecated
    private int legacyType;
    /**
     * Public constant 1, the same for every instance.
     */
    public final int kind = 1;

    private boolean enabled;
    private String remark;//备注
    /**
     * Only bindNewsCursor sets this, from the _web_link column.
     */
    private String note;//web页面url地址

    public WaterFallItem2() {
    }

    public WaterFallItem2(int type) {
        legacyType = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Builds the summary once from the title and caches it in the field, so later title changes do
     * not update it. Example: a 60-character title with no mentions or line breaks keeps its first
     * 49 characters, while a 50-character one is kept whole. A null result is not cached, so the
     * next call tries again.
     */
    public String getSummary() {
        if (summary == null) {
            summary = MentionParser.removeMentions(title);
            if (summary != null) {
                summary = StringUtils.removeLineBreaks(summary).trim();//去掉换行以及两端的空格
                if (summary.length() > 50)
                    summary = summary.substring(0, 49);
            }
        }
        return summary;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public void setPublisherAvatar(String publisherAvatar) {
        this.publisherAvatar = publisherAvatar;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getPublisherType() {
        return publisherType;
    }

    public void setPublisherType(String publisherType) {
        this.publisherType = publisherType;
    }

    /**
     * The cover picture; without one the item shows the bitmap of its type.
     */
    public String getImageUrl() {
        return thumbnail;
    }

    /**
     * The type bitmap depends only on the processed content key, so items of one type share it.
     */
    public String getCacheKey() {
        return processedContent;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public int getPkStatus() {
        return pkStatus;
    }

    public void setPkStatus(int pkStatus) {
        this.pkStatus = pkStatus;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public List<WaterFallItem> getImages() {
        return images;
    }

    public void setImages(List<WaterFallItem> images) {
        this.images = images;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Statuses 1, 2 and 3 map to localised strings; any other value, including 0, gives an empty
     * string.
     */
    public static String getPkStatusText(int pkStatus) {
        String pkTitle = "";
        switch (pkStatus) {
            case 1:
                pkTitle = BaseApplication.getInstance().getString(R.string.wait_pk);
                break;
            case 2:
                pkTitle = BaseApplication.getInstance().getString(R.string.pk_now);
                break;
            case 3:
                pkTitle = BaseApplication.getInstance().getString(R.string.pk_over);
                break;
        }
        return pkTitle;
    }

    /**
     * @return 挑战赛视频pk是否已结束
     */
    public boolean isFinished() {
        // Reads extraType, not pkStatus: values 4 to 7 count as finished.
        int status = getExtraType();
        return status == 4 || status == 5 ||
                status == 7 || status == 6;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setInfoArea(String infoArea) {
        this.infoArea = infoArea;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getProcessedContent() {
        return processedContent;
    }

    public void setProcessedContent(String processedContent) {
        this.processedContent = processedContent;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(int messageFlag) {
        this.messageFlag = messageFlag;
    }

    public void setScheduleStartTime(long startTime) {
        this.scheduleStartTime = startTime;
    }

    public boolean isTallImage() {
        boolean res = false;
        if (images != null && !images.isEmpty()) {
            try {
                WaterFallItem image = images.get(0);
                if (image.offsetX != 0 && image.width != 0) {
                    // Compares the source aspect ratio (offsetY over offsetX) with the display one
                    // (height over width), both times 1000 and cut by integer division. Example:
                    // source 1000x2000 gives 2000, display 400x300 gives 750, so the image is
                    // tall. The zero checks prevent division by zero, and any exception leaves the
                    // result false.
                    res = (1000 * image.offsetY) / image.offsetX > (1000 * image.height) / image.width;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPairNumber() {
        return pairNumber;
    }

    public void setPairNumber(String pairNumber) {
        this.pairNumber = pairNumber;
    }

    public String getIsPair() {
        return isPair;
    }

    public void setIsPair(String isPair) {
        this.isPair = isPair;
    }

    public boolean hasMemberIds() {
        return memberIds != null && !memberIds.isEmpty();
    }

    public void setMemberIds(List<Integer> memberIds) {
        this.memberIds = memberIds;
    }

    public List<Integer> getMemberIds() {
        return memberIds;
    }

    public void removeMemberId(Integer memberId) {
        if (memberIds != null && !memberIds.isEmpty()) {
            // memberId is an Integer, so this removes that value and not the element at that
            // index.
            memberIds.remove(memberId);
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean bindCursor(Cursor cursor) {
        // Dispatches on legacyType; any value other than 1 or 2 returns false and leaves the item
        // unbound.
        if (legacyType == 1) {
            return bindNewsCursor(cursor);
        } else if (legacyType == 2) {
            return bindMessageCursor(cursor);
        }
        return false;
    }

    /**
     * Maps a news row onto this item and returns true only when the row has a usable image width;
     * _message_flag and _flag are the only columns it checks before reading.
     */
    public boolean bindNewsCursor(Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String label = cursor.getString(cursor.getColumnIndex("_label"));
        String image = cursor.getString(cursor.getColumnIndex("_image"));
        String image_h = cursor.getString(cursor.getColumnIndex("_image_h"));
        String image_w = cursor.getString(cursor.getColumnIndex("_image_w"));
        String comment = cursor.getString(cursor.getColumnIndex("_comment"));
        String praised = cursor.getString(cursor.getColumnIndex("_praised"));
        String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String publisher_avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String publisher_name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
        String publisher_type = cursor.getString(cursor.getColumnIndex("_publisher_type"));
        String publisher_time = cursor.getString(cursor.getColumnIndex("_publisher_time"));
        int src_h = cursor.getInt(cursor.getColumnIndex("_src_h"));
        int src_w = cursor.getInt(cursor.getColumnIndex("_src_w"));
        // ValueParser turns the raw stored time into a long, and the displayed publish time is the
        // relative text built from it.
        long time = ValueParser.parseLong(publisher_time);
        publisher_time = DateUtils2.formatRelativeTime(BaseApplication.getInstance(), time);
        String info_id = cursor.getString(cursor.getColumnIndex("_info_id"));

        String tag = cursor.getString(cursor.getColumnIndex("_code"));
        String codeType = cursor.getString(cursor.getColumnIndex("_code_type"));
        String pkLargeImage = cursor.getString(cursor.getColumnIndex("_large_image"));
        int extraType = cursor.getInt(cursor.getColumnIndex("_extra_type"));
        String pkStatus = cursor.getString(cursor.getColumnIndex("_pk_status"));
        String totalScore = cursor.getString(cursor.getColumnIndex("_total_score"));
        String ownerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
        String infoArea = cursor.getString(cursor.getColumnIndex("_info_area"));

        // Both the message flag and the flag column are optional; a missing _flag gives "0" and a
        // missing _message_flag leaves messageFlag as it was.
        int messageFlagIndex = cursor.getColumnIndex("_message_flag");
        if (messageFlagIndex != -1) {
            this.setMessageFlag(cursor.getInt(messageFlagIndex));
        }
        long startTime = cursor.getLong(cursor.getColumnIndex("_video_schedule_start_time"));

        int flagIndex = cursor.getColumnIndex("_flag");
        String flag;
        if (flagIndex == -1) {
            flag = "0";
        } else {
            flag = cursor.getString(flagIndex);
        }

        String pairNumber = cursor.getString(cursor.getColumnIndex("_pair_number"));
        String isPair = cursor.getString(cursor.getColumnIndex("_is_pair"));
        String webLink = cursor.getString(cursor.getColumnIndex("_web_link"));

        // These fields are set before the width check, so a row that returns false still leaves
        // its id, type and pair fields on the item.
        this.setInfoId(info_id);
        this.setFlag(flag);
        this.setTag(tag);
        this.setCodeType(parseCodeType(codeType));
        this.setPublisherId(publisher_id);
        this.setPublisherType(publisher_type);
        this.setLargeImage(pkLargeImage);
        this.setInfoArea(infoArea);
        this.setScheduleStartTime(startTime);
        this.setPairNumber(pairNumber);
        this.setIsPair(isPair);
        int w = 0, h = 0;
        List<WaterFallItem> list = new ArrayList<WaterFallItem>();
        WaterFallItem item = new WaterFallItem();
        // Width and height are parsed only when both are non-empty and neither is "0" or "-1".
        // Otherwise w stays 0 and the row is rejected. Text that is not a number makes parseInt
        // throw.
        if (!TextUtils.isEmpty(image)) {
            item.key = image;
            if (!TextUtils.isEmpty(image_w) && !"0".equals(image_w) && !"-1".equals(image_w)) {
                if (!TextUtils.isEmpty(image_h) && !"0".equals(image_h) && !"-1".equals(image_h)) {
                    w = Integer.parseInt(image_w);
                    h = Integer.parseInt(image_h);
                }
            }
        } else {
            item.key = null;
        }
        /*
         * 若为空则不显示
		 */
        if (w > 0) {
            // A row with no image key, or with a zero or missing size, never gets this far, so a
            // shown item always has exactly one image entry.
            item.width = w;
            item.height = h;
            // The source size from _src_h and _src_w goes into the offset fields, which
            // isTallImage compares with width and height.
            item.offsetY = src_h;
            item.offsetX = src_w;
            list.add(item);
            setImages(list);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            } else {
                title = "";
                setTitle(title);
            }
            setLabel(label);
            // Missing comment and praise counts show as "0" instead of null.
            comment = (TextUtils.isEmpty(comment)) ? "0" : comment;
            setComment(comment);
            praised = (TextUtils.isEmpty(praised)) ? "0" : praised;
            setPraised(praised);
            setPublisherAvatar(publisher_avatar);
            setPublisherName(publisher_name);
            setPublishTime(publisher_time);
            setExtraType(extraType);
            // Empty pk status or total score gives 0. Other text goes to Integer.parseInt, which
            // throws if it is not a number.
            setPkStatus(TextUtils.isEmpty(pkStatus) ? 0 : Integer.parseInt(pkStatus));
            setTotalScore(TextUtils.isEmpty(totalScore) ? 0 : Integer.parseInt(totalScore));
            setOwnerId(ownerId);
            String type = this.getPublisherType();
            // Publisher type is set above, before the width check, so it is already on the item
            // when the type id is worked out here.
            setProcessedContent(WaterfallProcessor.getInstance().toTypeId(type));
            setNote(webLink);
            return true;
        }
        return false;
    }

    /**
     * Maps a space message row onto this item. The type code runs through WaterfallProcessor to
     * get the tag and codeType, extraType comes from the media counts, and the method returns true
     * only for a positive thumbnail width.
     */
    public boolean bindMessageCursor(Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndex("_message_title"));
        String text_message = cursor.getString(cursor.getColumnIndex("_text_message"));
        String thumb_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
        String thumb_1_height = cursor.getString(cursor.getColumnIndex("_thumb_1_height"));
        String thumb_1_width = cursor.getString(cursor.getColumnIndex("_thumb_1_width"));
        String comment_count = cursor.getString(cursor.getColumnIndex("_comment_count"));
        String praise_count = cursor.getString(cursor.getColumnIndex("_commendation_count"));
        String publisher_avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String publisher_name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
        String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
        String create_time = cursor.getString(cursor.getColumnIndex("_create_time"));
        String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        // Unlike the news path, this uses Long.parseLong directly, so a null or non-numeric
        // _create_time throws here, before any field is set.
        String create_time_view = DateUtils2.formatRelativeTime(BaseApplication.getInstance(), Long.parseLong(create_time));

        String space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
        int messageFlag = cursor.getInt(cursor.getColumnIndex("_message_flag"));
        long startTime = cursor.getLong(cursor.getColumnIndex("_video_schedule_start_time"));
        // The raw message type becomes an internal type (stored as the tag), and that becomes a
        // code type string, which parseCodeType turns into 0, 1 or 2.
        String type = WaterfallProcessor.getInstance().toInternalType(message_type);
        String codeType = WaterfallProcessor.getInstance().toCodeType(type);

        int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
        int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));

        // Video counts only when there are no photos; otherwise music beats voice. Example: 2
        // photos, 1 video, no music and an empty voice URL gives 0.
        int extraType = 0;
        if (photoCount == 0 && videoCount > 0) {
            extraType = 3;//1.音乐 2. 语音 3.视频，4，5，6，7 pk状态
        } else {
            int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
            if (musicCount > 0) {
                extraType = 1;
            } else {
                String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
                if (!TextUtils.isEmpty(voiceUrl)) {
                    extraType = 2;
                }
            }
        }

        String pairNumber = cursor.getString(cursor.getColumnIndex("_pair_number"));
        String isPair = cursor.getString(cursor.getColumnIndex("_is_pair"));

        // As in the news binder, the identity fields are written before the show check and stay
        // even when false is returned.
        this.setInfoId(space_id);
        this.setTag(type);
        this.setCodeType(parseCodeType(codeType));
        this.setPublisherType(message_type);
        this.setPublisherId(publisher_id);
        this.setMessageFlag(messageFlag);
        this.setScheduleStartTime(startTime);
        this.setExtraType(extraType);
        this.setPairNumber(pairNumber);
        this.setIsPair(isPair);
        int w = 0, h = 0;
        List<WaterFallItem> list = new ArrayList<WaterFallItem>();
        WaterFallItem item = new WaterFallItem();
        if (!TextUtils.isEmpty(thumb_1)) {
            item.key = thumb_1;
            if (!TextUtils.isEmpty(thumb_1_width) && !"0".equals(thumb_1_width) && !"-1".equals(thumb_1_width)) {
                if (!TextUtils.isEmpty(thumb_1_height) && !"0".equals(thumb_1_height) && !"-1".equals(thumb_1_height)) {
                    w = Integer.parseInt(thumb_1_width);
                    h = Integer.parseInt(thumb_1_height);

                }
            }
        } else {
            item.key = null;
        }
        /*
         * 若为空则不显示
		 */
        int intType = ValueParser.parseInt(message_type);
        // Message type 435 also needs a publisher id to be shown; ValueParser's result for any
        // other type skips that test.
        if (w > 0 && (intType != 435 || !TextUtils.isEmpty(publisher_id))) {
            item.width = w;
            item.height = h;
            list.add(item);
            setImages(list);
            // An empty title falls back to the message text, or to "" when that is null; the label
            // always takes the message text.
            if (title != null && !TextUtils.isEmpty(title)) {
                this.setTitle(title);
            } else {
                title = (text_message == null) ? "" : text_message;
                this.setTitle(title);
            }
            this.setLabel(text_message);
            comment_count = (TextUtils.isEmpty(comment_count)) ? "0" : comment_count;
            this.setComment(comment_count);
            praise_count = (TextUtils.isEmpty(praise_count)) ? "0" : praise_count;
            this.setPraised(praise_count);
            this.setPublisherAvatar(publisher_avatar);
            this.setPublisherName(publisher_name);
            this.setPublishTime(create_time_view);
            String _type = this.getPublisherType();
            this.setProcessedContent(WaterfallProcessor.getInstance().toTypeId(_type));
            return true;
        }
        return false;
    }

    // 类型码转为 codeType: 0 新闻, 1 空间消息, 2 空间挑战
    public static int parseCodeType(String codeType) {
        // Any value that is not one of the two listed codes, including null and unknown codes,
        // maps to 0.
        int extraxType = 0;
        if (!"code_type_news".equals(codeType)) {
            if ("code_type_spacemessage".equals(codeType)) {
                extraxType = 1;
            } else if ("code_type_space_challenge".equals(codeType)) {
                extraxType = 2;
            }
        }
        return extraxType;
    }
}
