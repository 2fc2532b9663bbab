/*
 * Judge comment record keyed by id. getDisabled returns the public disabled String as it is, so it
 * stays null unless the JSON sets it.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class ActivityJudgeComment implements ServerEntity<String>, Serializable {

    private static final long serialVersionUID = -1767529839930801674L;

    public String id;
    public String userId;
    public String avatar;
    public String name;
    public String job;
    public String message;
    public String time;

    @Override
    public String getDisabled() {
        return disabled;
    }

    public String disabled;

    @Override
    public String getId() {
        return id;
    }

}
