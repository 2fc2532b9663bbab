/*
 * Fetches one ResourceType through DownloadManager while showing a horizontal progress dialog,
 * then runs onSuccess or onError on the thread that created the downloader. The Handler is created
 * when the fields are set up, so the constructing thread needs a Looper, and every DownloadManager
 * callback is posted back to it. Two synchronized flags coordinate the work: resultHandled lets
 * only the first completion or error take effect, and running controls whether progress updates
 * are shown. Call startDownload after construction; cancel, or dismissing the dialog, stops
 * progress updates and drops posts still in the queue.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.resource.DownloadManager;
import com.teltano.loochadroid.http.download.resource.ResourceDirectory;

import java.io.File;

public class ResourceDownloader {

    public static enum ResourceType {
        /**
         * The constant's fields are set positionally as fileName, localPath, remoteUrl, so here
         * the local path is apkPath and the remote url is the module path on the server.
         */
        ACK_SDK(apkName, apkPath, "/modules/sing/ACK_SDK.apk", true),
        IMAGE_FILTER(getImageFilterLibName()),
        VIDEO_LIB(getVideoLibName()),
        FILES(".files")

        ;

        private String fileName;
        private String remoteUrl;
        private String localPath;
        private boolean persistent;

        /**
         * Non-persistent resources take the local path from ResourceDirectory and the remote url
         * from DownloadManager, both keyed by the file name.
         */
        ResourceType(String name) {
            // The paths are resolved when the enum constants are built, so ResourceDirectory and
            // DownloadManager are asked once, the first time ResourceType is used, and these
            // constants are never persistent.
            this(name, ResourceDirectory.resolve(name), DownloadManager.getInstance()
                    .getPath(name), false);
        }

        ResourceType(String fileName, String localPath, String remoteUrl, boolean persistent) {
            this.fileName = fileName;
            this.localPath = localPath;
            this.remoteUrl = remoteUrl;
            this.persistent = persistent;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getLocalPath() {
            return this.localPath;
        }

        public String getRemoteUrl() {
            return this.remoteUrl;
        }

        public boolean isPersistent() {
            return this.persistent;
        }
    }

    private static final String logTag = ResourceDownloader.class.getSimpleName();
    public static String apkName = "ACK_SDK_0" + ".apk";
    public static final String apkPath = com.teltano.loochadroid.LoochaSettings.pluginDir + File.separator + apkName;

    public ResourceDownloader(Context context, ResourceType resourceType, Runnable onSuccess, Runnable onError) {
        this.context = context;
        this.onSuccess = onSuccess;
        this.onError = onError;
        setResultHandled(false);
        setRunning(true);
        this.resourceType = resourceType;
    }

    public void startDownload() {
        // Resets both flags so the same instance can be started again after an earlier result.
        setResultHandled(false);
        setRunning(true);
        // When the resource is already present, onSuccess is posted with no dialog, so it runs
        // after startDownload returns even when called on the handler thread.
        if (!DownloadManager.getInstance().isDownloaded(resourceType)) {
            showProgress(0);
            downloadResource();
        } else {
            handler.post(onSuccess);
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized void setResultHandled(boolean resultHandled) {
        this.resultHandled = resultHandled;
    }

    public synchronized boolean isResultHandled() {
        return resultHandled;
    }

    public void showProgress(int progress) {
        // The first call builds the dialog and formats its message with the starting percent.
        // Later calls only move the bar and show the dialog again if it is hidden, so the message
        // keeps its first value.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context) {
                @Override
                public void dismiss() {
                    // stop pending progress updates of this downloader, not the dialog's own cancel()
                    ResourceDownloader.this.cancel();
                    super.dismiss();
                }
            };
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress);
            progressDialog.setMessage(context.getString(R.string.net_res_loading, progress));
            progressDialog.show();
        } else {
            progressDialog.setProgress(progress);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void dismissProgress() {
        // Returns without dismissing when the context is an Activity that is finishing.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing())
            return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void downloadResource() {
        if (!isResultHandled()) {
            DownloadManager.getInstance().download(resourceType, new DownloadListener2() {

                @Override
                public void onComplete(String type, File localfile) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // resultHandled marks the result as handled, so only the first of
                            // onComplete or onError takes effect.
                            if (!isResultHandled()) {
                                setResultHandled(true);
                                // dismissProgress goes through the overridden dismiss, which calls
                                // cancel and clears running. Saving and restoring running lets
                                // onSuccess see the value it had before, and running is cleared
                                // only after onSuccess returns.
                                boolean running = isRunning();
                                dismissProgress();
                                setRunning(running);
                                onSuccess.run();
                                setRunning(false);
                            }
                        }
                    });
                }

                @Override
                public void onError(String type, Exception ex) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isResultHandled()) {
                                dismissProgress();
                                setResultHandled(true);
                                setRunning(false);
                                AppHelper.showToast(context.getString(R.string.net_res_load_error));
                                onError.run();
                            }
                        }

                    });
                }

                @Override
                public void onProgress(String type, final int progress) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // After cancel or dismissal, running is false, so late progress posts
                            // cannot reopen the dialog.
                            if (isRunning()) {
                                showProgress(progress);
                            }
                        }

                    });
                }

            });
        }
    }

    /**
     * Removes every pending post on the handler, including queued result runnables and an
     * onSuccess posted by startDownload, so cancelling before they run means neither callback
     * fires. Returns true when a result was already handled.
     */
    public boolean cancel() {
        setRunning(false);
        handler.removeCallbacksAndMessages(null);
        return isResultHandled();
    }

    private static String getImageFilterLibName(){
        // For example, an ABI of armeabi-v7a gives armeabi-v7a.zip, and any other ABI, such as
        // arm64-v8a, gives armeabi.zip.
        String imageFilterLibName = UtilsJni.getAbi().startsWith("armeabi-v7a") ? "armeabi-v7a.zip" : "armeabi.zip";
        return imageFilterLibName ;
    }

    private static String getVideoLibName(){
        // For example, an ABI of arm64-v8a gives video-arm64-v8a.zip.
        String videoLibName = "video-" + UtilsJni.getAbi() + ".zip";

        AppLogger.debug(logTag , "videoLibName: " , videoLibName);
        return videoLibName ;
    }

    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    private Context context;
    private Runnable onSuccess;
    private Runnable onError;
    private boolean resultHandled = false;
    public boolean running = true;
    private ResourceType resourceType;
}
