/*
 * Lists the logged-in user's stored download tasks and deletes them on request. onFirstStart
 * observes the downloads content URI and starts a cursor query, and a change notified for that URI
 * reruns it. Each result becomes a list of FileDownloadTask objects, matched by URL to the
 * downloads DownloadManager2 is running, and is shown in the view. A deletion runs on a background
 * loader, and its outcome returns to onDeleteFinished, which cancels the task's notification and
 * shows a toast.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.view.DownloadTaskListView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskListPresenter extends LoaderPresenter<DownloadTaskListView> implements DownloadTaskPresenter<DownloadTaskListView> {

	/**
	 * The initial query and every restart under the loader id R.id.query share these callbacks.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks=new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(android.support.v4.content.Loader loader, Cursor data) {
			bindCursor(loader, data);
		}

		public void bindCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
			List<FileDownloadTask> tasks=new ArrayList<FileDownloadTask>();
			if(cursor!=null && cursor.moveToFirst()) {
				do{
					FileDownloadTask task=new FileDownloadTask();
					task.readFromCursor(cursor);
					tasks.add(task);
				}while(cursor.moveToNext());
			}
			// attach the running downloads to their stored tasks
			for(FileDownload download:DownloadManager2.getInstance().getDownloads()){
				// Every stored task with the same URL as a running download gets that download
				// object. A task with no match keeps whatever it read from the cursor.
				for(FileDownloadTask task:tasks){
					if(TextUtils.equals(download.url,task.downloadFileUrl)){
						task.fileDownload=download;
					}
				}
			}
			showTasks(tasks);
			// The loader is destroyed once its data is shown, so the view is updated again only
			// when the URI observer restarts the query.
			destroyLoader(loader.getId());
		}

		@Override
		public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(ExtendedContentUris.fileDownloadsUri);
			// Only rows whose _download_user_id equals the current login user id come back.
			loader.setSelection("_download_user_id = ? ");
			loader.setSelectionArgs(new String[]{ LoochaSettings.getLoginUserId()});
			return loader;
		}

		@Override
		public void onLoaderReset(android.support.v4.content.Loader loader) {
		}
	};

	@Override
	protected void onUriChange(Uri uri) {
		// The URI is compared by reference, so only the same Uri instance that was registered
		// starts a new query.
		if (uri == ExtendedContentUris.fileDownloadsUri) {
			restartLoader(R.id.query, null, loaderCallbacks);
		}
	}

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		registerObserver(ExtendedContentUris.fileDownloadsUri);
		initLoader(R.id.query, null, loaderCallbacks);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterObservers();
	}

	private void showTasks(List<FileDownloadTask> tasks){
		getView().showDownloadTasks(tasks);
	}

	private FileDownloadTask currentTask;
	@Override
	public void onTaskUpdated(FileDownloadTask task) {
		// The task is kept so onDeleteFinished can cancel its notification. A second delete
		// started before the first one returns replaces it.
		currentTask=task;
		Bundle args = new Bundle();
		args.putSerializable("task", task);
		// initLoader reuses an existing loader with the same id, which is why onDeleteFinished
		// destroys the R.id.delete loader before doing anything else.
		initLoader(R.id.delete, args, new DeleteTaskLoader(getContext(), this));
	}

	private void onDeleteFinished(android.support.v4.content.Loader loader,Integer result){
		destroyLoader(loader.getId());
		if (result > 0) {
			NotificationManager mgr = (NotificationManager) getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			if(currentTask!=null) {
				// The notification is cancelled by tag and id, with the download URL as tag and
				// 256 as id, so only one posted under that same pair is removed.
				mgr.cancel(currentTask.downloadFileUrl, 256);
				currentTask = null;
			}
			ToastHelper.showToast(getContext(), getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT, 1);
		} else {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT, 1);
		}
	}

	private static class DeleteTaskLoader extends AsyncPresenterLoader {

		public DeleteTaskLoader(Context context, DownloadTaskListPresenter presenter) {
			super(context, presenter);
		}

		public Integer deleteTask(){
			Bundle args=getArgs();
			int result=0;
			// Without args nothing is deleted and 0 comes back, which onDeleteFinished reports as
			// a failure.
			if(args!=null) {
				FileDownloadTask task = (FileDownloadTask) args.getSerializable("task");
				result = ProcessorRegistry.getProcessor(FileDownloadProcessor.class).deleteTask(task);
			}
			return result;
		}

		@Override
		public void onLoadFinished(android.support.v4.content.Loader loader, Object object) {
			onDeleteResult(loader, ((Integer) object));
		}

		@Override
		public Object loadInBackground() {
			return deleteTask();
		}

		public void onDeleteResult(android.support.v4.content.Loader<Integer> loader,Integer result){
			// When getPresenter returns null the result is dropped.
			if(getPresenter()!=null){
				((DownloadTaskListPresenter)getPresenter()).onDeleteFinished(loader,result);
			}
		}
	}
}
