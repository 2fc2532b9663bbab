/*
 * Server entity for a school's description, images, name and list of app links.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

public class SchoolInfo extends BaseServerEntity {

    public String desc;
    public String bg_img;
    public String logo;
    public String street_img;
    public String school_name;
    public List<SchoolAppInfo> links;

    @Override
    public String getDisabled() {
        // Always reports "false" as disabled, whatever the base class would return.
        return String.valueOf(false);
    }
}
