/*
 * A swipeable full-screen image gallery that shows either cached file records (sourceMode 0, extra
 * "cacheFileList") or plain image URLs (sourceMode 1, extra "photoUrlList"). PhotoPagerAdapter
 * inflates one page per position and loads its picture. In mode 0, entries of type 5 get a play
 * overlay that opens ActVideoPlayer. After each pager update a posted runnable refreshes the
 * "current/total" counter and the download button. Download copies the current cached file into
 * saveDirectory through a SaveImageTask, tracked in saveTasks so repeat presses only show a toast.
 * Tapping a page toggles the title and foot bars.
 */
package com.teltano.loochadroid.media;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoadableGalleryImageView;
import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * photoUrl类型的传递过来的参数为ArrayList<String>,value为大图uri key为
 * photoUrlList cacheFileList
 * 
 */
public class GalleryBrowser extends LegacyBaseActivity implements View.OnClickListener {

	private static final String TAG = GalleryBrowser.class.getSimpleName();
	protected ViewPager viewPager; // 页卡内容
	protected PhotoPagerAdapter adapter;
	/**
	 * At most one of cacheFiles and photoUrls is filled from the intent, chosen by sourceMode.
	 */
	protected ArrayList<SyncFileCache> cacheFiles = null;
	protected ArrayList<String> photoUrls = null;
	protected int initialIndex = 0;
	protected int currentPosition = 0;

	// 本地缓存目录
	public static final String saveDirectory = LoochaSettings.photoDir;

	private Handler handler = new Handler();
	/**
	 * Created lazily on the first save, keyed by the source path passed to startSaveImage, and
	 * emptied in onDestroy.
	 */
	protected Map<String, SaveImageTask> saveTasks;

	protected TextView countView;
	/**
	 * If the intent carries neither list, this stays 0 with cacheFiles null, so getItemCount
	 * returns 0 and the pager is empty.
	 */
	private int sourceMode; // 0:local 1:remote
	private boolean downloadEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showLoading only supplies the layout id, so a subclass can swap the layout by overriding
		// it.
		setContentView(showLoading());
		Intent intent = getIntent();
		if (intent.hasExtra("cacheFileList")) {
			cacheFiles = (ArrayList<SyncFileCache>) intent.getSerializableExtra("cacheFileList");
			sourceMode = 0;
		} else if (intent.hasExtra("photoUrlList")) {
			photoUrls = intent.getStringArrayListExtra("photoUrlList");
			sourceMode = 1;
		}
		initialIndex = intent.getIntExtra("pic_index", 0);
		// Downloading is allowed unless the caller passes false.
		downloadEnabled = intent.getBooleanExtra("download_flag", true);
		// initViews reads downloadEnabled and initialIndex, so both must be read from the intent
		// before this call.
		initViews();
		overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
		initStatusBar();
	}

	@Override
	protected View getStatusBarPaddingView() {
		return findViewById(R.id.id_image_titlebar);
	}

	protected int showLoading() {
		return R.layout.layout_image_pager;
	}

	protected View downloadButton;
	private View titleBar;
	private View footBar;
	View backButton;

	protected void initViews() {
		titleBar = findViewById(R.id.id_image_titlebar);
		footBar = findViewById(R.id.id_image_footbar);
		backButton = findViewById(R.id.id_go_back);
		downloadButton = findViewById(R.id.ic_img_download);
		downloadButton.setVisibility(downloadEnabled ? View.VISIBLE : View.GONE);
		countView = (TextView) findViewById(R.id.id_image_count);
		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new PhotoPagerAdapter();
		adapter.setItemClickListener(this);
		viewPager.setAdapter(adapter);
		// The starting index is applied after the adapter is set, when the pager knows its page
		// count.
		viewPager.setCurrentItem(initialIndex);
		setClickListeners(backButton, downloadButton);
	}

	protected void setClickListeners(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	protected SyncFileCache getCacheFile(int position) {
		SyncFileCache fileCache = cacheFiles.get(position);
		return fileCache;
	}

	private String getPhotoUrl(int position) {
		return photoUrls.get(position);
	}

	protected int getItemCount() {
		if (sourceMode == 0) {
			if (cacheFiles != null) {
				return cacheFiles.size();
			} else {
				return 0;
			}
		} else if (sourceMode == 1) {
			if (photoUrls != null) {
				return photoUrls.size();
			} else {
				return 0;
			}
		}
		return 0;
	}

	protected void updateCountText(int imageCount) {
		try {
			// Example: on page 2 of 7 the text is "2/7", with only "2" enlarged 1.6x and coloured
			// white. The span length is current.length(), so in "10/12" both digits of "10" are
			// styled.
			if (imageCount == 0) {
				countView.setText("");
			} else {
				String current = String.valueOf(viewPager.getCurrentItem() + 1);

				/* 设置部分文字颜色 */
				SpannableString spanString = new SpannableString(current + "/" + imageCount);
				RelativeSizeSpan sizespan = new RelativeSizeSpan(1.6f);
				spanString.setSpan(sizespan, 0, current.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, current.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				countView.setText(spanString);
			}
			// Mode 0 entries of type 5 hide the download button; other entries show it again only
			// if downloading is enabled. Any exception in this method, for example from a missing
			// list, is printed and swallowed.
			if( sourceMode == 0){
				if (cacheFiles.get(viewPager.getCurrentItem()).getType() == 5) {
					downloadButton.setVisibility(View.GONE);
				} else if(downloadEnabled){
					downloadButton.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the map reference is dropped here; the tasks themselves reach the activity only
		// through a WeakReference.
		if (saveTasks != null) {
			saveTasks.clear();
			saveTasks = null;
		}
		if (viewPager != null) {
			viewPager.destroyDrawingCache();
			viewPager = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the close animation replaces the default exit transition.
		overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_go_back) {
			finish();
		} else if (v.getId() == R.id.ic_img_download) {
			// The current page's image view is found by the Integer position tag set in
			// instantiateItem. Saving proceeds only when that view already has a drawable.
			BitmapDrawable bd = (BitmapDrawable) ((LoadableGalleryImageView) viewPager.findViewWithTag(viewPager.getCurrentItem())).getDrawable();
			if (bd != null) {
				int position = viewPager.getCurrentItem();
				String localUri, filename;
				if (sourceMode == 0) {
					SyncFileCache cache = cacheFiles.get(position);
					localUri = cache.localUri;
					if (!isSaveTaskRunning(localUri)) {
						// A record with fileId "-1" whose localUri exists on disk is copied from
						// that local file; any other record is copied from the cache path derived
						// from its URI.
						if ("-1".equals(cache.fileId) && localUri != null && new File(localUri).exists()){
							filename = localUri;
						}else {
							filename = FileUtils.getCacheFilePath(cache.getUri());
						}
						// The saved file takes its name from localUri when set, otherwise from the
						// source path.
						startSaveImage(new File(localUri != null ? localUri : filename).getName(), filename);
					}
				}

			}
		} else {
			// Any other click, including taps on page images forwarded by the adapter, flips the
			// title bar and the foot bar independently.
			if (titleBar.getVisibility() != View.VISIBLE) {
				titleBar.setVisibility(View.VISIBLE);
			} else {
				titleBar.setVisibility(View.GONE);
			}
			if (footBar.getVisibility() != View.VISIBLE) {
				footBar.setVisibility(View.VISIBLE);
			} else {
				footBar.setVisibility(View.GONE);
			}
		}
	}

	private boolean isSaveTaskRunning(String filename) {
		if (saveTasks == null)
			return false;
		SaveImageTask task = saveTasks.get(filename);
		// A task counts as running while it has not finished, or once it has finished with a
		// successful save. Failed tasks are removed from the map by cancelSaveImage, which allows
		// a retry.
		return task != null && (task.getStatus() != BaseAsyncTask.Status.FINISHED || task.isSaved());
	}

	private void startSaveImage(String fileName, String savePath) {
		if (saveTasks == null) {
			saveTasks = new HashMap<String, SaveImageTask>();
		}
		// The first request for a path starts a task. A repeat request only shows a toast:
		// "saving" while the task runs, "finished" once it is done.
		if (!saveTasks.containsKey(savePath)) {
			SaveImageTask task = new SaveImageTask(GalleryBrowser.this, fileName, savePath);
			task.execute(1, new String[0]);
			saveTasks.put(savePath, task);
		} else {
			SaveImageTask task = saveTasks.get(savePath);
			int val = R.string.toast_save_image_ing;
			if (task.getStatus() == BaseAsyncTask.Status.FINISHED) {
				val = R.string.toast_save_image_finish;
			}
			AppHelper.showToastWithType(BaseApplication.getInstance().getString(val), 0,1);
		}
	}

	/**
	 * Removes the entry even when no task was found, so a later press for the same path starts a
	 * new task.
	 */
	private void cancelSaveImage(String savePath) {
		if (saveTasks != null) {
			SaveImageTask task = saveTasks.remove(savePath);
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	public class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Holds the most recently instantiated page, which may be a neighbour preloaded by the
		 * pager rather than the page on screen. destroyItem stops that view's progress bar, not
		 * necessarily the one of the destroyed page.
		 */
		LoadableGalleryImageView currentImageView;
		private LayoutInflater inflater;
		private View.OnClickListener itemClickListener;

		PhotoPagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			if (currentImageView != null) {
				if (currentImageView.getmWaterFallProgressBar() != null) {
					currentImageView.getmWaterFallProgressBar().stop();
				}
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Set on every instantiation, so it tracks the last page built, not the visible one.
			currentPosition = position;
			View itemView = inflater.inflate(R.layout.item_pager_image, null);
			currentImageView = (LoadableGalleryImageView) itemView.findViewById(R.id.image);
			currentImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					itemClickListener.onClick(view);
				}
			});
			// This tag is what onClick's findViewWithTag uses to locate the current page.
			currentImageView.setTag(position);

			if (sourceMode == 0) {
				ImageButton videoButton = (ImageButton) itemView.findViewById(R.id.playing);
				SyncFileCache cacheFile = getCacheFile(position);
				// A null record still gets an empty page added, so the pager's page count stays
				// consistent.
				if (cacheFile == null) {
					((ViewPager) container).addView(itemView, 0);
					return itemView;
				}
				if (!StringUtils.isBlank(cacheFile.localUri)) {
					File f = new File(cacheFile.localUri);
				}
				if (downloadEnabled)
					downloadButton.setVisibility(View.VISIBLE);
				String rawUri = cacheFile.getUri();
				String uri = cacheFile.getSubUri();
				if (cacheFile.getType() == 5) {
					downloadButton.setVisibility(View.GONE);
					if (!StringUtils.isBlank(cacheFile.getSubUri()))
						currentImageView.load(cacheFile.getSubUri());
					else
						currentImageView.load(cacheFile.localUri);
					videoButton.setBackgroundResource(R.drawable.videooverlay);
					videoButton.setTag(R.id.text, rawUri);
					videoButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String rawUri = (String) v.getTag(R.id.text);
							try {
								Intent intent = new Intent(GalleryBrowser.this, ActVideoPlayer.class);
								intent.setDataAndType(Uri.parse(rawUri), "video/*");
								startActivity(intent);
							} catch (ActivityNotFoundException exception) {
								AppHelper.showToastWithType(getApplicationContext().getString(R.string.video_err), 0,1);
							}
						}
					});
					videoButton.setVisibility(View.VISIBLE);
				} else if (!StringUtils.isBlank(rawUri) ) {
					currentImageView.loadImage(rawUri, uri);
				}else {
					currentImageView.load(cacheFile.localUri);
				}
			} else if (sourceMode == 1) {
				downloadButton.setVisibility(View.GONE);
				String url = getPhotoUrl(position);
				currentImageView.load(url);
			}
			((ViewPager) container).addView(itemView, 0);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		public void setItemClickListener(View.OnClickListener clickListener) {
			itemClickListener = clickListener;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on a data-set change instead of
			// reusing old views.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Posted to the handler so the counter reads getCurrentItem after the pager has
			// finished its update pass.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					updateCountText(getCount());
				}
			});
		}

	}

	public static class SaveImageTask extends
			BaseAsyncTask<String, Integer, Integer> {
		/**
		 * A weak reference, so a pending save does not keep a destroyed activity in memory.
		 * Callbacks are skipped once the activity has been collected.
		 */
		private WeakReference<GalleryBrowser> browserRef;
		private boolean saved = false;
		private String savePath;
		private String fileName = "";

		public SaveImageTask(GalleryBrowser browser, String fileName,
				String savePath) {
			browserRef = new WeakReference<GalleryBrowser>(browser);
			this.fileName = fileName;
			this.savePath = savePath;
		}

		public boolean isSaved() {
			return saved;
		}

		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground(String... params) {
			int result;
			try {
				File cache = new File(savePath);
				File file = new File(saveDirectory, fileName);
				// Nothing is written when the source is missing; the result check below repeats
				// the existence test to return -1.
				if (cache.exists()) {
					FileUtils.copyFile(cache, file);
					// Non-video files get a .jpg extension
					File zoomFile = null;
					// Files not of type 3 have their extension replaced with .jpg, for example
					// ".../a.png" becomes ".../a.jpg". A name without a dot gets ".jpg" appended.
					if (FileUtils.getFileType(file.getPath()) != 3) {
						int index = file.getPath().lastIndexOf('.') ;
						String partName = index==-1?file.getPath():file.getPath().substring(0, index);
						zoomFile = new File(partName + ".jpg");
						file.renameTo(zoomFile);
					} else {
						zoomFile = file;
					}
					// The scan registers the saved file with the media store so galleries see it.
					// API levels above 7 use MediaScannerConnection; older ones send the scan
					// broadcast.
					if (android.os.Build.VERSION.SDK_INT > 7) {
						MediaScannerConnection.scanFile(
								BaseApplication.getInstance(),
								new String[] { zoomFile.getAbsolutePath() },
								null, null);
					} else {
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(zoomFile);
						mediaScanIntent.setData(contentUri);
						BaseApplication.getInstance().sendBroadcast(
								mediaScanIntent);
					}
				}
				// The result is -1 when the source file does not exist, in which case nothing
				// was copied.
				result = cache.exists() ? 1 : -1;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// -1 and -2 remove the task from the map and pick a failure message. Any other value
			// marks the task as saved, which makes isSaveTaskRunning report true for later
			// presses.
			int val = R.string.toast_save_image_success;
			switch (result) {
			case -1:
				if (browserRef != null && browserRef.get() != null) {
					browserRef.get().cancelSaveImage(savePath);
				}
				val = R.string.toast_save_image_fail;
				break;
			case -2:
				if (browserRef != null && browserRef.get() != null) {
					browserRef.get().cancelSaveImage(savePath);
				}
				val = R.string.sdcard_err;
				break;
			default:
				saved = true;
				break;
			}
			AppHelper.showToastWithType(BaseApplication.getInstance().getString(val), 0, 1);
		}
	}

	public String getFileNameFromUrl(String url) {
		if (StringUtils.isBlank(url))
			return null;
		int index = url.lastIndexOf("/");
		String fileName = null;
		if (index != -1) {
			fileName = url.substring(index + 1);
		} else {
			fileName = String.valueOf(url.hashCode());
		}
		return fileName;
	}
}
