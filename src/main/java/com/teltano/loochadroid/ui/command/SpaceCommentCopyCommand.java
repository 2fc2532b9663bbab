/*
 * Copies the summary of the CacheRecord under "cache_space_comment" to the clipboard when it is
 * not blank. A missing extra is only logged, and no toast is shown in either case.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import com.teltano.loochadroid.cachebean.CacheRecord;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

public class SpaceCommentCopyCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        ClipboardManager copyCut = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (intent.hasExtra("cache_space_comment")) {
            CacheRecord cache = (CacheRecord) intent
                    .getSerializableExtra("cache_space_comment");
            if(!StringUtils.isBlank(cache.summary))
                copyCut.setText(cache.summary);
        }else{
            AppLogger.warn("SpaceCommentCopyCommand","has no message");
        }
    }
}
