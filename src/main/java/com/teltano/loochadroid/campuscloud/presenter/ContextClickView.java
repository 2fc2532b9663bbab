/*
 * Presenter contract bound to a plain Context that also serves as a View.OnClickListener. It takes
 * a FriendCache user, offers updateView and exposes a setClickable flag.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;
import android.view.View;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.mvp.view.Presenter;

public interface ContextClickView<V extends Presenter> extends View.OnClickListener,BasePresenter<Context,V>{
    void setUser(FriendCache user);
    void updateView();
    void setClickable(boolean clickable);
}
