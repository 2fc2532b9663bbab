/*
 * Wraps the activity's support LoaderManager and records each loader id it starts, so onDestroy
 * can destroy all of them after the base teardown.
 */
package com.teltano.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

import java.util.HashSet;
import java.util.Set;

public class LoaderPresenter<V extends Presenter> extends BasePresenter<FragmentActivity,V> implements LoaderPresenterContract<V>{
	
	protected Set<Integer> loaderIds = new HashSet<Integer>();
	
	protected void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<?> callback) {
		// The id is recorded even when no context is set yet, so destroyLoaders still tries it
		// later.
		loaderIds.add(id);
		if (getContext() != null) {
			getContext().getSupportLoaderManager().initLoader(id, args, callback);
		}
	}
	
	protected void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<?> callback){
		// Destroying first makes the manager build a new loader with the new args instead of
		// reusing the existing one.
		destroyLoader(id);
		initLoader(id, args, callback);
	}
	
	public void destroyLoader(int id){
		loaderIds.remove(id);
		if(getContext() != null){
			getContext().getSupportLoaderManager().destroyLoader(id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyLoaders();
	}

	/**
	 * Destroys every loader this presenter started.
	 */
	protected void destroyLoaders() {
		// The ids are copied to an array because destroyLoader removes entries from loaderIds
		// while the loop runs.
		Integer[] ids = new Integer[loaderIds.size()];
		ids = loaderIds.toArray(ids);
		for(Integer id : ids){
			destroyLoader(id);
		}
	}
}
