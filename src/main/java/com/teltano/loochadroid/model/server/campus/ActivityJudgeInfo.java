/*
 * Judge profile entry keyed by id, with its counts and number kept as Strings.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class ActivityJudgeInfo implements ServerEntity<String>, Serializable {

    private static final long serialVersionUID = -1767529839930801674L;

    public String id;
    public String userId;
    public String avatar;
    public String name;
    public String job;
    public String number;
    public String stuCount;
    public String giftCount;
    public String time;
    public String desc;//描述
    public String school;

    @Override
    public String getDisabled() {
        // Null or empty disabled reads as "false", so callers always get a non-null value.
        return TextUtils.isEmpty(disabled) ? String.valueOf(false) : disabled;
    }

    private String disabled;

    @Override
    public String getId() {
        return id;
    }

}
