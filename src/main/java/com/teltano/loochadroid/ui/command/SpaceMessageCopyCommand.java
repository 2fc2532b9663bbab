/*
 * Copies the text of the CacheSpaceMessage under "cache_space_message" to the clipboard unless it
 * is blank. A missing extra is logged, and no confirmation toast is shown.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

public class SpaceMessageCopyCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        ClipboardManager copyCut = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (intent.hasExtra("cache_space_message")) {
            CacheSpaceMessage item = (CacheSpaceMessage) intent
                    .getSerializableExtra("cache_space_message");
            if(!StringUtils.isBlank(item.text))
                copyCut.setText(item.text);
        }else{
            AppLogger.warn("SpaceMessageCopyCommand","has no message");
        }
    }
}
