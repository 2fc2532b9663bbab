/*
 * Caches one photo from the campus photo circle together with its uploader's profile and a marked
 * region inside it. Data enters from a server PhotoInfo through loadFrom, from a database row
 * through fillFromCursor, or from a Parcel through CREATOR. It leaves as ContentValues through
 * toContentValues or as a Parcel through writeToParcel. The region is kept as two Points and
 * stored as one "x1,y1;x2,y2" string under _locate, so setLocate and getLocate must stay inverse.
 * getScaledRect maps the region onto the thumbnail and caches the result, and the text helpers
 * format distance and count for display.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.utils.ValueParser;

/**
 *
 * @学校摄影圈图片的缓存bean
 */
public class CachePersonalPhoto implements Parcelable ,Cacheable<PhotoInfo>{

    public long photoId;
    public int type;

    public String count;
    public int photoGender;//图片性别
    public String distance;
    public String source;
    /**
     * Source and thumbnail sizes are boxed so that null marks a size that was never loaded;
     * callers read them through the unboxing getters.
     */
    private Integer srcWidth;
    private Integer srcHeight;
    public String thumb;
    private Integer thumbWidth;
    private Integer thumbHeight;
    public String userId;
    public String userName;
    public String userBirthday;
    public String userGender;
    public String userConstellation;
    public String userSchoolName;
    public String userAvatar;

    /**
     * Corners of the marked region in source-image pixels, filled by setLocate or the parcel;
     * getScaledRect maps them onto the thumbnail.
     */
    public Point locateFrom;
    public Point locateTo;
    /**
     * Thumbnail-space copy of the region, computed on the first getScaledRect call and reused
     * afterwards.
     */
    public Rect scaledRect;


    /**
     * Loads the photo into this bean first and then writes every field under its column key, so
     * the bean and the returned values agree. A caller-supplied values object is filled in place
     * and a null one is replaced by a new instance. The keys here must match the ones
     * fillFromCursor reads.
     */
    public ContentValues toContentValues(ContentValues values,PhotoInfo photo){
        if(values == null){
            values = new ContentValues();
        }
        loadFrom(photo);
        MContentBean.putValue(values, "_id", photoId);
        MContentBean.putValue(values, "_type", type);
        MContentBean.putValue(values, "_count", count);
        MContentBean.putValue(values, "_photo_gender", photoGender);
        MContentBean.putValue(values, "_distance", distance);
        MContentBean.putValue(values, "_locate", getLocate());
        MContentBean.putValue(values, "_src", source);
        MContentBean.putValue(values, "_src_width", srcWidth);
        MContentBean.putValue(values, "_src_height", srcHeight);
        MContentBean.putValue(values, "_thumb", thumb);
        MContentBean.putValue(values, "_thumb_width", thumbWidth);
        MContentBean.putValue(values, "_thumb_height", thumbHeight);
        MContentBean.putValue(values, "_user_id", userId);
        MContentBean.putValue(values, "_user_name", userName);
        MContentBean.putValue(values, "_user_birthday", userBirthday);
        MContentBean.putValue(values, "_user_gender", userGender);
        MContentBean.putValue(values, "_user_constellation", userConstellation);
        MContentBean.putValue(values, "_user_school_name", userSchoolName);
        MContentBean.putValue(values, "_user_avatar", userAvatar);
        return values;
    }
    /**
     * Merges the server photo into this bean: photoId, type and photoGender are always
     * overwritten, while every other field is replaced only when the server value is non-null, so
     * earlier values survive a partial update. Returns false and changes nothing for a null photo.
     */
    @Override
    public boolean loadFrom(PhotoInfo photo) {
        if(photo != null){
            this.photoId= ValueParser.parseLong(photo.getId());
            this.type=photo.type;
            if (photo.count!=null)
                this.count=photo.count;
            this.photoGender=ValueParser.parseInt(photo.pGender);
            if (photo.distance!=null)
                this.distance=photo.distance;
            // The server locate string goes through setLocate, so a malformed one leaves the
            // current points untouched.
            if(photo.locate != null)
                setLocate(photo.locate);
            if (photo.src!=null)
                this.source= photo.src;
            if(photo.srcWidth != null)
                setSrcWidth(ValueParser.parseInt(photo.srcWidth));
            if(photo.srcHeight != null)
                setSrcHeight(ValueParser.parseInt(photo.srcHeight));
            if (photo.thumb!=null)
                this.thumb= photo.thumb;
            if(photo.thumbWidth != null)
                setThumbWidth(ValueParser.parseInt(photo.thumbWidth));
            if(photo.thumbHeight != null)
                setThumbHeight(ValueParser.parseInt(photo.thumbHeight));
            if (photo.uId!=null)
                this.userId=photo.uId;
            if (photo.uName!=null)
                this.userName=photo.uName;
            if (photo.uBirthday!=null)
                this.userBirthday=photo.uBirthday;
            if (photo.uGender!=null)
                this.userGender=photo.uGender;
            if (photo.uConstellation!=null)
                this.userConstellation=photo.uConstellation;
            if (photo.uSchoolName!=null)
                this.userSchoolName=photo.uSchoolName;
            if (photo.uAvatar!=null)
                this.userAvatar=photo.uAvatar;
            return true;
        }
        return false;
    }

    /**
     * Reads the cursor's current row. Any column missing from the projection (index -1) is
     * skipped, so the matching field keeps its value, and a null cursor changes nothing.
     */
    public void fillFromCursor(Cursor cursor){
        if(cursor != null){
            int columnId = cursor.getColumnIndex("_id");
            if(columnId != -1){
                this.photoId = cursor.getLong(columnId);
            }
            int columnIdx=cursor.getColumnIndex("_type");
            if (columnIdx!=-1){
                this.type=cursor.getInt(columnIdx);
            }

            columnIdx=cursor.getColumnIndex("_count");
            if (columnIdx!=-1){
                this.count=cursor.getString(columnIdx);
            }

            columnIdx=cursor.getColumnIndex("_photo_gender");
            if (columnIdx!=-1){
                this.photoGender=cursor.getInt(columnIdx);
            }

            columnIdx=cursor.getColumnIndex("_distance");
            if (columnIdx!=-1){
                this.distance=cursor.getString(columnIdx);
            }

            // The _locate text is parsed back into the two points by setLocate, mirroring the
            // getLocate call in toContentValues.
            columnIdx=cursor.getColumnIndex("_locate");
            if (columnIdx!=-1){
                this.setLocate(cursor.getString(columnIdx));
            }
            columnIdx=cursor.getColumnIndex("_src");
            if (columnIdx!=-1){
                this.source=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_src_width");
            if (columnIdx != -1){
                this.setSrcWidth(cursor.getInt(columnIdx));
            }
            columnIdx=cursor.getColumnIndex("_src_height");
            if (columnIdx != -1){
                this.setSrcHeight(cursor.getInt(columnIdx));
            }
            columnIdx=cursor.getColumnIndex("_thumb");
            if (columnIdx != -1){
                this.thumb=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_thumb_width");
            if (columnIdx != -1){
                this.setThumbWidth(cursor.getInt(columnIdx));
            }
            columnIdx=cursor.getColumnIndex("_thumb_height");
            if (columnIdx != -1){
                this.setThumbHeight(cursor.getInt(columnIdx));
            }
            columnIdx=cursor.getColumnIndex("_user_id");
            if (columnIdx!=-1){
                this.userId=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_name");
            if (columnIdx!=-1){
                this.userName=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_birthday");
            if (columnIdx!=-1){
                this.userBirthday=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_gender");
            if (columnIdx!=-1){
                this.userGender=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_constellation");
            if (columnIdx!=-1){
                this.userConstellation=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_school_name");
            if (columnIdx!=-1){
                this.userSchoolName=cursor.getString(columnIdx);
            }
            columnIdx=cursor.getColumnIndex("_user_avatar");
            if (columnIdx!=-1){
                this.userAvatar=cursor.getString(columnIdx);
            }
        }
    }

    public int getThumbWidth(){
        return ValueParser.unboxInt(thumbWidth);
    }

    public int getThumbHeight(){
        return ValueParser.unboxInt(thumbHeight);
    }

    public int getSrcWidth(){
        return ValueParser.unboxInt(srcWidth);
    }

    public int getSrcHeight(){
        return ValueParser.unboxInt(srcHeight);
    }

    public void setSrcWidth(int width){
        this.srcWidth=width;
    }

    public void setSrcHeight(int height){
        this.srcHeight=height;
    }

    public void setThumbWidth(int width){
        this.thumbWidth=width;
    }

    public void setThumbHeight(int height){
        this.thumbHeight=height;
    }

    /**
     * Parses "x1,y1;x2,y2" into locateFrom and locateTo; for example "10,20;110,220" gives (10,20)
     * and (110,220). Both points are replaced together only when there are exactly two ';' parts,
     * each with exactly two ',' parts. A null or otherwise shaped string leaves both points as
     * they were.
     */
    public void setLocate(String locate){
        if(locate != null ){
            String[] points = locate.split(";");
            if(points != null && points.length==2){
                String[] locateStart = points[0].split(",");
                String[] locateEnd = points[1].split(",");
                if(locateStart != null && locateStart.length == 2
                        && locateEnd != null && locateEnd.length == 2){
                    locateFrom = new Point(ValueParser.parseInt(locateStart[0]),ValueParser.parseInt(locateStart[1]));
                    locateTo = new Point(ValueParser.parseInt(locateEnd[0]),ValueParser.parseInt(locateEnd[1]));
                }
            }
        }
    }

    /**
     * Builds the same "x1,y1;x2,y2" text that setLocate parses, or null when either point is
     * unset, so a photo without a region stores null under _locate.
     */
    public String getLocate(){
        if(null != locateFrom && null != locateTo){
            return locateFrom.x +","+locateFrom.y +";"+ locateTo.x +","+ locateTo.y;
        }
        return null;
    }

    /**
     * Scales each corner by thumb/src per axis with integer division, multiplying before dividing.
     * Example: region (100,50)-(300,250) on a 1000x500 source with a 200x100 thumb gives
     * 100*200/1000=20, 50*100/500=10, 300*200/1000=60 and 250*100/500=50, so Rect(20,10,60,50).
     * The rect is built once and cached in scaledRect, so later changes to the sizes or the region
     * are not reflected. Null is returned when either source side is zero.
     */
    public Rect getScaledRect(){
        if(srcWidth != 0 && srcHeight != 0) {
            if (scaledRect == null) {
                int scaleStartX = locateFrom.x * thumbWidth / srcWidth;
                int scaleStartY = locateFrom.y * thumbHeight / srcHeight;
                int scaleEndX = locateTo.x * thumbWidth / srcWidth;
                int scaleEndY = locateTo.y * thumbHeight / srcHeight;
                scaledRect = new Rect(scaleStartX, scaleStartY, scaleEndX, scaleEndY);
            }
            return scaledRect;
        }
        return null;
    }

    /**
     * Buckets the parsed distance for display: values below 500 and below 1000 use the two
     * localized strings, and anything larger is shown in whole kilometres by integer division, so
     * 2750 becomes "2km". Returns null for a null or empty distance.
     */
    public String getDistanceText() {
        if (TextUtils.isEmpty(distance)) {
            return null;
        }
        Context context = BaseApplication.getInstance();
        String distanceText;
        long temp = ValueParser.parseLong(distance);
        if (temp < 500) {
            distanceText = context.getString(R.string.distance_in_500);
        } else if (temp < 1000) {
            distanceText = context.getString(R.string.distance_in_1km);
        } else {
            distanceText = temp / 1000 + "km";
        }
        return distanceText;
    }

    /**
     * Caps the displayed count, so 12000 becomes "9999+", while 9999 and below are shown as
     * parsed.
     */
    public String getCountText() {
        int temp = ValueParser.parseInt(count);
        if (temp > 9999) {
            return "9999+";
        }
        return String.valueOf(temp);
    }

    /**
     * Width and height of the region in source pixels are the difference of the two corners; for
     * example (100,50)-(300,250) gives 200 by 200.
     */
    public int getLocateWidth(){
        return locateTo.x - locateFrom.x;
    }

    public int getLocateHeight(){
        return locateTo.y - locateFrom.y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that readFromParcel reads back one for one, so adding or
     * reordering a field needs the same change in both. The region goes out as two int arrays of
     * length two, and the sizes go through the unboxing getters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(photoId);
        dest.writeInt(type);
        dest.writeString(count);
        dest.writeInt(photoGender);
        dest.writeString(distance);
        int []pointArrayStart = new int[]{locateFrom.x,locateFrom.y};
        dest.writeIntArray(pointArrayStart);
        int []pointArrayEnd = new int[]{locateTo.x,locateTo.y};
        dest.writeIntArray(pointArrayEnd);
        dest.writeString(source);
        dest.writeInt(getSrcWidth());
        dest.writeInt(getSrcHeight());
        dest.writeString(thumb);
        dest.writeInt(getThumbWidth());
        dest.writeInt(getThumbHeight());
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userBirthday);
        dest.writeString(userGender);
        dest.writeString(userConstellation);
        dest.writeString(userSchoolName);
        dest.writeString(userAvatar);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The two length-two arrays receive the region
     * corners that were written as int arrays.
     */
    public void readFromParcel(Parcel source){
        this.photoId=source.readLong();
        this.type=source.readInt();
        this.count=source.readString();
        this.photoGender=source.readInt();
        this.distance=source.readString();
        int arrayLocateStart[]=new int[2];
        source.readIntArray(arrayLocateStart);
        locateFrom= new Point();
        locateFrom.set(arrayLocateStart[0],arrayLocateStart[1]);
        int arrayLocateEnd[]=new int[2];
        source.readIntArray(arrayLocateEnd);
        locateTo= new Point();
        locateTo.set(arrayLocateEnd[0],arrayLocateEnd[1]);
        this.source=source.readString();
        this.srcWidth=source.readInt();
        this.srcHeight=source.readInt();
        this.thumb=source.readString();
        this.thumbWidth=source.readInt();
        this.thumbHeight=source.readInt();
        this.userId=source.readString();
        this.userName=source.readString();
        this.userBirthday=source.readString();
        this.userGender=source.readString();
        this.userConstellation=source.readString();
        this.userSchoolName=source.readString();
        this.userAvatar=source.readString();

    }

    /**
     * Recreates a photo by constructing an empty instance and letting readFromParcel fill it.
     */
    public static final Parcelable.Creator<CachePersonalPhoto> CREATOR = new Parcelable.Creator() {
        public CachePersonalPhoto createFromParcel(Parcel source) {
            CachePersonalPhoto photo = new CachePersonalPhoto();
            photo.readFromParcel(source);
            return photo;
        }

        public CachePersonalPhoto[] newArray(int size) {
            return new CachePersonalPhoto[size];
        }

    };
}
