/*
 * Loader-based presenter contract over LoginNotice entries and FriendCache users. For a notice it
 * removes, deletes, locates and queries distance. For a friend it handles a click or opens a
 * profile. It also updates friend status from a string and offers onClose.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.mvp.view.Presenter;

/**
 * 登录提醒View
 */
public interface LoginNoticeView<V extends Presenter> extends LoaderPresenterContract<V> {
    void onFriendClick(FriendCache friend);
    void removeNotice(LoginNotice notice);
    void updateFriendStatus(String blocked);
    void onClose();
    void openProfile(FriendCache friend);
    void locateNotice(LoginNotice notice);
    void queryDistance(LoginNotice notice);
    void deleteNotice(LoginNotice loginNotice);
}
