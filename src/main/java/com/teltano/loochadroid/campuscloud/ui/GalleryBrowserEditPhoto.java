/*
 * Shows a photo pager that, depending on intent extras, lets the user either edit the current
 * photo or delete it. onCreate reads the mode flags, and updateEditButton re-labels the single
 * action button whenever the base class refreshes its counter. Editing copies the shown bitmap to
 * a new JPEG on a background SavePhotoTask and hands that file to PhotoPicker's cropper with
 * request code 37. onActivityResult then passes the crop result back to the caller and finishes.
 * Deleting asks for confirmation, removes the current entry from cacheFiles and photoList, and
 * submits a SpaceMessage built from it to UploadManager.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryBrowserEditPhoto extends GalleryBrowser implements View.OnClickListener {

    private View divider;
    private TextView editButton;
    private String photoPath;
    /**
     * Edit mode is on unless the intent turns it off; when delete mode is also set, the button
     * acts as delete, see updateEditButton.
     */
    private boolean editMode = true;
    private boolean deleteMode = false;
    /**
     * Must list photos in the same order as the base class's cacheFiles, since deletion removes
     * the same pager index from both.
     */
    private ArrayList<CacheSpaceMessage> photoList;
    private CustomDialog deleteDialog;
    /**
     * Fewest photos that must remain; the delete button hides once the adapter holds this many or
     * fewer.
     */
    private int minCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        editMode = this.getIntent().getBooleanExtra("edit_flag", true);
        photoList = (ArrayList<CacheSpaceMessage>) getIntent().getSerializableExtra("spacemessage_photo_list");
        // The delete flag is only honoured when a non-empty photo list came with the intent.
        if (photoList == null || photoList.isEmpty()) {
            deleteMode = false;
        } else {
            deleteMode = this.getIntent().getBooleanExtra("deletet_flag", false);
        }
        minCount = getIntent().getIntExtra("min_count", 0);
        super.onCreate(savedInstanceState);
        divider = findViewById(R.id.id_divider_2);
        divider.setVisibility(View.VISIBLE);
        editButton = (TextView) findViewById(R.id.ic_img_tospace);
        updateEditButton();
        viewPager.setCurrentItem(initialIndex);
    }

    /**
     * The label reads delete in delete mode and edit otherwise. Example: with minCount 1 and one
     * photo left, adapter.getCount() is 1, which is <= 1, so the delete button turns invisible and
     * the last photo cannot be removed.
     */
    public void updateEditButton() {
        // editButton stays null until onCreate finds it, so earlier calls do nothing.
        if (editButton != null) {
            if (editMode || deleteMode) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setText(deleteMode ? R.string.friend_delete : R.string.edit);
                editButton.setOnClickListener(this);
                if (deleteMode && adapter != null && adapter.getCount() <= minCount) {
                    editButton.setVisibility(View.INVISIBLE);
                }
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hooks the base class's page-counter refresh so the action button tracks the current photo
     * count.
     */
    @Override
    protected void updateCountText(int index) {
        super.updateCountText(index);
        updateEditButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_img_tospace) {
            if (deleteMode) {
                getDeleteDialog().show();
            } else {
                // False means the current page had no drawable or bitmap; failures of the save
                // itself are reported later by the task.
                boolean save = saveCurrentPhoto();
                if (!save) {
                    ToastHelper.showToast(this, R.string.loading_pic_error, Toast.LENGTH_SHORT);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Cleared while a SavePhotoTask runs and set again when it reports its result.
     */
    boolean isIdle = true;

    private boolean saveCurrentPhoto() {
        boolean saved = false;
        // Finds the page view whose tag equals the current index; the casts assume that page is an
        // ImageView holding a BitmapDrawable.
        ImageView imageView = (ImageView) viewPager.findViewWithTag(viewPager
                .getCurrentItem());
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable == null) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (bitmap != null) {
            // The remote uri is preferred; the local uri is used only when the remote one is
            // blank.
            if (StringUtils.isBlank(cacheFiles.get(viewPager.getCurrentItem()).getUri())) {
                photoPath = getFileNameFromUrl(cacheFiles.get(viewPager.getCurrentItem()).localUri);
            } else {
                photoPath = getFileNameFromUrl(cacheFiles.get(viewPager
                        .getCurrentItem()).getUri());
            }

            // Saving and cropping happen after this returns, so true only means the task was
            // started.
            new SavePhotoTask(photoPath).execute(bitmap);
            saved = true;
        }
        return saved;
    }

    /**
     * Only created when null; each task dismisses it when done.
     */
    private ProgressDialog progressDialog;

    /**
     * Writes the bitmap on a worker thread, then, on the main thread, either toasts the failure or
     * opens the cropper on the saved file.
     */
    public class SavePhotoTask extends AsyncTask<Bitmap, Integer, Integer> {

        private final int resultSuccess = 0;
        private final int resultSaveFailed = 1;
        private final int resultNoSdcard = 2;
        private File savedFile = null;
        String filePath = "";

        public SavePhotoTask(String filePath) {
            super();
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isIdle = false;
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(GalleryBrowserEditPhoto.this,
                        getString(R.string.loading_please_wait), getString(R.string.loading_pic), true,
                        false);
            }
        }

        @Override
        protected Integer doInBackground(Bitmap... params) {
            try {
                savedFile = saveBitmapToFile(params[0]);
                // A missing file is reported as no storage rather than as a write failure; only a
                // thrown exception gives resultSaveFailed.
                if (savedFile == null || !savedFile.exists()) {
                    return resultNoSdcard;
                }
                return resultSuccess;
            } catch (Exception e) {
                return resultSaveFailed;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (result) {
                case resultSaveFailed:
                    ToastHelper.showToast(getApplicationContext(), getApplicationContext().getString(
                            R.string.toast_save_image_fail), Toast.LENGTH_SHORT);
                    break;
                case resultNoSdcard:
                    ToastHelper.showToast(getApplicationContext(),
                            getApplicationContext().getString(R.string.sdcard_err), Toast.LENGTH_SHORT);
                    break;
                // resultSuccess lands here, passing the new JPEG to the cropper.
                default:
                    editPhoto(savedFile);
                    break;
            }
            isIdle = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 37 matches the request code given to the cropper in editPhoto; the crop result Intent is
        // forwarded unchanged to whoever started this screen.
        if (resultCode == RESULT_OK && requestCode == 37) {
            setResult(RESULT_OK, data);
            this.finish();
        } else {
            ToastHelper.showToast(this, R.string.menu_edit_avatar_no_change, Toast.LENGTH_SHORT);
            this.finish();
        }
    }

    private void editPhoto(File file) {
        // Asks for a 1:1 crop of the saved file, answered in onActivityResult.
        PhotoPicker.pickCroppedImage(null, this, 1, 1, file
                .getPath(), 37);
    }

    /**
     * Writes the bitmap at JPEG quality 100 to a fresh path from FileUtils; the caller checks that
     * the file exists instead of relying on an exception.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(FileUtils.newImageFilePath());
        BitmapUtils.saveBitmapAsJpeg(file, bitmap, 100);
        return file;
    }

    /**
     * Built once on first use and reused; only the confirm button acts, deleting whichever page is
     * current at that moment.
     */
    private CustomDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog.Builder(this).setTitleRes(R.string.menu_dialog_default_title)
                    .setMessageRes(R.string.sure_to_delete).setPositiveButton(
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCurrentPhoto();
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).create();
        }
        return deleteDialog;
    }

    /**
     * Removes the current pager index from cacheFiles and photoList together. The screen closes
     * when no photo is left; otherwise the adapter redraws. Any exception is printed and
     * swallowed.
     */
    private void deleteCurrentPhoto() {
        try {
            int pos = viewPager.getCurrentItem();
            cacheFiles.remove(pos);
            CacheSpaceMessage photo = photoList.remove(pos);

            shareToSpace(photo);
            if (cacheFiles.isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the removed photo's message id, space and message types, enterprise id and status
     * into a SpaceMessage and queues it as a one-item list with UploadManager.
     */
    private void shareToSpace(CacheSpaceMessage photo) {
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.setMessage(photo.messageId);
        spaceMessage.setSpace_type(photo.spaceType);
        spaceMessage.setMessage_type(photo.messageType);
        spaceMessage.setEnterprise_id(photo.enterpriseId);
        spaceMessage.setStatus(photo.status);

        List<Object> list = new ArrayList<Object>();
        list.add(spaceMessage);
        UploadManager.getInstance().submit(list);
    }
}
