/*
 * Space summary counters. Most are ints, while piece_count is a String, last_praise_name is a name
 * string and user_id is a long.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class SpaceInfo implements Serializable {

    public static final long serialVersionUID = -668269333288428076L;

    public int leave_message_count;

    public int self_message_count;

    public int praise_count;

    public String last_praise_name;

    public int gift_count;

    public String piece_count;

    /**
     * 用户 ID
     */
    public long user_id;

    public int group_count;
}
