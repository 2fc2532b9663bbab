/*
 * Flattens a message's list of MContent items into one row of named columns and back. loadFrom
 * walks the items once, sending each by its type code to a collector that fills the matching
 * fields, counts repeated kinds and keeps the whole list in contentBuffer. fillContentValues runs
 * that walk and then writes the fields into ContentValues, while readFromCursor refills the same
 * fields from a query row. Per-group enable flags decide both which items are collected and which
 * columns are written, so they must be set before loading. getSyncItems and findContentByType read
 * back from the stored list rather than from the flattened fields.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts and first/second thumbnail slots build on the current field values, since the collectors
 * add to what is already there; a fresh bean per message list gives counts for that list alone.
 */
public class MContentBean implements Cacheable<List<MContent>>,Serializable {

    public String messageTitle;
    public String textMessage;
    public String voiceUrl;
    public String voiceDuration;
    /**
     * Counters and sizes are boxed Integers, so they can be null until a collector, setter or
     * cursor sets them; the int getters read them through ValueParser.unboxInt.
     */
    private Integer musicCount;
    public String musicName;
    public String musicSize;
    private Integer photoCount;
    public String thumb1Url;
    public String thumb2Url;
    private Integer thumb1Width;
    private Integer thumb1Height;
    private Integer thumb2Width;
    private Integer thumb2Height;
    private Integer videoCount;
    public String videoThumb1Url;
    public String videoThumb2Url;
    private Integer videoThumb1Width;
    private Integer videoThumb1Height;
    private Integer videoThumb2Width;
    private Integer videoThumb2Height;
    public String stationeryName;
    public String stationeryFontSize;
    public String stationeryTextColor;
    public String repliedUserId;
    public String repliedUserName;
    public String contactBriefInfo;
    private Integer contactCount;
    public String fileName;
    public String fileSize;
    private Integer fileCount;
    /**
     * Starts at -1, and getExtraMcontentType also returns -1 when the field is null; it holds the
     * code of the last item that reached collectOther while extraTypeFlag was on.
     */
    protected Integer extraMcontentType = -1;
    /**
     * Holds the full item list from the last loadFrom, or the list decoded from _mcontents_buf by
     * readFromCursor; getContents, findContentByType and getSyncItems all read from it.
     */
    public MContentList contentBuffer;

    /**
     * The enable flags gate both collection in the collect methods and the columns written by
     * fillContentValues; every group starts off, while thumbEnabled and thumb2Enabled start on.
     */
    private boolean messageTitleEnabled = false;
    private boolean voiceEnabled = false;
    private boolean musicEnabled = false;
    private boolean photoEnabled = false;
    private boolean videoEnabled = false;
    private boolean stationeryEnabled = false;
    private boolean repliedEnabled = false;
    private boolean contactEnabled = false;
    private boolean fileEnabled = false;
    /**
     * When false, thumbnail widths and heights are neither parsed from metadata nor written, while
     * the thumbnail URLs still are.
     */
    private boolean thumbEnabled = true;
    private boolean extraTypeFlag = false;
    /**
     * When false, the second photo and video thumbnail URL and size columns are left out of
     * fillContentValues, though collectPhoto and collectVideo still fill those fields in memory.
     */
    private boolean thumb2Enabled = true;

    /**
     * Chooses the storage form of _mcontents_buf: the JSON as a byte blob when true, the JSON
     * string when false. The bean that reads a row must use the same setting as the one that wrote
     * it.
     */
    private boolean useBinaryBuffer = true;
    protected boolean isUseBinaryBuffer() {
        return useBinaryBuffer;
    }
    public MContentBean setUseBinaryBuffer(boolean useBinaryBuffer) {
        this.useBinaryBuffer = useBinaryBuffer;
        return this;
    }

    public MContentBean() {

    }

    /**
     * Turns the voice, music, photo and video groups on or off together; the title, stationery,
     * replied, contact, file and extra-type flags stay false, and the two thumbnail flags keep
     * their true defaults.
     */
    public MContentBean(boolean enabled) {
        setVoiceEnabled(enabled);
        setMusicEnabled(enabled);
        setPhotoEnabled(enabled);
        setVideoEnabled(enabled);
    }

    /**
     * Collects the given items into this bean first, then copies the collected fields into
     * contentValues, creating one when null and otherwise adding to and returning the caller's
     * instance. Keys of disabled groups are left out entirely, and putValue skips null fields, so
     * an absent key can mean either. Example: with photos enabled and three photo files,
     * _photo_count becomes "3", _thumb_1_url and _thumb_2_url hold the first two sub_uri values,
     * and the third photo only adds to the count.
     */
    public ContentValues fillContentValues(ContentValues contentValues, List<MContent> mContent) {
        if (contentValues == null) contentValues = new ContentValues();
        // The boolean result is ignored, so a null list writes whatever the fields already held.
        loadFrom(mContent);
        if (isMessageTitleEnabled()) {
            putValue(contentValues, "_message_title", messageTitle);
        }
        // Text is written whenever it is non-null, with no enable flag; when goods items were
        // gathered, it holds the result of downloadResources rather than the raw message.
        putValue(contentValues, "_text_message", textMessage);

        if (isVoiceEnabled()) {
            putValue(contentValues, "_voice_url", voiceUrl);
            putValue(contentValues, "_voice_duration", voiceDuration);
        }

        if (isMusicEnabled()) {
            putValue(contentValues, "_music_count", musicCount);
            putValue(contentValues, "_music_name", musicName);
            putValue(contentValues, "_music_size", musicSize);
        }
        if (isPhotoEnabled()) {
            putValue(contentValues, "_photo_count", photoCount);
            putValue(contentValues, "_thumb_1_url", thumb1Url);
            if(isThumb2Enabled())
                putValue(contentValues, "_thumb_2_url", thumb2Url);
            if (isThumbEnabled()) {
                putValue(contentValues, "_thumb_1_w", thumb1Width);
                putValue(contentValues, "_thumb_1_h", thumb1Height);
                if(isThumb2Enabled()) {
                    putValue(contentValues, "_thumb_2_w", thumb2Width);
                    putValue(contentValues, "_thumb_2_h", thumb2Height);
                }
            }

        }
        if (isVideoEnabled()) {
            putValue(contentValues, "_video_count", videoCount);
            putValue(contentValues, "_video_thumb_1_url", videoThumb1Url);
            if(isThumb2Enabled())
                putValue(contentValues, "_video_thumb_2_url", videoThumb2Url);
            if (isThumbEnabled()) {
                putValue(contentValues, "_video_thumb_1_w", videoThumb1Width);
                putValue(contentValues, "_video_thumb_1_h", videoThumb1Height);
                if(isThumb2Enabled()) {
                    putValue(contentValues, "_video_thumb_2_w", videoThumb2Width);
                    putValue(contentValues, "_video_thumb_2_h", videoThumb2Height);
                }
            }
        }

        if (isStationeryEnabled()) {
            putValue(contentValues, "_stationery_name", stationeryName);
            putValue(contentValues, "_stationery_font_size", stationeryFontSize);
            putValue(contentValues, "_stationery_text_color", stationeryTextColor);
        }
        if (isRepliedEnabled()) {
            putValue(contentValues, "_replied_user_id", repliedUserId);
            putValue(contentValues, "_replied_user_name", repliedUserName);
        }
        if (isContactEnabled()) {
            // Contact, file and extra-type values go through put directly rather than putValue, so
            // they go in as Integers instead of strings, and the key is written even while the
            // count is null.
            contentValues.put("_contact_count", contactCount);
            putValue(contentValues, "_contact_brief_info", contactBriefInfo);
        }
        if (isFileEnabled()) {
            contentValues.put("_file_count", fileCount);
            putValue(contentValues, "_file_name", fileName);
            putValue(contentValues, "_file_size", fileSize);
        }
        // The value is -1 unless collectOther, the setter or the cursor changed it.
        if (isExtraTypeFlag()) {
            contentValues.put("_extra_mcontent_type", extraMcontentType);
        }

        // The buffer is turned into JSON by toJsonSafe; in binary form, String.getBytes encodes it
        // with the platform default charset.
        if (contentBuffer != null) {
            if(isUseBinaryBuffer()) {
                putValue(contentValues, "_mcontents_buf", JsonSerializer.toJsonSafe(contentBuffer).getBytes());
            } else {
                putValue(contentValues, "_mcontents_buf", JsonSerializer.toJsonSafe(contentBuffer));
            }
        }
        return contentValues;
    }

    @Override
    public boolean loadFrom(List<MContent> mContent) {
        // A null list returns false and leaves every field and contentBuffer untouched.
        if (mContent == null) return false;

        Set<GoodsItem> hsGoodsItems = new HashSet<>();
        // Each item is collected on its own. An exception, such as a failed cast of getBase or an
        // unparsable goods type, ends the handling of that item but not of later ones, and any
        // fields it had already changed keep their new values.
        for (MContent item : mContent) {
            try {
                collectContent(item,hsGoodsItems);
            } catch (Exception ignored) {
            }
        }
        // The buffer is set before downloadResources, so a subclass reads the full list there. The
        // base version then replaces the text with the result of replaceGoodsTags.
        setContentBuffer(new MContentList(mContent));
        // Runs only when at least one goods item passed Commodity.isEmoPropsCommodtiy, and only
        // after every item has been seen, so textMessage already holds the last text item.
        if (!hsGoodsItems.isEmpty()) {
            downloadResources(hsGoodsItems);
        }
        return true;
    }

    /**
     * Routes one item by its numeric type code. Text, title, stationery and reply data are
     * overwritten rather than appended, so the last item of a kind wins: two type 0 items leave
     * only the second message. Type 34 is ignored, and any code without a case goes to
     * collectOther.
     */
    protected void collectContent(MContent item,Set<GoodsItem> hsGoodsItems) {
        // Items with an empty type are logged and skipped before any parsing.
        if(TextUtils.isEmpty(item.getType())){
            AppLogger.warn("","invalidate MContent");
            return;
        }
        int mcontentType = ValueParser.parseInt(item.getType());
        switch(mcontentType) {
            case 0:
                setTextMessage(item.getMessage());
                break;
            case 7:
                collectFile((SyncFile) item.getBase());
                break;
            case 24:
                collectGoods((GoodsItem)item.getBase(),hsGoodsItems);
                break;
            case 12:
                if (isMessageTitleEnabled()) {
                    messageTitle = item.getMessage();
                }
                break;
            case 28:
                // Takes the values of the last stationery item; a base that is null or not a
                // Stationery throws, and loadFrom moves on to the next item.
                if (isStationeryEnabled()) {
                    Stationery stationery = (Stationery) item.getBase();
                    stationeryName = stationery.name;
                    stationeryFontSize = stationery.fontSize;
                    stationeryTextColor = stationery.textColor;
                }
                break;
            case 2:
                if (isContactEnabled()) {
                    // Each contact item adds one to the count and resets the brief info to an
                    // empty string.
                    setContactCount(getContactCount()+1);
                    contactBriefInfo = "";
                }
                break;
            case 20:
                // When repliedUserId is still empty after reading the attached UserEntity, or when
                // there was none, the item's getItem value fills it; the name only ever comes from
                // the entity.
                if (isRepliedEnabled()) {
                    UserEntity entry = (UserEntity) item.getBase();
                    if(entry != null){
                        repliedUserId = entry.getId();
                        repliedUserName = entry.getName();
                    }
                    if(TextUtils.isEmpty(repliedUserId))
                        repliedUserId = item.getItem();
                }
                break;
            case 34:
                break;
            default:
                collectOther(mcontentType,item);
                break;
        }
    }

    /**
     * Called at most once per loadFrom, and only with a non-empty set; the HashSet holds no
     * duplicates as judged by GoodsItem's equals and hashCode.
     */
    protected void downloadResources(Set<GoodsItem> hsGoodsItems) {
        setTextMessage(IconLoader.replaceGoodsTags(textMessage, hsGoodsItems));
    }


    /**
     * Passes the file on to the collector for its file type.
     *
     * @param syncFile
     */
    protected void collectFile(SyncFile syncFile) {
        // Dispatches on the file's own type code, which is separate from the MContent type 7 that
        // led here; codes 2 to 6 each have a collector, and any other code is ignored.
        switch (ValueParser.parseInt(syncFile.type)) {
            case 4:
                collectAudio(syncFile);
                break;
            case 5:
                collectVideo(syncFile);
                break;
            case 6:
               collectVoice(syncFile);
                break;
            case 3:
                collectPhoto(syncFile);
                break;
            case 2:
                collectDocument(syncFile);
                break;
        }
    }

    protected void collectDocument(SyncFile syncFile) {
        // Every document adds one to the count, but the name and size are overwritten, so they
        // describe the last document seen; the size keeps an earlier value when this document's
        // metadata gives null.
        if (isFileEnabled()) {
            setFileCount(getFileCount() + 1);
            fileName = syncFile.name;
            FileMetaData metaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
            if (metaData != null) {
                fileSize = String.valueOf(metaData.fileSize);
            }
        }
    }

    protected void collectAudio(SyncFile syncFile) {
        if (isMusicEnabled()) {
            // Only the first audio file, seen while the count reads zero or less, sets the name
            // and size; later ones only raise the count, so two tracks give a count of 2 with the
            // first track's name.
            if (getMusicCount() <= 0) {
                musicName = syncFile.name;
                AudioFileMetadata audioMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
                if (audioMetaData != null) {
                    musicSize = String.valueOf(audioMetaData.fileSize);
                }
            }
            setMusicCount(getMusicCount() + 1);
        }
    }

    protected void collectPhoto(SyncFile syncFile) {
        if (isPhotoEnabled()) {
            // The count before the increment picks the slot: 0 fills thumbnail 1, 1 fills
            // thumbnail 2, and from 2 on only the count grows.
            if (getPhotoCount() == 0) {
                thumb1Url = syncFile.sub_uri;
                // Sizes are parsed only when thumbnails are enabled and metadata is present;
                // otherwise the size fields keep their earlier values.
                if (isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    FileMetaData metaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    if (metaData != null) {
                        setThumb1Width(metaData.thumbnailWidth);
                        setThumb1Height(metaData.thumbnailHeight);
                    }

                }
            } else if (getPhotoCount() == 1) {
                thumb2Url = syncFile.sub_uri;
                if (isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    FileMetaData metaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    if (metaData != null) {
                        setThumb2Width(metaData.thumbnailWidth);
                        setThumb2Height(metaData.thumbnailHeight);
                    }
                }

            }
            setPhotoCount(getPhotoCount() + 1);

        }
    }

    /**
     * Uses the same two-slot scheme as collectPhoto, filling the video thumbnail fields instead.
     */
    protected void collectVideo(SyncFile syncFile) {
        if (isVideoEnabled()) {
            if (getVideoCount() == 0) {
                videoThumb1Url = syncFile.sub_uri;
                if (isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    FileMetaData videoMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    if (videoMetaData != null) {
                        setVideoThumb1Width(videoMetaData.thumbnailWidth);
                        setVideoThumb1Height(videoMetaData.thumbnailHeight);
                    }
                }
            } else if (getVideoCount() == 1) {
                videoThumb2Url = syncFile.sub_uri;
                if (isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    FileMetaData videoMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data, FileMetaData.class);
                    if (videoMetaData != null) {
                        setVideoThumb2Width(videoMetaData.thumbnailWidth);
                        setVideoThumb2Height(videoMetaData.thumbnailHeight);
                    }
                }
            }
            setVideoCount(getVideoCount() + 1);
        }
    }

    /**
     * Voice takes the full uri rather than sub_uri; a later voice file overwrites the url and,
     * when its metadata parses, the duration.
     */
    protected void collectVoice(SyncFile syncFile) {
        if(isVoiceEnabled()){
            voiceUrl = syncFile.uri;
            AudioFileMetadata audioFileMetadata = JsonSerializer.fromJsonSafe(syncFile.meta_data,AudioFileMetadata.class);
            if (audioFileMetadata != null) {
                voiceDuration = String.valueOf(audioFileMetadata.duration);
            }
        }
    }

    /**
     * Long.valueOf throws on a null or non-numeric type, which loadFrom catches. Prop goods are
     * kept for downloadResources. Gift goods set messageTitle and thumb1Url directly, without
     * checking the title or photo flags, so fillContentValues writes those values only when the
     * flags are on. Goods of neither kind are ignored.
     */
    protected void collectGoods(GoodsItem goodsItem, Set<GoodsItem> hsGoodsItems){
        long goodsType = Long.valueOf(goodsItem.type);
        if (Commodity.isEmoPropsCommodtiy(goodsType)) {
            hsGoodsItems.add(goodsItem);
        } else if (Commodity.isGiftCommodtiy(goodsType)) {
            messageTitle = goodsItem.name;
            AnimationMetadata animation = goodsItem.animation_data;
            if (animation != null) {
                // A non-empty frameSrc is used before gifCover; without animation data the plain
                // src is used. Whichever collector writes thumb1Url last wins, so a first photo
                // that comes later replaces the gift's image.
                if(!TextUtils.isEmpty(animation.frameSrc)){
                    thumb1Url = goodsItem.animation_data.frameSrc;
                }else {
                    thumb1Url = goodsItem.animation_data.gifCover;
                }
            } else {
                thumb1Url = goodsItem.src;
            }
        }
    }

    /**
     * Records the type code of the latest item without its own case, but only when extraTypeFlag
     * is on; the item itself is kept only in contentBuffer.
     */
    protected void collectOther(int mcontentType,MContent item){
        if (isExtraTypeFlag()) {
            setExtraMcontentType(mcontentType);
        }
    }



    /**
     * Restores fields from a row using the same column names that fillContentValues writes. Each
     * column is read only when present, since getColumnIndex returns -1 otherwise, and fields for
     * absent columns keep their current values. The enable flags are not consulted here, and
     * nothing is recounted: stored counts are taken as they are.
     */
    public void readFromCursor(Cursor cursor) {
        if (cursor == null) return;
        int idx ;
        if ((idx=cursor.getColumnIndex("_message_title"))!=-1) {
            messageTitle = cursor.getString(idx);
        }
        if ((idx=cursor.getColumnIndex("_text_message"))!=-1) {
            setTextMessage(cursor.getString(idx));
        }

        if ((idx=cursor.getColumnIndex("_voice_url"))!=-1) {
            voiceUrl = cursor.getString(idx);
        }

         if ((idx=cursor.getColumnIndex("_voice_duration"))!=-1) {
            voiceDuration = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_music_count"))!=-1) {
            setMusicCount(cursor.getInt(idx));
        }

      if ((idx=cursor.getColumnIndex("_music_name"))!=-1) {
            musicName = cursor.getString(idx);
        }


       if ((idx=cursor.getColumnIndex("_music_size"))!=-1) {
            musicSize = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_photo_count"))!=-1) {
            setPhotoCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_url"))!=-1) {
            thumb1Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_url"))!=-1) {
            thumb2Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_w"))!=-1) {
            setThumb1Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_h"))!=-1) {
            setThumb1Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_w"))!=-1) {
            setThumb2Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_h"))!=-1) {
            setThumb2Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_count"))!=-1) {
            setVideoCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_1_url"))!=-1) {
            videoThumb1Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_2_url"))!=-1) {
            videoThumb2Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_1_w"))!=-1) {
            setVideoThumb1Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_1_h"))!=-1) {
            setVideoThumb1Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_2_w"))!=-1) {
            setVideoThumb2Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_thumb_2_h"))!=-1) {
            setVideoThumb2Height(cursor.getInt(idx));
        }

         if ((idx=cursor.getColumnIndex("_stationery_name"))!=-1) {
            stationeryName = cursor.getString(idx);
        }


         if ((idx=cursor.getColumnIndex("_stationery_font_size"))!=-1) {
            stationeryFontSize = cursor.getString(idx);
        }

         if ((idx=cursor.getColumnIndex("_stationery_text_color"))!=-1) {
            stationeryTextColor = cursor.getString(idx);
        }


         if ((idx=cursor.getColumnIndex("_replied_user_id"))!=-1) {
            repliedUserId = cursor.getString(idx);
        }

         if ((idx=cursor.getColumnIndex("_replied_user_name"))!=-1) {
            repliedUserName = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_contact_count"))!=-1) {
            setContactCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_contact_brief_info"))!=-1) {
            contactBriefInfo = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_file_count"))!=-1) {
            setFileCount(cursor.getInt(idx));
        }

       if ((idx=cursor.getColumnIndex("_file_name"))!=-1) {
            fileName = cursor.getString(idx);
        }
        if ((idx=cursor.getColumnIndex("_file_size"))!=-1) {
            fileSize = cursor.getString(idx);
        }
       if ((idx=cursor.getColumnIndex("_extra_mcontent_type"))!=-1) {
            setExtraMcontentType(cursor.getInt(idx));
        }

        // The buffer must be decoded the same way it was stored: as a blob when useBinaryBuffer is
        // true, as a string otherwise. Any exception while reading or parsing is swallowed and
        // leaves contentBuffer as it was.
        idx = cursor.getColumnIndex("_mcontents_buf");
        try {
            if(idx != -1) {
                setContentBuffer(isUseBinaryBuffer() ? JsonSerializer.fromJsonBytes(cursor.getBlob(idx), MContentList.class) : JsonSerializer.fromJsonString(cursor.getString(idx), MContentList.class));
            }
        }catch( Exception e){
        }
    }

    /**
     * Reads the older column layout.
     * @param cursor
     */
    @Deprecated
    public void readFromLegacyCursor(Cursor cursor){
        // The older layout names thumbnail columns _thumb_url_N and _thumb_N_width/_height, and it
        // has no reply, contact, file name, file size, extra-type or buffer columns, so those
        // fields keep their values.
        if (cursor == null) return;
        int idx ;
        if ((idx=cursor.getColumnIndex("_message_title"))!=-1) {
            messageTitle = cursor.getString(idx);
        }
        if ((idx=cursor.getColumnIndex("_text_message"))!=-1) {
            setTextMessage(cursor.getString(idx));
        }

        if ((idx=cursor.getColumnIndex("_voice_url"))!=-1) {
            voiceUrl = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_voice_duration"))!=-1) {
            voiceDuration = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_music_count"))!=-1) {
            setMusicCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_music_name"))!=-1) {
            musicName = cursor.getString(idx);
        }


        if ((idx=cursor.getColumnIndex("_music_size"))!=-1) {
            musicSize = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_photo_count"))!=-1) {
            setPhotoCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_url_1"))!=-1) {
            thumb1Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_thumb_url_2"))!=-1) {
            thumb2Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_width"))!=-1) {
            setThumb1Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_height"))!=-1) {
            setThumb1Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_width"))!=-1) {
            setThumb2Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_height"))!=-1) {
            setThumb2Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_video_count"))!=-1) {
            setVideoCount(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_url_1"))!=-1) {
            videoThumb1Url = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_thumb_url_1"))!=-1) {
            videoThumb2Url = cursor.getString(idx);
        }

        // Video thumbnail sizes are read from the same width and height columns as the photo ones,
        // so both sets of sizes end up equal.
        if ((idx=cursor.getColumnIndex("_thumb_1_width"))!=-1) {
            setVideoThumb1Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_1_height"))!=-1) {
            setVideoThumb1Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_width"))!=-1) {
            setVideoThumb2Width(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_thumb_2_height"))!=-1) {
            setVideoThumb2Height(cursor.getInt(idx));
        }

        if ((idx=cursor.getColumnIndex("_stationery_name"))!=-1) {
            stationeryName = cursor.getString(idx);
        }


        if ((idx=cursor.getColumnIndex("_stationery_font_size"))!=-1) {
            stationeryFontSize = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_stationery_text_color"))!=-1) {
            stationeryTextColor = cursor.getString(idx);
        }

        if ((idx=cursor.getColumnIndex("_file_count"))!=-1) {
            setFileCount(cursor.getInt(idx));
        }

    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    /**
     * Reads through ValueParser.unboxInt because the Integer field may still be null.
     */
    public int getMusicCount() {
        return ValueParser.unboxInt(musicCount);
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getContactCount() {
        return ValueParser.unboxInt(contactCount);
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public int getPhotoCount() {
        return ValueParser.unboxInt(photoCount);
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getThumb1Width() {
        return ValueParser.unboxInt(thumb1Width);
    }

    public void setThumb1Width(int thumb1Width) {
        this.thumb1Width = thumb1Width;
    }

    public int getThumb1Height() {
        return ValueParser.unboxInt(thumb1Height);
    }

    public void setThumb1Height(int thumb1Height) {
        this.thumb1Height = thumb1Height;
    }

    public void setThumb2Width(int thumb2Width) {
        this.thumb2Width = thumb2Width;
    }

    public void setThumb2Height(int thumb2Height) {
        this.thumb2Height = thumb2Height;
    }

    public int getVideoCount() {
        return ValueParser.unboxInt(videoCount);
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getVideoThumb1Width() {
        return ValueParser.unboxInt(videoThumb1Width);
    }

    public void setVideoThumb1Width(int videoThumb1Width) {
        this.videoThumb1Width = videoThumb1Width;
    }

    public int getVideoThumb1Height() {
        return ValueParser.unboxInt(videoThumb1Height);
    }

    public void setVideoThumb1Height(int videoThumb1Height) {
        this.videoThumb1Height = videoThumb1Height;
    }

    public void setVideoThumb2Width(int videoThumb2Width) {
        this.videoThumb2Width = videoThumb2Width;
    }

    public void setVideoThumb2Height(int videoThumb2Height) {
        this.videoThumb2Height = videoThumb2Height;
    }

    public int getFileCount() {
        return ValueParser.unboxInt(fileCount);
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Falls back to -1 when the field is null, matching its initial value.
     */
    public int getExtraMcontentType() {
        return extraMcontentType != null ? extraMcontentType : -1;
    }

    public void setExtraMcontentType(int extraMcontentType) {
        this.extraMcontentType = extraMcontentType;
    }

    /**
     * Most flag getters are protected so that subclasses overriding the collectors can test them;
     * the flag setters that return this can be chained while the bean is configured.
     */
    protected boolean isMessageTitleEnabled() {
        return messageTitleEnabled;
    }

    public MContentBean setMessageTitleEnabled(boolean messageTitleEnabled) {
        this.messageTitleEnabled = messageTitleEnabled;
        return  this;
    }

    protected boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public MContentBean setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
        return this;
    }

    protected boolean isMusicEnabled() {
        return musicEnabled;
    }

    public MContentBean setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
        return  this;
    }

    protected boolean isContactEnabled() {
        return contactEnabled;
    }

    protected boolean isPhotoEnabled() {
        return photoEnabled;
    }

    public MContentBean setPhotoEnabled(boolean photoEnabled) {
        this.photoEnabled = photoEnabled;
        return this;
    }

    protected boolean isVideoEnabled() {
        return videoEnabled;
    }

    public MContentBean setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        return this;
    }

    protected boolean isRepliedEnabled() {
        return repliedEnabled;
    }


    public MContentBean setThumb2Enabled(boolean thumb2Enabled) {
        this.thumb2Enabled = thumb2Enabled;
        return this;
    }

    protected boolean isThumb2Enabled() {
        return  thumb2Enabled;
    }

    public MContentBean setRepliedEnabled(boolean repliedEnabled) {
        this.repliedEnabled = repliedEnabled;
        return this;
    }

    protected boolean isFileEnabled() {
        return fileEnabled;
    }

    public MContentBean setFileEnabled(boolean fileEnabled) {
        this.fileEnabled = fileEnabled;
        return this;
    }

    protected boolean isStationeryEnabled() {
        return stationeryEnabled;
    }

    public MContentBean setStationeryEnabled(boolean stationeryEnabled) {
        this.stationeryEnabled = stationeryEnabled;
        return this;
    }

    public boolean isThumbEnabled() {
        return thumbEnabled;
    }

    public MContentBean setThumbEnabled(boolean thumbEnabled) {
        this.thumbEnabled = thumbEnabled;
        return this;
    }

    public void setExtraTypeFlag(boolean extraTypeFlag) {
        this.extraTypeFlag = extraTypeFlag;
    }

    public boolean isExtraTypeFlag() {
        return extraTypeFlag;
    }

    public void setContentBuffer(MContentList contentBuffer) {
        this.contentBuffer = contentBuffer;
    }

    /**
     * Returns the buffer's contents field itself, not a copy, or null when no buffer is set.
     */
    public List<MContent> getContents() {
        return contentBuffer != null ? contentBuffer.contents : null;
    }

    /**
     * Returns the first item whose parsed type equals type, or null when there is no buffer or no
     * match; an item whose type check throws is skipped.
     */
    public MContent findContentByType(int type){
        List<MContent> contents = getContents();
        if(contents != null){
            for(MContent item:contents) {
                try {
                    if(ValueParser.parseInt(item.getType()) == type){
                        return item;
                    }
                }catch (Exception e){
                }
            }
        }
        return null;
    }

    /**
     * Null values are skipped, so the key stays absent. Byte arrays go in as blobs and everything
     * else as its toString, so an Integer 3 is stored as the string "3".
     */
    public static void putValue(ContentValues contentValues,String key, Object value){
        if(value!= null) {
            if(value instanceof  byte[]){
                contentValues.put(key, (byte[]) value);
            }else {
                contentValues.put(key, value.toString());
            }
        }
    }
    /**
     * Returns the items of this message to sync: the text, the files
     * and the other contents.
     * @return
     */
    public List<Object> getSyncItems() {
        // Builds the list from textMessage and contentBuffer only, with the text first and then
        // each buffered item in list order. Type 7 items become SyncFileCache wrappers built from
        // the file's local_uri, the SyncFile and 1. Type 0 items are dropped because the text was
        // already added once above, and every other item is added as the MContent itself. Example:
        // items [text "hi", photo file, stationery] give ["hi", SyncFileCache(photo), stationery
        // item].
        List<Object> ret = new ArrayList<Object>();
        if(!TextUtils.isEmpty(textMessage)){
            ret.add(textMessage);
        }
        if(contentBuffer != null && contentBuffer.contents != null){
            for(MContent item:contentBuffer.contents){
                int mcontentType = ValueParser.parseInt(item.getType());
                if(mcontentType == 7){
                    SyncFile syncFile = (SyncFile) item.getBase();
                    ret.add(new SyncFileCache(syncFile.local_uri,syncFile, 1));
                }else if(mcontentType == 0){
                    //skip sync text
                }else{
                    ret.add(item);
                }
            }
        }
        return ret;
    }

}
