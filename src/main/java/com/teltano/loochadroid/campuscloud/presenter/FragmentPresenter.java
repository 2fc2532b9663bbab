/*
 * FragmentActivity presenter contract that handles an int result type, sets content from a
 * CommentCache, and refreshes.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.mvp.view.Presenter;

public interface FragmentPresenter<V extends Presenter> extends BasePresenter<FragmentActivity,V> {
	public void onResult(int type);

	public void setContent(CommentCache commentCache);
	public void refresh();
}
