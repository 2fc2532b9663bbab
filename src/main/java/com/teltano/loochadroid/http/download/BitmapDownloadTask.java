package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;

import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * A download target that is not a view: it keeps its url, caches by the url's hash and decodes
 * within its required size. Subclasses take the bitmap in onLoaded.
 */
public abstract class BitmapDownloadTask implements DownloadConstants {

    private String url;
    private int maxRequiredWidth;
    private int maxRequiredHeight;

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getCachePath(String url) {
        return FileUtils.getCacheFilePath(url);
    }

    @Override
    public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeBitmapLimited(filePath, maxWidth, maxHeight);
    }

    /**
     * 0 decodes at the image's own size.
     */
    @Override
    public int getMaxRequiredWidth() {
        return maxRequiredWidth;
    }

    public void setMaxRequiredWidth(int maxRequiredWidth) {
        this.maxRequiredWidth = maxRequiredWidth;
    }

    @Override
    public int getMaxRequiredHeight() {
        return maxRequiredHeight;
    }

    public void setMaxRequiredHeight(int maxRequiredHeight) {
        this.maxRequiredHeight = maxRequiredHeight;
    }


    @Override
    public void onLoadFailed(String url) {
    }
}
