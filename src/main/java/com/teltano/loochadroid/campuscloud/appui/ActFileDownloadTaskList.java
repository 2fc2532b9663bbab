/*
 * Download manager screen: DownloadTaskListPresenter supplies the tasks through showDownloadTasks,
 * and DownloadTaskAdapter renders them. Each newly created row has its own TaskDownloadPresenter,
 * which is registered under the screen's presenter, started, and given the adapter as its
 * listener, so a finished download refreshes the list. A long press opens an options dialog with a
 * delete entry that carries the row's task. onItemSelected with the delete id passes that task to
 * onTaskUpdated.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.DownloadPresenter;
import com.teltano.loochadroid.campuscloud.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.presenter.TaskDownloadPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.DownloadTaskListPresenter;
import com.teltano.loochadroid.campuscloud.view.DownloadProgressView;
import com.teltano.loochadroid.campuscloud.view.DownloadTaskListView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.ui.view.DownloadItemView;

import java.util.List;

public class ActFileDownloadTaskList extends SlidingContentActivity<DownloadTaskPresenter<DownloadTaskListView>> implements DownloadTaskListView {
	private ListView taskList;
	private DownloadTaskAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_file_download_task_list);
		setTitleResId(R.string.download_management);
		taskList = (ListView) findViewById(R.id.id_list);
		adapter = new DownloadTaskAdapter(this);
		taskList.setAdapter(adapter);

		// getView calls getPresenter when it creates rows, so the presenter has to be set here.
		setPresenter(new DownloadTaskListPresenter());
	}

	@Override
	public void onItemSelected(int id, Object object) {
		// Other ids are ignored; the object is the FileDownloadTask that the long-pressed row
		// carried.
		if (id == R.id.delete) {
			getPresenter().onTaskUpdated((FileDownloadTask) object);
		}
	}

	@Override
	public void showDownloadTasks(List<FileDownloadTask> list) {
		adapter.setTasks(list);
	}

	private class DownloadTaskAdapter extends BaseAdapter implements View.OnLongClickListener, DownloadPresenter.DownloadListener2 {
		private List<FileDownloadTask> tasks;
		private Context context;

		private DownloadTaskAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the given list; null gives zero rows.
		 */
		public void setTasks(List<FileDownloadTask> tasks) {
			this.tasks = tasks;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tasks == null ? 0 : tasks.size();
		}

		@Override
		public Object getItem(int location) {
			// No item data or ids are exposed here; each row carries its task in its view tag
			// instead.
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only new rows register and start a presenter; recycled rows keep theirs, so one
			// sub-presenter is added per row view created.
			if (view == null) {
				DownloadItemView itemView = new DownloadItemView(context);
				itemView.setBackgroundResource(R.drawable.bg_commend_item);
				TaskDownloadPresenter<Context, DownloadProgressView> downloadPresenter = (TaskDownloadPresenter) itemView.getPresenter();
				getPresenter().addSubPresenter(downloadPresenter);
				downloadPresenter.setListener(this);
				downloadPresenter.onStart();
				itemView.setOnLongClickListener(this);
				view = itemView;
			}

			FileDownloadTask task = tasks.get(position);
			TaskDownloadPresenter<Context, DownloadProgressView> taskDownloadPresenter = (TaskDownloadPresenter) ((DownloadItemView) view).getPresenter();
			// A task is added only when the row's presenter has none or a different one by
			// equalsTo, so rebinding the same task leaves its download alone.
			if (taskDownloadPresenter.getTask() == null || !taskDownloadPresenter.getTask().equalsTo(task)) {
				taskDownloadPresenter.addTask(task);
			}
			// onLongClick reads this tag to know which task to offer for deletion.
			view.setTag(R.id.child, task);
			return view;
		}

		@Override
		public void onStatusChanged(FileDownload.Status status) {
			// Only FINISH triggers a refresh; other status changes are left to the row views.
			if (status == FileDownload.Status.FINISH) {
				notifyDataSetChanged();
			}
		}

		@Override
		public boolean onLongClick(View view) {
			Object object = view.getTag(R.id.child);
			if (object != null) {
				// Builds the dialog in order: reset, title, a delete entry carrying the task, then
				// show. Returning true consumes the long press, while a row without a task returns
				// false.
				ActFileDownloadTaskList.this.resetProgressDialog();
				ActFileDownloadTaskList.this.showProgressDialog(ActFileDownloadTaskList.this.getString(R.string.operations));
				ActFileDownloadTaskList.this.showProgressDialog(R.id.delete, ActFileDownloadTaskList.this.getString(R.string.delete), object);
				ActFileDownloadTaskList.this.showLoadingDialog();
				return true;
			}
			return false;
		}
	}
}
