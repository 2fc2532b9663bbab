/*
 * Declares what a judgement detail screen must offer its caller: an edit switch, string setters
 * for each shown field, and three queries returning a login flag, an ActivityJudgeInfo and a
 * string.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.mvp.view.MessageView;

public interface ActivityJudgeDetailView extends MessageView {

    public void setEditable(boolean editable);

    public void setName(String name);

    public void setScore(String score);

    public void setComment(String comment);

    public void setDate(String date);

    public void setTeacher(String teacher);

    public void setRemark(String remark);

    public boolean isLoggedIn();

    public ActivityJudgeInfo onScrollEnd();

    public String isToastShowing();

}
