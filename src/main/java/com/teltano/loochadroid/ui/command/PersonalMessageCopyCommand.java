/*
 * Copies the string extra "message_text" to the clipboard through android.text.ClipboardManager
 * and confirms with a short toast.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;

public class PersonalMessageCopyCommand implements Command{
    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        // The clipboard service is fetched before the extra is checked, so it is looked up even
        // when nothing gets copied.
        ClipboardManager copy = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (intent.hasExtra("message_text")) {
            String message = intent.getStringExtra("message_text");
            // Absent, null or empty text leaves the clipboard untouched and shows no toast.
            if (!TextUtils.isEmpty(message)) {
                copy.setText(message);
                ToastHelper.showToast(
                        context,
                        context.getString(R.string.copy_to_clipboard),Toast.LENGTH_SHORT);
            }
        }
    }
}
