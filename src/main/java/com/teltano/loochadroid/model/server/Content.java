/*
 * Serializable content record mapped from JSON. It holds author name and avatar, a count, MContent
 * parts, times, school data, update and delete strings, verify state, publisher and an int flag.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SchoolData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content implements Serializable {
    public static final int FLAG_NEW_USER_HOME_MESSAGE = 1; // 新用户刚注册控需要弹出的home留言
    public String name;
    public String avatar;
    public int count;
    public String home;
    /**
     * Starts as an empty list rather than null.
     */
    public List<MContent> content = new ArrayList<MContent>();
    public String time;
    @Deprecated
    public String create_time;
    public SchoolData school;
    public String schoolName;
    public String update;
    public String delete;
    public String verifyState;
    public String publisher;
    public int flag;

}
