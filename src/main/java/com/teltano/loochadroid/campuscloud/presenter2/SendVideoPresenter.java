/*
 * Turns a picked video into a thumbnail and hands both to the video send screen. sendVideo
 * remembers the path and rotation, shows a progress message and starts ThumbnailLoader, which
 * writes the thumbnail file. onThumbnailReady then tears down the loader and progress, starts
 * ActSendVideo with the video path, thumbnail path, rotation and fixed message settings, and
 * finishes the current screen. onFirstStart sets the badge from the network state.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSendVideo;
import com.teltano.loochadroid.campuscloud.presenter.ContentSubmitView;
import com.teltano.loochadroid.campuscloud.view.BadgeView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SendVideoPresenter extends LoaderPresenter<BadgeView> implements ContentSubmitView<BadgeView> {

    /**
     * Stored by sendVideo and read back in onThumbnailReady, so both must be set before the loader
     * delivers.
     */
    private String filePath;
    private int rotation;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // 0 is passed when a network is up but it is not Wi-Fi; View.GONE is passed when offline
        // or on Wi-Fi.
        if (NetworkUtils.isNetworkAvailable(getContext()) && !NetworkUtils.isWifi(getContext())) {
            getView().setBadgeCount(0);
        } else {
            getView().setBadgeCount(View.GONE);
        }
    }


    @Override
    public void sendVideo(String filePath, String mLocation, int rotation) {
        this.filePath = filePath;
        this.rotation = rotation;
        showMessageRes(R.string.process_now);
        Bundle args = new Bundle();
        args.putString("file_path", this.filePath);
        this.initLoader(R.id.progress, args, new ThumbnailLoader(getContext(), this));
    }

    private void onThumbnailReady(Loader<String> loader, String thumbnail) {
        // getContext() must be an Activity here, since it is finished after ActSendVideo is
        // started.
        destroyLoader(loader.getId());
        dismissProgress();
        Intent intent = new Intent(getContext(), ActSendVideo.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("thumb", thumbnail);
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(0));
        intent.putExtra("owner_id", LoochaSettings.getLoginUserId());
        intent.putExtra("need_waiting", true);
        intent.putExtra("result_code", 102);
        intent.putExtra("rotation", rotation);
        CampusActivityManager.startIfAllowed(getContext(), intent);
        getContext().finish();
    }

    /**
     * Writes the thumbnail next to the video, e.g. "/sdcard/a.mp4" becomes
     * "/sdcard/a.mp4_thumb.jpg". The file is created if missing and overwritten otherwise. The
     * MINI_KIND frame is written with BitmapUtils.bitmapToPngBytes. A blank path returns null
     * without touching the disk.
     */
    private static String createVideoThumbnail(String filePath) {
        String fileThumbPath = null;
        if (!StringUtils.isBlank(filePath)) {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);

            FileOutputStream out = null;
            fileThumbPath = filePath + "_thumb.jpg";
            File fileThumb = new File(fileThumbPath);
            try {
                if (!fileThumb.exists()) {
                    fileThumb.createNewFile();
                }
                out = new FileOutputStream(fileThumb);
                out.write(BitmapUtils.bitmapToPngBytes(thumb));
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileThumbPath;
    }

    /**
     * Builds the thumbnail in loadInBackground from the "file_path" arg and hands the resulting
     * path to the presenter.
     */
    private static class ThumbnailLoader extends AsyncPresenterLoader {
        public ThumbnailLoader(Context context, SendVideoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadThumbnail();
        }

        public String loadThumbnail() {
            String filePath = getArgs().getString("file_path");
            return createVideoThumbnail(filePath);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverThumbnail(loader, (String) data);
        }

        public void deliverThumbnail(Loader<String> loader, String data) {
            // If the presenter is gone, the result is dropped and no screen is started.
            if (getPresenter() != null) {
                ((SendVideoPresenter) getPresenter()).onThumbnailReady(loader, data);
            }
        }
    }
}
