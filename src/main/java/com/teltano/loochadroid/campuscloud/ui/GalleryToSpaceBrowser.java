/*
 * Photo pager for one contact's space photos. While showAddItem is true, the pager holds one extra
 * page past the last photo. Swiping onto that page shows a progress dialog and, after a 500 ms
 * debounce, syncs the contact's space on a worker thread. When the sync returns 0 or fails,
 * handler13 jumps back to the first page with a no-photo toast. A content observer on the space
 * photo URI reloads the list through LoadPhotosTask whenever that data changes. The reload
 * replaces cacheFiles, drops the extra page and resets the adapter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public class GalleryToSpaceBrowser extends GalleryBrowser {
	private View dividerView;
	private TextView titleView;
	private View toSpaceView;
	private MediaResource chatFriend;
	private boolean showAddItem = true;
	private CustomProgressDialog progressDialog;
	/**
	 * Registered with notifyForDescendants set to true, so changes under any child of
	 * campusSpacePhotoQueryUri also fire it. Each change starts a new LoadPhotosTask.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			AppLogger.debug("GalleryToSpaceBrowser", "onChange");
			loadPhotos();
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so its messages and posted
	 * runnables run on the UI thread. Message 1 is the only one acted on.
	 */
	private Handler handler13 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				viewPager.setCurrentItem(0);
				ToastHelper.showToast(BaseApplication.getInstance(), getResources().getString(R.string.no_photo), Toast.LENGTH_SHORT);
				hideProgress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// chatFriend may be null. In that case the title keeps its layout text and the to-space
		// button does nothing.
		chatFriend = (MediaResource) getIntent().getSerializableExtra("chat_friend");
		titleView = (TextView) findViewById(R.id.id_image_title);
		if (chatFriend != null) {
			titleView.setText(chatFriend.title);
		}
		titleView.setVisibility(View.VISIBLE);
		dividerView = findViewById(R.id.id_divider_2);
		dividerView.setVisibility(View.VISIBLE);
		toSpaceView = findViewById(R.id.ic_img_tospace);
		toSpaceView.setVisibility(View.VISIBLE);
		toSpaceView.setOnClickListener(this);
		viewPager.setCurrentItem(initialIndex);
		// Registered here and removed in onDestroy, so observer-driven reloads only start while
		// this activity exists.
		getContentResolver().registerContentObserver(ContentUris2.campusSpacePhotoQueryUri, true, contentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ic_img_tospace) {
			if (chatFriend != null) {
				Intent userSpaceIntent = new Intent(GalleryToSpaceBrowser.this, ActUserSpace.class);
				userSpaceIntent.putExtra("chat_friend", chatFriend);
				startActivity(userSpaceIntent);
			}
		}else {
			super.onClick(view);
		}
	}

	@Override
	protected void updateCountText(int position) {
		if (showAddItem) {
			// An index equal to cacheFiles.size() is the extra trailing page, which has no file
			// behind it. Real photos hide the counter, and type 5 files get no download button.
			if (viewPager.getCurrentItem() == cacheFiles.size()) {// 判断切换到加号,去加载数据
				scheduleNoPhotoCheck();
			}else {
				countView.setVisibility(View.INVISIBLE);
				if (cacheFiles.get(viewPager.getCurrentItem()).getType() == 5) {
					downloadButton.setVisibility(View.GONE);
				}else {
					downloadButton.setVisibility(View.VISIBLE);
				}
				if (chatFriend != null) {
					titleView.setText(chatFriend.title);// 设置显示的title
				}
			}
		}else {
			countView.setVisibility(View.VISIBLE);
			// Without the extra page the counter is one-based: current item 2 of 7 files reads
			// "3/7".
			countView.setText(String.valueOf(viewPager.getCurrentItem() + 1) + "/" + String.valueOf(cacheFiles.size()));
			if (cacheFiles.get(viewPager.getCurrentItem()).getType() == 5) {
				downloadButton.setVisibility(View.GONE);
			}else {
				downloadButton.setVisibility(View.VISIBLE);
			}
			if (chatFriend != null) {
				titleView.setText(chatFriend.title);// 设置显示的title
			}
		}

	}

	@Override
	protected int getItemCount() {
		if (showAddItem) {
			// Returns one more page than there are files while the trailing page is enabled.
			return cacheFiles.size() + 1;
		}else {
			return cacheFiles.size();
		}
	}

	@Override
	protected SyncFileCache getCacheFile(int position) {
		// Returns null for the trailing page, which has no cached file.
		if (position >= cacheFiles.size()) {
			return null;
		}else {
			return cacheFiles.get(position);
		}
	}

	/**
	 * The dialog is built once and reused. Touching outside does not dismiss it; only hideProgress
	 * does.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(this.getResources().getString(R.string.load_more_photo));
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void setContents(final List<MContent> contents) {
		// A null or empty list leaves the current files in place. Otherwise the list is rebuilt
		// from scratch, and each entry's id is set to its own hashCode.
		if (contents != null && !contents.isEmpty()) {
			cacheFiles.clear();
			for (MContent mc : contents) {
				// Every content's base object is cast to SyncFile.
				SyncFile obj = (SyncFile) mc.getBase();
				SyncFileCache cacheFile;
				if (StringUtils.isBlank(obj.file_id)) {
					cacheFile = new SyncFileCache(obj.local_uri, obj, 0);
					cacheFile.id = cacheFile.hashCode();
				}else {
					cacheFile = new SyncFileCache(obj.local_uri, obj, 0);
					cacheFile.id = cacheFile.hashCode();
				}
				cacheFiles.add(cacheFile);
			}

		}
	}

	private void loadPhotos() {
		new LoadPhotosTask().execute();
	}

	private void scheduleNoPhotoCheck() {
		showProgress();
		if (noPhotoChecker == null) {
			noPhotoChecker = new CheckPhotosRunnable();
		}
		// The pending check is removed before reposting, so repeated visits within 500 ms lead to
		// a single sync.
		handler13.removeCallbacks(noPhotoChecker);
		handler13.postDelayed(noPhotoChecker, 500);
	}

	private CheckPhotosRunnable noPhotoChecker = null;

	private class CheckPhotosRunnable implements Runnable {

		public CheckPhotosRunnable() {

		}

		@Override
		public void run() {
			// The check is posted on handler13, but the sync runs on a worker thread. It needs chatFriend to be
			// non-null, otherwise the call throws and is treated as status -1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int status = 0;
					try {

						// Status 0 and the exception case both end in the no-photo message. Any
						// other status leaves the progress dialog open until a reload hides it.
						status = SpaceMessageProcessor3.getInstance().syncCampusSpace(BaseApplication.getInstance(), String.valueOf(0), null, String.valueOf(1603),
								chatFriend.url, String.valueOf(50));
					} catch (Exception e) {
						e.printStackTrace();
						status = -1;
					}
					if (status == 0 || status == -1) {
						handler13.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches the contact's contents off the UI thread and applies them in onPostExecute on the UI
	 * thread.
	 */
	public class LoadPhotosTask extends AsyncTask<Void, Void, List<MContent>> {

		@Override
		protected void onPostExecute(List<MContent> result) {
			applyResult(result);
		}

		protected void applyResult(List<MContent> contents) {
			super.onPostExecute(contents);
			setContents(contents);
			hideProgress();
			// After any reload the trailing page is gone, so getItemCount returns the plain file
			// count and updateCountText shows the counter.
			showAddItem = false;
			// Setting the adapter again makes the pager rebuild its pages for the new count.
			viewPager.setAdapter(adapter);
			if (!cacheFiles.isEmpty()) {
				viewPager.setCurrentItem(0);// 默认设置当前为显示第1个
			}

		}

		protected List<MContent> fetchPhotos(Void... params) {
			return SpaceMessageProcessor3.getInstance().listContentsByType(chatFriend.url);
		}

		@Override
		protected List<MContent> doInBackground(Void... params) {
			return fetchPhotos(params);
		}

	}
}
