/*
 * Holds a context and a view and fans each lifecycle call out to the view, when that view is a
 * LifecycleView, and to every registered sub-presenter. A started flag makes onFirstStart run on
 * the first onStart and again after onDestroy or reset. Subclasses can watch content Uris through
 * registerObserver, which routes each change to onUriChange until onDestroy unregisters them. They
 * can also show one shared ProgressDialog, whose cancel reaches onProgressCancel. The context must
 * be set before observers or the dialog are used, since both go through getContext().
 */
package com.teltano.presenter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.mvp.view.LifecycleView;
import com.teltano.mvp.view.Presenter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BasePresenter<C extends Context, V extends Presenter> implements com.teltano.mvp.presenter.BasePresenter<C, V> {
	
	private C context;
	private V view;
	/**
	 * True means the next onStart is a first start; it starts true, so the very first onStart
	 * calls onFirstStart.
	 */
	private boolean started = true;
	private ProgressDialog progressDialog;
	/**
	 * A HashSet, so a sub-presenter added twice is held once, and the order in which calls are
	 * forwarded is not defined.
	 */
	protected Set<com.teltano.mvp.presenter.BasePresenter> presenters = new HashSet<com.teltano.mvp.presenter.BasePresenter>();

	/**
	 * Each observer remembers its own Uri, so onChange can report which Uri changed; selfChange is
	 * not passed on.
	 */
	private class UriObserver extends ContentObserver{
		private Uri uri;
		public UriObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			onUriChange(uri);
		}
		public void setUri(Uri uri){
			this.uri = uri;
		}
	}
	/**
	 * Keyed by Uri, so each Uri gets at most one observer; unregisterObservers empties it.
	 */
	private HashMap<Uri,UriObserver> observers = new HashMap<Uri,UriObserver>();
	
	@Override
	public C getContext() {
		return context;
	}
	@Override
	public void setContext(C context) {
		this.context = context;
	}
	@Override
	public V getView() {
		return view;
	}
	@Override
	public void setView(V view) {
		this.view = view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each sub-presenter gets the result first, then its own view gets it if that view is a
		// LifecycleView.
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			presenter.onActivityResult(requestCode, resultCode, intent);
			Presenter tmp = presenter.getView();
			if(tmp != null && tmp instanceof LifecycleView){
				((LifecycleView)tmp).onActivityResult3(requestCode, resultCode, intent);
			}
		}
	}
	@Override
	public void addSubPresenter(com.teltano.mvp.presenter.BasePresenter presenter) {
		if(presenter != null){
			presenters.add(presenter);
		}
	}
	@Override
	public boolean removePresenter(com.teltano.mvp.presenter.BasePresenter presenter) {
		return presenters.remove(presenter);
	}
	@Override
	public void clearPresenters() {
		presenters.clear();
	}
	@Override
	public void reset() {
		// Runs onFirstStart again on the next onStart, as after onDestroy.
		started = true;
	}
	@Override
	public void onNewIntent(Intent intent) {
	}
	@Override
	public void onStart() {
		AppLogger.debug(getClass().getSimpleName(), "onStart");
		if(started){
			// The flag is cleared before onFirstStart runs, so an onStart reached from inside it
			// does not run it a second time.
			started = false;
			onFirstStart();
		}
		// Order: first-start work, then onAfterStart, then the view's onCacheLoaded, then each
		// sub-presenter's onStart.
		onAfterStart();
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).onCacheLoaded();
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			if(presenter != null){
				presenter.onStart();
			}
		}
	}
	
	protected void onAfterStart(){
		
	}

	@Override
	public void onFirstStart() {
	}
	@Override
	public void onSaveState(Bundle outState) {
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			if(presenter != null){
				presenter.onSaveState(outState);
			}
		}
	}
	@Override
	public void onStop() {
		AppLogger.debug(getClass().getSimpleName(), "onStop");
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).refreshView();
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			if(presenter != null){
				presenter.onStop();
			}
		}
	}
	@Override
	public void onResume() {
		AppLogger.debug(getClass().getSimpleName(), "onResume");
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).onHide();
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			if(presenter != null){
				presenter.onResume();
			}
		}
	}
	@Override
	public void onPause() {
		AppLogger.debug(getClass().getSimpleName(), "onPause");
		V view = getView();
		if (view != null && view instanceof LifecycleView) {
			((LifecycleView) view).pause();
		}
		for (com.teltano.mvp.presenter.BasePresenter presenter : presenters) {
			if (presenter != null) {
				presenter.onPause();
			}
		}
	}
	@Override
	public void onDestroy() {
		AppLogger.debug(getClass().getSimpleName(), "onDestroy");
		// Observers are removed first, which needs a context; started is set back so the next
		// onStart counts as a first start.
		unregisterObservers();
		started = true;
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).onShow();
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
			if(presenter != null){
				presenter.onDestroy();
			}
		}
		// Sub-presenters are destroyed and then dropped, so later lifecycle calls no longer reach
		// them.
		clearPresenters();
	}
	@Override
	public void onRestoreState(Bundle inState) {
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).onRestoreState(inState);
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
		if(presenter != null){
			presenter.onRestoreState(inState);
		}
	}
	}
	@Override
	public void onCreate(Bundle inState) {
		V view = getView();
		if(view != null && view instanceof LifecycleView){
			((LifecycleView)view).onSaveState(inState);
		}
		for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
		if(presenter != null){
			presenter.onCreate(inState);
		}
	}
	}
	
	protected void registerObserver(Uri uri){
		if(!observers.containsKey(uri)){
			// The new Handler belongs to the calling thread, so onUriChange runs on that thread's
			// looper; passing false means only this exact Uri triggers it, not its descendants.
			UriObserver observer = new UriObserver(new Handler());
			observer.setUri(uri);
			observers.put(uri, observer);
			getContext().getContentResolver().registerContentObserver(uri, false, observer);
		}
	}
	protected void unregisterObservers(){
		Collection<UriObserver> values = observers.values();
		ContentResolver resolver = getContext().getContentResolver();
		for(UriObserver observer : values){
			resolver.unregisterContentObserver(observer);
		}
		observers.clear();
	}
	protected void onUriChange(Uri uri){
	}
	private ProgressDialog getProgressDialog(int type) {
		// The dialog is built once: its style, a max of 100 and the cancel listener come from the
		// first call, and later type arguments are ignored.
		if (progressDialog == null) {
			progressDialog = AppConfig.getInstance().createProgressDialog(getContext());			
			progressDialog.setProgressStyle(type);
			progressDialog.setMax(100);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					onProgressCancel();
				}
			});
		}
		return progressDialog;	
	}
	protected void showProgress(String message, int type,boolean cancelable){
		ProgressDialog dialog = getProgressDialog(type);
		// Cancelable is applied on every show and overrides the value set when the dialog was
		// created.
		dialog.setCancelable(cancelable);
		dialog.setMessage(message);
		dialog.show();		
	}
	protected void showMessage(String message,boolean cancelable){
		showProgress(message, ProgressDialog.STYLE_SPINNER,cancelable);
	}
	protected void showMessageRes(int message){
		showMessage(getContext().getString(message),true);
	}
	/**
	 * Does nothing until the dialog exists, that is until showProgress or showMessage has run
	 * once.
	 */
	protected void setProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}
	protected void setProgressMessage(String message){
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}
	protected void setProgressMessageRes(int message){
		setProgressMessage(getContext().getString(message));
	}
	
	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	protected void onProgressCancel(){
		
	}

	@Override
	public boolean onBackPressed() {
		V view = getView();
		boolean result = false;
		if(view != null && view instanceof LifecycleView){
			// The view gets the back press first; sub-presenters are asked only if the view did
			// not handle it, and the loop stops at the first one that returns true, otherwise the
			// result is false.
			result = ((LifecycleView)view).handleBackPressed();
		}
		if(!result){
			for(com.teltano.mvp.presenter.BasePresenter presenter : presenters){
				result = presenter.onBackPressed();
				if(result){
					break;
				}
			}
		}
		return result;
	}
}
