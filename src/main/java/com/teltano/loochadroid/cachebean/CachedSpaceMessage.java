/*
 * Turns server space messages and news items into one flat cache record, and reads that record
 * back from a database cursor. bindMessage picks a code type from the space type and copies ids,
 * counts and message info. It then walks the content list with bindContents, or bindBizContents
 * for message type 4000, to choose a title, thumbnail, URL and media type. toContentValues binds a
 * message and then writes every column, storing the Payload as JSON under "_buf_data", which
 * readCursor parses back. The derived timeText, short title and publisher FriendCache are rebuilt
 * or cleared by setTime, setTitle, bindMessage and readCursor.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachedSpaceMessage implements Cacheable<SpaceMessage>, ServerEntity<String> {

    /**
     * Stays null until readCursor or setMessageId sets it, and getIdString and getId then return
     * null.
     */
    private Integer messageId;
    private int spaceType;
    private Long infoId;
    private String image;
    private Integer imageWidth;
    private Integer imageHeight;
    private String title;
    private Integer commentCount;
    private Integer praisedCount;
    private long time;
    private FriendCache userInfo;
    private String timeText;
    /**
     * bindNews sets this to 0. bindMessage sets 1, 2 or 3 from the space type. The isOriginal,
     * isPersonal and other is... checks and getDisplayType branch on it.
     */
    private int codeType;
    /**
     * Kept as a nullable Integer so bindMessage can tell an unset type from a set one before
     * choosing the business-content path.
     */
    private Integer messageType;
    private Integer newFlag;
    private CachePublisher publisherInfo;
    private Payload payload;
    public String pageTag;
    private List<Integer> relatedIds;
    /**
     * Built lazily by getShortTitle and cleared in setTitle, the only place title is assigned, so
     * it never outlives the title it came from.
     */
    private String cachedShortTitle;
    public boolean needsRefresh = false;

    /**
     * Creates the publisher and payload holders so that both public constructors start with
     * non-null objects for binding and readCursor to write into.
     */
    private CachedSpaceMessage() {
        super();
        publisherInfo = new CachePublisher();
        payload = new Payload();
    }

    public CachedSpaceMessage(int spaceType) {
        this();
        setSpaceType(spaceType);
    }

    public CachedSpaceMessage(Cursor cursor) {
        this();
        readCursor(cursor);
    }

    /**
     * Binds the message first, so the row is the message merged over whatever state this object
     * already holds. A null message leaves the fields unchanged. publisherInfo adds its own
     * columns to the same values, and the Payload travels as one JSON string that readCursor
     * parses back.
     */
    public ContentValues toContentValues(ContentValues values, SpaceMessage message) {
        if (values == null)
            values = new ContentValues();
        bindMessage(message);

        MContentBean.putValue(values, "_id", messageId);
        MContentBean.putValue(values, "_type", spaceType);
        MContentBean.putValue(values, "_info_id", infoId);
        MContentBean.putValue(values, "_image", image);
        MContentBean.putValue(values, "_image_w", imageWidth);
        MContentBean.putValue(values, "_image_h", imageHeight);
        MContentBean.putValue(values, "_title", title);
        MContentBean.putValue(values, "_comment", commentCount);
        MContentBean.putValue(values, "_praised", praisedCount);
        MContentBean.putValue(values, "_time", time);
        publisherInfo.toContentValues(values, null);
        MContentBean.putValue(values, "_code_type", codeType);
        MContentBean.putValue(values, "_message_type", messageType);
        MContentBean.putValue(values, "_new_flag", newFlag);
        MContentBean.putValue(values, "_buf_data", JsonSerializer.toJsonSafe(payload));
        return values;
    }

    @Override
    public String getId() {
        return getIdString();
    }

    /**
     * Marks the entry as code type 0, which isOriginal and getDisplayType treat specially. Any
     * field the news lacks keeps its previous value, and the method returns true for any non-null
     * news.
     */
    public boolean bindNews(News news) {
        boolean ret = false;
        if (news != null) {
            setCodeType(0);
            if (news.id != null)
                setInfoId(ValueParser.parseLong(news.id));

            if (news.image != null) {
                try {
                    // Takes the text between the last two double quotes. For `<img src="a.jpg">`
                    // the first cut gives `<img src="a.jpg` and the second gives `a.jpg`. If there
                    // is no quote, lastIndexOf returns -1, substring throws, the catch swallows it
                    // and image is left as it was.
                    String tmp = news.image.substring(0, news.image.lastIndexOf("\""));
                    tmp = tmp.substring(tmp.lastIndexOf("\"") + 1);
                    setImage(tmp);
                } catch (Exception e) {
                }
            }

            setImageWidth(news.md_w);
            setImageHeight(news.md_h);
            // The source size is the same as the thumbnail size here, so isTallImage compares two
            // equal ratios and returns false.
            payload.srcHeight = news.md_h;
            payload.srcWidth = news.md_w;

            if (news.realtimeInfo != null) {
                setPraisedCount(ValueParser.parseInt(news.realtimeInfo.getCommendation_count()));
                setCommentCount(ValueParser.parseInt(news.realtimeInfo.getComment_count()));
            }

            setTitle(news.title);
            setTime(ValueParser.parseLong(news.time));
            setMessageType(ValueParser.parseInt(news.cid));
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean loadFrom(SpaceMessage message) {
        return bindMessage(message);
    }

    /**
     * Maps space type 7 to code type 2, 5 to code type 3 and anything else to 1. The spaceType
     * field itself is not changed here. Returns false for a null message or one without content,
     * and otherwise returns the result of the content binding.
     */
    public boolean bindMessage(SpaceMessage message) {
        if (message != null) {
            int spaceType = ValueParser.parseInt(message.getSpace_type());
            if (spaceType == 7) {
                setCodeType(2);
            } else if (spaceType == 5) {
                setCodeType(3);
            } else {
                setCodeType(1);
            }
            if (message.getMessage() != null)
                setInfoId(ValueParser.parseLong(message.getMessage()));
            if (message.getOwner() != null)
                payload.owner = message.getOwner();
            if (message.getMessage_type() != null)
                setMessageType(ValueParser.parseInt(message.getMessage_type()));
            if (message.getRealtimeInfo() != null) {
                SpaceRealtimeInfo realtimeInfo = message.getRealtimeInfo();
                setPraisedCount(ValueParser.parseInt(realtimeInfo.getCommendation_count()));
                setCommentCount(ValueParser.parseInt(realtimeInfo.getComment_count()));
            }
            if (message.getMessageInfo() != null) {
                Map<Integer, String> map = message.getMessageInfo();
                // Message info key 22 is read after the realtime counts. When it is non-empty it
                // replaces the praise count set just above, so this order decides which source
                // wins.
                payload.pkStatus = map.get(1);
                payload.goodsFlag = map.get(19);
                String praiseCount = map.get(22);
                if (!TextUtils.isEmpty(praiseCount)) {
                    setPraisedCount(ValueParser.parseInt(praiseCount));
                }
            }
            if (message.group != null) {
                payload.group = message.group;
            }
            if (message.getContent() != null) {
                Content content = message.getContent();
                UserEntity userEntity = new UserEntity(content.publisher, content.name, content.avatar);
                publisherInfo.loadFrom(userEntity);
                // Cleared so that getPublisher rebuilds its FriendCache from the publisher just
                // loaded, not from a stale one.
                userInfo = null;
                if (content.time != null)
                    setTime(ValueParser.parseLong(content.time));
                setNewFlag(content.flag);
                // messageType is taken from this message or an earlier bind. If it was never set,
                // the content is bound as regular content.
                if (messageType != null && 4000 == messageType.intValue()) {
                    return bindBizContents(content.content);
                } else {
                    return bindContents(content.content);
                }
            }
        }
        return false;
    }

    /**
     * A single pass over the entries. Type 0 gives the raw title (the last one wins), and types 12
     * and 33 give a default title. A type 7 file fills the image only while none is set, so the
     * first image wins. setMediaTypeIfUnset keeps the first media type seen, but type 61 forces 5.
     * Returns false only for a null or empty list.
     */
    private boolean bindContents(List<MContent> contents) {
        if (contents == null || contents.isEmpty()) return false;
        String title = null;
        String defaultTitle = null;

        for (MContent messageContent : contents) {
            switch (ValueParser.parseInt(messageContent.getType())) {
                case 0:
                    title = messageContent.getMessage();
                    break;
                case 7: {
                    SyncFile file = (SyncFile) messageContent.getBase();
                    if (file == null) {
                        // continue here skips to the next content entry, not just out of the inner
                        // switch.
                        continue;
                    }
                    switch (ValueParser.parseInt(file.type)) {
                        case 3: {
                            // Runs only while no image is set, whether from an earlier file, an
                            // earlier bind or readCursor. Only the first image file supplies the
                            // thumbnail, URL and sizes.
                            if (TextUtils.isEmpty(image)) {
                                setImage(file.sub_uri);
                                boolean isGif = false;
                                payload.url = file.uri;
                                if (!TextUtils.isEmpty(file.meta_data)) {
                                    try {
                                        FileMetaData metaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
                                        if (metaData != null) {
                                            setImageWidth(metaData.thumbnailWidth);
                                            setImageHeight(metaData.thumbnailHeight);
                                            payload.srcWidth = metaData.srcWidth;
                                            payload.srcHeight = metaData.srcHeight;
                                            // Both the raw JSON text and the parsed flag must
                                            // agree. Metadata carrying gifFlag false makes isGif
                                            // true but sets no media type, and because isGif is
                                            // true the extension fallback below is skipped as
                                            // well.
                                            isGif = file.meta_data.contains("gifFlag");
                                            boolean originalGifFlag = metaData.gifFlag;
                                            if (isGif && originalGifFlag) {
                                                setMediaTypeIfUnset(4);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Falls back to the file extension when the metadata has no gif
                                // marker. A missing local_uri is skipped.
                                if (!isGif && file.local_uri != null && file.local_uri.toLowerCase().endsWith(".gif")) {
                                    setMediaTypeIfUnset(4);
                                }
                            }
                        }
                        break;
                        case 4: {
                            setMediaTypeIfUnset(1);
                        }
                        break;
                        case 5: {
                            setMediaTypeIfUnset(3);
                            // A video file sets media type 3, and bindSyncFile may also fill the
                            // thumbnail and video URI if no image is set yet.
                            bindSyncFile(5, file);
                        }
                        break;
                        case 6: {
                            setMediaTypeIfUnset(2);
                        }
                        break;
                    }
                }
                break;
                case 12:
                    defaultTitle = messageContent.getMessage();
                    break;
                case 33: {
                    // Unlike type 7 files, this entry overwrites the image and sizes
                    // unconditionally.
                    TestContent goodName = (TestContent) messageContent.getBase();
                    setImage(goodName.cover);
                    setImageWidth(goodName.width);
                    setImageHeight(goodName.height);
                    defaultTitle = goodName.title;
                }
                break;
                case 40:
                    payload.item = messageContent.getItem();
                    break;
                case 53:
                    payload.userText = messageContent.getMessage();
                    break;
                case 56:
                    payload.extraMessage = messageContent.getMessage();
                    break;
                case 61:
                    // Forces media type 5 over any earlier value, and any later
                    // setMediaTypeIfUnset calls in this pass then have no effect. hasMediaUrl
                    // depends on this value.
                    setMediaType(5);
                    break;
            }
        }
        // The type-0 text is passed together with all type-24 goods items, so goods tags in it can
        // be replaced.
        String goodsTitle = joinGoodsTexts(title, contents);
        // Example: with type 0 "hi", type 12 "news" and no type 53, the title is "news". Adding a
        // non-empty type 53 makes it the goods-processed "hi", falling back to "news" only if that
        // is empty.
        if (TextUtils.isEmpty(payload.userText)) {
            setTitle(TextUtils.isEmpty(defaultTitle) ? goodsTitle : defaultTitle);
        } else {
            setTitle(TextUtils.isEmpty(goodsTitle) ? defaultTitle : goodsTitle);
        }
        return true;
    }

    /**
     * The first type-25 entry names a user. Only type 0 text and type 3 or 5 files from that user
     * are used, and type 12 text, when non-empty, takes precedence over the matched text for the
     * title.
     */
    private boolean bindBizContents(List<MContent> contents) {
        if (contents == null || contents.isEmpty()) return false;

        String userId = null;
        String text = null;
        for (MContent content : contents) {
            if (ValueParser.parseInt(content.getType()) == 25) {
                userId = content.getItem();
                break;
            }
        }
        String title = null;

        for (MContent messageContent : contents) {
            switch (ValueParser.parseInt(messageContent.getType())) {
                case 0:
                    // Without a type-25 entry userId stays null. No text or file is then matched,
                    // and the title comes from type 12 text or from joinGoodsTexts with a null
                    // title.
                    if (!TextUtils.isEmpty(userId) && userId.equals(messageContent.getItem())) {
                        title = messageContent.getMessage();
                    }
                    break;
                case 7: {
                    SyncFile file = (SyncFile) messageContent.getBase();
                    if (file == null) {
                        continue;
                    }
                    switch (ValueParser.parseInt(file.type)) {
                        case 3:
                            if (!TextUtils.isEmpty(userId) && userId.equals(file.user_id)) {
                                bindSyncFile(3, file);
                            }
                            break;
                        case 4:
                            setMediaTypeIfUnset(1);
                            break;
                        case 5:
                            // The video media type is set for any user's file, but the thumbnail
                            // is taken only from the matched user's file.
                            setMediaTypeIfUnset(3);
                            if (!TextUtils.isEmpty(userId) && userId.equals(file.user_id)) {
                                bindSyncFile(5, file);
                            }
                            break;
                        case 6:
                            setMediaTypeIfUnset(2);
                            break;
                    }
                }
                break;
                case 12:
                    text = messageContent.getMessage();
                    break;
            }
        }
        String goodsTitle = joinGoodsTexts(title, contents);
        setTitle(TextUtils.isEmpty(text) ? goodsTitle : text);

        return false;
    }

    /**
     * Fills nothing once an image exists. For type 3, url is the full URI. For other types, url is
     * the sub URI, and for type 5 the full URI becomes videoUri, but only when the metadata parses
     * to a non-null object.
     */
    private void bindSyncFile(int type, SyncFile file) {
        if (TextUtils.isEmpty(image)) {
            setImage(file.sub_uri);
            if (!TextUtils.isEmpty(file.meta_data)) {
                try {
                    FileMetaData metaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
                    if (metaData != null) {
                        setImageWidth(metaData.thumbnailWidth);
                        setImageHeight(metaData.thumbnailHeight);
                        payload.srcWidth = metaData.srcWidth;
                        payload.srcHeight = metaData.srcHeight;
                        if (type == 5) {
                            payload.videoUri = file.uri;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (type == 3) {
                payload.url = file.uri;
            } else {
                payload.url = file.sub_uri;
            }
        }
    }

    /**
     * Each column is optional: a -1 from getColumnIndex skips it, so partial projections load what
     * they contain. Going through setTitle and setTime recomputes the short title cache and
     * timeText.
     */
    public void readCursor(Cursor cursor) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_id");
            if (columnIndex != -1) {
                setMessageId(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_type");
            if (columnIndex != -1) {
                setSpaceType(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_info_id");
            if (columnIndex != -1) {
                setInfoId(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_image");
            if (columnIndex != -1) {
                setImage(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_image_w");
            if (columnIndex != -1) {
                setImageWidth(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_image_h");
            if (columnIndex != -1) {
                setImageHeight(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_title");
            if (columnIndex != -1) {
                setTitle(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_comment");
            if (columnIndex != -1) {
                setCommentCount(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_praised");
            if (columnIndex != -1) {
                setPraisedCount(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_time");
            if (columnIndex != -1) {
                setTime(cursor.getLong(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_code_type");
            if (columnIndex != -1) {
                setCodeType(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_message_type");
            if (columnIndex != -1) {
                setMessageType(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_new_flag");
            if (columnIndex != -1) {
                setNewFlag(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_buf_data");
            if (columnIndex != -1) {
                try {
                    String json = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(json)) {
                        // The Payload is replaced only when the JSON parses to a non-null object.
                        // Otherwise the empty Payload from the constructor stays.
                        Payload model = JsonSerializer.fromJsonString(json, Payload.class);
                        if (model != null) {
                            payload = model;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The publisher reads its own columns, and userInfo is cleared so getPublisher
            // rebuilds from them.
            publisherInfo.fillFromCursor(cursor);
            userInfo = null;
        }
    }

    public String getIdString() {
        return messageId == null ? null : String.valueOf(messageId);
    }

    @Override
    public String getDisabled() {
        // Always reports "false".
        return String.valueOf(false);
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    private void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
    }

    public long getInfoId() {
        return ValueParser.unboxLong(infoId);
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageWidth() {
        return ValueParser.unboxInt(imageWidth);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return ValueParser.unboxInt(imageHeight);
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Strips mentions and line breaks and trims, then caps the length. A 60-character result is
     * cut to its first 49 characters, while one of exactly 50 is kept whole.
     */
    public String getShortTitle() {
        if (cachedShortTitle == null) {
            cachedShortTitle = MentionParser.removeMentions(title);
            if (cachedShortTitle != null) {
                cachedShortTitle = StringUtils.removeLineBreaks(cachedShortTitle).trim();
                if (cachedShortTitle.length() > 50) {
                    cachedShortTitle = cachedShortTitle.substring(0, 49);
                }
            }
        }
        return cachedShortTitle;
    }

    public void setTitle(String title) {
        this.title = title;
        cachedShortTitle = null;
    }

    public int getCommentCount() {
        return ValueParser.unboxInt(commentCount);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraisedCount() {
        return ValueParser.unboxInt(praisedCount);
    }

    public void setPraisedCount(int praisedCount) {
        this.praisedCount = praisedCount;
    }

    /**
     * Built on first use from publisherInfo and reused until bindMessage or readCursor clears it.
     */
    public FriendCache getPublisher() {
        if (userInfo == null)
            userInfo = new FriendCache(publisherInfo.publisherId, publisherInfo.publisherName, publisherInfo.publisherAvatar);
        return userInfo;
    }

    public long getTime() {
        return ValueParser.unboxLong(time);
    }

    public void setTime(long time) {
        this.time = time;
        // The relative text is computed when the time is set, against the clock at that moment,
        // not when getTimeText reads it.
        timeText = DateUtils2.formatRelativeTime(BaseApplication.getInstance(), time);
    }

    public String getTimeText() {
        return timeText;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getMessageType() {
        return ValueParser.unboxInt(messageType);
    }

    /**
     * Only code type 0 goes through typeCodeMap. For example, message type 690 yields 11. Unmapped
     * types, a null type (HashMap.get(null) returns null here) and other code types fall back to
     * getMessageType.
     */
    public int getDisplayType() {
        if (codeType == 0) {
            Integer value = typeCodeMap.get(messageType);
            if (value != null) {
                return value;
            } else {
                return getMessageType();
            }
        } else {
            return getMessageType();
        }
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getNewFlag() {
        return ValueParser.unboxInt(newFlag);
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    private void setMediaTypeIfUnset(int mediaType) {
        // 0 means unset, which is the Payload's default, so the first caller in a bind wins.
        if (payload.mediaType == 0) {
            payload.mediaType = mediaType;
        }
    }

    public void setMediaType(int mediaType) {
        payload.mediaType = mediaType;
    }

    public Payload getPayload() {
        return payload;
    }

    public boolean hasImageSize() {
        return getImageWidth() > 0 && getImageHeight() > 0;
    }

    public boolean hasRelatedIds() {
        return relatedIds != null && !relatedIds.isEmpty();
    }

    public List<Integer> getRelatedIds() {
        return relatedIds;
    }

    /**
     * Returns 1 when the server home page type is 2 and 0 otherwise. getHomePageTypeB returns the
     * opposite, so the two always sum to 1.
     */
    public static int getHomePageTypeA() {
        int ret = 0;
        int type = ServerSetting.getHomePageType();
        if (2 == type) {
            ret = 1;
        }
        return ret;
    }

    public static int getHomePageTypeB() {
        int ret = 1;
        int type = ServerSetting.getHomePageType();
        if (2 == type) {
            ret = 0;
        }
        return ret;
    }

    public String getPkStatusText() {
        String pk_status_text = "";
        // Status values 1, 2 and 3 map to string resources. Any other value gives the empty
        // string.
        switch (ValueParser.parseInt(payload.pkStatus)) {
            case 1:
                pk_status_text = BaseApplication.getInstance().getString(R.string.wait_pk);
                break;
            case 2:
                pk_status_text = BaseApplication.getInstance().getString(R.string.pk_now);
                break;
            case 3:
                pk_status_text = BaseApplication.getInstance().getString(R.string.pk_over);
                break;
        }
        return pk_status_text;
    }

    /**
     * Compares the source aspect ratio with the thumbnail's, scaled by 1000 with integer division.
     * For example, a 1000x3000 source gives 3000, a 200x400 thumbnail gives 2000, and 3000 > 2000
     * returns true. A zero width returns false before any division.
     */
    public boolean isTallImage() {
        final int srcWidth = ValueParser.unboxInt(payload.srcWidth);
        final int srcHeight = ValueParser.unboxInt(payload.srcHeight);
        if (srcWidth == 0 || imageWidth == 0)
            return false;
        return (1000 * srcHeight / srcWidth) > (1000 * imageHeight / imageWidth);
    }

    public boolean isOriginal() {
        return codeType == 0;
    }

    public boolean isSpecialType() {
        return messageType == 1707 || messageType == 1712 || messageType == 2000;
    }

    public boolean isLiveType() {
        return messageType == 200 || messageType == 201
                || messageType == 205;
    }

    public boolean isVideoType() {
        return messageType == 210
                || messageType == 211
                || messageType == 212;
    }

    public boolean isPkOngoing() {
        return codeType == 1
                && 4000 == messageType;
    }

    public boolean isPkWaiting() {
        return codeType == 1
                && 14 == messageType;
    }

    public boolean hasGoods() {
        // goodsFlag comes from message info key 19 and item from content type 40, and both must be
        // present.
        return ValueParser.parseBoolean(payload.goodsFlag) && !TextUtils.isEmpty(payload.item);
    }

    public boolean isPkInvite() {
        return codeType == 1
                && 13 == messageType;
    }

    public boolean hasUserText() {
        return !TextUtils.isEmpty(payload.userText);
    }

    /**
     * Whether the message's type has a picture of its own, which the waterfall shows for it.
     */
    public boolean hasTypeBitmap() {
        return CampusHelper.getTypeDrawable(getMessageType()) > 0;
    }

    public boolean hasMediaUrl() {
        // In this class mediaType 5 comes only from content type 61, and videoUri only from a
        // type-5 file with parsed metadata.
        return payload.mediaType == 5 && !TextUtils.isEmpty(payload.videoUri);
    }

    public boolean isGroupType() {
        return codeType == 3
                && 2004 == messageType;
    }

    public boolean isHomeType() {
        return codeType == 1
                && 15 == messageType;
    }

    public boolean isPersonal() {
        return codeType == 2;
    }

    public boolean isPublisherGroup() {
        // Goes through getPublisher, so it builds the FriendCache if it is not built yet.
        return getPublisher().adminSet;
    }

    /**
     * Fields with no column of their own. They are stored together as JSON in "_buf_data", so any
     * field added here is persisted through toContentValues and readCursor without schema changes.
     */
    public static class Payload implements Serializable {
        public String url;
        public Integer srcWidth;
        public Integer srcHeight;
        public String item;
        public String pkStatus;
        public String goodsFlag;
        public String userText;
        public String extraMessage;
        public Integer mediaType = 0;
        public String videoUri;
        public String owner;
        public Group group;
    }

    // Display type for a message type, used for entries with code type 0.
    private static final Map<Integer, Integer> typeCodeMap = new HashMap<Integer, Integer>();

    static {
        // Read by getDisplayType. With code type 0 and message type 690 it returns 11.
        typeCodeMap.put(690, 11);
        typeCodeMap.put(610, 19);
        typeCodeMap.put(442, 12);
        typeCodeMap.put(650, 12);
        typeCodeMap.put(630, 12);
        typeCodeMap.put(660, 13);
        typeCodeMap.put(600, 13);
        typeCodeMap.put(620, 13);
        typeCodeMap.put(470, 13);
        typeCodeMap.put(640, 13);
        typeCodeMap.put(700, 14);
        typeCodeMap.put(680, 15);
        typeCodeMap.put(483, 16);
        typeCodeMap.put(435, 17);
        typeCodeMap.put(453, 17);
        typeCodeMap.put(710, 17);
        typeCodeMap.put(720, 18);
        typeCodeMap.put(442, 56);
        typeCodeMap.put(630, 56);
        typeCodeMap.put(470, 57);
        typeCodeMap.put(435, 58);
        typeCodeMap.put(453, 59);
    }

    /**
     * Gathers the base of every type-24 entry into a set and passes it with the title to
     * IconLoader.replaceGoodsTags. The list must be non-null because it is iterated directly.
     */
    public static String joinGoodsTexts(String title, List<MContent> content) {
        Set<GoodsItem> items = new HashSet<>();
        for (MContent mContent : content) {
            if (ValueParser.parseInt(mContent.getType()) == 24) {
                items.add((GoodsItem) mContent.getBase());
            }
        }
        return IconLoader.replaceGoodsTags(title, items);
    }
}
