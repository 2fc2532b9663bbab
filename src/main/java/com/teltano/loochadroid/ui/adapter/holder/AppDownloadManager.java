/*
 * Tracks a download state per URL and applies progress, visibility and button-text updates through
 * a Handler. updateStatus marks a URL as downloading. Completion and failure set it back to idle
 * only when the URL is already known, and installation also needs a known URL. Each post method
 * packs a view and one value into a DownloadMessage with what code 11, 12 or 13, and the handler
 * applies that value to the view. The handler is created with the singleton, so it runs on the
 * looper of the thread that first calls getInstance.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：应用下载进度管理器<br>
 */
public class AppDownloadManager {

	public enum DownloadStatus {
		STATUS_DOWNLOADING,
		STATUS_IDLE,
		STATUS_COMPLETE
	}
	
	private static AppDownloadManager instance = null;
	
	/**
	 * Keyed by download URL; a missing entry is read as idle.
	 */
	private Map<String,DownloadStatus> statuses = null;
	
	
	private AppDownloadManager() {
		statuses = new HashMap<String, AppDownloadManager.DownloadStatus>();
	}
	
	public static AppDownloadManager getInstance() {
		if(instance == null) {
			instance = new AppDownloadManager();
		}
		return instance;
	}
	
	/**
	 * 用于在下载的同时更新进度条和下载按钮的text
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Default dispatch runs first, then the payload is applied according to its what code,
			// and each case casts the view to the type that code expects.
			super.dispatchMessage(msg);
			DownloadMessage download = (DownloadMessage) msg.obj;
			if(download == null) return ;
			Log.d("AppDownloadManager", "msg.what is "+msg.what);
			switch (msg.what) {
			case 11:
				//更新进度条进度
				if(download.view != null) {
					ProgressBar pb = (ProgressBar) download.view;
					pb.setProgress(download.progress);
				}
				break;
			case 12:
				//显示或隐藏控件
				if(download.view != null) {
					View view = download.view;
					view.setVisibility(download.visibility);
				}
				break;
			case 13:
				if(download.view != null) {
					Button button = (Button) download.view;
					button.setText(download.text);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void updateStatus(String url,int progress) {
		// A new URL is stored as idle; any progress other than 100 then marks it downloading. So
		// progress 40 gives DOWNLOADING, and a later 100 leaves it unchanged until completion.
		DownloadStatus status = statuses.get(url);
		if(status == null) {
			status = DownloadStatus.STATUS_IDLE;
			statuses.put(url, status);
		}
		if(progress!=100) {
			status = DownloadStatus.STATUS_DOWNLOADING;
			statuses.put(url, status);
		}
	}
	
	public void onDownloadComplete(Context context,String url,File file,boolean install) {
		Log.d("AppDownloadManager", "download complete");
		DownloadStatus status = statuses.get(url);
		if(status != null) {
			// The status is set to idle before installApk runs, and idle is non-null, so
			// installApk's check still passes for this URL.
			status = DownloadStatus.STATUS_IDLE;
			statuses.put(url, status);
			//下载完成安装
			if(install) {
				installApk(context, url, file);
			}
		}
	}
	
	public void onDownloadFail(String url) {
		Log.d("AppDownloadManager", "download fail");
		DownloadStatus status = statuses.get(url);
		if(status != null) {
			status = DownloadStatus.STATUS_IDLE;
			statuses.put(url, status);
		}
	}
	
	public DownloadStatus getStatus(String id) {
		// Unknown ids report idle but are not stored.
		DownloadStatus status = statuses.get(id);
		if(status == null) {
			status = DownloadStatus.STATUS_IDLE;
		}
		return status;
	}
	
	/**
	 * 指定进度条控件，用于实时更新进度。
	 */
	public void postProgress(ProgressBar progressBar,int progress) {
		if(progressBar!=null) {
			DownloadMessage down = new DownloadMessage();
			down.view = progressBar;
			down.progress = progress;
			Message message = new Message();
			message.what = 11;
			message.obj = down;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 指定控件，隐藏或显示
	 */
	public void postVisibility(ProgressBar view,int visibility) {
		if(view!=null) {
			DownloadMessage down = new DownloadMessage();
			down.view = view;
			down.visibility = visibility;
			Message message = new Message();
			message.what = 12;
			message.obj = down;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 指定更新哪个按钮，以及更新的text
	 */
	public void postButtonText(Button button,String text) {
		if(button!=null) {
			DownloadMessage down = new DownloadMessage();
			down.view = button;
			down.text = text;
			Message message = new Message();
			message.what = 13;
			message.obj = down;
			handler.sendMessage(message);
		}
	}
	
	public void installApk(Context context,String url,File file) {
		DownloadStatus status = statuses.get(url);
		if(status != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Opens the file with the package-archive MIME type, and a new task is required
			// because the context need not be an activity.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	
	static class DownloadMessage {
		
		View view;
		
		int progress = 0;
		
		String text = "";
		
		/**
		 * Fields a post method does not set keep these defaults.
		 */
		int visibility = View.GONE;
		
	}
}
