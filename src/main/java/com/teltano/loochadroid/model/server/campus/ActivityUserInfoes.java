/*
 * Users of one activity, read as ActivityUserEntity items and skipping unknown JSON keys; users
 * starts as an empty Vector.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityUserInfoes extends CollectionBase<UserEntity> {


    public String activity_id;
    public List<ActivityUserEntity> users;

    @Override
    public ArrayList<UserEntity> getList() {
        ArrayList<UserEntity> list = new ArrayList<>();
        if (users != null && !users.isEmpty()) list.addAll(users);
        return list;
    }

    public ActivityUserInfoes() {
        users = new Vector<ActivityUserEntity>();
    }
}
