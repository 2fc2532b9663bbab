/*
 * Message view for login notices: it takes the LoginNotice list, shows one by position or sets
 * free text, and can hide the notice area.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface LoginNoticeView extends MessageView {

    public void setNotices(List<LoginNotice> notices);

    public void setNoticeText(String notice);

    public void setNoticeVisible(boolean value);

    public void showNoticeAt(int position);

}
