/*
 * A clickable name span that is drawn in the paint's link colour without an underline and opens
 * the user's profile when tapped.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.util.CampusActivityManager;

public class UserProfileSpan extends ClickableSpan {


    public String userId;
    public String userName;
    public int index;
    public int count;

    public UserProfileSpan(String id, String name) {
        super();
        userId = id;
        userName = name;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (userId != null) {
            Context context = widget.getContext();
            Intent intent = new Intent(context, ActSimpleProfile.class);
            intent.putExtra("userId", userId);
            // The userId extra is passed, and starting the profile screen is left to
            // CampusActivityManager.startIfAllowed; a null id makes the tap do nothing.
            CampusActivityManager.startIfAllowed(context, intent);
        }
    }
}
