/*
 * Lets the user attach one video, with an optional cover picture, to a campus message and publish
 * it. videoList holds at most one entry, because setVideo clears it before adding and getVideo
 * reads index 0. cacheFileList holds at most one cover picture through setPhotoToList.
 * refreshViews redraws the preview from these two lists and recomputes the publish button. Videos
 * come back through onActivityResult3 under request codes 3 and 6, and cover images come back
 * through addFiles; getCombineCacheFileList appends the video after the cover for sending. A frame
 * grabbed from the video is kept in videoFrame as a fallback preview and freed by recycleFrame.
 */
package com.teltano.loochadroid.ui.controls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSendControl extends NewsSendControl {

	/**
	 * The selected video. It is never null after construction and is treated as a list of zero or
	 * one element.
	 */
	protected ArrayList<SyncFileCache> videoList;
	private TextView addImageLabel;
	private Button changeButton;
	private LoadableBigImageView videoImageView;
	private Button playButton;

	public VideoSendControl(Context context, ArrayList<SyncFileCache> cacheFileList, ArrayList<SyncFileCache> videoFileList, SpaceMessage spaceMessage) {
		super(context, cacheFileList, spaceMessage);
		if (videoFileList == null) {
			videoList = new ArrayList<>();
		} else {
			videoList = videoFileList;
		}
	}

	@Override
	public void onRestoreState(Bundle bundle) {
		super.onRestoreState(bundle);
		// Writes the video list under "cacheContactList", the key that onSaveState reads back.
		bundle.putSerializable("cacheContactList", videoList);
	}

	@Override
	public void onSaveState(Bundle bundle) {
		super.onSaveState(bundle);
		// videoList is replaced only when the bundle carries the key; otherwise the list from the
		// constructor stays.
		if (null != bundle && bundle.containsKey("cacheContactList")) {
			videoList = (ArrayList<SyncFileCache>) bundle.getSerializable("cacheContactList");
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_video_send;
	}

	@Override
	protected void initImageList() {
		addImageLabel = (TextView) findViewById(R.id.id_message_item_video_image);
		videoImageView = (LoadableBigImageView) findViewById(R.id.id_message_item_video_group);
		playButton = (Button) findViewById(R.id.id_message_video_play);
		changeButton = (Button) findViewById(R.id.id_message_video_change);
		addImageLabel.setOnClickListener(this);
		videoImageView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);

		// Runs after the four views are looked up, since refreshViews uses all of them.
		refreshViews();
	}

	@Override
	public void onShow() {
		super.onShow();
		// Frees the frame bitmap of an earlier pick (the host calls this when it is destroyed),
		// taking it off the preview first so the recycled bitmap is never drawn.
		if (videoFrame != null) {
			videoImageView.setImageDrawable(null);
			recycleFrame();
		}
	}

	@Override
	public void onClick(View v) {
		// The cover label picks a picture, the preview or the change button reopens the video
		// source dialog, and play launches the player; any other id goes to the parent.
		if (v.getId() == R.id.id_message_item_video_image) {
			getFetchPhotoDialog().show();
		} else if (v.getId() == R.id.id_message_item_video_group || v.getId() == R.id.id_message_video_change) {
			getFetchVideoDialog().show();
		} else if (v.getId() == R.id.id_message_video_play){
			// The play button only becomes visible in showVideoPreview, which runs when a video
			// exists.
			File video = new File(getVideo().localUri);
			// If the local file is gone, the tap does nothing.
			if (video.exists()) {
				Intent intent = new Intent(getContext(),ActVideoPlayer.class);
				intent.setDataAndType(Uri.fromFile(video), "video/*");
				getContext().startActivity(intent);
			}
		} else {
			super.onClick(v);
		}
	}

	private void refreshViews() {
		if(getVideo() != null) {
			showVideoPreview();
		} else {
			showAddVideoPlaceholder();
		}
		// The publish state is recomputed on every refresh, so it follows each change to
		// videoList.
		beginLeftSwitch();
	}

	protected SyncFileCache getVideo() {
		// Returns the first entry, or null for a null or empty list.
		return videoList != null && !videoList.isEmpty() ? videoList.get(0) : null;
	}

	private void showVideoPreview() {
		addImageLabel.setEnabled(true);
		videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The preview takes the first source available, in this order: the chosen cover picture,
		// the video's sub URI thumbnail, the extracted frame, and finally an empty load. The label
		// switches between change and add depending on whether a cover exists.
		if (cacheFileList != null && !cacheFileList.isEmpty()) {
			addImageLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_image_del), null, null, null);
			addImageLabel.setText(R.string.message_video_image_change);
			videoImageView.loadImage(cacheFileList.get(0).localUri);
		} else {
			addImageLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_image_add), null, null, null);
			addImageLabel.setText(R.string.message_video_image_add);
			if (!StringUtils.isBlank(getVideo().getSubUri())) {
				videoImageView.loadImage(getVideo().getSubUri());
			} else if(videoFrame != null){
				videoImageView.setImageBitmap(videoFrame);
			} else {
				videoImageView.loadImage(null);
			}
		}
		// The preview is disabled while a video is shown, so choosing another video goes through
		// the change button.
		videoImageView.setEnabled(false);
		playButton.setVisibility(View.VISIBLE);
		changeButton.setVisibility(View.VISIBLE);
	}

	private void showAddVideoPlaceholder() {
		addImageLabel.setEnabled(false);
		addImageLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_image_add_unpress), null, null, null);
		addImageLabel.setText(R.string.message_video_image_add);
		videoImageView.setScaleType(ImageView.ScaleType.CENTER);
		videoImageView.setImageResource(R.drawable.ic_video_add);
		// The placeholder is enabled so a tap opens the video source dialog. The cover label is
		// disabled because there is no video yet to give a cover to.
		videoImageView.setEnabled(true);
		playButton.setVisibility(View.GONE);
		changeButton.setVisibility(View.GONE);
	}

	@Override
	protected void beginLeftSwitch() {
		boolean enablePublish = false;
		// Publish depends only on a video being present; a cover picture alone is not enough.
		if (videoList != null && !videoList.isEmpty())
			enablePublish = true;
		if (enablePublish) {
			publishButton.setEnabled(true);
			publishButton.setClickable(true);
			publishButton.setTextColor(getResources().getColor(R.color.button_text_color));
		} else {
			publishButton.setEnabled(false);
			publishButton.setClickable(false);
			publishButton.setTextColor(getResources().getColor(R.color.text_disable));
		}
	}

	@Override
	protected ArrayList<SyncFileCache> getCombineCacheFileList() {
		if (!videoList.isEmpty()) {
			// The video is added after any cover picture, into cacheFileList itself, and that same
			// list is returned.
			cacheFileList.add(getVideo());
		}
		return cacheFileList;
	}

	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		// Only successful results that carry data are handled here; the parent is still called
		// afterwards for every result.
		if (Activity.RESULT_OK == resultCode) {
			if (data == null) {
				return;
			}
			switch (requestCode) {
				// These are the request codes passed by openTakeVideo and openVideo.
				case 3:
				case 6: {
					getProgressDialog().show();
					ArrayList<String> videoPaths = data.getStringArrayListExtra("_result_file_list");
					ArrayList<String> videoThumbPath = data.getStringArrayListExtra("_result_thumb_list");
					String fromGalleryPath = videoPaths.size() > 0 ? videoPaths.get(0) : null;
					String fromGalleryThumbPath = videoThumbPath.size() > 0 ? videoThumbPath.get(0) : null;
					if (fromGalleryThumbPath == null) {// no thumb delivered, create one from the video
						// Failures while making a thumbnail are swallowed. The thumb then stays
						// null, and setVideoWithThumb still stores the video with a 0x0 size.
						try {
							fromGalleryThumbPath = BitmapUtils.getVideoThumbnailPath(getContext(), fromGalleryPath);
						} catch (Exception e) {
						}
					}
					// With a path, the video is stored with its thumbnail. Without one, on API
					// level 10 and up a frame is extracted from the result's URI to serve as the
					// preview.
					if (!StringUtils.isBlank(fromGalleryPath)) {
						setVideoWithThumb(fromGalleryPath, fromGalleryThumbPath);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
							extractVideoFrame(data.getData());
						}
						setVideo(SyncFileCache.fromFile(fromGalleryPath, -1, 5));
					}

					// Refresh runs before the progress dialog is dismissed, so the preview is
					// updated while the dialog is still up.
					refreshViews();
					getProgressDialog().dismiss();
					break;
				}
			}
		}
		super.onActivityResult3(requestCode, resultCode, data);
	}

	/**
	 * Bitmap owned by this control. It is recycled before a new frame is taken and again in
	 * onShow.
	 */
	private Bitmap videoFrame = null;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap extractVideoFrame(Uri videoUri) {
		// Any earlier frame is recycled first so only one bitmap is held. Read errors leave
		// videoFrame null, and the retriever is released in the finally block either way.
		MediaMetadataRetriever retriever =new MediaMetadataRetriever();
		try {
			recycleFrame();
			retriever.setDataSource(BaseApplication.getInstance(), videoUri);
			videoFrame = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// no frame could be read
		} catch (RuntimeException ex) {
			// no frame could be read
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		return videoFrame;
	}

	private void recycleFrame(){
		if (videoFrame != null){
			videoFrame.recycle();
			// Nulling after recycle makes later checks treat the frame as absent, so a recycled
			// bitmap is never handed to a view.
			videoFrame = null;
		}
	}

	@Override
	protected void addFiles(List<String> uriList) {
		// Only the first path is used, and it replaces any earlier cover.
		setPhotoToList(uriList.get(0));
		refreshViews();
	}

	private void setPhotoToList(String fromCameraPath) {
		if (!StringUtils.isBlank(fromCameraPath)) {
			// A blank path, or a null result from fromFile, leaves the cover list unchanged.
			SyncFileCache syncFile = SyncFileCache.fromFile(fromCameraPath, -1, 3);
			if (syncFile != null) {
				if (cacheFileList == null)
					cacheFileList = new ArrayList<>();
				// Clearing first keeps at most one cover picture.
				if (!cacheFileList.isEmpty())
					cacheFileList.clear();
				cacheFileList.add(syncFile);
			}
		}
	}

	private void setVideoToList(String videoPath) {
		if (!StringUtils.isBlank(videoPath)) {
			// A thumbnail is required on this path; if none can be made, a toast is shown and the
			// video is not stored.
			String thumb = BitmapUtils.getVideoThumbnailPath(getContext(), videoPath);
			if (StringUtils.isBlank(thumb)) {
				ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.R.string.fail_record_video), Toast.LENGTH_SHORT);
			} else {
				setVideoWithThumb(videoPath, thumb);
			}
		} else {
			AppLogger.warn("VideoSendControl", "camera photo error!");
			ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.R.string.fail_record_video), Toast.LENGTH_SHORT);
		}
	}

	private void setVideoWithThumb(String videoPath, String thumbPath) {
		// Runs unless both paths are blank, so thumbPath may still be blank or null here.
		if (!StringUtils.allBlank(new String[] { videoPath, thumbPath })) {
			// When no thumbnail decodes, the video is recorded with width and height 0.
			Bitmap thumb = StringUtils.isBlank(thumbPath) ? null : BitmapUtils.decodeFile(new File(thumbPath));
			SyncFileCache syncFile = SyncFileCache.fromImage(videoPath, -1, 5, thumb != null ? thumb.getWidth() : 0, thumb != null ? thumb.getHeight() : 0);
			// The thumbnail path is stored as sub_uri together with the video entry.
			syncFile.syncFile.sub_uri = thumbPath;
			// The decoded bitmap is only needed for its width and height, so it is recycled
			// straight away.
			if (thumb != null && !thumb.isRecycled())
				thumb.recycle();
			setVideo(syncFile);
		}
	}

	protected void setVideo(SyncFileCache video) {
		// Replacing rather than appending keeps at most one video.
		if (!videoList.isEmpty())
			videoList.clear();
		videoList.add(video);
	}

	@Override
	protected void onPreInit() {
		super.onPreInit();
		// A video passed to the constructor is rebuilt from its local path through setVideoToList,
		// which gives it a thumbnail and a size. If no thumbnail can be made, the list stays
		// empty.
		if(videoList != null && !videoList.isEmpty()) {
			String videoPath = videoList.get(0).localUri;
			videoList.clear();
			setVideoToList(videoPath);
		}
	}

	private CustomDialog fetchVideoDialog;

	private CustomDialog getFetchVideoDialog() {
		// Built lazily once and then reused; item 0 opens the camera and item 1 opens the gallery.
		if (fetchVideoDialog == null) {
			fetchVideoDialog = new CustomDialog.Builder(getContext()).setTitle(getContext().getString(R.string.file_video_show)).setListItems(new String[] { getContext().getString(com.teltano.loochashareutil.R.string.take_video), getContext().getString(com.teltano.loochashareutil.R.string.video_gallery) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						openTakeVideo();
						break;
					case 1:
						openVideo();
						break;
					}
				}
			}).create();
		}
		return fetchVideoDialog;
	}

	@Override
	public void openTakeVideo() {
		// The context must be an Activity. Request code 3 is the one onActivityResult3 handles.
		PhotoPicker.startCamera((Activity) getContext(), 3);
	}

	@Override
	public void openVideo() {
		PhotoPicker.pickFromGallery((Activity) getContext(), 6);
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
	}

	@Override
	public void openGallery() {
		// Code 41 is not among the codes this class's onActivityResult3 switch handles, so that
		// result goes only to the parent.
		PhotoPicker.pickImage(getFragment(), (Activity) getContext(), 41);
	}
	
}
