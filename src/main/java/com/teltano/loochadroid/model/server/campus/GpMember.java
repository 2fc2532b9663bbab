/*
 * Serializable group member record with display fields, a numeric gender, and anonymous and
 * disabled flags.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class GpMember implements Serializable {
    public String userId;
    public String name;
    public String avatar;
    public int gender;
    public boolean anonymous;
    public boolean disabled;
}
