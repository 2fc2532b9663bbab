/*
 * Frees space in the external cache directory and the micro-video directory. The cache-clear
 * broadcast starts a background task that works out how many bytes to free and deletes files in
 * the order given by FileUtils.listFilesSorted. The static methods can also be called directly:
 * deleteCacheFiles frees a given number of bytes or files, releaseCacheFiles removes about a fifth
 * of the cache files, and releaseVideoFiles removes videos older than three days.
 */
package com.teltano.loochadroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.microvideo.MicroVideoManager;

import java.io.File;

public class CacheClearReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = CacheClearReceiver.class.getSimpleName();
    /**
     * Skips a releaseCacheFiles call that arrives while an earlier call is still running; the
     * skipped call returns false.
     */
    private static boolean isReleasingCache = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.teltano.loocha.action_cache_clear")) {
            AppLogger.info(LOG_TAG, "action_cache_clear onReceive.");
            // The work is submitted to LoochaExecutor so that file scanning and deleting do not
            // run in onReceive.
            LoochaExecutor.getInstance().submit(new CacheReleaseTask());
        }
    }

    /**
     * excessCacheSize is compared with the total bytes of deleted files, so it stops once that
     * many bytes are freed; files go in listFilesSorted order.
     */
    public static boolean deleteCacheFiles(long excessCacheSize) {
        return deleteCacheFiles(excessCacheSize, true);
    }

    /**
     * With inBytes false, excessCacheSize is a count of files to delete instead.
     */
    public static boolean deleteCacheFiles(long excessCacheSize, boolean inBytes) {
        File cacheDir = new File(LoochaSettings.getExternalCacheDir());
        if (cacheDir.exists()) {
            long millis = System.currentTimeMillis();
            File[] files = FileUtils.listFilesSorted(cacheDir);
            // Logs how long the sorted listing took, in whole seconds.
            AppLogger.info(LOG_TAG, (System.currentTimeMillis() - millis) / 1000, "秒");
            if (files != null) {
                long count = 0;
                for (File file : files) {
                    // The length is read before the delete, because once the file is gone it can
                    // no longer be measured. Only successful deletes add to count.
                    long length = file.length();
                    if (file.delete()) {
                        count += inBytes ? length : 1;
                        // A target of zero or less returns true after the first successful delete.
                        // When the files run out before the target is reached, the method falls
                        // through and returns false.
                        if (count >= excessCacheSize) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only acts when free storage is at or below 512 MB; otherwise it returns 0. It returns the
     * amount that would shrink the cache to 30% of cache plus free space. For example, with a 400
     * MB cache and 300 MB free: 400 - 700*0.3 = 190 MB to delete. With a 100 MB cache and 500 MB
     * free: 100 - 600*0.3 = -80, so nothing is deleted.
     */
    private long computeExcessCacheSize() {
        long availableSize = AppHelper.getAvailableStorageSize();
        if (availableSize <= 512 * 1024 * 1024L) {
            File cacheDir = new File(LoochaSettings.getExternalCacheDir());
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                long totalsize = 0;
                for (File file : files) {
                    totalsize += file.length();
                }
                AppLogger.debug(LOG_TAG, "cache driectory total size : ", totalsize);
                return (long) (totalsize - (totalsize + availableSize) * 0.3f);
            }
        }
        return 0;
    }

    public static boolean releaseCacheFiles() {
        boolean released = false;
        if (!isReleasingCache) {
            isReleasingCache = true;
            AppLogger.debug(LOG_TAG, "releaseCacheFiles begin:");
            File cacheDir = new File(LoochaSettings.getExternalCacheDir());
            if (cacheDir.exists()) {
                File[] files = FileUtils.listFilesSorted(cacheDir);
                if (files != null) {
                    int fileNum = files.length;
                    // The cast rounds down: 12 files gives 2.4, so 2. With fewer than 5 files the
                    // target is 0, so the first successful delete ends the loop and returns true.
                    long needReleaseCount = (long) (fileNum * 0.2);
                    long count = 0;
                    for (File file : files) {
                        // Each file is renamed with the current time appended, and the renamed
                        // path is deleted. If the rename does not happen, that path does not
                        // exist, the delete fails and the failure is only logged.
                        File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                        file.renameTo(tempFile);
                        if (tempFile.delete()) {
                            count++;
                            if (count >= needReleaseCount) {
                                released = true;
                                break;
                            }
                        } else {
                            AppLogger.debug(LOG_TAG, "delete file fail");
                        }
                    }
                }
                AppLogger.debug(LOG_TAG, "releaseCacheFiles end");
            }
            isReleasingCache = false;
        }
        return released;
    }

    public static synchronized boolean releaseVideoFiles() {
        AppLogger.debug(LOG_TAG, "releaseVideoFiles begin:");
        File videoDir = new File(MicroVideoManager.MICRO_VIDEO_PATH);
        if (videoDir.exists()) {
            File[] files = FileUtils.listFilesSorted(videoDir);
            if (files != null) {
                // Files last modified 3*24*60*60*1000 ms (three days) ago or earlier are deleted,
                // using the same rename-then-delete step. The method returns false in every case.
                long timeMillis = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000;
                for (File file : files) {
                    if (file.lastModified() <= timeMillis) {
                        File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                        file.renameTo(tempFile);
                        if (!tempFile.delete()) {
                            AppLogger.debug(LOG_TAG, "delete file fail");
                        }
                    }
                }
            }
            AppLogger.debug(LOG_TAG, "releaseVideoFiles end");
        }
        return false;
    }

    /**
     * An inner class rather than a static one, because it calls the instance method
     * computeExcessCacheSize.
     */
    private class CacheReleaseTask implements Runnable {
        @Override
        public void run() {
            long excessCacheSize = computeExcessCacheSize();
            if (excessCacheSize > 0) {
                deleteCacheFiles(excessCacheSize);
            }
        }
    }
}
