/*
 * A Runnable that asks AppVersionChecker whether an update exists and reports the answer to an
 * optional callback. When an update exists, it opens the download screen on the main thread with
 * the version details.
 */
package com.teltano.loochadroid.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

public class UpdateChecker implements Runnable {
    /**
     * Created when the class loads. A no-argument Handler binds to that thread's looper, so the
     * class must first be loaded on the main thread for posts to run there.
     */
    private static Handler mainHandler = new Handler();
    private UpdateCallback appUtil;

    public UpdateChecker(UpdateCallback appUtil) {
        this.appUtil = appUtil;
    }

    public void run() {
        AppVersionChecker.getInstance().checkAppVersion(BaseApplication.getInstance(), new AppVersionChecker.VersionCheckListener() {
            @Override
            public void onCheckResult(final boolean hasUpdate, final boolean force, final Uri uri, int requestCode) {
                // The callback runs on the listener's thread before the post. It receives
                // hasUpdate, not whether the check itself succeeded.
                notifyUpdateResult(hasUpdate);
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // The URI string is split on '/'; for example, "a//b/c" gives "a", "",
                            // "b", "c", and all segments go out as versionInfo. Any exception
                            // here, including one from a null uri, is caught and printed.
                            String[] infos = uri.toString().split("/");
                            if (hasUpdate) {
                                Intent i = new Intent();
                                // NEW_TASK is required because the activity is started from the
                                // application object rather than from an Activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("versionInfo", infos);
                                i.putExtra("forceUpdate", force);
                                i.setClass(BaseApplication.getInstance(), ActLoochaAutoDownLoad.class);
                                BaseApplication.getInstance().startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void notifyUpdateResult(boolean success) {
        if (appUtil != null) appUtil.onResult(success);
    }

    public interface UpdateCallback {
        void onResult(boolean success);
    }
}
