/*
 * Shows a chat room's QR code and lets the user share or save it. onFirstStart looks the room up
 * through ChatRoomDao, builds the code text and starts a QRCodeLoader. The loader's bitmap arrives
 * in onBitmapLoaded and is kept in qrCodeBitmap, so start and pause act only after it exists.
 * Sharing writes a PNG to the cache and records its path, and the share callbacks onComplete and
 * onFailed delete that file afterwards.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.presenter.BitmapPresenter;
import com.teltano.loochadroid.campuscloud.presenter.PlaybackPresenter;
import com.teltano.loochadroid.campuscloud.task.QRCodeLoader;
import com.teltano.loochadroid.campuscloud.view.ChatRoomAvatarView;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;

/**
 * QR code of the chat room given by "group_Id": the code carries the room's qrCode in the form
 * that QrCodeScanPresenter reads back (type 1, chat room). start shares it, pause saves it, stop
 * opens the scanner.
 */
public class ChatRoomQrCodePresenter extends LoaderPresenter<ChatRoomAvatarView> implements PlaybackPresenter<ChatRoomAvatarView>, BitmapPresenter<ChatRoomAvatarView>, ShareCallback {

    private String groupId;
    /**
     * Null until the loader delivers a non-null bitmap; start and pause test it, so neither works
     * before the code is generated.
     */
    private Bitmap qrCodeBitmap;
    /**
     * Path of the cached PNG made for sharing; deleteSavedImage clears it once the share ends,
     * whether it succeeded or failed.
     */
    private String savedImagePath;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        groupId = getContext().getIntent().getStringExtra("group_Id");
        // A blank extra skips the DAO lookup and is then handled like a missing room.
        GroupCache room = TextUtils.isEmpty(groupId) ? null : ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomCache(groupId);
        // The view gets the room, even a null one, before the missing-code check returns.
        getView().showChatRoom(room);
        if (room == null || TextUtils.isEmpty(room.qrCode)) {
            ToastHelper.showToast(getContext(), R.string.qrcode_not_exist, 0);
            return;
        }
        Bundle bundle = new Bundle();
        // For example, a room qrCode "abc" becomes "loocha_qr_type=1&loocha_qr_data=abc".
        bundle.putString("qrcode", "loocha_qr_type=1&loocha_qr_data=" + room.qrCode);
        // The waiting message stays until onBitmapLoaded dismisses it.
        showMessageRes(R.string.str_waiting_for_generate_qrcode);
        restartLoader(R.id.id_qrcode, bundle, new QRCodeLoader(getContext(), this));
    }

    @Override
    public void onBitmapLoaded(Loader<Bitmap> loader, Bitmap result) {
        // The loader is destroyed and the progress dismissed even for a null result. In that case
        // no bitmap is kept, start does nothing and pause reports the code as missing.
        destroyLoader(loader.getId());
        dismissProgress();
        if (result != null) {
            qrCodeBitmap = result;
            getView().showBitmap(result);
        }
    }

    @Override
    public void start() {
        if (!FileUtils.isStorageAvailable(true)) {
            ToastHelper.showToast(getContext(), R.string.no_sdcard_cannot_share_qr_code, 0);
        } else if (qrCodeBitmap != null) {
            // The file name contains the groupId, so sharing the same room again writes the same
            // cache file, at PNG quality 100.
            savedImagePath = BitmapUtils.saveBitmapToCacheWithQuality("qrcode_chat_room_" + groupId + ".png", qrCodeBitmap, 100, true);
            ShareDialog imageShareDialog = new ShareDialog(getContext(), 1);
            imageShareDialog.hideCopy();
            imageShareDialog.setProcessor(this);
            imageShareDialog.setShareType(2);
            imageShareDialog.show();
            // The single cached file is handed over as the image list after the dialog is shown.
            imageShareDialog.setImagePaths(new String[]{savedImagePath});
        }
    }

    @Override
    public void pause() {
        if (!FileUtils.isStorageAvailable(true)) {
            ToastHelper.showToast(getContext(), R.string.no_sdcard_or_unmounted, 0);
        } else if (qrCodeBitmap != null) {
            // The saved copy goes to the photo directory as a JPEG at quality 80 and is kept,
            // unlike the shared PNG.
            String path = BitmapUtils.saveBitmapAndScan("qrcode_chat_room_" + groupId + ".jpg", qrCodeBitmap, LoochaSettings.photoDir, Bitmap.CompressFormat.JPEG, 80, false);
            ToastHelper.showToast(getContext(), getContext().getString(R.string.qrcode_saved_in_path, path), 0);
        } else {
            ToastHelper.showToast(getContext(), R.string.qrcode_not_exist, 0);
        }
    }

    @Override
    public void stop() {
        CampusActivityManager.startIfAllowed(getContext(), new Intent(getContext(), ActQRCodeScanner.class));
    }

    @Override
    public void onComplete(String shareType, Object result) {
        deleteSavedImage();
    }

    @Override
    public void onFailed(String shareType, int errorCode) {
        deleteSavedImage();
    }

    private void deleteSavedImage() {
        // The null check turns a second callback for the same share into a no-op.
        if (savedImagePath != null) {
            new File(savedImagePath).delete();
            savedImagePath = null;
        }
    }
}
