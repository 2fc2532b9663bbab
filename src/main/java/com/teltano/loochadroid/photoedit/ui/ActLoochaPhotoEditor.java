/*
 * Lets the user pick images from an in-app browser or the camera, or pick or record a single
 * video, then edit each image and return the resulting file paths to the caller through setResult.
 * readIntent fixes the mode fields (selectMedia, photoWay, photoMulti, cropX/cropY) before
 * initViews builds the layout from them. onResume opens the source once, and onActivityResult
 * feeds the returned paths into imagePicks. refreshPreview loads imagePicks[currentPosition] into
 * the CropImageView, where crops, rotations, filters and the quality flag are applied.
 * SaveImageTask writes an edit into that pick's savedPath, and ProcessImagesTask compresses every
 * pick before finishWithResults; all background tasks share one progress dialog.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.filter.IFilterFactory;
import com.teltano.loochadroid.photoedit.filter.IImageFilter;
import com.teltano.loochadroid.photoedit.filter.Image;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.ui.controls.download.LoadableThumbView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.CropImageView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.DexLoader;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActLoochaPhotoEditor extends LegacyBaseActivity implements View.OnClickListener {

	private View backButton, cropButton, rotationButton, applyButton;
	private TextView albumButton, filterButton;
	private TextView qualityButton;
	private View confirmButton;
	private View imagesArea, galleryArea;
	private GridView galleryImageGrid, filterGrid;
	private CropImageView cropImageView;

	/**
	 * Last list returned by the image browser; saved under "select_image_list" and, on restore,
	 * either turned into a video thumbnail (selectMedia 1) or re-added only when imagePicks came
	 * back empty.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * Working list of picks; its order is the thumbnail grid order, currentPosition indexes into
	 * it, and equality by path makes appendPaths drop duplicates.
	 */
	private ArrayList<ImagePick> imagePicks;
	private ImagePickAdapter imageAdapter;
	private ImageFilterAdapter filterAdapter;

	/**
	 * 1 selects the video flow (VideoThumbTask, ACTION_VIDEO_CAPTURE); any other value runs the
	 * image flow.
	 */
	private int selectMedia = 0;
	private long videoLimit = 1000000000; // 1G
	/**
	 * 0 opens the image browser and 1 the camera in openSource; other values make openSource do
	 * nothing.
	 */
	private int photoWay = 0;
	/**
	 * 1 means single-image mode (list replaced on each add, thumbnail strip hidden), -1 means no
	 * limit, and a value above 1 is the maximum count checked in openImageBrowser.
	 */
	private int photoMulti = 1;
	/**
	 * cropX and cropY give a fixed aspect ratio only when both are positive (isCropFixed);
	 * readIntent resets them to -1 whenever photoMulti is not 1.
	 */
	private int cropX = -1;
	private int cropY = -1;
	/**
	 * Index of the pick shown in the crop view; refreshPreview clamps it to the last index after
	 * removals.
	 */
	private int currentPosition = 0;
	/**
	 * Set in openCamera before the capture starts and saved in the instance state, so a capture
	 * result can still be read after the activity is recreated; cleared once ITEM_CAMERA is
	 * handled.
	 */
	private File tempFile;// 拍照临时存放文件

	private CustomDialog dialog7;
	private CustomProgressDialog progressDialog;

	/**
	 * True only on a fresh launch without an edit path; onResume then opens the source exactly
	 * once.
	 */
	private boolean firstStart = true;// 第一次打开
	private boolean noGif = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.debug("SELECTIMAGELIST", "onCreate");
		// A non-null bundle means the activity is being recreated, so the source must not be
		// reopened automatically.
		if (savedInstanceState != null)
			firstStart = false;
		imagePicks = new ArrayList<ImagePick>();
		// readIntent runs before initViews because initViews reads photoMulti, cropX/cropY,
		// photoWay and any pick added for an edit path.
		readIntent();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_photo_editor);
		initViews();

		AppLogger.debug("SELECTIMAGELIST", "onCreate first start: ", firstStart);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each key written here is read back in onRestoreInstanceState; a new field needs both
		// sides.
		outState.putInt("_select_media", selectMedia);
		outState.putLong("_video_limit", videoLimit);
		outState.putInt("_photo_way", photoWay);
		outState.putInt("_photo_multi", photoMulti);
		outState.putInt("_photo_crop_x", cropX);
		outState.putInt("_photo_crop_y", cropY);
		outState.putBoolean("_photo_no_gif", noGif);
		// ImagePick is Parcelable, so each pick keeps its savedPath and compressed flag across
		// recreation.
		outState.putParcelableArrayList("image_list", imagePicks);
		outState.putInt("current_position", currentPosition);
		outState.putSerializable("temp_file", tempFile);
		if (selectedPaths != null) {
			AppLogger.debug("SELECTIMAGELIST", "onSaveInstanceState and list is not null ");
			outState.putStringArrayList("select_image_list", selectedPaths);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so cropImageView and the adapters already exist when the restored
		// list is shown.
		super.onRestoreInstanceState(savedInstanceState);
		selectMedia = savedInstanceState.getInt("_select_media", 0);
		videoLimit = savedInstanceState.getLong("_video_limit", 1000000000);
		photoWay = savedInstanceState.getInt("_photo_way", 0);
		photoMulti = savedInstanceState.getInt("_photo_multi", 1);
		cropX = savedInstanceState.getInt("_photo_crop_x", -1);
		cropY = savedInstanceState.getInt("_photo_crop_y", -1);
		noGif = savedInstanceState.getBoolean("_photo_no_gif", true);
		imagePicks = savedInstanceState.getParcelableArrayList("image_list");
		currentPosition = savedInstanceState.getInt("current_position");
		tempFile = (File) savedInstanceState.getSerializable("temp_file");
		firstStart = false;
		updateGalleryLayout();
		// A surviving tempFile means a photo was being taken when the activity was recreated; it
		// is compressed and added the same way as in the ITEM_CAMERA branch.
		if (tempFile != null && tempFile.exists()) {
			try {
				// The image is resized to the crop view's maximum needed width; on
				// OutOfMemoryError the memory cache is cleared and the file is still added.
				int size = cropImageView.getMaxRequiredWidth();
				FileUtils.compressImageAndScan(this, tempFile, size);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				DownloadManager4.getInstance().clearMemoryCache();
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(tempFile.getPath());
			addImages(list);
		} else
			refreshPreview();

		ArrayList<String> selectList = savedInstanceState.getStringArrayList("select_image_list");
		if (selectList != null && !selectList.isEmpty()) {
			AppLogger.debug("SELECTIMAGELIST", "onRestoreInstanceState and list is not null ");
			if (selectMedia == 1) {
				new VideoThumbTask(this).execute(selectList.size() > 0 ? selectList.get(0) : null);
			} else {
				// Adds the browser's paths only when no picks were restored, so a list already
				// rebuilt from "image_list" is kept as it is.
				if (selectList != null && !selectList.isEmpty() && imagePicks.isEmpty()) {
					addImages(selectList);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.debug("SELECTIMAGELIST", "onResume first start: ", firstStart);
		// Clearing the flag after the first call stops the browser or camera from reopening each
		// time the user returns from it.
		if (firstStart) {
			openSource();
			firstStart = false;
		}
	}

	/**
	 * 读取传参数
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			selectMedia = intent.getIntExtra("_select_media", 0);
			photoWay = intent.getIntExtra("_photo_way", 0);
			cropX = intent.getIntExtra("_photo_crop_x", -1);
			cropY = intent.getIntExtra("_photo_crop_y", -1);
			noGif = intent.getBooleanExtra("_photo_no_gif", false);
			String editPath = intent.getStringExtra("_photo_edit");
			// Branch order decides photoMulti: video, then an edit path, then camera or fixed
			// crop, then the "_photo_multi" extra; e.g. photoWay 0, no crop, boolean extra true
			// gives -1.
			if (selectMedia == 1) {
				this.photoMulti = 1;
			} else if (!TextUtils.isEmpty(editPath)) {
				// An edit path starts the editor on that one image and clears firstStart, so no
				// browser or camera opens.
				imagePicks.add(new ImagePick(editPath));
				this.photoMulti = 1;
				firstStart = false;
			} else if (this.photoWay == 1 || isCropFixed()) {
				photoMulti = 1;
			} else {
				// "_photo_multi" may arrive as a boolean or an int; getBooleanExtra returns its
				// default for an int extra, so the int read follows, e.g. an int 9 gives
				// photoMulti 9.
				if (intent.getBooleanExtra("_photo_multi", false)) {
					photoMulti = -1;
				} else {
					photoMulti = intent.getIntExtra("_photo_multi", 1);
				}
			}
		}
		// Cropping is only kept in single mode; e.g. photoMulti 3 with cropX 1 and cropY 1 ends
		// with both at -1.
		if (photoMulti != 1) {
			cropX = -1;
			cropY = -1;
		}
	}

	/**
	 * 初始化时选择图片来源
	 */
	private void openSource() {
		if (photoWay == 0)
			openImageBrowser();
		else if (photoWay == 1)
			openCamera();
	}

	private void initViews() {
		backButton = findViewById(R.id.id_editor_back);
		cropButton = findViewById(R.id.id_editor_crop);
		rotationButton = findViewById(R.id.id_editor_rotation);
		applyButton = findViewById(R.id.id_editor_apply);
		albumButton = (TextView) findViewById(R.id.id_editor_album);
		filterButton = (TextView) findViewById(R.id.id_editor_filter);
		confirmButton = findViewById(R.id.id_editor_confirm);

		imagesArea = findViewById(R.id.id_editor_images_area);
		galleryImageGrid = (GridView) findViewById(R.id.id_editor_gallery_image);
		cropImageView = (CropImageView) findViewById(R.id.id_editor_crop_view);

		galleryArea = findViewById(R.id.id_editor_gallery_area);
		filterGrid = (GridView) findViewById(R.id.id_editor_gallery_filter);

		qualityButton = (TextView) findViewById(R.id.id_editor_quality);

		// setClickListeners skips null views, and the quality button is wired separately on the
		// next line.
		setClickListeners(backButton, cropButton, rotationButton, applyButton, albumButton, filterButton, confirmButton);
		qualityButton.setOnClickListener(this);
		cropImageView.setOnImageEditListener(new CropImageView.OnImageEditListener() {

			@Override
			public void onModeChanged(int status) {
				boolean btnShow = true;
				// Mode status 1 hides the tools and the filter panel and turns off cropping; any
				// other status shows the filter panel and the tools again.
				if (status == 1) {
					btnShow = false;
					cropImageView.setCropEnabled(false);
					setFilterPanelVisible(false);
				} else
					setFilterPanelVisible(true);
				setToolsVisible(btnShow);
			}

			@Override
			public void onEditStateChanged(int status) {
				updateApplyButton(status);
			}
		});
		galleryImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// With a nonzero crop-view mode the old pick is offered for saving with type 2;
				// currentPosition moves at once, so the refresh after saving or cancelling shows
				// the newly tapped image.
				if (currentPosition != pos) {
					if (cropImageView.getMode() != 0) {
						ImagePick oldPick = imagePicks.get(currentPosition);
						confirmSave(oldPick, 2);
						currentPosition = pos;
					} else {
						currentPosition = pos;
						refreshPreview();
					}
				}
			}
		});

		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> container, View view, int pos, long id) {
				// Tapping the already highlighted filter does nothing; any other position starts
				// ApplyFilterTask for that filter index.
				if (filterAdapter != null && filterAdapter.getSelected() != pos) {
					ApplyFilterTask task = new ApplyFilterTask(ActLoochaPhotoEditor.this, pos);
					task.execute();
				}
			}
		});

		// In single mode imageAdapter stays null; code that touches it first checks photoMulti or
		// null.
		if (photoMulti == 1) {
			imagesArea.setVisibility(View.GONE);// 不用显示图片缩略图
		} else {
			imagesArea.setVisibility(View.VISIBLE);// 显示图片缩略图
			imageAdapter = new ImagePickAdapter();
			galleryImageGrid.setAdapter(imageAdapter);
			updateGalleryLayout();
		}

		filterAdapter = new ImageFilterAdapter(this);
		// Column count equals item count and width is count times item spacing, so the grid lays
		// out as one horizontal row; e.g. 8 filters give 8 columns.
		filterGrid.setNumColumns(filterAdapter.getCount());
		filterGrid.setAdapter(filterAdapter);
		// 计算过滤器总宽度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterGrid.getLayoutParams();
		params.width = filterAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.photo_editor_gallery_item_space);
		filterGrid.setLayoutParams(params);
		setFilterPanelVisible(true);

		// A fixed ratio turns cropping on from the start and hides the crop button, so it cannot
		// be switched off; setToolsVisible also leaves that button hidden.
		if (isCropFixed()) {
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(cropX, cropY);
			cropImageView.setCropEnabled(true);
			cropButton.setVisibility(View.GONE);
		} else
			cropImageView.setCropEnabled(false);

		if (photoWay == 1) {
			albumButton.setText(R.string.image_edit_camera);
			albumButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pe_camera, 0, 0, 0);
		}
		// Only the edit-path case has a pick at this point; other picks arrive later through
		// onActivityResult.
		if (!imagePicks.isEmpty())
			refreshPreview();
	}

	protected void setClickListeners(View... views) {
		for (View v : views) {
			if (v != null)
				v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_editor_quality) {
			// Toggles the current pick's compressed flag; while it is true, compressForUpload
			// leaves that pick's file untouched when the user confirms.
			if (!imagePicks.isEmpty()) {
				ImagePick pick = imagePicks.get(currentPosition);
				pick.compressed = !pick.compressed;
				updateQualityIcon(pick.compressed);
				cropImageView.setCropEnabled(false);
				setFilterPanelVisible(false);
			}
		} else if (v.getId() == R.id.id_editor_back) {
			finish();
		} else if (v.getId() == R.id.id_editor_crop) {
			if (!imagePicks.isEmpty()) {
				// Entering crop mode clears the compressed flag, so the cropped result is
				// compressed again on confirm.
				ImagePick pick = imagePicks.get(currentPosition);
				pick.compressed = false;
				updateQualityIcon(pick.compressed);
				cropImageView.setCropEnabled(!cropImageView.isCropEnabled());
				setFilterPanelVisible(false);
			}
		} else if (v.getId() == R.id.id_editor_rotation) {
			if (!imagePicks.isEmpty() && cropImageView != null) {
				cropImageView.rotate(90);
			}
		} else if (v.getId() == R.id.id_editor_apply) {
			// Apply only acts while the crop view reports a nonzero mode; type 0 means the preview
			// is just refreshed after saving.
			if (!imagePicks.isEmpty() && cropImageView.getMode() != 0)
				saveImage(imagePicks.get(currentPosition), 0);
		} else if (v.getId() == R.id.id_editor_album) {
			openSource();
		} else if (v.getId() == R.id.id_editor_filter) {
			setFilterPanelVisible(galleryArea.getVisibility() != View.VISIBLE);
		} else if (v.getId() == R.id.id_editor_confirm) {
			if (!imagePicks.isEmpty()) {
				// Single mode with edits saves directly (type 1 then processes and finishes);
				// multi mode with edits asks first; with no edits all picks are processed at once.
				if (photoMulti == 1 && cropImageView.getMode() != 0) {
					// 如果是单张图片，直接保存更改
					saveImage(imagePicks.get(currentPosition), 1);
				} else if (cropImageView.getMode() != 0)
					confirmSave(imagePicks.get(currentPosition), 1);
				else
				{
					ProcessImagesTask procTask = new ProcessImagesTask(this, imagePicks);
					procTask.execute();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case ITEM_ALBUM_FETCH: {
					// The image browser returns its selection under "_file_list".
					selectedPaths = data.getStringArrayListExtra("_file_list");
					// 打开视频文件
					if (selectMedia == 1) {
						new VideoThumbTask(this).execute(selectedPaths.size() > 0 ? selectedPaths.get(0) : null);
					} else {
						if (selectedPaths != null && !selectedPaths.isEmpty()) {
							addImages(selectedPaths);
						}
					}
					break;
				}

				case ITEM_CAMERA:
					// When the expected output file is absent, the path is taken from the URI the
					// camera returned, if any.
					if (tempFile == null || !tempFile.exists()) {
						if (data != null && data.getData() != null) {// 从MediaStore中取得临时文件地址
							String path = PhotoPicker.getPathFromUri(data.getData());
							if (!TextUtils.isEmpty(path)) {
								tempFile = new File(path);
							}
						}
					}
					//tempFile是否存在
					if (tempFile != null && tempFile.exists()) {
						try {
							int size = cropImageView.getMaxRequiredWidth();
							FileUtils.compressImageAndScan(this, tempFile, size);
						} catch (OutOfMemoryError err) {
							err.printStackTrace();
							DownloadManager4.getInstance().clearMemoryCache();
						}
						ArrayList<String> list = new ArrayList<String>();
						list.add(tempFile.getPath());
						addImages(list);
					}
					// Reset so a later recreation does not add the same photo a second time.
					tempFile = null;
					break;

				case REQUEST_TAKE_VIDEO:
					if (data != null && data.getData() != null) {
						Uri uri = data.getData();
						String path = PhotoPicker.getPathFromUri(uri);
						// The video id is taken as the last segment of the returned content URI; a
						// non-numeric last segment makes the thumbnail from the file path instead.
						String last = uri.getLastPathSegment();
						// The video id is parsed from the last URI segment only when it is all
						// digits; e.g. a segment "1234" gives id 1234.
						if (!TextUtils.isEmpty(last) && TextUtils.isDigitsOnly(last)) {
							long id = Long.parseLong(last);
							new ResolveVideoPathTask(path, id).execute();
						} else
							new VideoThumbTask(this).execute(path);
					} else
						finishWithSingle(null, null);
					break;
			}
		} else {
			// Cancelling the browser or camera closes the editor only when nothing has been picked
			// yet.
			if (imagePicks.isEmpty())
				finish();
		}
	}

	/**
	 * 修改控制按钮可见
	 * @param visible
	 */
	private void setToolsVisible(boolean visible) {
		// With a fixed crop the crop button stays hidden regardless of visible.
		if (!isCropFixed()) {
			cropButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		rotationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Filter and quality buttons use INVISIBLE rather than GONE, so the toolbar keeps its
		// layout while they are hidden.
		filterButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		qualityButton.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
	}

	public void updateApplyButton(int mode) {
		// Single mode never shows the apply button because confirm saves directly; multi mode
		// shows it and hides the thumbnail strip while the mode is nonzero.
		if (photoMulti == 1) {
			applyButton.setVisibility(View.INVISIBLE);
		} else {
			applyButton.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
			setGalleryVisible(mode == 0);
		}
	}

	private void setGalleryVisible(boolean visible) {
		if (photoMulti != 1)
			galleryImageGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 添加新的图片
	 * @param paths
	 */
	public void addImages(List<String> paths) {
		if (paths != null && !paths.isEmpty()) {
			// Single mode replaces the current pick; multi mode appends, skipping paths already in
			// the list, then resizes the strip.
			if (photoMulti == 1) {
				imagePicks.clear();
				appendPaths(paths);
			} else {
				appendPaths(paths);
				updateGalleryLayout();
				imageAdapter.notifyDataSetChanged();
			}
			refreshPreview();
		}
	}

	/**
	 * 删除图片
	 * @param pick
	 */
	public void removeImage(ImagePick pick) {
		// remove matches by path through ImagePick.equals; refreshPreview then clamps
		// currentPosition and updates the adapter.
		if (imagePicks.remove(pick)) {
			updateGalleryLayout();
			refreshPreview();
		}
	}

	/**
	 * 添加到图片集合
	 * @param paths
	 */
	private void appendPaths(List<String> paths) {
		for (String path : paths) {
			ImagePick pick = new ImagePick(path);
			if (!imagePicks.contains(pick))
				imagePicks.add(pick);
		}
	}

	/** 修正布局 */
	@SuppressWarnings("deprecation")
	private void updateGalleryLayout() {
		// Same single-row sizing as the filter grid; e.g. 3 picks give 3 columns and a width of
		// three item spaces.
		if (photoMulti != 1) {
			galleryImageGrid.setNumColumns(imageAdapter.getCount());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) galleryImageGrid.getLayoutParams();
			params.width = imageAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.photo_editor_image_item_space);
			galleryImageGrid.setLayoutParams(params);
		}
	}

	/**
	 * 选中后刷新显示图片
	 */
	private void refreshPreview() {
		if (imagePicks != null && !imagePicks.isEmpty()) {
			// E.g. 3 picks with position 2, after one removal position becomes 1.
			if (currentPosition >= imagePicks.size())
				currentPosition = imagePicks.size() - 1;
			ImagePick pick = imagePicks.get(currentPosition);
			String path = pick.getDisplayPath();
			updateQualityIcon(pick.compressed);
			// The size label uses the original file, not the saved edit.
			String strFormat = getString(R.string.original_image) + "(" + formatSize(new File(pick.path).length()) + ")";
			qualityButton.setText(strFormat);
			cropImageView.setImagePath(path);
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
			if (filterAdapter != null) {
				// A newly shown image starts unfiltered, so the highlight returns to filter
				// position 0.
				filterAdapter.setSelected(0);
			}
		} else
			cropImageView.setImagePath(null);
	}

	/**
	 * 更新压缩图标
	 * @param selected
	 */
	private void updateQualityIcon(boolean selected) {
		qualityButton.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.ic_pe_compressed : R.drawable.ic_pe_compress, 0, 0, 0);
	}

	private String formatSize(long size) {
		// Integer division: 1,572,864 bytes is 1536 kB, shown as "1M"; 900,000 bytes shows
		// "878kB"; exactly 1024 kB is not over 1024 and shows "1024kB".
		long kb = size / 1024;
		return kb > 1024 ? kb / 1024 + "M" : kb + "kB";
	}

	public void setFilterPanelVisible(boolean selected) {
		galleryArea.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called from ApplyFilterTask.onPostExecute on success; the filtered bitmap goes to the crop
	 * view and the highlight moves to that position.
	 */
	public void applyFilterResult(Bitmap bitmap, int position) {
		if (cropImageView != null)
			cropImageView.setFilterBitmap(bitmap);
		filterAdapter.setSelected(position);
	}

	public Image getCurrentImage() {
		return cropImageView != null ? cropImageView.getBitmapImage() : null;
	}

	private boolean isCropFixed() {
		return cropX > 0 && cropY > 0;
	}

	/**
	 * 保存处理后图片
	 * @param pick
	 * @param type
	 */
	private void saveImage(ImagePick pick, int type) {
		// When the crop view returns no changed bitmap nothing happens: no progress dialog and no
		// onSaveFinished.
		Bitmap bitmap = cropImageView.getChangedImage();
		if (pick != null && bitmap != null) {
			SaveImageTask task = new SaveImageTask(this, pick, bitmap, type);
			task.execute();
		}
	}

	/** 保存完成事件处理 */
	private void onSaveFinished(int actType) {
		// Leaves edit state after every save; type 0 and 2 refresh the preview, type 1 processes
		// all picks and finishes.
		cropImageView.setCropEnabled(false);
		updateApplyButton(0);
		switch (actType) {
			case 0:
				refreshPreview();
				break;

			case 1: {
				ProcessImagesTask procTask = new ProcessImagesTask(this, imagePicks);
				procTask.execute();
				break;
			}

			case 2:
				refreshPreview();
				break;
		}
	}

	/** 多图读取完成 */
	private void finishWithResults(ArrayList<String> files) {
		// An empty list finishes without calling setResult.
		if (!files.isEmpty()) {
			Intent intent = getIntent();
			// The incoming intent is reused, so the caller's extras come back along with the pick
			// count and result list.
			intent.putExtra("_photo_multi", imagePicks.size());
			intent.putStringArrayListExtra("_result_file_list", files);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/** 单图读取完成 */
	private void finishWithSingle(String path, String thumb) {
		// The thumbnail list holds thumb even when it is null; an empty path means
		// RESULT_CANCELED.
		if (!TextUtils.isEmpty(path)) {
			ArrayList<String> list1 = new ArrayList<String>();
			list1.add(path);
			ArrayList<String> list2 = new ArrayList<String>();
			list2.add(thumb);
			Intent intent = getIntent();
			intent.putExtra("_photo_multi", 1);
			intent.putStringArrayListExtra("_result_file_list", list1);
			intent.putStringArrayListExtra("_result_thumb_list", list2);
			setResult(RESULT_OK, intent);
		} else
			setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 打开图片浏览器
	 */
	private static final int ITEM_ALBUM_FETCH = 1;

	private void openImageBrowser() {
		// The browser is asked only for the remaining quota; e.g. photoMulti 9 with 4 picks
		// requests 5, and with 9 picks a toast is shown and nothing opens.
		Intent intent = new Intent(this, ActLoochaImageBrowser.class);
		intent.putExtra("_select_media", selectMedia);
		intent.putExtra("_photo_no_gif", noGif);
		if (photoMulti == -1)
			intent.putExtra("_photo_multi", true);
		else if (photoMulti > 1 && photoMulti > imagePicks.size())
			intent.putExtra("_photo_multi", photoMulti - imagePicks.size());
		else if (photoMulti != 1) {
			AppHelper.showToastWithType(getResources().getString(R.string.max_limit_image, photoMulti),
			Toast.LENGTH_SHORT, 1);
			return;
		}
		startActivityForResult(intent, ITEM_ALBUM_FETCH);
	}

	/**
	 * 拍照
	 */
	private static final int ITEM_CAMERA = 2;
	private static final int REQUEST_TAKE_VIDEO = 3;

	private void openCamera() {
		AppLogger.debug("SELECTIMAGELIST", "jumpToCamera: ", selectMedia);
		if (selectMedia == 1) {
			AppLogger.debug("SELECTIMAGELIST", "jumpToCamera: MEDIA_VIDEO");
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Recording is capped at videoLimit bytes.
			takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, videoLimit);
			startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO);
		} else {
			// The output file is chosen before the capture and stored in tempFile, so
			// onActivityResult and onRestoreInstanceState can find it.
			String path = FileUtils.newImageFilePath();
			tempFile = new File(path);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(camera, ITEM_CAMERA);
		}

	}

	/**
	 * 确认是否保存
	 */
	public void confirmSave(final ImagePick pick, final int type) {
		// The dialog is built once, but both buttons are rebound on each call so their listeners
		// use the current pick and type.
		if (dialog7 == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitleRes(R.string.str_title_remind);
			builder.setMessageRes(R.string.remind_image_save);
			builder.setPositiveButtonRes(R.string.str_save, null);
			builder.setNegativeButtonRes(R.string.str_cancel, null);
			dialog7 = builder.create();
		}
		dialog7.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveImage(pick, type);
			}
		});
		dialog7.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel reloads the current position's image into the crop view.
				refreshPreview();
			}
		});
		dialog7.show();
	}

	public void showProgressRes(int resId) {
		showProgress(getString(resId));
	}

	public void showProgress(String text) {
		// One dialog is reused by all tasks and cannot be dismissed by the user; each task hides
		// it in onPostExecute.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * 处理图片
	 */
	public static class ApplyFilterTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Held weakly so a running task does not keep a finished activity alive; each step checks
		 * that it still exists.
		 */
		private WeakReference<ActLoochaPhotoEditor> activityRef = null;
		private int position;
		private Bitmap result;

		public ApplyFilterTask(ActLoochaPhotoEditor activity, int position) {
			activityRef = new WeakReference<ActLoochaPhotoEditor>(activity);
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null)
				activityRef.get().showProgressRes(R.string.progress_image_filtering);
		}

		@Override
		public Integer doInBackground(Void... params) {
			if (activityRef != null && activityRef.get() != null) {
				ImageFilterAdapter adapter = activityRef.get().filterAdapter;
				IImageFilter filter = (IImageFilter) adapter.getItem(position);
				Image image = null;
				try {
					image = activityRef.get().getCurrentImage();
					if (image != null) {
						result = filterImage(filter, image);
						if (result == null)
							return -1;
						else
							return 0;
					} else
						return -1;
				} catch (OutOfMemoryError oomErr) {
					oomErr.printStackTrace();
					return 1;
				} catch (Exception err) {
					err.printStackTrace();
					if (image != null)
						image.recycle();
					return -1;
				} finally {
					if (image != null)
						image.clean();
					DownloadManager4.getInstance().clearMemoryCache();
				}
			}
			return -1;
		}

		/**
		 * A null filter, from a position outside the adapter, yields the unfiltered bitmap of the
		 * image.
		 */
		private Bitmap filterImage(IImageFilter filter, Image image) {
			Bitmap bitmap = null;
			if (filter != null) {
				Image dest = filter.process(image);
				dest.copyPixelsFromBuffer();
				bitmap = dest.getDestImage();
			} else {
				bitmap = image.getImage();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Context appContext = BaseApplication.getInstance();
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().hideProgress();
				switch (result) {
					case 0:
						activityRef.get().applyFilterResult(this.result, position);
						break;

					case 1:
						AppHelper.showToastWithType(appContext.getString(R.string.image_outofmemory), Toast.LENGTH_SHORT, 1);
						break;

					default:
						AppHelper.showToastWithType(appContext.getString(R.string.image_filter_failed), Toast.LENGTH_SHORT, 1);
						break;
				}
				// The bitmap field is cleared after it has been handed to the activity.
				this.result = null;
			}
		}
	}

	public static class VideoThumbTask extends AsyncTask<String, Void, Pair<String, String>> {
		private WeakReference<ActLoochaPhotoEditor> activityRef = null;

		public VideoThumbTask(ActLoochaPhotoEditor activity) {
			activityRef = new WeakReference<ActLoochaPhotoEditor>(activity);
		}

		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null)
				activityRef.get().showProgressRes(R.string.process_now);
		}

		@SuppressLint("NewApi")
		@Override
		protected Pair<String, String> doInBackground(String... params) {
			if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
				Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);
				if (videoThumb != null) {
					String path = FileUtils.newImageFilePath();
					File thumbFile = new File(path);
					BitmapUtils.saveBitmapAsJpeg(thumbFile, videoThumb, 100);
					return new Pair<String, String>(params[0], path);
				} else {
					return new Pair<String, String>(params[0], null);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Pair<String, String> result) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().hideProgress();
				if (result != null)
					activityRef.get().finishWithSingle(result.first, result.second);
				else
					activityRef.get().finishWithSingle(null, null);
			}
		}
	}

	/** 保存文件任务 */
	private static class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

		private WeakReference<ActLoochaPhotoEditor> activityRef = null;
		private ImagePick pick;
		private Bitmap bitmap;
		private int mode;

		public SaveImageTask(ActLoochaPhotoEditor activity, ImagePick pick, Bitmap bitmap, int mode) {
			activityRef = new WeakReference<ActLoochaPhotoEditor>(activity);
			this.pick = pick;
			this.bitmap = bitmap;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null)
				activityRef.get().showProgressRes(R.string.progress_image_saving);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Writes the edit at quality 100 into the pick's savedPath, which getDisplayPath
				// then prefers.
				return pick.saveTo(bitmap);
			} catch (OutOfMemoryError err) {
				DownloadManager4.getInstance().clearMemoryCache();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().hideProgress();
				// onSaveFinished runs whether or not the write succeeded.
				activityRef.get().onSaveFinished(mode);
			}
			bitmap = null;
			// Type 1 shows no toast because the activity goes on to process and finish.
			if (mode != 1)
				AppHelper.showToastWithType(result ? BaseApplication.getInstance().getString(R.string.image_save_success) : BaseApplication.getInstance()
				.getString(R.string.image_save_failed), Toast.LENGTH_SHORT, 1);
		}
	}

	/** 图片处理任务 */
	private static class ProcessImagesTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private WeakReference<ActLoochaPhotoEditor> activityRef = null;
		private ArrayList<ImagePick> picks;

		public ProcessImagesTask(ActLoochaPhotoEditor editor, ArrayList<ImagePick> imagePicks) {
			activityRef = new WeakReference<ActLoochaPhotoEditor>(editor);
			// Keeps the activity's own list, so the compression and paths reflect its current
			// picks.
			picks = imagePicks;
		}

		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null)
				activityRef.get().showProgressRes(R.string.process_now);
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> results = null;
			if (!picks.isEmpty()) {
				results = new ArrayList<String>();
				for (ImagePick pick : picks) {
					pick.compressForUpload();
					// getDisplayPath gives the saved or compressed file when one exists, otherwise
					// the original path.
					results.add(pick.getDisplayPath());
				}
			}
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<String> filePaths) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().hideProgress();
				activityRef.get().finishWithResults(filePaths);
			}
		}
	}

	/**
	 * Non-static, so it calls the activity's progress and finish methods directly; the execute
	 * parameters are unused and videoId is used instead.
	 */
	class ResolveVideoPathTask extends AsyncTask<Long, Void, String> {

		String path;
		long videoId;

		public ResolveVideoPathTask(String path, long id) {
			this.path = path;
			this.videoId = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressRes(R.string.loading_please_wait);
		}

		@Override
		protected String doInBackground(Long... params) {
			return BitmapUtils.getVideoThumbnail(ActLoochaPhotoEditor.this, videoId);
		}

		@Override
		protected void onPostExecute(String thumbPath) {
			super.onPostExecute(thumbPath);
			hideProgress();
			finishWithSingle(path, thumbPath);
		}
	}

	/** 拍照附件类 */
	public static class ImagePick implements Parcelable {

		/**
		 * path is the source file; savedPath is the output file, created on first write and reused
		 * by later writes; compressed skips upload compression.
		 */
		public String path;
		public String savedPath;
		public boolean compressed;

		public ImagePick(String path) {
			this.path = path;
			this.compressed = false;
		}

		/**
		 * Reads in the same order writeToParcel writes: path, savedPath, then the flag as an int.
		 */
		public ImagePick(Parcel in) {
			this.path = in.readString();
			this.savedPath = in.readString();
			this.compressed = in.readInt() == 1;
		}

		/** 获取显示路径 */
		public String getDisplayPath() {
			// Falls back to path when savedPath is unset or its file was deleted.
			return savedPath != null && (new File(savedPath).exists()) ? savedPath : path;
		}

		/**
		 * 优化图片，用于上传，如果是GIF图片则不用优化了
		 */
		@SuppressLint("NewApi")
		public boolean compressForUpload() {
			// Skips compressed picks and GIFs; otherwise decodes within 1024x1024, scales to
			// 800x800, and writes JPEG at quality 90, returning false when skipped or nothing
			// decoded.
			boolean result = false;
			if (!compressed && !FileUtils.isGifFile(BitmapUtils.stripFileScheme(path))) {
				// 取中等图片
				Bitmap inBitmap = BitmapUtils.decodeBitmapLimited(getDisplayPath(), 1024, 1024);
				Bitmap outBitmap = BitmapUtils.scaleBitmap(inBitmap, 800, 800);
				if (outBitmap != null || inBitmap != null) {
					if (outBitmap == null)
						outBitmap = inBitmap;
					// 清理临时位图
					if (Build.VERSION.SDK_INT >= 12 && outBitmap != null && inBitmap != null && outBitmap != inBitmap) {
						if (outBitmap.getByteCount() > inBitmap.getByteCount()) {
							outBitmap.recycle();
							outBitmap = inBitmap;
						}
					}
					return writeBitmap(outBitmap, 90);
				}
			}
			return result;
		}

		/** 直接保存图片 */
		public boolean saveTo(Bitmap bitmap) {
			return writeBitmap(bitmap, 100);
		}

		/**
		 * 写位图到文件
		 * @param bitmap 位图
		 * @param quality JPEG压缩率
		 */
		private boolean writeBitmap(Bitmap bitmap, int quality) {
			// On a failed write, CacheClearReceiver.releaseCacheFiles is queued on the
			// single-thread scheduler and false is returned.
			if (savedPath == null)
				savedPath = FileUtils.newImageFilePath();
			boolean success = BitmapUtils.saveBitmapAsJpeg(new File(savedPath), bitmap, quality);
			if (!success)// 尝试释放磁盘空间
				SingleThreadScheduler.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						CacheClearReceiver.releaseCacheFiles();
					}
				});
			return success;
		}

		@Override
		public boolean equals(Object o) {
			// Equality by path is what contains in appendPaths and remove in removeImage rely on.
			return path != null && o instanceof ImagePick && path.equals(((ImagePick) o).path);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeString(savedPath);
			dest.writeInt(compressed ? 1 : 0);
		}

		public static final Parcelable.Creator<ImagePick> CREATOR = new Parcelable.Creator<ImagePick>() {

			@Override
			public ImagePick createFromParcel(Parcel source) {
				return new ImagePick(source);
			}

			@Override
			public ImagePick[] newArray(int size) {
				return new ImagePick[size];
			}
		};
	}

	/** 图片滤镜适配器 */
	public static class ImageFilterAdapter extends BaseAdapter {

		private List<FilterItem> items;
		private int selected = 0;
		private Context context;

		public ImageFilterAdapter(Context context) {
			items = new ArrayList<FilterItem>();
			this.context = context;
			try {
				// The factory is loaded at runtime from "photofilter.jar"; grid position n uses
				// factory index n, while icon and name resources follow their own numbering.
				IFilterFactory factory = (IFilterFactory) DexLoader.getInstance().loadClass2("photofilter.jar", "com.teltano.loochadroid.photoedit.filter.FilterFactoryImpl");

				items.add(new FilterItem(R.drawable.img_filter0, R.string.str_edit_filter_name_0, factory.getImageFilterImpl(0)));
				items.add(new FilterItem(R.drawable.img_filter11, R.string.str_edit_filter_name_11, factory.getImageFilterImpl(1)));
				items.add(new FilterItem(R.drawable.img_filter1, R.string.str_edit_filter_name_1, factory.getImageFilterImpl(2)));

				items.add(new FilterItem(R.drawable.img_filter2, R.string.str_edit_filter_name_2, factory.getImageFilterImpl(3)));
				items.add(new FilterItem(R.drawable.img_filter9, R.string.str_edit_filter_name_9, factory.getImageFilterImpl(4)));

				items.add(new FilterItem(R.drawable.img_filter10, R.string.str_edit_filter_name_10, factory.getImageFilterImpl(5)));
				items.add(new FilterItem(R.drawable.img_filter12, R.string.str_edit_filter_name_12, factory.getImageFilterImpl(6)));
				items.add(new FilterItem(R.drawable.img_filter13, R.string.str_edit_filter_name_13, factory.getImageFilterImpl(7)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setSelected(int position) {
			// Redraws only when the highlighted position really changes.
			if (selected != position) {
				selected = position;
				notifyDataSetChanged();
			}
		}

		public int getSelected() {
			return selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null, which ApplyFilterTask.filterImage treats as no
			// filter.
			return position < items.size() ? items.get(position).filter : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_filter_gallery_item, null);
				holder = new FilterViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.id_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.id_item_name);
				holder.selectMark = convertView.findViewById(R.id.id_item_select);
				convertView.setTag(holder);
			} else
				holder = (FilterViewHolder) convertView.getTag();

			holder.icon.setImageResource(items.get(position).iconRes);
			holder.name.setText(items.get(position).nameRes);
			// Resource 0 clears the background, so only the selected position shows the mark.
			holder.selectMark.setBackgroundResource(selected == position ? R.drawable.bg_pe_filter_selected : 0);
			return convertView;
		}
	}

	public static class FilterViewHolder {
		public ImageView icon;
		public TextView name;
		public View selectMark;
	}

	private static class FilterItem {

		public IImageFilter filter;
		public int iconRes;
		public int nameRes;

		public FilterItem(int iconRes, int nameRes, IImageFilter filter) {
			this.iconRes = iconRes;
			this.nameRes = nameRes;
			this.filter = filter;
		}
	}

	/** 图片列表适配器 */
	public class ImagePickAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Reads the activity's imagePicks directly, so callers must call notifyDataSetChanged
			// after changing the list.
			return imagePicks.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePicks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ActLoochaPhotoEditor.this).inflate(R.layout.layout_image_gallery_item, null);
			LoadableThumbView thumbView = (LoadableThumbView) convertView.findViewById(R.id.id_item_img);
			View selectMark = convertView.findViewById(R.id.id_item_select);
			View deleteButton = convertView.findViewById(R.id.id_item_delete);
			// The position is kept on the button's tag because views are reused; onClick reads it
			// back to find the pick.
			deleteButton.setOnClickListener(this);
			ImagePick pick = (ImagePick) getItem(position);
			thumbView.loadThumbnail(pick.getDisplayPath());
			// The select mark is shown on every thumbnail except the current one.
			selectMark.setVisibility(currentPosition == position ? View.GONE : View.VISIBLE);
			// The delete button is hidden when only one image remains, so this button cannot empty
			// the list.
			deleteButton.setVisibility(getCount() != 1 ? View.VISIBLE : View.GONE);
			deleteButton.setTag(Integer.valueOf(position));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			ImagePick pick = (ImagePick) getItem((Integer) v.getTag());
			removeImage(pick);
		}
	}
}
