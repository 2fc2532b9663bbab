/*
 * Advert entry with texts, icon, background, redirect target, an int type, and the users it
 * features.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

public class AdvertInfo extends BaseServerEntity {
    public String name;
    public String redirect;
    public String desc;
    public int type;
    public String icon;
    public String background;
    public List<AdvertUser> users;
}
