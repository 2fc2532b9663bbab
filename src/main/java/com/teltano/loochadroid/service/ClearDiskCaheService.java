/*
 * Trims the external cache directory on a background thread when it receives the clear-cache
 * action. It counts the directory's entries and, only when there are more than 1500, asks
 * CacheClearReceiver to delete the number of entries above 1000.
 */
package com.teltano.loochadroid.service;

import android.app.IntentService;
import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.receiver.CacheClearReceiver;

import java.io.File;

public class ClearDiskCaheService extends IntentService{
    public final static String simpleName = ClearDiskCaheService.class.getSimpleName();

    public ClearDiskCaheService() {
        super(simpleName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if("com.teltano.loocharoid.clearDiskCache".equals(intent.getAction())){
            File externalCacheDir = new File(LoochaSettings.getExternalCacheDir());
            if(externalCacheDir.exists()) {
                File[] files = externalCacheDir.listFiles();
                // For example, 1800 entries passes 800. A missing directory, or a null result from
                // listFiles, leads to no deletion.
                if(files != null && files.length > 1500) {
                    CacheClearReceiver.deleteCacheFiles(files.length- 1000, false);
                }
            }
        }
    }
}
