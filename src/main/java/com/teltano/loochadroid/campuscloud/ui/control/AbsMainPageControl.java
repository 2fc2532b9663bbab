/*
 * Base RelativeLayout for campus main pages, holding state that subclasses share: a Handler,
 * loading and active flags, a refresh listener and an init flag. The hosting Fragment is kept only
 * through a weak reference, so the view never keeps it alive.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * 校园功能主页面的基类
 */
public abstract class AbsMainPageControl extends RelativeLayout {

	/**
	 * Created during construction, so it posts to the looper of the thread that builds the view.
	 */
	protected Handler handler = new Handler();
	protected boolean loading = false;
	protected boolean active = true;
	protected OnRefreshStatusChangedListener refreshListener;
	private WeakReference<Fragment> fragmentRef;

	public AbsMainPageControl(Context context) {
		super(context);
	}

	public AbsMainPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsMainPageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFragmentRef(Fragment fragment) {
		fragmentRef = new WeakReference<Fragment>(fragment);
	}

	public Fragment getFragment() {
		// Returns null before setFragmentRef is called, or once the Fragment has been garbage
		// collected.
		return fragmentRef != null ? fragmentRef.get() : null;
	}

	private boolean initDone;

	/**
	 * 设置控件是否已完成初始化
	 */
	public void setInitDone(boolean isDone) {
		initDone = isDone;
	}

	/**
	 * Hears a page's refresh start and end.
	 */
	public interface OnRefreshStatusChangedListener {
		void onRefreshStarted();

		void onRefreshFinished();
	}

	/**
	 * 设置刷新监听
	 */
	public void setOnRefreshStatusChangedListener(
			OnRefreshStatusChangedListener listener) {
		refreshListener = listener;
	}
}
