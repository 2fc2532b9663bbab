/*
 * Shows a four-column grid of uploaded photos and submits new photos or videos picked by the user
 * through UploadManager. Mode depends on the SpaceMessage given to setSpaceMessage: a non-blank
 * activity id selects the template-upload URIs and tokens and reads ids from that message, while
 * otherwise the campus space photo URIs and message type 1603 are used. setUserId and
 * setSpaceMessage must come before the adapter and selection arguments are built, since both read
 * those fields. Upload results arrive in a listener and are mapped to toasts on the main looper.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterEditPhotoWall;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallEditControl extends AbstractGridControl {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; larger picked files are rejected in
     * handleSelectedFiles.
     */
    private final long maxFileSize = 20 * 1024 * 1024;
    private AdapterEditPhotoWall adapter = null;
    private boolean isActivityMode = false;
    private String messageType = String.valueOf(1603);
    private CustomProgressDialog progressDialog;
    private String userId;
    private SpaceMessage spaceMessage;
    /**
     * Always sent as "-1" in the selection arguments, since nothing here changes it.
     */
    private int listType = -1;

    public PhotoWallEditControl(Context context) {
        super(context);
    }

    public PhotoWallEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterEditPhotoWall getmAdapterEditPhotoWall() {
        return adapter;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Clears focus and selection and makes the grid unfocusable, so it does not start with a
        // highlighted or focused cell.
        if (gridView != null) {
            gridView.clearFocus();
            gridView.dispatchSetSelected(false);
            gridView.setSelected(false);
            gridView.setFocusable(false);
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Unlike the lazily built adapters elsewhere, a new adapter is made on every call from the
        // current userId, mode and spaceMessage.
        adapter = new AdapterEditPhotoWall(getContext());
        adapter.updateOwner(userId);
        if (isActivityMode) {
            adapter.setMode(isActivityMode, spaceMessage.getTemplate());
            // In activity mode a non-empty multi-message value is used as the space id in place of
            // the message type.
            if (!TextUtils.isEmpty(spaceMessage.getMultiMessage())) {
                adapter.setSpaceId(spaceMessage.getMultiMessage());
            } else {
                adapter.setSpaceId(spaceMessage.getMessage_type());
            }
        } else {
            adapter.setSpaceId(messageType);
        }
        adapter.photoSize = getScale();
        adapter.spaceMessage = spaceMessage;
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        // Tokens and URIs switch together with isActivityMode, so query and update calls always go
        // to the same provider path.
        return isActivityMode ? 1381 : 3302;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return isActivityMode ? CampusUris.TEMPLATE_UPLOAD_QUERY : ContentUris2.campusSpacePhotoQueryUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return isActivityMode ? 1380 : 3303;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return isActivityMode ? CampusUris.TEMPLATE_UPLOAD_UPDATE : ContentUris2.campusSpacePhotoUpdateUri;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSpaceMessage(SpaceMessage spaceMessage) {
        // A null message is ignored and keeps the earlier message and mode.
        if (spaceMessage != null) {
            this.spaceMessage = spaceMessage;
            isActivityMode = !StringUtils.isBlank(spaceMessage.getActivityId());
        }
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Always adds seven values after the base arguments; outside activity mode the last two
        // are null so the positions stay the same.
        selectionArgs.add(pageIndex);
        selectionArgs.add(userId);
        selectionArgs.add(String.valueOf(listType));
        if (isActivityMode) {
            if (!TextUtils.isEmpty(spaceMessage.getMultiMessage())) {
                selectionArgs.add(spaceMessage.getMultiMessage());
            } else {
                selectionArgs.add(spaceMessage.getMessage_type());
            }
            selectionArgs.add(spaceMessage.getSpace_type());
            selectionArgs.add(spaceMessage.getActivityId());
            selectionArgs.add(spaceMessage.getOwner());
        } else {
            selectionArgs.add(messageType);
            selectionArgs.add(String.valueOf(4));
            selectionArgs.add(null);
            selectionArgs.add(null);
        }
    }

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return false;
    }

    @Override
    protected int getNumColumns() {
        return 4;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        SpaceMessage spaceMessage = null;
        // Only RESULT_OK results with request code 6, 3 or 4 are handled; the rest are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                // Only the first returned path is used.
                ArrayList<String> strFilePaths = data.getStringArrayListExtra("_result_file_list");
                String strPhotoFilePath = strFilePaths.get(0);

                List<Object> files = new ArrayList<Object>();
                files.add(SyncFileCache.fromFile(strPhotoFilePath, -1L, 3));

                if (this.spaceMessage != null) {
                    spaceMessage = this.spaceMessage;
                    // The stored message itself is changed: template 2 gives message type 200, any
                    // other template 210, and its text is cleared.
                    if (2 == spaceMessage.getTemplate()) {
                        spaceMessage.setMessage_type(String.valueOf(200));
                    } else {
                        spaceMessage.setMessage_type(String.valueOf(210));
                    }
                    spaceMessage.setMessage(null);
                } else {
                    // With no stored message, a new one is built with space type 4, message type
                    // 1603, the school group as owner and an empty Content.
                    spaceMessage = new SpaceMessage();
                    spaceMessage.setSpace_type(String.valueOf(4));
                    spaceMessage.setMessage_type(String.valueOf(1603));
                    spaceMessage.setOwner(CampusPreferences.getSchoolGroupId());
                    spaceMessage.setEnterprise_id("1");
                    spaceMessage.setContent(new Content());
                }

                // No listener is passed here, so this upload shows no result toast.
                UploadManager.getInstance().submit(spaceMessage, files, null);
            }
            else if (requestCode == 3 || requestCode == 4) {
                // handleSelectedFiles runs on the calling thread, so the dialog is shown and
                // dismissed around it.
                getProgressDialog().show();
                handleSelectedFiles(data);
                getProgressDialog().dismiss();
            }
        }
    }

    private void handleSelectedFiles(Intent data) {
        SpaceMessage spaceMessage = null;
        ArrayList<String> photoPaths = data.getStringArrayListExtra("_result_file_list");
        ArrayList<String> rotatedPaths = data.getStringArrayListExtra("_result_thumb_list");
        String photoPath = null;
        String rotatePath = null;
        // The first file and the first thumbnail are used; an empty list leaves the path null.
        if (photoPaths.size() > 0) {
            photoPath = photoPaths.get(0);
        }
        if (rotatedPaths.size() > 0) {
            rotatePath = rotatedPaths.get(0);
        }

        if (FileUtils.getFileLength(photoPath) > maxFileSize) {
            ToastHelper.showToast(getContext(), R.string.learn_pa_video_too_lardge, android.widget.Toast.LENGTH_SHORT, 1);
        } else {
            // Without a thumbnail path, a video thumbnail is generated; any exception is swallowed
            // and leaves sub_uri null.
            if (rotatePath == null) { // 获取video thumbnail
                try {
                    rotatePath = BitmapUtils.getVideoThumbnailPath(getContext(), photoPath);
                } catch (Exception ignored) {
                }
            }
            SyncFileCache syncFileCache = SyncFileCache.fromFile(photoPath, -1L, 5);
            // The thumbnail path travels with the file as its sub_uri.
            syncFileCache.syncFile.sub_uri = rotatePath;
            List<Object> files = new ArrayList<Object>();
            files.add(syncFileCache);

            // set spaceMessage
            if (this.spaceMessage != null) {
                spaceMessage = this.spaceMessage;
                spaceMessage.setMessage(null);
                if (2 == spaceMessage.getTemplate()) {
                    spaceMessage.setMessage_type(String.valueOf(205));
                } else {
                    spaceMessage.setMessage_type(String.valueOf(212));
                }
            }
            uploadMessage(spaceMessage, files);
        }
    }

    /**
     * 上传消息处理
     */
    private void uploadMessage(SpaceMessage spaceMessage, List<Object> files) {
        UploadManager.getInstance().submit(spaceMessage, files, new EmptyProgressListener() {
            @Override
            public void onResult(final int code) {
                AppLogger.debug("AsyncControl", "onResult ", code);
                // The callback may arrive off the UI thread, so it posts to the main looper.
                // The main looper is used because the view's handler is null while it is detached.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog().dismiss();
                        // 0 means success, 650 to 654 each have their own message, and any other
                        // code shows the generic upload failure.
                        switch (code) {
                            case 0:
                                ToastHelper.showToast(getContext(), R.string.learn_pa_upload_success, android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            case 650:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_declaration_null,
                                        android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            case 651:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_mobile,
                                        android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            case 652:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_photo_null,
                                        android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            case 653:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_music_null,
                                        android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            case 654:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_activity_has_enrolled,
                                        android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                            default:
                                ToastHelper.showToast(getContext(), R.string.error_telecom_upload_fail, android.widget.Toast.LENGTH_SHORT, 1);
                                break;
                        }
                    }
                });

            }
        });
    }

    /**
     * Created once and shared by the picker handling and the upload callback, which both dismiss
     * it.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    /**
     * Returns {6, 5} in activity mode and null otherwise; getLoadContentAdapter hands this to the
     * adapter as photoSize.
     */
    public int[] getScale() {
        return isActivityMode ? new int[] { 6, 5 } : null;
    }
}
