/*
 * One game ranking row, holding a user entity, a score kept as text and an update time.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class GameRank extends BaseServerEntity {
    public GameUserEntity entity;
    public String user_id;
    public String score;
    public long update_time;
    @Deprecated
    public String type;

    /**
     * Identity comes from user_id, not from any inherited id.
     */
    @Override
    public String getId() {
        return user_id;
    }
}
