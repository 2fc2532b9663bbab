/*
 * Server entity for a school, with numeric type constants and equality by id and name. Its type
 * field is a String, while isCollege and isTechnicalSchool take an int.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class School extends BaseServerEntity {


    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRIMARY_SCHOOL = 1;
    public static final int TYPE_JUNIOR_HIGH_SCHOOL = 2;
    public static final int TYPE_HIGH_SCHOOL = 3;
    public static final int TYPE_TECHNICAL_SCHOOL = 4;
    public static final int TYPE_COLLEGE = 5;
    public static final int TYPE_UNKOWN = -1;

    public String name;
    public String short_name;
    public String city_id;
    public String province_id;
    public String type;
    public String update_time;
    public String time;
    public String group_id;
    public String owner_id;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof School) {
            School school = (School) o;
            // A null id or name on this object matches any value on the other, e.g. a School with
            // no id and the name "A" equals every School named "A", whatever that School's id.
            if ((getId() == null || getId().equals(school.getId())) && (name == null || name.equals(school.name))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Takes the numeric type, so a caller holding the String type field must parse it first; only
     * 5 returns true.
     */
    public static boolean isCollege(int typeId) {
        return typeId == TYPE_COLLEGE;
    }

    public static boolean isTechnicalSchool(int typeId) {
        return typeId == TYPE_TECHNICAL_SCHOOL;
    }
}
