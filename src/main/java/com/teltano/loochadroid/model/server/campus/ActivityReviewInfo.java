/*
 * Review entry a user posted on an activity. getId returns userId, so entries are keyed by author,
 * not by activity, and getDisabled is fixed at "false".
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class ActivityReviewInfo implements ServerEntity<String>, Serializable {

    private static final long serialVersionUID = -1767529839930801674L;

    public String activityId;
    public String userId;
    public String avatar;
    public String name;
    public String gender;
    public String areaName;
    public String message;

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public String getId() {
        return this.userId;
    }

}
