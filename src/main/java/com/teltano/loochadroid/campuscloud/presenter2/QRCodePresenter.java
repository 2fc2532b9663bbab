/*
 * Shows the logged-in user's card details and QR code image, and offers three actions through the
 * TimerPresenter methods. start saves the QR code as a JPEG in the photo directory. stop draws a
 * caption on a copy, caches it as a PNG and opens a share dialog. pause opens the scanner and
 * closes this screen. The bitmap decoded in onFirstStart is shared by all three actions and
 * recycled in onDestroy. savedImagePath carries the temporary share file from stop to the share
 * callbacks, which delete it.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.campuscloud.presenter.TimerPresenter;
import com.teltano.loochadroid.campuscloud.view.CardView;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;

public class QRCodePresenter extends LoaderPresenter<CardView> implements TimerPresenter<CardView>,ShareCallback{

    private static final String TAG = QRCodePresenter.class.getSimpleName();
    /**
     * Stays null when the key path is empty or the file cannot be decoded. Both save paths check
     * it before use.
     */
    private Bitmap qrCodeBitmap;
    /**
     * Set by stop and cleared by deleteSavedImage.
     */
    private String savedImagePath;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        ProfileCache profileCache = new ProfileCache();
        StudentProcessor.loadProfileFromPrefs(profileCache);
        getView().showCardInfo(profileCache);
        // The student key is used directly as the file path of the QR code image.
        String path = ProcessorRegistry.getProcessor(StudentDao.class).buildStudentKey(LoochaSettings.getLoginUserId());
        if(!TextUtils.isEmpty(path)){
            qrCodeBitmap = BitmapFactory.decodeFile(path);
            getView().showAvatar(qrCodeBitmap);
        }
    }

    @Override
    public void start() {
        if(FileUtils.isStorageAvailable(true)){
            String imageTitle = null;
            if(qrCodeBitmap != null){
                String fileFormatName = LoochaSettings.getCurrentUser().name;
                // format picture name.
                imageTitle = "qrcode_" + fileFormatName;
                if (!imageTitle.endsWith(".jpg")) {
                    imageTitle = imageTitle + ".jpg";
                }
                AppLogger.debug(TAG, new Object[]{"photo path: ", LoochaSettings.photoDir});
                // Saved as a JPEG at quality 80. The returned path is shown to the user in the
                // toast.
                String path = BitmapUtils.saveBitmapAndScan(imageTitle ,qrCodeBitmap,LoochaSettings.photoDir,Bitmap.CompressFormat.JPEG,80, false);
                ToastHelper.showToast(getContext(), getContext().getString(R.string.qrcode_saved_in_path,path), 0);
            }else{
                ToastHelper.showToast(getContext(), R.string.qrcode_not_exist, 0);
            }
        }else{
            ToastHelper.showToast(getContext(), R.string.no_sdcard_or_unmounted, 0);
        }
    }

    @Override
    public void pause() {
        Intent intent = new Intent(getContext(),ActQRCodeScanner.class);
        CampusActivityManager.startIfAllowed(getContext(), intent);
        getContext().finish();
    }

    @Override
    public void stop() {
        if(FileUtils.isStorageAvailable(true)){
            if(qrCodeBitmap != null){
                // Named by user id, so user 42 always overwrites qrcode_42.png in the cache.
                String tempFileTime = "qrcode_" + LoochaSettings.getLoginUserId();
                if(!tempFileTime.endsWith(".png")){
                    tempFileTime = tempFileTime+".png";
                }
                AppLogger.debug(TAG, new Object[]{"photo path: ",LoochaSettings.tmpDir});
                // A mutable RGB_565 copy lets the caption be drawn without touching the displayed
                // bitmap. If the copy fails, nothing is drawn or saved.
                Bitmap bitmap = qrCodeBitmap.copy(Bitmap.Config.RGB_565, true);
                if(bitmap != null) {
                    //在bitmap上绘制字符串
                    Canvas canvas = new Canvas(bitmap);
                    String text = BaseApplication.getInstance().getString(R.string.weichat_qrcode_share_text);
                    // The text is centred horizontally with its baseline 10 px above the bottom
                    // edge. For a 300 by 300 image that is the point (150, 290).
                    float xAxis = (float) (canvas.getWidth() / 2);
                    float yAxis = (float) (canvas.getHeight()-10);
                    //paint
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setAntiAlias(true);
                    paint.setTextSize(20);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text,xAxis,yAxis,paint);
                    canvas.drawBitmap(bitmap ,0, 0, paint);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    // Stored at quality 100 in the cache. The path is kept so the share callbacks
                    // can delete the file.
                    String filePath = BitmapUtils.saveBitmapToCacheWithQuality(tempFileTime, bitmap, 100, true);
                    savedImagePath = filePath;
                }
                ShareDialog imageShareDialog = new ShareDialog(getContext(),1);
                imageShareDialog.hideCopy();
                // Registering this presenter routes onComplete and onFailed back here, and both
                // remove the temporary file.
                imageShareDialog.setProcessor(this);
                imageShareDialog.setShareType(2);
                imageShareDialog.show();
                // Image paths are supplied after the dialog is already showing.
                imageShareDialog.setImagePaths(new String[]{savedImagePath});
            }
        }else{
            ToastHelper.showToast(getContext(),R.string.no_sdcard_cannot_share_qr_code,0);
        }
    }

    @Override
    public void onComplete(String shareType, Object result) {
        deleteSavedImage();
    }

    private void deleteSavedImage(){
        if(savedImagePath != null){
            File file = new File(savedImagePath);
            if(file.exists()){
                file.delete();
            }
            // Cleared even when the file is already gone, so repeated callbacks do nothing.
            savedImagePath = null;
        }
    }

    @Override
    public void onFailed(String shareType, int errorCode) {
        deleteSavedImage();
    }

    @Override
    public void onDestroy() {
        // The isRecycled check prevents a second recycle. A null bitmap, from a missing or
        // undecodable file, is skipped.
        if(qrCodeBitmap != null && !qrCodeBitmap.isRecycled()){
            qrCodeBitmap.recycle();
        }
        super.onDestroy();
    }
}
