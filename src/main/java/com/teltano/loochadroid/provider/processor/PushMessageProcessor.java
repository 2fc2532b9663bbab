/*
 * Handles push message text: it logs the text, opens the configured detail activity with the text
 * attached, then frees the push client. load is the parser entry point, and it returns the message
 * unchanged.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.utils.AppLogger;

public class PushMessageProcessor extends ObjectParser {

    @Override
    public Object load(String json) {
        return handlePushMessage(json);
    }

    public String handlePushMessage(String message) {
        AppLogger.logDaily("XMPPLOGIN", " push message ===> OK: ", message);
        launchMainActivity(message);
        return message;
    }

    /**
     * Does nothing when no detail activity class is configured, and then the push client is not
     * freed either.
     */
    public static void launchMainActivity(String content) {
        Class detailActitivtyClass = AppConfig.getInstance().getDetailActivityClass();
        if (detailActitivtyClass != null) {
            Context context = BaseApplication.getInstance();
            Intent mainActivityIntent = new Intent(context, detailActitivtyClass);
            // Needed because the activity is started from the application context, not from an
            // Activity.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivityIntent.putExtra("content", content);
            mainActivityIntent.putExtra("tab_index", 1);
            mainActivityIntent.putExtra("sub_tab_index", 0);
            mainActivityIntent.putExtra("kick_out_flag", true);
            context.startActivity(mainActivityIntent);
            // Runs only after startActivity has returned.
            LoochaPushClient.getInstance().freePushClient();
        }
    }

}
