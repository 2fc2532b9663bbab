package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.BLOB;
import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

/**
 * <code>MsgContentTable</code> reserving fields for conversation content.
 *
 */
public class MsgContentTable extends Table {

    /**
     * Each flag switches one optional column group in defineColumns. All are off by default except
     * thumbDimensions and thumb2, which only take effect when photo or video is on.
     */
    private boolean messageTitle = false;
    private boolean voice = false;
    private boolean music = false;
    private boolean photo = false;
    private boolean video = false;
    private boolean stationery = false;
    private boolean replied = false;
    private boolean contact = false;
    private boolean file = false;
    private boolean thumbDimensions = true;
    private boolean extraMcontentType = false;
    private boolean thumb2 = true;
    private boolean blobBuffer = false;

    /**
     * With every default, defineColumns emits just _text_message and a TEXT _mcontents_buf.
     */
    public MsgContentTable() {
    }

    /**
     * Sets voice, music, photo, video and thumbDimensions to the same value. With false, a later
     * setPhoto(true) therefore gives no width or height columns unless setThumbDimensions(true) is
     * also called. thumb2 keeps its true default either way.
     */
    public MsgContentTable(boolean mediaContent) {
        setVoice(mediaContent);
        setMusic(mediaContent);
        setPhoto(mediaContent);
        setVideo(mediaContent);
        setThumbDimensions(mediaContent);
    }

    @Override
    public String getTableName() {
        return "_msg_content";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        if (isMessageTitle()) {
            columns.add(SqlUtils.columnSql("_message_title", TEXT));
        }
        columns.add(SqlUtils.columnSql("_text_message", TEXT));
        if (isVoice()) {
            columns.add(SqlUtils.columnSql("_voice_url", TEXT));
            columns.add(SqlUtils.columnSql("_voice_duration", TEXT));
        }
        if (isMusic()) {
            columns.add(SqlUtils.columnSql("_music_count", INTEGER));
            columns.add(SqlUtils.columnSql("_music_name", TEXT));
            columns.add(SqlUtils.columnSql("_music_size", TEXT));
        }
        if (isPhoto()) {
            columns.add(SqlUtils.columnSql("_photo_count", INTEGER));
            columns.add(SqlUtils.columnSql("_thumb_1_url", TEXT));
            // thumb2 adds a second thumbnail URL and, with thumbDimensions, its width and height.
            // Dimensions without thumb2 give only the first thumbnail's pair, so photo plus
            // dimensions without thumb2 is 4 columns.
            if (isThumb2()) {
                columns.add(SqlUtils.columnSql("_thumb_2_url", TEXT));
            }
            if (isThumbDimensions()) {
                columns.add(SqlUtils.columnSql("_thumb_1_w", INTEGER));
                columns.add(SqlUtils.columnSql("_thumb_1_h", INTEGER));
                if (isThumb2()) {
                    columns.add(SqlUtils.columnSql("_thumb_2_w", INTEGER));
                    columns.add(SqlUtils.columnSql("_thumb_2_h", INTEGER));
                }
            }
        }
        if (isVideo()) {
            columns.add(SqlUtils.columnSql("_video_count", INTEGER));
            columns.add(SqlUtils.columnSql("_video_thumb_1_url", TEXT));
            if (isThumb2()) {
                columns.add(SqlUtils.columnSql("_video_thumb_2_url", TEXT));
            }
            if (isThumbDimensions()) {
                columns.add(SqlUtils.columnSql("_video_thumb_1_w", INTEGER));
                columns.add(SqlUtils.columnSql("_video_thumb_1_h", INTEGER));
                if (isThumb2()) {
                    columns.add(SqlUtils.columnSql("_video_thumb_2_w", INTEGER));
                    columns.add(SqlUtils.columnSql("_video_thumb_2_h", INTEGER));
                }
            }
        }
        if (isStationery()) {
            columns.add(SqlUtils.columnSql("_stationery_name", TEXT));
            columns.add(SqlUtils.columnSql("_stationery_font_size", TEXT));
            columns.add(SqlUtils.columnSql("_stationery_text_color", TEXT));
        }
        if (isReplied()) {
            columns.add(SqlUtils.columnSql("_replied_user_id", TEXT));
            columns.add(SqlUtils.columnSql("_replied_user_name", TEXT));
        }
        if (isContact()) {
            columns.add(SqlUtils.columnSql("_contact_count", TEXT));
            columns.add(SqlUtils.columnSql("_contact_brief_info", TEXT));
        }
        if (isFile()) {
            columns.add(SqlUtils.columnSql("_file_count", INTEGER));
            columns.add(SqlUtils.columnSql("_file_name", TEXT));
            columns.add(SqlUtils.columnSql("_file_size", TEXT));
        }
        if (isExtraMcontentType()) {
            columns.add(SqlUtils.columnSql("_extra_mcontent_type", TEXT));
        }
        // _mcontents_buf is always the last column; the blobBuffer flag only switches its type
        // between BLOB and TEXT.
        if (isBlobBuffer()) {
            columns.add(SqlUtils.columnSql("_mcontents_buf", BLOB));
        } else {
            columns.add(SqlUtils.columnSql("_mcontents_buf", TEXT));
        }
    }

    private boolean isBlobBuffer() {
        return blobBuffer;
    }

    /**
     * Each setter returns this for chaining. For example, new
     * MsgContentTable().setPhoto(true).setThumb2(false) gives text, photo count, thumb 1 URL, its
     * width and height, and the buffer.
     */
    public MsgContentTable setBlobBuffer(boolean blobBuffer) {
        this.blobBuffer = blobBuffer;
        return this;
    }

    private boolean isMessageTitle() {
        return messageTitle;
    }

    public MsgContentTable setMessageTitle(boolean messageTitle) {
        this.messageTitle = messageTitle;
        return this;
    }

    private boolean isVoice() {
        return voice;
    }

    public MsgContentTable setVoice(boolean voice) {
        this.voice = voice;
        return this;
    }

    private boolean isMusic() {
        return music;
    }

    public MsgContentTable setMusic(boolean music) {
        this.music = music;
        return this;
    }

    private boolean isContact() {
        return contact;
    }

    private boolean isPhoto() {
        return photo;
    }

    public MsgContentTable setPhoto(boolean photo) {
        this.photo = photo;
        return this;
    }

    private boolean isVideo() {
        return video;
    }

    public MsgContentTable setVideo(boolean video) {
        this.video = video;
        return this;
    }

    private boolean isThumb2() {
        return thumb2;
    }

    public MsgContentTable setThumb2(boolean thumb2) {
        this.thumb2 = thumb2;
        return this;
    }

    private boolean isReplied() {
        return replied;
    }

    public MsgContentTable setReplied(boolean replied) {
        this.replied = replied;
        return this;
    }

    private boolean isFile() {
        return file;
    }

    private boolean isStationery() {
        return stationery;
    }

    /**
     * Public, unlike most other flag getters, which are private and used only by defineColumns.
     */
    public boolean isThumbDimensions() {
        return thumbDimensions;
    }

    public MsgContentTable setThumbDimensions(boolean thumbDimensions) {
        this.thumbDimensions = thumbDimensions;
        return this;
    }

    /**
     * When true, defineColumns adds _extra_mcontent_type just before the buffer column.
     */
    public MsgContentTable setExtraMcontentType(boolean type) {
        this.extraMcontentType = type;
        return this;
    }

    public boolean isExtraMcontentType() {
        return extraMcontentType;
    }
}
