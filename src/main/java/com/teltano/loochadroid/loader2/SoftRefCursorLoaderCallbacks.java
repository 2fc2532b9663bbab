/*
 * Holds the context and presenter for cursor loader callbacks through soft references, so the
 * callbacks do not keep either one alive on their own; both getters return null after collection.
 */
package com.teltano.loochadroid.loader2;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;

import com.teltano.mvp.presenter.BasePresenter;

import java.lang.ref.SoftReference;

/**
 * description: 所有通过cursorLoader加载游标的类需要实现此接口
 */
public abstract class SoftRefCursorLoaderCallbacks<P extends BasePresenter> implements LoaderManager.LoaderCallbacks<Cursor> {

	private SoftReference<Context> contextRef;

	private SoftReference<P> presenterRef;

	public SoftRefCursorLoaderCallbacks(Context context, P presenter) {
		contextRef = new SoftReference<>(context);
		presenterRef = new SoftReference<>(presenter);
	}

	public Context getContext() {
		return contextRef.get();
	}

	public P getPresenter() {
		return presenterRef.get();
	}
}
