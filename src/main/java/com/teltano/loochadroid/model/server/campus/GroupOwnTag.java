/*
 * A tag with a name and logo, whose identity is the inherited id.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.HashCodeUtil;

public class GroupOwnTag extends BaseServerEntity {

    public static final long serialVersionUID = 1008611898387589250L;
    public String name;
    public String logo;

    @Override
    public int hashCode() {
        int MULTIPLIER = 23;
        HashCodeUtil.combineHash(MULTIPLIER, getId());
        return MULTIPLIER;
    }

    /**
     * Equal when the other object is a GroupOwnTag whose id is non-null and equal to this id. Two
     * tags with null ids are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof GroupOwnTag) {
            GroupOwnTag temp = (GroupOwnTag) obj;
            result = temp.getId() != null && temp.getId().equals(getId());
        }
        return result;
    }
}
