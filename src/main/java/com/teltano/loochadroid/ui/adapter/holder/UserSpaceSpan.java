/*
 * A clickable name span in a fixed colour that opens the user's space screen when tapped.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;

public class UserSpaceSpan extends ClickableSpan {

    private String userId = null;
    private String userName = null;

    public UserSpaceSpan(String id, String name) {
        super();
        userId = id;
        userName = name;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the colour is set; the underline is left as the paint already has it.
        ds.setColor(Color.parseColor("#1a5798"));
    }

    @Override
    public void onClick(View widget) {
        if (userId != null) {
            Intent intent = new Intent();
            Context context = widget.getContext();
            intent.setClass(context, ActUserSpace.class);
            // The user is passed as a MediaResource built from id and name under the chat_friend
            // extra; a null id makes the tap do nothing.
            intent.putExtra("chat_friend", new MediaResource(userId, userName, null));
            context.startActivity(intent);
        }
    }
}
