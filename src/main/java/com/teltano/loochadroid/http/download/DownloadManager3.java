package com.teltano.loochadroid.http.download;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches files for DownloadCallback jobs through the app's DownloadManager, which keeps one
 * cached copy of each url. A removed job hears onCancelled and nothing more.
 */
public class DownloadManager3 {

    private static final DownloadManager3 INSTANCE = new DownloadManager3();

    private final Map<DownloadCallback<File>, String> active = new ConcurrentHashMap<DownloadCallback<File>, String>();

    public static DownloadManager3 getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final DownloadCallback<File> task) {
        if (url == null || url.length() == 0) {
            task.onFailed(url, new IllegalArgumentException("no url"));
            return;
        }
        active.put(task, url);
        task.onStart(url);
        DownloadManager.getInstance().enqueue(url, new DownloadListener2() {
            @Override
            public void onProgress(String url, int percent) {
                if (active.containsKey(task)) {
                    task.onProgress(url, percent);
                }
            }

            @Override
            public void onComplete(String url, File file) {
                if (active.remove(task) != null) {
                    task.onComplete(url, file);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                if (active.remove(task) != null) {
                    task.onFailed(url, e);
                }
            }
        });
    }

    public void remove(DownloadCallback<File> task) {
        String url = active.remove(task);
        if (url != null) {
            task.onCancelled(url);
        }
    }
}
