/*
 * Message view for a student screen: it shows a StudentCacheBean profile, a FriendCache detail, a
 * StudentRealtimeInfo and a list of SyncFileCacheBean, takes a loading flag, int status and count
 * values and extra message and title strings, and has retry, login and scroll-end hooks.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.StudentCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCacheBean;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface StudentRealtimeView extends MessageView {

    public void showProfile(StudentCacheBean studentCacheBean);

    public void showDetail(final FriendCache friend);

    public void showRealtimeInfo(StudentRealtimeInfo realtimeInfo);

    public void showItems(List<SyncFileCacheBean> list);

    public void setLoading(boolean value);

    public void showCount(int status);

    public void showMessage2(String text);

    public void setStatus(int status);

    public void setTitle2(String text);

    public void onRetry();

    public void isLoggedIn();

    public void onScrollEnd();

}
