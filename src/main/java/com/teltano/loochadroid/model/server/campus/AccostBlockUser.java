/*
 * Blocked-user entry whose identity, as getId returns it, is other_user_id, not a separate id
 * field.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class AccostBlockUser extends BaseServerEntity {
    public String update_time;
    public String other_user_id;

    @Override
    public String getId() {
        return other_user_id;
    }
}
