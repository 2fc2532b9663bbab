/*
 * Drives media picking for a MediaOptionsView: after a storage check it opens the audio record
 * dialog, a photo or video option dialog, a PhotoPicker screen or the search activity. Request
 * codes pair each launch with its branch in onActivityResult: 45 for the search activity, 1 and 32
 * for photos, 3 and 33 for videos, and 58 for a file whose path is read from the returned Uri.
 * Results go out through separate listener fields, each skipped while null. Recordings and videos
 * pass through the handler first, and onDestroy removes the pending recording post and releases
 * the media scanner.
 */
package com.teltano.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.mvp.presenter.ContentLoader;
import com.teltano.mvp.presenter.callback.FileSaveCallback;
import com.teltano.mvp.view.MediaOptionsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于多媒体选择界面的 presenter
 *
 * @param <C>
 * @param <V>
 */
public class MediaPickPresenter<C extends Context, V extends MediaOptionsView> extends BasePresenter<C, V> implements ContentLoader<C, V> {

    private static final String TAG = MediaPickPresenter.class.getSimpleName();
    /**
     * Created on the first startAudioRecord and reused afterwards, so its record listener is
     * attached only once.
     */
    private DialogAudioRecord audioRecordDialog = null;
    /**
     * Holds the last saved recording; postRecordResult writes it and notifyRecordRunnable reads
     * it.
     */
    private SyncFileCache currentFile;
    private MediaScannerConnection mediaScanner;
    /**
     * When set, activities start through this fragment and it is passed to PhotoPicker. The
     * PhotoPicker calls still cast the context to Activity, so the context must be an Activity
     * either way.
     */
    private Fragment fragment;

    /**
     * Bridges the record dialog: a saved recording goes to postRecordResult with its time dropped,
     * and an abort only dismisses the dialog.
     */
    private DialogAudioRecord.RecordListener recordDialogListener = new DialogAudioRecord.RecordListener() {
        @Override
        public void onRecordSaved(SyncFileCache file, int time) {
            postRecordResult(file);
        }

        @Override
        public void onRecordAborted(int state) {
            if (audioRecordDialog != null) {
                audioRecordDialog.dismiss();
            }
        }
    };
    /**
     * Receives the SyncFileCache returned by the search activity under request 45, through
     * dispatchAudio.
     */
    private FileSaveCallback resultCallback;
    /**
     * Receives each saved recording from notifyRecordRunnable, always with a time of 0.
     */
    private DialogAudioRecord.RecordListener audioRecordCallback;
    /**
     * Reads currentFile when it runs, not when it is posted, so it delivers whichever recording
     * postRecordResult stored last.
     */
    private Runnable notifyRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecordCallback != null) {
                audioRecordCallback.onRecordSaved(currentFile, 0);
            }
        }
    };
    /**
     * Receives photo results from handleSelectedFiles, either as a list or as a single file.
     */
    private ContentLoadListener fileListener;
    /**
     * The no-argument constructor binds to the looper of the thread that creates the presenter, so
     * runnables posted here run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Receives the video built by queueMediaWithThumb for requests 3 and 33.
     */
    private TipListener selectionListener;
    /**
     * Receives the file chosen under request 58.
     */
    private ContentListener contentListener;

    /**
     * Without available storage only a toast appears, and no dialog is created or shown.
     */
    @Override
    public void startAudioRecord() {
        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            if (audioRecordDialog == null) {
                audioRecordDialog = new DialogAudioRecord(getContext());
                audioRecordDialog.setRecordListener(recordDialogListener);
            }
            // A second call shows the same dialog instance again, with the listener it got when it
            // was created.
            audioRecordDialog.show();
        }
    }

    /**
     * Does nothing before the first startAudioRecord, because the dialog only exists from then on.
     */
    @Override
    public void stopAudioRecord() {
        if (null != audioRecordDialog) {
            audioRecordDialog.finishRecording();
        }
    }

    /**
     * Calling removeCallbacks before post keeps at most one notification pending: two saves made
     * before the handler runs deliver only the second file, once.
     */
    public void postRecordResult(SyncFileCache file) {
        currentFile = file;
        handler.removeCallbacks(notifyRecordRunnable);
        handler.post(notifyRecordRunnable);
    }

    /**
     * Starts the search activity class from AppConfig under request 45, using the fragment when
     * there is one. With no fragment and a context that is not an Activity, nothing starts.
     */
    @Override
    public void pickFile() {
        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            Intent intent = new Intent(getContext(), AppConfig.getInstance().getSearchActivityClass());
            if (fragment != null) {
                fragment.startActivityForResult(intent, 45);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(intent, 45);
            }
        }
    }

    /**
     * Called for request 45 whenever the intent is non-null, so file is null if the "content"
     * extra is absent.
     */
    public void dispatchAudio(SyncFileCache file) {
        if (null != resultCallback) {
            resultCallback.onFileSaved(file);
        }
    }

    /**
     * 显示图片选择器
     */
    @Override
    public void showImagePicker() {

        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            createOptionsDialog(getContext().getString(R.string.dialog_image),
                    new String[]{getContext().getString(R.string.take_photo), getContext().getString(R.string.photo_gallery)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which is the index of the tapped item: 0 takes a photo under request
                            // 1, and 1 picks gallery images through pickDefaultMedia under request
                            // 32. The dialog closes first.
                            switch (which) {
                                case 0:
                                    takePhoto();
                                    break;

                                case 1:
                                    pickDefaultMedia();
                                    break;

                                default:
                                    break;

                            }
                        }
                    }).show();
        }
    }

    /**
     * Chooses the PhotoPicker call by count, all under request 32: 3 passes the count to
     * pickMultipleImages, 1 calls pickImage, and 0 or a negative number uses the
     * pickMultipleImages overload without a count.
     */
    public void pickImages(int maxCount) {
        if (maxCount > 1) {
            PhotoPicker.pickMultipleImages(fragment, (Activity) getContext(), maxCount, 32);
        } else if (maxCount == 1) {
            PhotoPicker.pickImage(fragment, (Activity) getContext(), 32);
        } else {
            PhotoPicker.pickMultipleImages(fragment, (Activity) getContext(), 32);
        }
    }

    public void takePhoto() {
        PhotoPicker.takePhoto(fragment, (Activity) getContext(), 1);
    }

    /**
     * Fixed at 1, so pickDefaultMedia picks a single image unless a subclass overrides this.
     */
    public int getImageCount() {
        return 1;
    }

    /**
     * 显示视频选择器
     */
    @Override
    public void showVideoPicker() {
        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            createOptionsDialog(getContext().getString(R.string.dialog_video),
                    new String[]{getContext().getString(R.string.take_video), getContext().getString(R.string.video_gallery)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 0 records video under request 3, and 1 picks from the gallery under
                            // request 33; both land in the video branch of onActivityResult.
                            switch (which) {
                                case 0:
                                    PhotoPicker.startCamera(fragment, (Activity) getContext(), 3);
                                    break;

                                case 1:
                                    PhotoPicker.pickFromGallery(fragment, (Activity) getContext(), 33);
                                    break;

                                default:
                                    break;

                            }
                        }
                    }).show();
        }
    }

    /**
     * Same launch as the gallery option in the video dialog, but without the dialog.
     */
    @Override
    public void pickVideoFromGallery() {
        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            PhotoPicker.pickFromGallery(fragment, (Activity) getContext(), 33);
        }
    }

    /**
     * Same launch as the record option in the video dialog, but without the dialog.
     */
    @Override
    public void takeVideo() {
        if (!FileUtils.isStorageAvailable(true)) {
            AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else {
            PhotoPicker.startCamera(fragment, (Activity) getContext(), 3);
        }
    }

    public void notifyFilesSelected(List<SyncFileCache> fileList) {
        if (fileListener != null) {
            fileListener.onFilesSelected(fileList);
        }
    }

    public void notifyFileSelected(SyncFileCache file) {
        if (fileListener != null) {
            fileListener.onFileSelected(file);
        }
    }

    public void setFileListener(ContentLoadListener fileListener) {
        this.fileListener = fileListener;
    }

    public void notifySelection(SyncFileCache file) {
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(file);
        }
    }

    /**
     * Unlike showImagePicker and showVideoPicker, this has no storage check. Its four items,
     * photo, gallery image, video and gallery video, match indexes 0 to 3.
     */
    public void showImageVideoPicker() {
        createOptionsDialog(getContext().getString(R.string.dialog_image_video),
                new String[]{getContext().getString(R.string.take_photo), getContext().getString(R.string.photo_gallery), getContext().getString(R.string.take_video), getContext().getString(R.string.video_gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The request codes mirror the single-type dialogs: 1 and 32 for photos, 3
                        // and 33 for videos.
                        switch (which) {
                            case 0:
                                PhotoPicker.takePhoto(fragment, (Activity) getContext(), 1);
                                break;

                            case 1:
                                pickDefaultMedia();
                                break;

                            case 2:
                                PhotoPicker.startCamera(fragment, (Activity) getContext(), 3);
                                break;

                            case 3:
                                PhotoPicker.pickFromGallery(fragment, (Activity) getContext(), 33);
                                break;

                            default:
                                break;

                        }
                    }
                }).show();
    }

    /**
     * Builds the dialog without showing it; callers call show() on the returned instance.
     */
    public CustomDialog createOptionsDialog(String title, String[] items, DialogInterface.OnClickListener onClickListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        return builder.setTitle(title).setListItems(items, onClickListener).create();
    }

    /**
     * Expects a non-empty list, because a single entry is read with get(0); onActivityResult
     * checks this. Two or more paths go out together through onFilesSelected and exactly one goes
     * through onFileSelected, each wrapped by fromFile with -1L and 3.
     */
    private void handleSelectedFiles(List<String> fileList) {
        if (fileList.size() > 1) {
            List<SyncFileCache> selectedFiles = new ArrayList<SyncFileCache>();
            for (String file : fileList) {
                selectedFiles.add(SyncFileCache.fromFile(file, -1L, 3));
            }
            notifyFilesSelected(selectedFiles);
        } else {
            notifyFileSelected(SyncFileCache.fromFile(fileList.get(0), -1L, 3));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, including a cancel, is ignored for every request.
        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {
                case 45: {
                    if (data != null) {
                        // The search activity must return a serializable SyncFileCache under the
                        // "content" extra.
                        SyncFileCache cache = (SyncFileCache) data.getSerializableExtra("content");
                        dispatchAudio(cache);
                    }
                    break;
                }
                // 拍照或从相册选图
                case 1:
                case 32: {
                    // A RESULT_OK for these requests must carry an intent. The chosen paths arrive
                    // under "_result_file_list", and an empty or missing list sends nothing.
                    ArrayList<String> fileList = data.getStringArrayListExtra("_result_file_list");
                    if (fileList != null && !fileList.isEmpty()) {
                        handleSelectedFiles(fileList);
                    }
                    break;
                }
                // 录像或从相册选视频
                case 3:
                case 33: {
                    ArrayList<String> fileList = data.getStringArrayListExtra("_result_file_list");
                    ArrayList<String> thumbList = data.getStringArrayListExtra("_result_thumb_list");
                    // Only the first video and the first thumbnail are used, and each is null when
                    // its list is empty: one path with an empty thumbnail list gives (path, null).
                    // Both lists must be present.
                    queueMediaWithThumb(fileList.size() > 0 ? fileList.get(0) : null, thumbList.size() > 0 ? thumbList.get(0) : null);
                    break;
                }
                case 58: {
                    if (data != null) {
                        AppLogger.debug(TAG, "select file return");
                        // The returned Uri is first turned into a path, then wrapped by fromFile
                        // with -1L and 2.
                        String file = PhotoPicker.getPathFromUri(data.getData());
                        SyncFileCache fileCache = SyncFileCache.fromFile(file, -1L, 2);
                        notifyContentSelected(fileCache);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending post stops a recording callback from firing after destroy. The
        // scanner is disconnected only while connected and is then dropped, before the base
        // cleanup runs.
        handler.removeCallbacks(notifyRecordRunnable);
        if (mediaScanner != null) {
            if (mediaScanner.isConnected()) {
                mediaScanner.disconnect();
            }
            mediaScanner = null;
        }
        super.onDestroy();
    }

    /**
     * Wraps the path by fromFile with -1L and 5 and stores the thumbnail path in syncFile.sub_uri.
     * It then posts notifySelection to the handler instead of calling it directly.
     */
    private void queueMediaWithThumb(String filepath, String thumbPath) {
        final SyncFileCache file = SyncFileCache.fromFile(filepath, -1L, 5);
        file.syncFile.sub_uri = thumbPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySelection(file);
            }
        });
    }

    public void notifyContentSelected(SyncFileCache file) {
        if (null != contentListener) {
            contentListener.onContentSelected(file);
        }
    }

    /**
     * Goes through getImageCount, so a subclass can change how many images the default gallery
     * option picks.
     */
    public void pickDefaultMedia() {
        pickImages(getImageCount());
    }
}
