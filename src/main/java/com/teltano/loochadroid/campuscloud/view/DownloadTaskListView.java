/*
 * Declares a MessageView with one method, which displays a whole list of FileDownloadTask objects.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface DownloadTaskListView extends MessageView{

	public void showDownloadTasks(List<FileDownloadTask> list);
}
