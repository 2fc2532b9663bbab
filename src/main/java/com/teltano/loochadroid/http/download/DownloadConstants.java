package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;

/**
 * Something that shows a downloaded image: DownloadManager4 fetches its url into its cache path,
 * decodes it at its size and hands it the bitmap. ImageSize holds the suffixes that ask the file
 * server for a smaller copy of an image.
 */
public interface DownloadConstants {

    interface ImageSize {
        String SMALL = "_s";
        String MIDDLE = "_m";
        String TELTANO_160 = "_160";
    }

    String getUrl();

    /**
     * Where the downloaded file is kept.
     */
    String getCachePath(String url);

    Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight);

    /**
     * The image is ready; fromCache when it came from memory without a download.
     */
    void onLoaded(Bitmap bitmap, boolean fromCache, String url);

    void onLoadFailed(String url);

    /**
     * The address the image is fetched from.
     */
    default String getRequestUrl(String url) {
        return url;
    }

    /**
     * The largest size to decode at; 0 for the image's own size.
     */
    default int getMaxRequiredWidth() {
        return 0;
    }

    default int getMaxRequiredHeight() {
        return 0;
    }

    /**
     * Whether the decoded bitmap is kept in memory for the next request of the url.
     */
    default boolean isCacheEnabled() {
        return true;
    }

    default void onLoadStart(String url) {
    }

    default void onProgress(String url, int progress) {
    }
}
