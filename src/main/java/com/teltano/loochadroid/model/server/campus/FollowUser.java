/*
 * A followed user together with a school name. The id and equality both depend on the wrapped
 * entity.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.HashCodeUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUser implements ServerEntity<String> {
    public UserEntity entity;
    public String school_name;

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public String getId() {
        // Returns a null id when entity is missing.
        return entity != null ? entity.getId() : null;
    }


    @Override
    public int hashCode() {
        int hash = 23;
        HashCodeUtil.combineHash(hash, entity);
        return hash;
    }

    /**
     * Two objects are equal only when the other is a FollowUser, this entity is non-null, and this
     * entity equals the other's entity. A FollowUser whose entity is null equals nothing, not even
     * itself.
     */
    @Override
    public boolean equals(Object obj) {

        return obj instanceof FollowUser && entity != null ? entity.equals(((FollowUser) obj).entity) : false;
    }
}
