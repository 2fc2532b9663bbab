/*
 * Submits the ActivityUserEntity found under "_activities_info" to the upload queue as a
 * single-item list. A null intent or a missing extra makes it do nothing, without logging.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlayerDeleteCommand implements Command {

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent != null && intent.hasExtra("_activities_info")) {
            ActivityUserEntity item= (ActivityUserEntity) intent.getSerializableExtra("_activities_info");
            List<Object> list = new ArrayList<>();
            list.add(item);
            UploadManager.getInstance().submit(list);
        }
    }
}
