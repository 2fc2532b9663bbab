/*
 * One home page item from the server, holding a type code, id, display name, images, a
 * description, and an extend map of extra string values keyed by small integers. HomeHtmls fills
 * in parentId when it hands out its list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class HomeHtml implements ServerEntity<String>, Serializable {

    /**
     * Type codes compared against type. The small values up to 64 are distinct powers of two,
     * while the later hex values set high bits.
     */
    public static final int TYPE_TRANK = 1;
    public static final int TYPE_TACTIVITY = 2;
    public static final int TYPE_APPLICATION = 4; // 应用
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_USER = 16;
    public static final int TYPE_TOPIC = 32;
    public static final int TYPE_GROUP = 64;
    public static final int TYPE_RANK = 16385;
    public static final int TYPE_EACH_PERSONAL_SPACE = 16384;
    public static final int TYPE_EACH_PERSONAL_ACTIVITY = 32768;
    public static final int TYPE_ACTIVITY_TEMPLATE = 268451842;
    public static final int TYPE_GROUP_LIST = 80;    //群列表
    public static final int TYPE_ACTIVITY = 268435456;
    public static final int TYPE_ACTIVITY_TEMPLATE_NEW = 536903682;

    /**
     * 0x80000000 is Integer.MIN_VALUE, so type can hold negative values, and sign matters in any
     * ordering comparison.
     */
    public static final int TYPE_BROWSER = 0x80000000;
    public static final int TYPE_PERSONAL_SPACE = 0x40000000;//个人空间
    public static final int TYPE_ACTIVITY_NEW = 0x20000000;
    public static final int TYPE_ACTIVITY_BROWSER = 0x80008002;
    public static final int TYPE_ACTIVITY_NEW_BROWSER = 0x80004002;

    /**
     * Keys into the extend map for an activity id, a group id and an activity user id.
     */
    public static final int KEY_EXTEND_ACTIVITY_ID = 4;
    public static final int KEY_EXTEND_GROUP_ID = 5;
    public static final int KEY_EXTEND_ACTIVITY_USER_ID = 6;
    private static final long serialVersionUID = -5830977409225710293L;
    public int type;
    public long id;
    public String name;
    public String avatar;
    public Map<Integer, String> extend;
    public String desc;
    public String savatar;

    /**
     * Left out of JSON. It is filled from the owning HomeHtmls id each time that collection's
     * getList runs.
     */
    @JsonIgnore
    @Deprecated
    public long parentId;

    @Override
    public String getDisabled() {
        return "false";
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

}
