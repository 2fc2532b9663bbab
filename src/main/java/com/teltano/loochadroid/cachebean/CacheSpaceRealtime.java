/*
 * Caches the live counters of a space item: comment, commendation and share counts, plus whether
 * the user commended or shared it. Values are held boxed so that null means not yet known, and the
 * getters turn them into plain ints or booleans through ValueParser. loadFrom parses the server's
 * SpaceRealtimeInfo, whose values are strings; toContentValues stores the fields under underscore
 * keys, and fillFromCursor reads them back, with the two flags read as text and parsed.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;

public class CacheSpaceRealtime implements Cacheable<SpaceRealtimeInfo>,Serializable {
    /**
     * Null in any of these fields marks a value not yet loaded; toContentValues passes the nulls
     * through to MContentBean.putValue.
     */
    private Integer commentCount;
    private Integer commendationCount;
    private Boolean commended;
    private Integer shareCount;
    private Boolean shared;

    public int getCommentCount() {
        return ValueParser.unboxInt(commentCount);
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommendationCount() {
        return ValueParser.unboxInt(commendationCount);
    }

    public void setCommendationCount(Integer commendationCount) {
        this.commendationCount = commendationCount;
    }

    public boolean isCommended() {
        return ValueParser.unboxBoolean(commended);
    }

    public void setCommended(Boolean commended) {
        this.commended = commended;
    }

    public int getShareCount() {
        return ValueParser.unboxInt(shareCount);
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    /**
     * Loads the info first, so the written values reflect the merge; a null info leaves the bean
     * as it was, and its current values are written.
     */
    public ContentValues toContentValues(ContentValues values,SpaceRealtimeInfo info){
        if(values == null){
            values = new ContentValues();
        }
        loadFrom(info);

        MContentBean.putValue(values, "_comment_count", commentCount);
        MContentBean.putValue(values, "_commendation_count", commendationCount);
        MContentBean.putValue(values, "_commended", commended);
        MContentBean.putValue(values, "_share_count", shareCount);
        MContentBean.putValue(values, "_shared", shared);
        return values;
    }

    /**
     * Each server field is parsed and set only when present, so a partial update keeps the other
     * counters; returns false for a null info.
     */
    @Override
    public boolean loadFrom(SpaceRealtimeInfo info) {
        if (info != null) {
            if (info.getComment_count() != null)
                setCommentCount(ValueParser.parseInt(info.getComment_count()));
            if (info.getCommendation_count() != null)
                setCommendationCount(ValueParser.parseInt(info.getCommendation_count()));
            if (info.getCommendation_flag() != null)
                setCommended(ValueParser.parseBoolean(info.getCommendation_flag()));
            if (info.getShare_count() != null)
                setShareCount(ValueParser.parseInt(info.getShare_count()));
            if (info.getShare_flag() != null)
                setShared(ValueParser.parseBoolean(info.getShare_flag()));
            return true;
        }
        return false;
    }

    /**
     * Counts are read as ints, and the two flags as strings passed through parseBoolean. A column
     * missing from the cursor leaves its field unchanged.
     */
    public void fillFromCursor(Cursor cursor){
        if(cursor != null){
            int columnIdx = cursor.getColumnIndex("_comment_count");
            if(columnIdx != -1){
                setCommentCount(cursor.getInt(columnIdx));
            }
            columnIdx = cursor.getColumnIndex("_commendation_count");
            if(columnIdx != -1){
                setCommendationCount(cursor.getInt(columnIdx));
            }
            // The flags are stored as text, so they are parsed rather than read with getInt.
            columnIdx = cursor.getColumnIndex("_commended");
            if(columnIdx != -1){
                setCommended(ValueParser.parseBoolean(cursor.getString(columnIdx)));
            }
            columnIdx = cursor.getColumnIndex("_share_count");
            if(columnIdx != -1){
                setShareCount(cursor.getInt(columnIdx));
            }
            columnIdx = cursor.getColumnIndex("_shared");
            if(columnIdx != -1){
                setShared(ValueParser.parseBoolean(cursor.getString(columnIdx)));
            }
        }
    }

    /**
     * Same as fillFromCursor, except that the commended flag comes from the _commendationed column
     * instead of _commended.
     */
    @Deprecated
    public void fillFromCursorLegacy(Cursor cursor){
        if(cursor != null){
            int columnIdx = cursor.getColumnIndex("_comment_count");
            if(columnIdx != -1){
                setCommentCount(cursor.getInt(columnIdx));
            }
            columnIdx = cursor.getColumnIndex("_commendation_count");
            if(columnIdx != -1){
                setCommendationCount(cursor.getInt(columnIdx));
            }
            columnIdx = cursor.getColumnIndex("_commendationed");
            if(columnIdx != -1){
                setCommended(ValueParser.parseBoolean(cursor.getString(columnIdx)));
            }
            columnIdx = cursor.getColumnIndex("_share_count");
            if(columnIdx != -1){
                setShareCount(cursor.getInt(columnIdx));
            }
            columnIdx = cursor.getColumnIndex("_shared");
            if(columnIdx != -1){
                setShared(ValueParser.parseBoolean(cursor.getString(columnIdx)));
            }
        }
    }
}
