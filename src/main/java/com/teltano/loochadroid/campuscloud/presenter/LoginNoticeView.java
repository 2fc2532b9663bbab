package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.mvp.view.Presenter;

/**
 * 登录提醒View
 */
public interface LoginNoticeView<V extends Presenter> extends LoaderPresenterContract<V> {
    void setFriend(FriendCache friendCache);
    void showNotice(LoginNotice loginNotice);
    void setMessage(String command);
    void clearNotice();
    void removeFriend(FriendCache friendCache);
    void hideNotice(LoginNotice loginNotice);
    void updateNotice(LoginNotice loginNotice);
    void deleteNotice(LoginNotice loginNotice);
}
