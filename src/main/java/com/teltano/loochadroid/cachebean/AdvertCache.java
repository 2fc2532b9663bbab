/*
 * Converts an advert between its server model, a ContentValues row and a Cursor row. loadFrom
 * copies the model's fields and builds a shortened description from its text. toContentValues
 * calls loadFrom and writes each field, storing the users list as JSON wrapped in an
 * AdvertUserHolder. readFromCursor reverses the JSON step, but reads no _id column, so advertId
 * keeps whatever value it had.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.model.server.campus.AdvertUserHolder;

import java.util.List;

public class AdvertCache implements Cacheable<AdvertInfo> {


    public String advertId;
    public String name;
    public String icon;
    public String redirectUrl;
    public int type;
    public String background;
    public String description;
    public List<AdvertUser> users;
    /**
     * Both ASCII and full-width punctuation marks; at most one of them is stripped from the end of
     * the description.
     */
    String[] punctuation = {",", ":", "!", "?", ";", "。", "，", "：", "！","？","；" };

    public ContentValues toContentValues(ContentValues contentValues, AdvertInfo advertInfo) {
        if(contentValues == null){
            contentValues = new ContentValues();
        }
        loadFrom(advertInfo);
        MContentBean.putValue(contentValues, "_id", advertId);
        MContentBean.putValue(contentValues, "_name", name);
        MContentBean.putValue(contentValues, "_icon", icon);
        MContentBean.putValue(contentValues, "_redirect", redirectUrl);
        // The type is written as its decimal string, while readFromCursor reads the column back
        // with getInt.
        MContentBean.putValue(contentValues, "_type", String.valueOf(type));
        MContentBean.putValue(contentValues, "_background", background);
        MContentBean.putValue(contentValues, "_description", description);
        // The list is wrapped in a holder so that it serializes as a field of one JSON object,
        // which readFromCursor unwraps through the same holder's users field.
        AdvertUserHolder userHolder = new AdvertUserHolder();
        userHolder.users = users;
        MContentBean.putValue(contentValues,"_users",JsonSerializer.toJsonSafe(userHolder));
        return contentValues;
    }

    @Override
    public boolean loadFrom(AdvertInfo advertInfo) {
        // Expects a non-null model and always returns true.
        advertId = advertInfo.getId();
        name = advertInfo.name;
        icon = advertInfo.icon;
        redirectUrl = advertInfo.redirect;
        type = advertInfo.type;
        background = advertInfo.background;
        users = advertInfo.users;
        // An empty or null desc leaves description as it was. Otherwise the text is trimmed, one
        // trailing mark is cut and an ellipsis added: "  Join us!  " becomes "Join us…". The break
        // stops after the first match, so "Wow!!" becomes "Wow!…", and a description made only of
        // spaces becomes "…".
        if(!TextUtils.isEmpty(advertInfo.desc)){
            String result = advertInfo.desc.trim();
            for (String sup:punctuation){
                if(result.endsWith(sup) && !TextUtils.isEmpty(result)) {
                    result =  result.substring(0, result.length()-1).trim();
                    break;
                }
            }
            description = result+"…";
        }
        return true;
    }

    public void readFromCursor(Cursor cur) {
        if (cur != null) {
            int index = cur.getColumnIndex("_name");
            if(index != -1){
                name = cur.getString(index);
            }
            index = cur.getColumnIndex("_icon");
            if(index != -1){
                icon = cur.getString(index);
            }
            index = cur.getColumnIndex("_redirect");
            if(index != -1){
                redirectUrl= cur.getString(index);
            }
            index = cur.getColumnIndex("_type");
            if(index != -1){
                type= cur.getInt(index);
            }
            index = cur.getColumnIndex("_background");
            if(index != -1){
                background = cur.getString(index);
            }
            index = cur.getColumnIndex("_description");
            if(index != -1){
                description = cur.getString(index);
            }
            index = cur.getColumnIndex("_users");
            if(index != -1){
                String userUrl = cur.getString(index);
                // If the stored JSON fails to parse, the exception is printed and users keeps its
                // earlier value.
                try {
                    users = JsonSerializer.fromJsonString(userUrl,AdvertUserHolder.class).users;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
