/*
 * A recommended group with display fields, width and height kept as strings, a score and a type.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class GroupRecommend extends BaseServerEntity {

    public String name;
    public String logo;
    public String image;
    public String height;
    public String width;
    public String message;
    public Long groupId;
    public int score;
    public int type;

    /**
     * groupId is a boxed Long, so a missing value gives the id "null" instead of an exception.
     */
    @Override
    public String getId() {
        return String.valueOf(groupId);
    }
}
