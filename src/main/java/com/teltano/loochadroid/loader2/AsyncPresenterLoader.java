/*
 * Serves as both the background loader and its own LoaderManager callbacks, and reaches its
 * presenter only through a weak reference. onCreateLoader records the arguments and returns the
 * instance itself, so the object that does the background loading also receives onLoadFinished.
 * Every start forces a fresh load, and stopping or resetting cancels the load in progress.
 */
package com.teltano.loochadroid.loader2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LoochaAsyncTaskLoader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.utils.AppLogger;

import java.lang.ref.WeakReference;

/**
 * description: 所有通过Loader异步加载数据的类需实现此接口
 */
public abstract class AsyncPresenterLoader<E,P extends BasePresenter> extends LoochaAsyncTaskLoader<E> implements LoaderManager.LoaderCallbacks<E>{

	private static final String logTag = AsyncPresenterLoader.class.getSimpleName();

	/**
	 * Weak so that the loader does not keep the presenter alive; getPresenter can return null once
	 * the presenter is collected, so callers must check it.
	 */
	private WeakReference<P> presenterRef;
    private Bundle args;

    @Override
    public Loader<E> onCreateLoader(int id, Bundle args) {
        AppLogger.debug(logTag , "onCreateLoader - args: ", args);
        this.args = args;
        return this;
    }

	@Override
	public void onLoaderReset(Loader<E> loader) {
	}

    public Bundle getArgs() {
        return args;
    }

    public P getPresenter() {
		return presenterRef.get();
	}

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Calls super first, then cancelLoad().
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Runs the superclass step, then onStopLoading(), which in turn runs cancelLoad().
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }
	public AsyncPresenterLoader(Context context, P presenter) {
		super(context);
		presenterRef = new WeakReference<P>(presenter);
	}

	@Override
	protected DataSource getDataSource() {
		// Local by default; NetworkDataLoader overrides this with NET.
		return DataSource.LOCAL;
	}
}
