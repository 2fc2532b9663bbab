/*
 * Turns per-file upload broadcasts into one overall percentage for a batch of files. start records
 * the batch, registers this singleton for upload broadcasts and as the processor's result
 * listener, and sends 0%. Each tracked broadcast updates a count of finished files or a failure
 * flag. Each update then either sends an overall progress broadcast or unregisters, once every
 * file has finished or one has failed. Failures reported through onResult end the batch the same
 * way.
 */
package com.teltano.loochadroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;

import java.util.List;

public class UploadProgressReceiver extends BroadcastReceiver implements SpaceMessageProcessor3.OnResultListener {

    private static UploadProgressReceiver instance;
    private List<String> filePaths;

    public static UploadProgressReceiver getInstance() {
        if (instance == null) {
            instance = new UploadProgressReceiver();
        }
        return instance;
    }

    private UploadProgressReceiver() {
    }

    /**
     * Counts the files reported finished; -1 marks a failure, after which updates only unregister.
     */
    private int uploadState = 0; //已上传完成的文件数；-1 上传失败

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.uploadFileAction.equals(intent.getAction())) {
            String filePath = intent.getStringExtra("file_path");
            int status = intent.getIntExtra("upload_status", 0);
            long percent = intent.getLongExtra("upload_percent", 0);
            // Broadcasts for paths outside the current batch are ignored.
            if (filePaths != null && filePaths.contains(filePath)) {
                // Status -2 only reports progress, 0 marks the file finished, and any other value
                // fails the batch.
                if (status != -2) {
                    uploadState = status == 0 ? ++uploadState : -1;
                }
                AppLogger.debug("UploadFilesUtil", new Object[]{"currentPrecent is :", String.valueOf(percent)});
                updateProgress(percent);
            }
        }
    }

    public void start(List<String> filePaths) {
        if (filePaths != null && !filePaths.isEmpty()) {
            // The batch and counter are reset before registering, so every broadcast received
            // afterwards is counted against this batch.
            this.filePaths = filePaths;
            uploadState = 0;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastActions.uploadFileAction);
            BaseApplication.getInstance().registerReceiver(this, intentFilter);
            SpaceMessageProcessor3.getInstance().setListener(this);
            updateProgress(0);
        }
    }

    private void updateProgress(long currentPrecent) {
        if (filePaths == null || filePaths.isEmpty()) {
            unregister();
        } else if (uploadState == -1) {
            unregister();
        } else {
            int count = filePaths.size();
            // Once every file has finished, it unregisters without sending a final broadcast.
            if (uploadState == count) {
                unregister();
            } else {
                // Finished files count as full shares, and the current file adds its share of
                // currentPrecent on a 0 to 100 scale. With 3 files, 1 finished and the current one
                // at 50, this gives 33.3 + 16.7 = 50 after truncation to int.
                float completePercent = uploadState / (float) count * 100;
                float incompletePercent = 1 / (float) count * currentPrecent;
                int totalPercent = (int) (completePercent + incompletePercent);
                // -2 marks an in-progress update for receivers of the total action, with code 0.
                sendProgressBroadcast(-2, totalPercent, 0);
                AppLogger.debug("UploadFilesUtil", new Object[]{"totalPercent is :", String.valueOf(totalPercent)});
            }
        }
    }

    private void unregister() {
        BaseApplication.getInstance().unregisterReceiver(this);
        SpaceMessageProcessor3.getInstance().removeListener(this);
    }

    private void sendProgressBroadcast(int status, int percentNum, int code) {
        Intent intent = new Intent(BroadcastActions.uploadFileTotalAction);
        intent.putExtra("upload_status", status);
        intent.putExtra("upload_percent", percentNum);
        intent.putExtra("code", code);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onResult(String filePath) {
        // A result for a tracked path is treated as a failure of the whole batch.
        if (filePaths != null && filePaths.contains(filePath)) {
            uploadState = -1;
            updateProgress(0);
        }
    }
}
