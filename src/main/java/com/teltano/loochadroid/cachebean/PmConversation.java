/*
 * Builds the one-line preview of a private-message conversation from its message contents and
 * saves it with the conversation row. The collect hooks it overrides from MContentBean each
 * propose a conversation type and a label through updateTypeAndText, which keeps only the highest
 * type seen, so the highest-ranked content decides the preview. Labels are bracketed and carry the
 * sent or received word chosen by updatePrefix, so updatePrefix must run before contents are
 * collected for the word to appear. Content types it does not handle build a comma list in
 * mContentsType, which hasUnknownType can test later, and fillContentValues and readFromCursor
 * store and restore the three extra columns next to the base columns.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;
import java.util.Set;

public class PmConversation extends MContentBean {


    /**
     * Zero means no content has set it yet. Ranks used here: 1 text and friend notices, 5 photo, 6
     * video, 7 audio, 8 voice, 9 forwarded message, 10 forwarded topic, 11 to 13 challenge
     * results, 14 and 15 for content types 20 and 44.
     */
    public int conversationType = 0;
    public String conversationText;
    private String mContentsType;
    /**
     * Empty until updatePrefix runs; it then holds the resolved word plus a trailing space.
     */
    private String prefix = "";
    private boolean prefixEnabled = true;

    {
        // Instance initializer: it runs for every instance after the super(true) call, so these
        // flags override whatever the base constructor set.
        setThumbEnabled(true);
        setExtraTypeFlag(true);
        setThumb2Enabled(false);
    }

    /**
     * Returns without change while the prefix is disabled, so a disabled conversation keeps plain
     * labels even when this is called later.
     */
    public void updatePrefix(boolean isSend) {
        if (!prefixEnabled)
            return;
        prefix = getStringRes(isSend?R.string.string_pms_conversation_send:R.string.string_pms_conversation_recieve)+" ";
    }

    /**
     * With the prefix off, labels carry no sent/received word.
     */
    public void setPrefixEnabled(boolean enabled) {
        // Re-enabling does not bring a prefix back by itself; updatePrefix has to run again.
        prefixEnabled = enabled;
        if (!enabled)
            prefix = "";
    }
    public PmConversation() {
        super(true);
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues, List<MContent> list) {
        // Base columns are written first, then this class's three, all into the same ContentValues
        // that is returned.
        contentValues = super.fillContentValues(contentValues, list);
        putValue(contentValues, "_conversation_type", conversationType);
        putValue(contentValues, "_conversation_text", conversationText);
        putValue(contentValues, "_mcontents_type", mContentsType);
        return contentValues;
    }


    @Override
    public void readFromCursor(Cursor cursor) {
        if (cursor != null) {
            super.readFromCursor(cursor);
            int index = cursor.getColumnIndex("_conversation_text");
            if(index != -1){
                // Uses setTextIfEmpty, so a preview text already present on this object is not
                // replaced by the stored column.
                setTextIfEmpty(cursor.getString(index));
            }
			index = cursor.getColumnIndex("_conversation_type");
            if(index != -1){
                conversationType = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_mcontents_type");
            if(index != -1){
                mContentsType = cursor.getString(index);
            }
        }
    }

    @Override
    protected void collectContent(MContent content, Set<GoodsItem> goodsItems) {
        int type = ValueParser.parseInt(content.getType());
        switch (type){
            // Content type 20 skips the base collectContent entirely and is only labelled as a
            // forwarded message with rank 14.
            case 20:
                updateTypeAndText(14,wrapInBrackets(getStringRes(R.string.string_pms_conversation_forward_message)));
                break;
            default:
                super.collectContent(content, goodsItems);
                break;
        }
        // For content type 12 the raw message replaces the preview text regardless of rank, unless
        // the conversation is already a forwarded topic (10).
        if(12 == type && conversationType != 10 ){
            conversationText = content.getMessage();
        }
        // Type 44 first passes through the base collectContent in the default branch, then takes
        // rank 15, the highest used here.
        if(type == 44){
            updateTypeAndText(15,wrapInBrackets(getStringRes(R.string.string_pms_conversation_trick)));
        }
    }

    @Override
    protected void downloadResources(Set<GoodsItem> goodsItems) {
        // The base step runs first, then goods tags in the preview text are replaced using the
        // goods set gathered during collection; a null text is left alone.
        super.downloadResources(goodsItems);
        if(conversationText != null){
            conversationText = IconLoader.replaceGoodsTags(conversationText, goodsItems);
        }
    }
    @Override
    protected void collectGoods(GoodsItem goodsItem, Set<GoodsItem> goodsSet) {
        // Adds each goods item to the shared set that downloadResources later uses.
        goodsSet.add(goodsItem);
    }


    @Override
    protected void collectOther(int mcontentType, MContent mContent) {
        // Friend and close-friend notices (4, 5, 36 to 39) become rank-1 bracketed labels and also
        // record the type as the extra content type. Types 43, 44 and 59 only record the extra
        // type. Type 27 maps challenge results to ranks 11 to 13. Any type not listed is appended
        // to mContentsType.
        switch (mcontentType){
            case 4:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_friend_request)));
                setExtraMcontentType(4);
                break;
            case 5:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_friend_response)));
                setExtraMcontentType(5);
                break;
            case 36:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_close_friend_request)));
                setExtraMcontentType(36);
                break;
            case 37:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_close_friend_response_yes)));
                setExtraMcontentType(37);
                break;
            case 38:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_close_friend_response_no)));
                setExtraMcontentType(38);
                break;
            case 39:
                updateTypeAndText(1,wrapInBrackets(getStringRes(R.string.string_pms_conversation_close_friend_clear)));
                setExtraMcontentType(39);
                break;
            case 43:
                setExtraMcontentType(43);
                break;
            case 44:
                setExtraMcontentType(44);
                break;
            case 53:
                // A 43 already recorded is kept; 53 only records itself over other values.
                if (extraMcontentType.intValue() != 43)
                    setExtraMcontentType(53);
                updateTypeAndText(9,wrapInBrackets(getStringRes(R.string.string_pms_conversation_forward_message)));
                break;
            case 54:
                // Assumes that the base of a type-54 content is a PMShareMessageInfo; a
                // message_type of 15 marks a forwarded topic, anything else a forwarded message.
                PMShareMessageInfo info = (PMShareMessageInfo) mContent.getBase();
                if (ValueParser.parseInt(info.message_type) == 15){
                    updateTypeAndText(10,wrapInBrackets(getStringRes(R.string.string_pms_conversation_forward_topic)));
                }else {
                    updateTypeAndText(9,wrapInBrackets(getStringRes(R.string.string_pms_conversation_forward_message)));
                }
                break;
            case 59:
                setExtraMcontentType(59);
                break;
            case 27:
                int challengeResult = ValueParser.parseInt(mContent.getItem());
                // Challenge labels are neither bracketed nor prefixed, and results other than 2, 3
                // or 4 leave type and text unchanged.
                if(challengeResult == 2){
                    updateTypeAndText(11,getStringRes(R.string.string_pms_conversation_challenge_success));
                }else if(challengeResult == 3){
                    updateTypeAndText(12,getStringRes(R.string.string_pms_conversation_challenge_failed));
                }else if(challengeResult == 4){
                    updateTypeAndText(13,getStringRes(R.string.string_pms_conversation_challenge_despise));
                }
                break;
            default:appendType(mcontentType);

        }
    }

    @Override
    protected void collectAudio(SyncFile syncFile) {
        super.collectAudio(syncFile);
        updateTypeAndText(7,wrapInBrackets(getStringRes(R.string.string_pms_conversation_music)));
    }

    @Override
    protected void collectPhoto(SyncFile syncFile) {
        // Replaces the base photo handling: the first photo fills thumbnail 1, the second
        // thumbnail 2, and later ones are only counted. The count stays at zero while photos are
        // disabled, yet the photo label is still proposed.
        if (this.isPhotoEnabled()) {
            if (getPhotoCount() == 0) {
                this.thumb1Url = syncFile.uri;
                if (this.isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    // Thumbnail size comes from the file's metadata JSON; if that parses to null,
                    // the size stays unset.
                    FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data,FileMetaData.class);
                    if (fileMetaData != null) {
                        setThumb1Width(fileMetaData.thumbnailWidth);
                        setThumb1Height(fileMetaData.thumbnailHeight);
                    }
                }
            } else if(getPhotoCount() == 1){
                this.thumb2Url = syncFile.uri;
                if (this.isThumbEnabled() && !TextUtils.isEmpty(syncFile.meta_data)) {
                    FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(syncFile.meta_data,FileMetaData.class);
                    if (fileMetaData != null) {
                        setThumb2Width(fileMetaData.thumbnailWidth);
                        setThumb2Height(fileMetaData.thumbnailHeight);
                    }
                }
            }
            setPhotoCount(getPhotoCount() + 1);
        }
        updateTypeAndText(5,wrapInBrackets(getStringRes(R.string.string_pms_conversation_photo)));
    }

    @Override
    protected void collectVideo(SyncFile syncFile) {
        super.collectVideo(syncFile);
        updateTypeAndText(6,wrapInBrackets(getStringRes(R.string.string_pms_conversation_video)));
    }

    @Override
    protected void collectVoice(SyncFile syncFile) {
        super.collectVoice(syncFile);
        updateTypeAndText(8,wrapInBrackets(getStringRes(R.string.string_pms_conversation_voice)));
    }

    @Override
    public void setTextMessage(String textMessage) {
        super.setTextMessage(textMessage);
        // Plain text takes rank 1, the lowest, so any media or forwarded content seen before or
        // after it wins the preview.
        updateTypeAndText(1,textMessage);
    }

    /**
     * 更新会话类型和文本。
     */
    public void updateTypeAndText(int type, String text) {
        // Accepts a type only above the current one, or when none is set. Example: 0 then 5 sets
        // 5; a later 1 is dropped since 1 < 5; a second 5 is dropped too, so the first label of
        // equal rank stays. A null text still raises the type but keeps the earlier text.
        if(conversationType == 0 || conversationType < type){
            conversationType = type;
            if(text != null){
                conversationText = text;
            }
        }
    }

    public void setTextIfEmpty(String text) {
        // Only a null text counts as unset; an empty string is kept.
        if(conversationText == null){
            conversationText = text;
        }
    }

    private String wrapInBrackets(String text){
        // A prefix of "X " with text "Y" gives "[X Y]"; with the prefix disabled it gives "[Y]".
        return "["+prefix +text+"]";
    }
    private void appendType(int type) {
        // Types 3 and then 9 give "3,9".
        if(mContentsType == null){
            mContentsType = String.valueOf(type);
        } else {
            mContentsType = mContentsType + ","+type;
        }
    }

    private String getStringRes(int resId) {
        // Resolves text through the application instance, which must already exist when any
        // collect hook runs.
        return BaseApplication.getInstance().getString(resId);
    }
    /**
     * Splits the comma list and returns true at the first type missing from the known cases; a
     * null or empty string returns false. Example: "1,3" returns true at 3, while "4,53" returns
     * false.
     */
    public static boolean hasUnknownType(String mcontentsType){
        boolean result = false;
        if(!TextUtils.isEmpty(mcontentsType)){
            String[] mcontentList = mcontentsType.split(",");
            for(String mcontentType:mcontentList){
                switch (ValueParser.parseInt(mcontentType)){
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 52:
                    case 53:
                    case 54:
                    case 56:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                        break;
                    default:
                        result = true;
                        return  result;
                }
            }
        }
        return  result;
    }
}
